/*
 * Wraps the mood ("moment") web service: publishing, listing, liking, reporting, deleting and
 * gifting moments, plus reading and clearing like and gift notifications. POST calls carry their
 * path in @HttpAction and send JSON bodies. Those bodies are built from HttpParam lists or varargs
 * through base-class helpers, or from a JSONObject through the local sendJSONBodyAnnotatedRequest.
 * GET calls format a full URL on port 8443 and go through sendRequest with no body. Every reply
 * passes through HttpResponse.paseResponse.
 */
package com.evsavia.appointment.net;

import com.evsavia.appointment.activity.BaseActivity;
import com.evsavia.appointment.common.Mylog;
import com.dalvoro.frameworkxt.net.HttpAction;
import com.dalvoro.frameworkxt.net.HttpNetworkException;
import com.dalvoro.frameworkxt.net.HttpParam;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 心情接口
 * 
 * 
 */
public class RequestFelling extends BaseRequest {

	public RequestFelling(BaseActivity activity) {
		super(activity);
	}

	/**
	 * 发布心情
	 * 
	 * @return
	 * @throws HttpException
	 * @throws HttpNetworkException
	 */
	@HttpAction(action = "edate_ws/moment/relateToMoment.do", method = "POST")
	public HttpResponse publicFelling( Integer userId, Integer partyId, List<Integer> imagesIds, String content,
			String position,String addr,String type)
			throws HttpException, HttpNetworkException {
		// The body is built by hand so that photo ids go out as a JSON array; a null imagesIds
		// list yields an empty array, because the loop condition checks for null before calling
		// size.
		JSONObject json = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		for (int i = 0; imagesIds != null && i < imagesIds.size(); i++) {
			jsonArray.put(imagesIds.get(i));
		}
		try {
			json.put("content", content);
			json.put("userId", userId);
			json.put("photoIds", jsonArray);
			// addr and position default to empty strings, so both keys are always present, whereas
			// type and labelId are omitted when null.
			json.put("addr",addr == null?"":addr);
			if (type != null) {
				json.put("type", type);
			}
			if (partyId != null) {
				json.put("labelId", partyId);
			}
			json.put("position", position ==null?"":position);
		} catch (JSONException e) {
			// A JSON error is only printed; the request is still sent with whatever fields were
			// added before the failure.
			e.printStackTrace();
		}
		return HttpResponse.paseResponse(sendJSONBodyAnnotatedRequest(json));
	}

	/**
	 * 获取所有心情
	 * 
	 * @param userId
	 * @param partyId
	 * @param pageIndex
	 *            页码索引
	 * @param pageSize
	 *            每页数量
	 * @param sex
	 * @param recommendStatus
	 * @param type
	 * @param token
	 * @return
	 * @throws HttpException
	 * @throws HttpNetworkException
	 */
	@HttpAction(action = "edate_ws/moment/getAllMoments.do", method = "POST")
	public HttpResponse getAllFelling( Integer userId, Integer partyId, int pageIndex, int pageSize, String sex,
			Integer recommendStatus, String type,String token) throws HttpException, HttpNetworkException {
		// page and pageSize are always sent, while the userId, labelId, sex, recommendStatus and
		// type filters are added only when non-null; a call with every filter null sends just the
		// two paging fields.
		List<HttpParam> params = new ArrayList<HttpParam>();
		{// set HttpParam
			params.add(new HttpParam("page", pageIndex));
			params.add(new HttpParam("pageSize", pageSize));
		}
		if (userId != null) {
			params.add(new HttpParam("userId", userId));
		}
		if (partyId != null) {
			params.add(new HttpParam("labelId", partyId));
		}
		if (sex != null) {
			params.add(new HttpParam("sex", sex));
		}
		if (recommendStatus != null) {
			params.add(new HttpParam("recommendStatus", recommendStatus));
		}
		if (type!=null) {
			params.add(new HttpParam("type", type));
		}
		
		// Unlike the other POSTs, this method opens the connection itself, turns the param list
		// into JSON with buildJsonRequestParams and sets no Content-Type here.
		HttpURLConnection con = initAnnotatedURLConnection();
		Mylog.info(con.getURL() + "(" + con.getRequestMethod() + ")");
		if (token != null) {
			Mylog.info(super.getToken().getName() + " set");
			con.setRequestProperty(super.getToken().getName(), super.getToken().getValue().toString());
		}

		ByteArrayOutputStream bos = sendJSONHttpRequestToByteArrayOutputStream(con, getHttpRequestUrlMethod(), buildJsonRequestParams(params).toString());
		
		String res;
		if (bos == null) {
			res = null;
		} else {
			try {
				res = bos.toString("UTF-8");
			} catch (Exception e) {
				throw new HttpNetworkException(e);
			}
		}
		Mylog.info("Response=" + res);
		return HttpResponse.paseResponse(res);
	}

	
	/**
	 * 获取所有关注人的心情
	 * @param userId
	 * @param pageIndex
	 * @param pageSize
	 * @param sex
	 * @return
	 * @throws HttpException
	 * @throws HttpNetworkException
	 */
	@HttpAction(action = "edate_ws/moment/getSubscribeMomentList.do", method = "POST")
	public HttpResponse getAllAttentionFelling( Integer userId, int pageIndex, int pageSize, String sex ) 
			throws HttpException, HttpNetworkException {
		// Follows the same paging-plus-optional-filter pattern as getAllFelling, but only userId
		// and sex are optional here, and the list goes through the base-class helper.
		List<HttpParam> params = new ArrayList<HttpParam>();
		{// set HttpParam
			params.add(new HttpParam("page", pageIndex));
			params.add(new HttpParam("pageSize", pageSize));
		}
		if (userId != null) {
			params.add(new HttpParam("userId", userId));
		}
		if (sex != null) {
			params.add(new HttpParam("sex", sex));
		}
		return HttpResponse.paseResponse(sendJSONBodyAnnotatedRequest(params));
	}
	
	
	/**
	 *【GET】/edate_ws/moment/delete/{momentId}.do
	 * @param fellingId
	 * @return
	 * @throws HttpException
	 * @throws HttpNetworkException
	 */
	public HttpResponse deleteFelling(int fellingId) throws HttpException, HttpNetworkException {
		String urlpath = String.format("%1$s:%2$s/edate_ws/moment/delete/%3$d.do", "https://ws2.service.example", "8443", fellingId);
		return HttpResponse.paseResponse(sendRequest(urlpath, "GET", null));
	}

	/**
	 * 心情点赞/取消点赞
	 * 
	 * @param userId
	 * @param fellingId
	 * @param supportType
	 * @return
	 * @throws HttpException
	 * @throws HttpNetworkException
	 */
	@HttpAction(action = "edate_ws/moment/sayGood.do", method = "POST")
	public HttpResponse supportFelling( Integer userId, int fellingId, int supportType)
			throws HttpException, HttpNetworkException {
		// supportType goes out as validStatus and userId as sayGoodUserId, so like and unlike
		// share this one endpoint.
		HttpParam u = new HttpParam("sayGoodUserId", userId);
		HttpParam s = new HttpParam("momentId", fellingId);
		HttpParam sg = new HttpParam("validStatus", supportType);
		return HttpResponse.paseResponse(sendJSONBodyAnnotatedRequest(u,s,sg));
	}

	/**
	 * 【GET】根据id获取心情详情
	 * 
	 * @param fellingId
	 * @return
	 * @throws HttpException
	 * @throws HttpNetworkException
	 */
	public HttpResponse getFellingById(Integer fellingId) throws HttpException, HttpNetworkException {
		// Uses the same URL pattern as deleteFelling, with the id formatted by %d under the
		// default locale, unlike the Locale.CHINA formatting in the exchange calls.
		String urlpath = String.format("%1$s:%2$s/edate_ws/moment/getMomentById/%3$d.do", "https://ws2.service.example", "8443", fellingId);
		return HttpResponse.paseResponse(sendRequest(urlpath, "GET", null));
	}

	/**
	 * 【GET】获取某用户的心情详情
	 * 
	 * @param fellingId
	 * @return
	 * @throws HttpException
	 * @throws HttpNetworkException
	 */
	public HttpResponse getMyFellingById(Integer fellingId) throws HttpException, HttpNetworkException {
		// Builds .../edate_ws/moment/getMyMoment/{id}.do from the argument and fetches it by GET.
		String urlpath = String.format("%1$s:%2$s/edate_ws/moment/getMyMoment/%3$d.do", "https://ws2.service.example", "8443",
				fellingId);
		return HttpResponse.paseResponse(sendRequest(urlpath, "GET", null));
	}

	/**
	 * 【POST】获取某用户的心情List
	 * 
	 * @param userId
	 * @param myUserId
	 * @param page
	 * @param pageSize
	 * @return
	 * @throws HttpException
	 * @throws HttpNetworkException
	 */
	@HttpAction(action = "edate_ws/moment/getMomentListByUserId.do", method = "POST")
	public HttpResponse getPersonFelling(Integer userId, Integer myUserId, int page, int pageSize) throws HttpException, HttpNetworkException {
		// Four fields go out through the varargs helper: userId, myUserId, page and pageSize.
		HttpParam u = new HttpParam("userId", userId);
		HttpParam mu = new HttpParam("myUserId", myUserId);
		HttpParam s = new HttpParam("page", page);
		HttpParam sg = new HttpParam("pageSize", pageSize);
		return HttpResponse.paseResponse(sendJSONBodyAnnotatedRequest(u,mu,s,sg));
	}

	/**
	 * 【POST】获取某用户的心情对应的心情点赞对象list/edate_ws/moment/getMomentSayGoodList.do
	 * 
	 * @param userId
	 * @param fellingId
	 * @param page
	 * @param pageSize
	 * @return
	 * @throws HttpException
	 * @throws HttpNetworkException
	 */
	@HttpAction(action = "edate_ws/moment/getMomentSayGoodList.do", method = "POST")
	public HttpResponse getPersonFellingSupport(Integer userId, Integer fellingId, int page, int pageSize) throws HttpException, HttpNetworkException {
		// fellingId is sent under the key momentId.
		HttpParam u = new HttpParam("userId", userId);
		HttpParam m = new HttpParam("momentId", fellingId);
		HttpParam s = new HttpParam("page", page);
		HttpParam sg = new HttpParam("pageSize", pageSize);
		return HttpResponse.paseResponse(sendJSONBodyAnnotatedRequest(u,m,s,sg));
	}
	
	
	/**
	 * 【POST】获取某用户的专题对应的心情点赞对象list
	 * @param userId
	 * @param fellingId
	 * @param page
	 * @param pageSize
	 * @return
	 * @throws HttpException
	 * @throws HttpNetworkException
	 */
	@HttpAction(action = "edate_ws/specialTopicMoment/getMomentSayGoodList.do", method = "POST")
	public HttpResponse getPersonSpecialSupport( Integer userId, Integer fellingId,int page, int pageSize) throws HttpException, HttpNetworkException {
		// Sends the same four fields as getPersonFellingSupport, but posts them to the
		// specialTopicMoment endpoint.
		HttpParam u = new HttpParam("userId", userId);
		HttpParam m = new HttpParam("momentId", fellingId);
		HttpParam s = new HttpParam("page", page);
		HttpParam sg = new HttpParam("pageSize", pageSize);
		return HttpResponse.paseResponse(sendJSONBodyAnnotatedRequest(u,m,s,sg));
	}
	
	
	/**
	 * 【POST】获取某用户的心情对应的新心情提醒（心情点赞/心情送礼）list
	 * 
	 * @param userId
	 * @param type
	 * @param page
	 * @param pageSize
	 * @return
	 * @throws HttpException
	 * @throws HttpNetworkException
	 */
	@HttpAction(action = "edate_ws/moment/getMySayGoodMessageList.do", method = "POST")
	public HttpResponse getMyFellingSupport(Integer userId, String type, int page, int pageSize) throws HttpException, HttpNetworkException {
		// type is passed through as given, alongside userId and the paging fields.
		HttpParam u = new HttpParam("userId", userId);
		HttpParam s = new HttpParam("page", page);
		HttpParam t = new HttpParam("type", type);
		HttpParam sg = new HttpParam("pageSize", pageSize);
		return HttpResponse.paseResponse(sendJSONBodyAnnotatedRequest(u,s,t,sg));
	}

	/**
	 * 【POST】删除单个我的新心情提醒（心情点赞/心情送礼）edate_ws/moment/deleteMySayGoodMessage.do
	 * 
	 * @param fellingId
	 * @param type
	 * @return
	 * @throws HttpException
	 * @throws HttpNetworkException
	 */
	@HttpAction(action = "edate_ws/moment/deleteMySayGoodMessage.do", method = "POST")
	public HttpResponse deleteFellingSupport(Integer fellingId,String type) throws HttpException, HttpNetworkException {
		// Shares its endpoint with cleanFellingSupport; this call names one notification by
		// sayGoodId, while cleanFellingSupport sends userId in its place.
		HttpParam u = new HttpParam("sayGoodId", fellingId);
		HttpParam t = new HttpParam("type", type);
		return HttpResponse.paseResponse(sendJSONBodyAnnotatedRequest(u,t));
	}
	

	/**
	 * 【POST】删除我的所有心情提醒（心情点赞/心情送礼）edate_ws/moment/deleteMySayGoodMessage.do
	 * 
	 * @param userId
	 * @param type
	 * @return
	 * @throws HttpException
	 * @throws HttpNetworkException
	 */
	@HttpAction(action = "edate_ws/moment/deleteMySayGoodMessage.do", method = "POST")
	public HttpResponse cleanFellingSupport(Integer userId,String type) throws HttpException, HttpNetworkException {
		// Same endpoint and type field as deleteFellingSupport; only the id key differs, userId
		// here instead of sayGoodId.
		HttpParam u = new HttpParam("userId", userId);
		HttpParam t = new HttpParam("type", type);
		return HttpResponse.paseResponse(sendJSONBodyAnnotatedRequest(u,t));
	}
	
	
	/**
	 * 举报
	 * @param fromuserId
	 * @param touserId
	 * @param fellingId
	 * @param type
	 * @param message
	 * @return
	 * @throws HttpException
	 * @throws HttpNetworkException
	 */
	@HttpAction(action = "edate_ws/complain/insert.do", method = "POST")
	public HttpResponse reportFelling( String fromuserId,String touserId, Integer fellingId, String type, String message) throws HttpException, HttpNetworkException {
		// The two user ids are sent as strings while the moment id stays an Integer; callType is
		// always the fixed string "2".
		HttpParam u = new HttpParam("callUserId", fromuserId);
		HttpParam ub = new HttpParam("beingCallUserId", touserId);
		HttpParam t = new HttpParam("type", type);
		HttpParam d = new HttpParam("description", message);
		HttpParam f = new HttpParam("beingcallMomentId", fellingId);
		HttpParam c = new HttpParam("callType", "2");
		return HttpResponse.paseResponse(sendJSONBodyAnnotatedRequest(u,ub,t,d,f,c));
	}
	
	/**
	 * 心情送礼
	 * @param userId
	 * @param supportUserId
	 * @param payMoney
	 * @param payDiamond
	 * @param supportCount
	 * @param countGift
	 * @param supportGiftId
	 * @param supportMoney
	 * @param channel
	 * @return
	 * @throws HttpException
	 * @throws HttpNetworkException
	 */
	@HttpAction(action = "edate_ws/gift/addOrder.do", method = "POST")
	public HttpResponse supportFellingGift(Integer userId,Integer supportUserId,Double payMoney,Double payDiamond,Integer supportCount,Integer countGift,Integer supportGiftId,Double supportMoney, String channel) throws HttpException, HttpNetworkException {
		// A null payMoney or payDiamond is sent as 0.0, balance is always 0 and category is always
		// DIAMOND; the other arguments are handed to HttpParam unchanged.
		List<HttpParam> params = new ArrayList<HttpParam>();
		params.add(new HttpParam("fromUid", userId));
		params.add(new HttpParam("toUid", supportUserId));
		params.add(new HttpParam("total", payMoney != null?payMoney:0));
		params.add(new HttpParam("sayGoodAmount", supportCount));
		params.add(new HttpParam("giftAmount", countGift));
		params.add(new HttpParam("needMoney", supportMoney));
		params.add(new HttpParam("balance", 0));
		params.add(new HttpParam("diamond", payDiamond != null?payDiamond:0));
		params.add(new HttpParam("giftPackageId", supportGiftId));
		params.add(new HttpParam("category", "DIAMOND"));
		params.add(new HttpParam("channel", channel));
		return HttpResponse.paseResponse(sendJSONBodyAnnotatedRequest(params));
	}
	
	
	/**
	 * 心情送礼
	 * @param userId
	 * @param supportUserId
	 * @return
	 * @throws HttpException
	 * @throws HttpNetworkException
	 */
	@HttpAction(action = "edate_ws/gift/payBeforeChat.do", method = "POST")
	public HttpResponse supportBaseFellingGiftByAmount(Integer userId,Integer supportUserId) throws HttpException, HttpNetworkException {
		// Only the sender and recipient ids are sent.
		List<HttpParam> params = new ArrayList<HttpParam>();
		params.add(new HttpParam("fromUid", userId));
		params.add(new HttpParam("toUid", supportUserId));
		return HttpResponse.paseResponse(sendJSONBodyAnnotatedRequest(params));
	}
	
	/**
	 * 赠送礼物成功后，验证订单状态
	 * @param orderId
	 * @return
	 * @throws HttpException
	 * @throws HttpNetworkException
	 */
	@HttpAction(action = "edate_ws/gift/queryPayStatus/{rechargeId}.do", method = "POST")
	public HttpResponse confirmSupportGiftOrderStatus(String orderId) throws HttpException, HttpNetworkException {
		// Sends a GET to a URL built by hand, inserting orderId with %s so non-numeric ids pass
		// through as text, e.g. A1 gives .../gift/queryPayStatus/A1.do.
		String urlpath = String.format("%1$s:%2$s/edate_ws/gift/queryPayStatus/%3$s.do", "https://ws2.service.example", "8443", orderId);
		return HttpResponse.paseResponse(sendRequest(urlpath, "GET", null));
	}
	
	
	/**
	 * 【GET】获取心情推荐图片
	 * 
	 * @return
	 * @throws HttpException
	 * @throws HttpNetworkException
	 */
	public HttpResponse getFellingExtension() throws HttpException, HttpNetworkException {
		// The type query is fixed to ACTIVITY, and the URL takes no arguments beyond host and
		// port.
		String urlpath = String.format("%1$s:%2$s/edate_ws/activity/getRecommendPicture.do?type=ACTIVITY", "https://ws2.service.example", "8443");
		return HttpResponse.paseResponse(sendRequest(urlpath, "GET", null));
	}
	
	
	
	/**
	 * 【GET】获取我关注的人的新心情
	 * 
	 * @return
	 * @throws HttpException
	 * @throws HttpNetworkException
	 */
	public HttpResponse getFellingAttentionPerson(Integer userId) throws HttpException, HttpNetworkException {
		// userId becomes the path segment, e.g. 9 gives .../moment/getRecentUserPhotoName/9.do.
		String urlpath = String.format("%1$s:%2$s/edate_ws/moment/getRecentUserPhotoName/%3$d.do", "https://ws2.service.example", "8443", userId);
		return HttpResponse.paseResponse(sendRequest(urlpath, "GET", null));
	}
	
	
	/**
	 * Sends the caller's id as myUserId, together with paging, through the base-class list helper.
	 */
	@HttpAction(action = "edate_ws/activityOperation/getSubscribeList.do", method = "POST")
	public HttpResponse getFriendTrends(Integer userId,int page,int pageSize) throws HttpException, HttpNetworkException {
		List<HttpParam> params = new ArrayList<HttpParam>();
		params.add(new HttpParam("myUserId", userId));
		params.add(new HttpParam("page", page));
		params.add(new HttpParam("pageSize", pageSize));
		return HttpResponse.paseResponse(sendJSONBodyAnnotatedRequest(params));
	}
	
	
	
	
	/**
	 * Posts data as JSON with a JSON Content-Type, adds the base-class token as a header when one
	 * exists, and returns the reply decoded as UTF-8, or null when no response stream came back.
	 */
	public String sendJSONBodyAnnotatedRequest(JSONObject data) throws HttpNetworkException {
		HttpURLConnection con = initAnnotatedURLConnection();
		con.setRequestProperty("Content-Type", "application/json");
		Mylog.info(con.getURL() + " (" + con.getRequestMethod() + ")");
		if (super.getToken() != null) {
			Mylog.info("token set");
			con.setRequestProperty(super.getToken().getName(), super.getToken().getValue().toString());
		}
		ByteArrayOutputStream bos = sendJSONHttpRequestToByteArrayOutputStream(connection, getHttpRequestUrlMethod(), data.toString());
		String res;
		if (bos == null) {
			res = null;
		} else {
			try {
				res = bos.toString("UTF-8");
			} catch (UnsupportedEncodingException e) {
				// An unsupported charset is rethrown as HttpNetworkException so callers see a
				// single failure type.
				throw new HttpNetworkException(e);
			}
		}
		Mylog.info("Response=" + res);
		return res;
	}

	
}
