/*
 * Client calls for the topic endpoints on the server: listing, cities, detail, moments, rankings,
 * likes, subscriptions, photo upload and share text. Each method returns the server reply parsed
 * by HttpResponse.paseResponse. Most methods carry an @HttpAction naming an endpoint path and
 * POST, collect HttpParam name/value pairs, and pass them to the inherited
 * sendJSONBodyAnnotatedRequest. Three methods (getCity, getSpecialDetail and cleanMySpecial)
 * instead format a full URL against a fixed host on port 8443 and call sendRequest with GET. The
 * class holds no fields of its own, and failures surface as the declared HttpException or
 * HttpNetworkException.
 */
package com.evsavia.appointment.net;

import com.evsavia.appointment.activity.BaseActivity;
import com.dalvoro.frameworkxt.android.util.UtilUriMatcher;
import com.dalvoro.frameworkxt.net.HttpAction;
import com.dalvoro.frameworkxt.net.HttpNetworkException;
import com.dalvoro.frameworkxt.net.HttpParam;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RequestSpecial extends BaseRequest {

	public RequestSpecial(BaseActivity context) {
		super(context);
	}

	/**
	 * 获取全部
	 * 
	 * @return
	 * @throws HttpNetworkException
	 */
	@HttpAction(action = "edate_ws/specialTopic/list.do", method = "POST")
	public HttpResponse getAllSpecial(int page, int row, String city, String status) throws HttpException,
			HttpNetworkException {

		// page and pageSize are always sent, while city and status are optional filters, so
		// getAllSpecial(1, 20, null, null) sends only page=1 and pageSize=20.
		List<HttpParam> params = new ArrayList<HttpParam>();
		params.add(new HttpParam("page", page));
		params.add(new HttpParam("pageSize", row));
		// City is left out when it is null or exactly equals the catch-all string, which is the
		// same value as RequestVip.PARTY_LOCATION_ALL. equals is an exact match, so any other
		// spelling is sent as a filter.
		if (city != null && !city.equals("全国")) {
			params.add(new HttpParam("city", city));
		}
		// Status follows the same rule, using the catch-all value also held in
		// RequestVip.PARTY_STATUS_ALL.
		if (status != null && !status.equals("全部")) {
			params.add(new HttpParam("status", status));
		}

		return HttpResponse.paseResponse(sendJSONBodyAnnotatedRequest(params));
	}

	/**
	 * 专题城市
	 * 
	 * @return
	 * @throws HttpNetworkException
	 */
	public HttpResponse getCity() throws HttpException, HttpNetworkException {
		// The full address is built here rather than taken from an annotation: host, port 8443,
		// then the path. No parameters are sent with this GET.
		String url = String.format(Locale.CHINA, "%1$s:%2$s/edate_ws/specialTopic/getCity.do",
				"https://ws.service.example", "8443");
		return HttpResponse.paseResponse(sendRequest(url, "GET", null));
	}

	/**
	 * 单个专题明细
	 * 
	 * @param id
	 * @return
	 * @throws HttpNetworkException
	 */
	public HttpResponse getSpecialDetail(Integer id) throws HttpException, HttpNetworkException {
		// The id travels in the path and not as a parameter, so id 42 produces a URL ending in
		// getDetail/42.do.
		String url = String.format(Locale.CHINA, "%1$s:%2$s/edate_ws/specialTopic/getDetail/%3$d.do",
				"https://ws.service.example", "8443", id);
		return HttpResponse.paseResponse(sendRequest(url, "GET", null));
	}

	/**
	 * 专题动态
	 * 
	 * @return
	 * @throws HttpNetworkException
	 */
	@HttpAction(action = "edate_ws/specialTopicMoment/getSpecialTopicMomentByTopicId.do", method = "POST")
	public HttpResponse getSpecialNews(Integer user, Integer id, int page, int row) throws HttpException,
			HttpNetworkException {
		// Sends the same four parameters as getSpecialLeaderBoard, and only the endpoint differs.
		List<HttpParam> params = new ArrayList<HttpParam>();
		params.add(new HttpParam("page", page));
		params.add(new HttpParam("pageSize", row));
		params.add(new HttpParam("userId", user));
		params.add(new HttpParam("topicId", id));
		return HttpResponse.paseResponse(sendJSONBodyAnnotatedRequest(params));
	}

	/**
	 * 专题排行
	 * 
	 * @param id
	 * @return
	 * @throws HttpNetworkException
	 */
	@HttpAction(action = "edate_ws/specialTopicMoment/getTopicRankingList.do", method = "POST")
	public HttpResponse getSpecialLeaderBoard(Integer user, Integer id, int page, int row) throws HttpException,
			HttpNetworkException {
		// Identical parameter set to getSpecialNews: page, pageSize, userId and topicId.
		List<HttpParam> params = new ArrayList<HttpParam>();
		params.add(new HttpParam("page", page));
		params.add(new HttpParam("pageSize", row));
		params.add(new HttpParam("userId", user));
		params.add(new HttpParam("topicId", id));
		return HttpResponse.paseResponse(sendJSONBodyAnnotatedRequest(params));
	}

	/**
	 * 为某个专题点赞
	 * 
	 * @return
	 * @throws HttpNetworkException
	 */
	@HttpAction(action = "edate_ws/specialTopicMoment/sayGoodForTopic.do", method = "POST")
	public HttpResponse supportSpecial(Integer user, Integer id) throws HttpException, HttpNetworkException {
		// The id is sent as specialTopicMomentId, so it names a moment inside a topic, and the
		// liking user goes as sayGoodUserId.
		List<HttpParam> params = new ArrayList<HttpParam>();
		params.add(new HttpParam("sayGoodUserId", user));
		params.add(new HttpParam("specialTopicMomentId", id));
		return HttpResponse.paseResponse(sendJSONBodyAnnotatedRequest(params));
	}

	@HttpAction(action = "edate_ws/specialTopicMoment/uploadPhotoForAndroid.do", method = "POST")
	public HttpResponse uploadSingleImage(Integer user, String path) throws HttpException, HttpNetworkException {
		// A null path returns a locally built HttpResponse with the "success" status string and an
		// empty-file message, and no request is made.
		if (path == null) {
			return new HttpResponse("success", "上传文件为空.");
		}

		// userId and fileName travel as extra parameters beside the file itself.
		HttpParam ip = new HttpParam("userId", user);

		File file = null;

		// file:// URIs are cropped to a plain path, everything else is used as is
		switch (UtilUriMatcher.ResourcesScheme.ofUri(path)) {
		case FILE:
			String filePath = UtilUriMatcher.ResourcesScheme.FILE.crop(path);
			file = new File(filePath);
			break;
		default:
			file = new File(path);
			break;
		}
		// fileName is the last path segment from File.getName, so "/sdcard/DCIM/a.jpg" gives
		// "a.jpg". The file's existence is not checked before sending.
		HttpParam filePa = new HttpParam("fileName", file.getName());
		return HttpResponse.paseResponse(sendAnnotatedRequestFile(file, null, ip, filePa));
	}

	/**
	 * 获取个人专题动态
	 * 
	 * @return
	 * @throws HttpNetworkException
	 */
	@HttpAction(action = "edate_ws/specialTopicMoment/getTopicMomentByTIdAndUid.do", method = "POST")
	public HttpResponse getPersonSpecial(Integer user, Integer me, Integer topic, int page, int row)
			throws HttpException, HttpNetworkException {

		// Varargs order is userId, myUserId, topicId, page, pageSize.
		HttpParam user_1 = new HttpParam("userId", user);
		HttpParam me_1 = new HttpParam("myUserId", me);
		HttpParam special = new HttpParam("topicId", topic);
		HttpParam page_1 = new HttpParam("page", page);
		HttpParam size = new HttpParam("pageSize", row);
		return HttpResponse.paseResponse(sendJSONBodyAnnotatedRequest(user_1, me_1, special, page_1, size));
	}

	/**
	 * 与专题相关联
	 * 
	 * @return
	 * @throws HttpNetworkException
	 */
	@HttpAction(action = "edate_ws/specialTopicMoment/relateToMoment.do", method = "POST")
	public HttpResponse publicSpecial(Integer user, Integer specialID, Integer imagePhoto, String content, String local,
			String address) throws HttpException, HttpNetworkException {
		// Argument order differs from key order: imagePhoto is sent as photoId, local as position
		// and address as addr. All six are added without null checks, unlike the optional fields
		// in getAllSpecial.
		List<HttpParam> params = new ArrayList<HttpParam>();
		params.add(new HttpParam("userId", user));
		params.add(new HttpParam("photoId", imagePhoto));
		params.add(new HttpParam("topicId", specialID));
		params.add(new HttpParam("content", content));
		params.add(new HttpParam("position", local));
		params.add(new HttpParam("addr", address));

		return HttpResponse.paseResponse(sendJSONBodyAnnotatedRequest(params));
	}

	/**
	 * 个人关注的专题
	 * 
	 * @return
	 * @throws HttpNetworkException
	 */
	@HttpAction(action = "edate_ws/topicSubscribe/getSubscribeSpecialTopic.do", method = "POST")
	public HttpResponse getPersonAttentionSpecial(Integer user, int page, int row) throws HttpException,
			HttpNetworkException {

		// Pages through the subscriptions of the given user using the same page and pageSize keys
		// as the other list calls.
		List<HttpParam> params = new ArrayList<HttpParam>();
		params.add(new HttpParam("userId", user));
		params.add(new HttpParam("page", page));
		params.add(new HttpParam("pageSize", row));

		return HttpResponse.paseResponse(sendJSONBodyAnnotatedRequest(params));
	}

	/**
	 * 关注专题
	 * 
	 * @return
	 * @throws HttpNetworkException
	 */
	@HttpAction(action = "edate_ws/topicSubscribe/addOrCancel.do", method = "POST")
	public HttpResponse setAttentionType(Integer user, Integer type_id, Integer type) throws HttpException,
			HttpNetworkException {

		// type is passed unchanged as flag, and the server decides from that value whether to add
		// or cancel the subscription for topicId.
		List<HttpParam> params = new ArrayList<HttpParam>();
		params.add(new HttpParam("userId", user));
		params.add(new HttpParam("topicId", type_id));
		params.add(new HttpParam("flag", type));
		return HttpResponse.paseResponse(sendJSONBodyAnnotatedRequest(params));
	}

	/**
	 * 清空我关注的专题
	 * 
	 * @param user
	 * @return
	 * @throws HttpException
	 * @throws HttpNetworkException
	 */
	public HttpResponse cleanMySpecial(Integer user) throws HttpException, HttpNetworkException {
		// The user id goes in the path, so user 7 yields a URL ending in cancelAll/7.do, sent as a
		// GET with no parameters.
		String url = String.format(Locale.CHINA, "%1$s:%2$s/edate_ws/topicSubscribe/cancelAll/%3$d.do",
				"https://ws.service.example", "8443", user);
		return HttpResponse.paseResponse(sendRequest(url, "GET", null));
	}

	/**
	 * 关注专题内的用户
	 * 
	 * @return
	 * @throws HttpNetworkException
	 */
	@HttpAction(action = "edate_ws/specialTopicMoment/queryUserByTId.do", method = "POST")
	public HttpResponse getAttentionSpecialPerson(Integer user, Integer me, int page, int row, String key)
			throws HttpException, HttpNetworkException {
		List<HttpParam> params = new ArrayList<HttpParam>();
		// The second argument, me, is sent as topicId, and the first, user, as userId.
		params.add(new HttpParam("topicId", me));
		params.add(new HttpParam("userId", user));
		params.add(new HttpParam("page", page));
		params.add(new HttpParam("pageSize", row));

		// userCode is added only when key is non-null, and is otherwise left out of the request.
		if (key != null) {
			params.add(new HttpParam("userCode", key));
		}
		return HttpResponse.paseResponse(sendJSONBodyAnnotatedRequest(params));
	}

	/**
	 * 获取我关注的专题的动态
	 * 
	 * @return
	 * @throws HttpNetworkException
	 */
	@HttpAction(action = "edate_ws/specialTopicMoment/getSubscribeMomentMessage.do", method = "POST")
	public HttpResponse getSpecialDynamic(Integer user, String sex, int page, int row) throws HttpException,
			HttpNetworkException {
		List<HttpParam> params = new ArrayList<HttpParam>();
		params.add(new HttpParam("userId", user));
		params.add(new HttpParam("page", page));
		params.add(new HttpParam("pageSize", row));
		// sex is added only when non-null, and otherwise no sex parameter is sent.
		if (sex != null) {
			params.add(new HttpParam("sex", sex));
		}

		return HttpResponse.paseResponse(sendJSONBodyAnnotatedRequest(params));
	}

	/**
	 * 获取专题动态的点赞人员
	 * 
	 * @param user
	 * @param special
	 * @param page
	 * @param row
	 * @return
	 * @throws HttpException
	 * @throws HttpNetworkException
	 */
	@HttpAction(action = "edate_ws/specialTopicMoment/getMomentSayGoodList.do", method = "POST")
	public HttpResponse getPersonSpecialSupport(Integer user, Integer special, int page, int row) throws HttpException,
			HttpNetworkException {
		List<HttpParam> params = new ArrayList<HttpParam>();
		params.add(new HttpParam("userId", user));
		// special is sent as momentId, so it identifies a moment rather than a topic.
		params.add(new HttpParam("momentId", special));
		params.add(new HttpParam("page", page));
		params.add(new HttpParam("pageSize", row));
		return HttpResponse.paseResponse(sendJSONBodyAnnotatedRequest(params));
	}
	
	/**
	 * 获取和专题分享有关的文案.
	 * @param id
	 * @return
	 * @throws HttpException
	 * @throws HttpNetworkException
	 */
	@HttpAction(action = "edate_ws/share/getShare.do", method = "POST")
	public HttpResponse getShareSpecial(Integer id) throws HttpException, HttpNetworkException {
		// The id is sent as userId, and the fixed type "topic" is what the share endpoint receives
		// to pick the kind of share.
		HttpParam user = new HttpParam("userId", id);
		HttpParam type = new HttpParam("type", "topic");
		return HttpResponse.paseResponse(sendJSONBodyAnnotatedRequest(user, type));
	}

}
