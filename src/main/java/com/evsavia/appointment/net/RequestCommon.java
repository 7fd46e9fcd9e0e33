/*
 * Wraps a set of server endpoints as blocking client calls, each returning the parsed reply from
 * HttpResponse.paseResponse. Most methods build an absolute address with String.format from a base
 * address, a port and path segments, then issue a GET through the inherited sendRequest. Others
 * carry their path and verb in an @HttpAction annotation and pass HttpParam name/value pairs to
 * inherited helpers that send them as parameters, as a JSON body or with a file. The two
 * leaderboard methods open the annotated connection themselves so they can add the token header
 * only when the caller passes a token. sendStandardJSONBodyRequest posts a ready JSONObject and
 * returns the raw reply text.
 */
package com.evsavia.appointment.net;

import com.evsavia.appointment.activity.BaseActivity;
import com.evsavia.appointment.common.Mylog;
import com.dalvoro.frameworkxt.android.util.UtilUriMatcher;
import com.dalvoro.frameworkxt.net.HttpAction;
import com.dalvoro.frameworkxt.net.HttpNetworkException;
import com.dalvoro.frameworkxt.net.HttpParam;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公共请求实现类
 */
public class RequestCommon extends BaseRequest {

	/**
	 * Area-type codes kept as plain strings, one per kind of area list named in the constant.
	 */
	public static final String ARE_TYPE_HOT = "1";
	public static final String ARE_TYPE_PROVINCE = "2";
	public static final String ARE_TYPE_CITY = "3";

	/**
	 * The activity is passed straight to BaseRequest; this class keeps no instance state of its
	 * own, so each call is independent.
	 */
	public RequestCommon(BaseActivity activity) {
		super(activity);
	}

	
	/**
	 * 查询套餐酒店可用城市
	 */
	public HttpResponse getCityByMeetingCombo980() throws HttpException,
			HttpNetworkException {

		// The format puts the base address as %1$s and the port as %2$s, giving
		// "<base>:8443/edate_ws/hotel/listCity.do"; the same two-argument prefix is used by every
		// formatted URL in this class.
		String url = String.format("%1$s:%2$s/edate_ws/hotel/listCity.do",
				"https://api.example", "8443");

		// No parameter list is passed because the request carries nothing beyond the path.
		return HttpResponse.paseResponse(sendRequest(url, "GET", null));
	}
	
	/**
	 * 查询套餐酒店可用城市
	 */
	public HttpResponse getCityByMeetingCombo(String comboId) throws HttpException,
			HttpNetworkException {

		// The combo id becomes a path segment, so comboId "12" yields ".../hotel/listCity/12.do";
		// a null id is formatted by %s as the text "null".
		String url = String.format("%1$s:%2$s/edate_ws/hotel/listCity/%3$s.do",
				"https://api.example", "8443", comboId);

		return HttpResponse.paseResponse(sendRequest(url, "GET", null));
	}
	
	/**
	 * 获取城市
	 */
	public HttpResponse getCity() throws HttpException,
			HttpNetworkException {
		
		String url = String.format("%1$s:%2$s/edate_ws/baseData/get/area.do",
				"https://api.example", "8443");

		return HttpResponse.paseResponse(sendRequest(url, "GET", null));
	}
	

	/**
	 * Only the annotation gives the path and GET verb here; sendAnnotatedRequest receives no URL.
	 */
	@HttpAction(action = "edate_ws/province/list.do", method = "GET")
	public HttpResponse getProvice() throws HttpException,
			HttpNetworkException {

		return HttpResponse.paseResponse(sendAnnotatedRequest());
	}

	/**
	 * 
	 * @param provinceId
	 *            省会id
	 */
	public HttpResponse getCityByProvince(String provinceId) throws HttpException,
			HttpNetworkException {
		// provinceId "3" yields ".../area/list/3.do".
		String url = String.format("%1$s:%2$s/edate_ws/area/list/%3$s.do",
				"https://api.example", "8443", provinceId);
		
		return HttpResponse.paseResponse(sendRequest(url, "GET", null));
	}

	/**
	 * 获取 行业的父类
	 */
	@HttpAction(action = "edate_ws/industry/list.do", method = "POST")
	public HttpResponse getIndustryParent() throws HttpException,
			HttpNetworkException {

		// The address is formatted explicitly and sent through sendStandardJSONBodyRequest, so the
		// request goes to this URL as a POST with "{}" as body, whatever the annotation holds.
		String url = String.format("%1$s:%2$s/edate_ws/industry/list.do",
				"https://api.example", "8443");

		return HttpResponse.paseResponse(sendStandardJSONBodyRequest(url,
				new JSONObject()));
	}

	/**
	 * 获取 行业的子列表
	 * 
	 * @param parentId
	 *            所获取的行业的父行业id
	 */
	@HttpAction(action = "edate_ws/industry/list.do", method = "POST")
	public HttpResponse getIndustryByParent( int parentId)
			throws HttpException, HttpNetworkException {

		// The int id is sent as the "parentId" field of the JSON body built from the annotated
		// action.
		HttpParam mobile = new HttpParam("parentId", parentId);

		return HttpResponse.paseResponse(sendJSONBodyAnnotatedRequest(mobile));
	}

	/**
	 * 获取短信验证码
	 * 
	 * @param phone
	 *            电话号码
	 */
	@HttpAction(action = "edate_ws/sms/code.do", method = "GET")
	public HttpResponse getVerifyCodeRegiste(String phone)
			throws HttpException, HttpNetworkException {

		HttpParam mobile = new HttpParam("mobile", phone);
		// The type is fixed to "register" so the code request is tied to sign-up; callers only
		// supply the phone number.
		HttpParam type = new HttpParam("type", "register");
		return HttpResponse
				.paseResponse(sendStandardAnnotatedRequest(mobile, type));
	}

	/**
	 * 获取公共基础数据
	 */
	@HttpAction(action = "edate_ws/baseData/all.do", method = "GET")
	public HttpResponse getBaseDefaultInformations() throws HttpException,
			HttpNetworkException {

		// Takes its path and GET verb from the annotation, like getProvice.
		return HttpResponse.paseResponse(sendAnnotatedRequest());
	}

	/**
	 * 获取意见反馈类型
	 */
	public HttpResponse getBaseDefaultFeedbackType()
			throws HttpException, HttpNetworkException {

		// Each baseData/get method from here on differs only in the last path segment; all are
		// plain GETs with no parameters.
		String url = String.format("%1$s:%2$s/edate_ws/baseData/get/feedback.do",
				"https://api.example", "8443");
		
		return HttpResponse.paseResponse(sendRequest(url, "GET", null));
	}

	/**
	 * 获取举报类型
	 */
	public HttpResponse getBaseDefaultReportType()
			throws HttpException, HttpNetworkException {
		
		
		String url = String.format("%1$s:%2$s/edate_ws/baseData/get/complain.do",
				"https://api.example", "8443");
		
		return HttpResponse.paseResponse(sendRequest(url, "GET", null));
	}

	/**
	 * 获取默认的公共基础数据 公众资料 的 行为状态
	 */
	public HttpResponse getBaseDefaultInformationsPersonStatus()
			throws HttpException, HttpNetworkException {

		String url = String.format("%1$s:%2$s/edate_ws/baseData/get/ownness.do",
				"https://api.example", "8443");
		
		return HttpResponse.paseResponse(sendRequest(url, "GET", null));
	}

	/**
	 * 获取默认的公共基础数据 公众资料 的 个性描述
	 */
	public HttpResponse getBaseDefaultInformationsPersonDescription()
			throws HttpException, HttpNetworkException {
		
		String url = String.format("%1$s:%2$s/edate_ws/baseData/get/sign.do",
				"https://api.example", "8443");
		
		return HttpResponse.paseResponse(sendRequest(url, "GET", null));
	}

	/**
	 * 获取默认的公共基础数据 兴趣爱好
	 */
	public HttpResponse getBaseDefaultInterestNode()
			throws HttpException, HttpNetworkException {
		
		String url = String.format("%1$s:%2$s/edate_ws/baseData/get/interestTabs.do",
				"https://api.example", "8443");
		
		return HttpResponse.paseResponse(sendRequest(url, "GET", null));
	}

	/**
	 * 获取默认的公共基础数据 礼品
	 */
	public HttpResponse getBaseDefaultSupportGift() throws HttpException,
			HttpNetworkException {
		
		String url = String.format("%1$s:%2$s/edate_ws/baseData/get/giftPackage.do",
				"https://api.example", "8443");
		
		return HttpResponse.paseResponse(sendRequest(url, "GET", null));
	}

	/**
	 * 获取 公共基础数据 客服电话
	 */
	public HttpResponse getBaseDefaultCustomerServer()
			throws HttpException, HttpNetworkException {

		// Returns the parsed reply for the customerService entry; parsing of the body is left to
		// HttpResponse.
		String url = String.format("%1$s:%2$s/edate_ws/baseData/get/customerService.do",
				"https://api.example", "8443");
		
		return HttpResponse.paseResponse(sendRequest(url, "GET", null));
	}

	/**
	 * 获取 公共基础数据 获取聚会类型
	 */
	public HttpResponse getBaseDefaultPartyType() throws HttpException,
			HttpNetworkException {
		
		String url = String.format("%1$s:%2$s/edate_ws/baseData/get/activityType.do",
				"https://api.example", "8443");
		
		return HttpResponse.paseResponse(sendRequest(url, "GET", null));
	}

	/**
	 * 获取 公共基础数据 获取聚会主题
	 */
	public HttpResponse getBaseDefaultPartySubject() throws HttpException,
			HttpNetworkException {
		
		String url = String.format("%1$s:%2$s/edate_ws/baseData/get/activityLabel.do",
				"https://api.example", "8443");
		
		return HttpResponse.paseResponse(sendRequest(url, "GET", null));
	}

	/**
	 * 获取 公共基础数据 感情状态（动态）
	 */
	public HttpResponse getBaseDefaultFellingType()
			throws HttpException, HttpNetworkException {
		
		String url = String.format("%1$s:%2$s/edate_ws/baseData/get/momentType.do",
				"https://api.example", "8443");
		
		return HttpResponse.paseResponse(sendRequest(url, "GET", null));
	}

	/**
	 * 公共基础数据 注册 Vip
	 */
	public HttpResponse getBaseDefaultInformationsVIP()
			throws HttpException, HttpNetworkException {

		String url = String.format("%1$s:%2$s/edate_ws/baseData/get/vipType.do",
				"https://api.example", "8443");
		
		return HttpResponse.paseResponse(sendRequest(url, "GET", null));
	}

	/**
	 * 公共基础数据 邀请赠送高级会员名额
	 */
	public HttpResponse getBaseDefaultInvitationPremiumCount()
			throws HttpException, HttpNetworkException {

		String url = String.format("%1$s:%2$s/edate_ws/baseData/get/invitePerson.do",
				"https://api.example", "8443");
		
		return HttpResponse.paseResponse(sendRequest(url, "GET", null));
	}

	/**
	 * 公共基础数据 邀请奖励金额
	 */
	public HttpResponse getBaseDefaultInvitationPremiumAmount()
			throws HttpException, HttpNetworkException {

		String url = String.format("%1$s:%2$s/edate_ws/baseData/get/inviteRewardAmount.do",
				"https://api.example", "8443");
		
		return HttpResponse.paseResponse(sendRequest(url, "GET", null));
	}

	/**
	 * 
	 * @param cityId
	 *            城市code
	 */
	public HttpResponse getHotel(String cityId)
			throws HttpException, HttpNetworkException {

		// A single city code picks the listByCityCode form; the two-argument overload below uses a
		// different path.
		String url = String.format("%1$s:%2$s/edate_ws/hotel/listByCityCode/%3$s.do",
				"https://api.example", "8443", cityId);
		
		return HttpResponse.paseResponse(sendRequest(url, "GET", null));
	}


	/**
	 * 
	 * @param mettingComboId
	 *            套餐id
	 * @param cityId
	 *            城市code
	 */
	public HttpResponse getHotel(String mettingComboId, String cityId)
			throws HttpException, HttpNetworkException {

		// The combo id and city code are joined with a hyphen, so ("5", "101") yields
		// ".../hotel/list/5-101.do".
		String url = String.format("%1$s:%2$s/edate_ws/hotel/list/%3$s-%4$s.do",
				"https://api.example", "8443", mettingComboId,cityId);
		
		return HttpResponse.paseResponse(sendRequest(url, "GET", null));
	}

	@HttpAction(action = "edate_ws/photo/uploadByStream.do", method = "POST")
	public HttpResponse uploadImage(Integer userId, String filePath)
			throws HttpException, HttpNetworkException {

		// A null path returns a locally built HttpResponse with "success" and the empty-file
		// message, so no request is made and callers see a non-error reply.
		if (filePath == null) {
			return new HttpResponse("success", "上传文件为空.");
		}
		HttpParam id = new HttpParam("userId", userId);
		File file = null;
		// A value with the FILE scheme is reduced by that scheme's crop before becoming a File;
		// any other value, such as a plain path, is used as given.
		switch (UtilUriMatcher.ResourcesScheme.ofUri(filePath)) {
		case FILE:
			file = new File(UtilUriMatcher.ResourcesScheme.FILE.crop(filePath));
			break;
		default:
			file = new File(filePath);
			break;
		}

		// The server gets the last path element as the file name, so "/x/y/a.jpg" sends "a.jpg".
		HttpParam f = new HttpParam("fileName", file.getName());
		// The file and the userId and fileName params go to the annotated upload helper.
		return HttpResponse.paseResponse(sendAnnotatedRequestFile(file, null,
				id, f));
	}

	@HttpAction(action = "edate_ws/photo/uploadByStreamWhenRegister.do", method = "POST")
	public HttpResponse uploadPersonAppearanceImage(String userId, String filePath)
			throws HttpException, HttpNetworkException {

		// Same null-path shortcut as uploadImage; only the endpoint and the String userId type
		// differ.
		if (filePath == null) {
			return new HttpResponse("success", "上传文件为空.");
		}
		HttpParam id = new HttpParam("userId", userId);
		File file = null;
		// Same URI-to-File rule as uploadImage.
		switch (UtilUriMatcher.ResourcesScheme.ofUri(filePath)) {
		case FILE:
			file = new File(UtilUriMatcher.ResourcesScheme.FILE.crop(filePath));
			break;
		default:
			file = new File(filePath);
			break;
		}

		HttpParam f = new HttpParam("fileName", file.getName());
		return HttpResponse.paseResponse(sendAnnotatedRequestFile(file, null,
				id, f));
	}

	/**
	 * 发送消费码到用户手机
	 */
	@HttpAction(action = "edate_ws/sms/sendConsumerCode.do", method = "POST")
	public HttpResponse sendConsumptionCode(String phone, String codeConsumer)
			throws HttpException, HttpNetworkException {
		// Both values go into the JSON body under "mobile" and "consumerCode".
		HttpParam p = new HttpParam("mobile", phone);
		HttpParam c = new HttpParam("consumerCode", codeConsumer);
		return HttpResponse.paseResponse(sendJSONBodyAnnotatedRequest(p, c));
	}

	/**
	 * 获取职业职务信息
	 * 
	 * @param jobIds
	 *            不传，获取全部，职业父ID，获取职业子列表
	 */
	public HttpResponse getJobs(String... jobIds) throws HttpException,
			HttpNetworkException {

		String url = null;
		// With no argument the full list is fetched; otherwise only the first id is used and any
		// further ids are ignored, so getJobs("5", "7") requests ".../job/list/5.do".
		if (jobIds.length < 1) {
			url = String.format("%1$s:%2$s/edate_ws/job/list.do", "https://api.example",
					"8443");
		} else {
			url = String.format("%1$s:%2$s/edate_ws/job/list/%3$s.do",
					"https://api.example", "8443", jobIds[0]);
		}

		return HttpResponse.paseResponse(sendRequest(url, "GET", null));
	}

	/**
	 * 获取(公共)头衔
	 */
	public HttpResponse getJobTitle() throws HttpException,
			HttpNetworkException {
		
		// A parameterless GET to the baseData job entry, separate from the job/list paths of
		// getJobs.
		String url = String.format("%1$s:%2$s/edate_ws/baseData/get/job.do",
				"https://api.example", "8443");
		
		return HttpResponse.paseResponse(sendRequest(url, "GET", null));
	}

	/**
	 * 和服务端比较版本号 发现更新
	 * 
	 * @param version
	 *            客户端当前版本号
	 */
	@HttpAction(action = "edate_ws/version/isNew.do", method = "POST")
	public HttpResponse getNewVersion(String version) throws HttpException,
			HttpNetworkException {

		// The client version goes to the server for comparison; the platform is fixed to "Android"
		// so the caller passes only the version.
		HttpParam p = new HttpParam("version", version);
		HttpParam c = new HttpParam("platformType", "Android");
		return HttpResponse.paseResponse(sendStandardJSONBodyAnnotatedRequest(
				p, c));
	}
	
	/**
	 * 获取默认的分享的图片url
	 */
	public HttpResponse getShareIconUrl() throws HttpException,
			HttpNetworkException {
		
		String url = String.format("%1$s:%2$s/edate_ws/invite/getShareIcon.do",
				"https://api.example", "8443");
		
		return HttpResponse.paseResponse(sendRequest(url, "GET", null));
	}

	@HttpAction(action = "edate_ws/auth/updateLoginInfo.do", method = "POST")
	public HttpResponse sendDriverInformation(Integer userid,
			String versionname, String device_info) throws HttpException,
			HttpNetworkException {
		// The argument names map to different field names: versionname is sent as "apkVersion" and
		// device_info as "clientInfo".
		HttpParam p = new HttpParam("userId", userid);
		HttpParam c = new HttpParam("clientInfo", device_info);
		HttpParam a = new HttpParam("apkVersion", versionname);

		return HttpResponse.paseResponse(sendStandardJSONBodyAnnotatedRequest(
				p, a, c));
	}

	/**
	 * 发送意见反馈
	 * 
	 * @param userid
	 *            反馈人id
	 * @param typecode
	 *            反馈类型
	 * @param content
	 *            内容
	 */
	@HttpAction(action = "edate_ws/feedback/insert.do", method = "POST")
	public HttpResponse sendFeedback(Integer userid, String typecode,
			String content) throws HttpException, HttpNetworkException {
		// userid and typecode go out as "userId" and "type" alongside the description.
		HttpParam u = new HttpParam("userId", userid);
		HttpParam t = new HttpParam("type", typecode);
		// The content argument carries the feedback text and is sent as "descriptions".
		HttpParam d = new HttpParam("descriptions", content);
		return HttpResponse
				.paseResponse(sendJSONBodyAnnotatedRequest(u, t, d));
	}

	/**
	 * 套餐 兑换 打折 优惠卷
	 */
	@HttpAction(action = "edate_ws/exchange/convert.do", method = "POST")
	public HttpResponse exchangeDescount(String userId, String exchangeCode)
			throws HttpException, HttpNetworkException {

		// userId and exchangeCode are sent as JSON body fields of the same names.
		HttpParam u = new HttpParam("userId", userId);
		HttpParam e = new HttpParam("exchangeCode", exchangeCode);
		return HttpResponse.paseResponse(sendJSONBodyAnnotatedRequest(u, e));
	}

	/**
	 * 焦点图
	 */
	public HttpResponse getFocusNews() throws HttpException,
			HttpNetworkException {
		// A parameterless GET to the focus-picture endpoint.
		String url = String.format("%1$s:%2$s/edate_ws/focusPicture/showFocusPicture.do",
				"https://api.example", "8443");
		
		return HttpResponse.paseResponse(sendRequest(url, "GET", null));
	}

	/**
	 * 排行榜
	 */
	@HttpAction(action = "edate_ws/moment/getRankingList.do", method = "POST")
	public HttpResponse getLeaderBoard(Integer userId, int page, int pageSize, String sex,
			String type, String token, String typeBoard) throws HttpNetworkException, HttpException {
		// Null optional values are left out of the body, while page and pageSize are primitives
		// and are always sent; typeBoard goes out under the name "giftType".
		List<HttpParam> params = new ArrayList<>();
		if (userId != null) {
			params.add(new HttpParam("userId", userId));
		}
		params.add(new HttpParam("page", page));
		params.add(new HttpParam("pageSize", pageSize));
		if (sex != null) {
			params.add(new HttpParam("sex", sex));
		}
		if (type != null) {
			params.add(new HttpParam("type", type));
		}
		if (typeBoard != null) {
			params.add(new HttpParam("giftType", typeBoard));
		}

		// The connection is opened by hand instead of through a send helper so that the token
		// header can be added before the body is written.
		HttpURLConnection con = this.initAnnotatedURLConnection();

		Mylog.info(con.getURL() + "(" + con.getRequestMethod() + ")");
		String result = null;
		// The token argument acts only as a flag: its value is never sent, and the header name and
		// value come from getToken() instead.
		if (token != null) {
			// Only the header name is logged, with the value masked.
			Mylog.info(getToken().getName() + "=******");
			con.setRequestProperty(getToken().getName(), getToken().getValue()
					.toString());
		}
		// The params are turned into a JSON object by buildJsonRequestParams and sent with the
		// verb from getHttpRequestUrlMethod().
		ByteArrayOutputStream bos = sendJSONHttpRequestToByteArrayOutputStream(
				con, getHttpRequestUrlMethod(), buildJsonRequestParams(params)
						.toString());
		try {
			// A null stream gives a null result that is still passed to paseResponse; a failure
			// while decoding as UTF-8 is rethrown as HttpNetworkException.
			result = bos == null ? null : bos.toString("UTF-8");
		} catch (Exception e) {
			throw new HttpNetworkException(e);
		}
		Mylog.info("Response=" + result);
		return HttpResponse.paseResponse(result);
	}

	/**
	 * 关注列表
	 */
	@HttpAction(action = "edate_ws/subscribe/getRankingList.do", method = "POST")
	public HttpResponse getLeaderBoardAttention(Integer userId)
			throws HttpNetworkException, HttpException {

		// The reply is parsed the same way as the other leaderboard calls, but only userId is sent
		// and no token header is added here.
		HttpParam t = new HttpParam("userId", userId);
		return HttpResponse.paseResponse(sendJSONBodyAnnotatedRequest(t));
	}

	/**
	 * 分享图片（好友分享）
	 */
	@HttpAction(action = "edate_ws/share/getShare.do", method = "POST")
	public HttpResponse getShareInformation() throws HttpNetworkException,
			HttpException {

		// Shares its endpoint with getShareInformationTicket; only the "type" value, "App" here,
		// selects which share content comes back.
		HttpParam t = new HttpParam("type", "App");
		return HttpResponse.paseResponse(sendJSONBodyAnnotatedRequest(t));
	}
	/**
	 * 分享图片（小票分享）
	 */
	@HttpAction(action = "edate_ws/share/getShare.do", method = "POST")
	public HttpResponse getShareInformationTicket() throws HttpNetworkException,
			HttpException {

		// Same endpoint as getShareInformation with type "ticket".
		HttpParam t = new HttpParam("type", "ticket");
		return HttpResponse.paseResponse(sendJSONBodyAnnotatedRequest(t));
	}
	/**
	 * 约会主题获取
	 */
	public HttpResponse getMeetingTheme() throws HttpException,
			HttpNetworkException {
		// A parameterless GET for the dating topic base data.
		String url = String.format("%1$s:%2$s/edate_ws/baseData/get/datingTopic.do",
				"https://api.example", "8443");
		
		return HttpResponse.paseResponse(sendRequest(url, "GET", null));
	}

	/**
	 * 钻石礼包列表
	 */
	public HttpResponse getDiamondBag() throws HttpException,
			HttpNetworkException {
		// A parameterless GET for the diamond charge package list.
		String url = String.format("%1$s:%2$s/edate_ws/giftPackage/getDiamondChargePackage.do",
				"https://api.example", "8443");
		
		return HttpResponse.paseResponse(sendRequest(url, "GET", null));
	}

	/**
	 * 接收消息设置
	 */
	public HttpResponse getNotificationSetting(Integer userId)
			throws HttpException, HttpNetworkException {
		// The id is formatted with %d, so userId 42 yields ".../getByUserId/42.do"; a null Integer
		// is formatted as "null".
		String url = String.format("%1$s:%2$s/edate_ws/noticeFlag/getByUserId/%3$d.do",
				"https://api.example", "8443",userId);
		
		return HttpResponse.paseResponse(sendRequest(url, "GET", null));
	}

	/**
	 * 更新消息接收设置
	 */
	public HttpResponse setNotification(int userId, String type,int status)
			throws HttpException, HttpNetworkException {
		
		// The path order is type, userId, status, unlike the argument order, so ("a", 7, 1) yields
		// ".../update/a-7-1.do".
		String url = String.format("%1$s:%2$s/edate_ws/noticeFlag/update/%3$s-%4$d-%5$d.do",
				"https://api.example", "8443", type ,userId, status);
		
		return HttpResponse.paseResponse(sendRequest(url, "GET", null));
	}

	@HttpAction(action = "edate_ws/moment/uploadPhotoForAndroid.do", method = "POST")
	public HttpResponse uploadSingleImage(Integer userId, String filePath)
			throws HttpException, HttpNetworkException {

		if (filePath == null) {
			return new HttpResponse("success", "上传文件为空.");
		}
		HttpParam id = new HttpParam("userId", userId);
		File file = null;
		switch (UtilUriMatcher.ResourcesScheme.ofUri(filePath)) {
		case FILE:
			// Same URI-to-File rule as uploadImage, posted to the moment photo endpoint.
			file = new File(UtilUriMatcher.ResourcesScheme.FILE.crop(filePath));
			break;
		default:
			file = new File(filePath);
			break;
		}

		HttpParam f = new HttpParam("fileName", file.getName());
		return HttpResponse.paseResponse(sendAnnotatedRequestFile(file, null,
				id, f));
	}
	
	/**
	 * 匹配通讯录联系人
	 */
	@HttpAction(action = "edate_ws/user/telephoneContacts.do", method = "POST")
	public HttpResponse mapContact(Integer userId, List<String> listUserName)
			throws HttpException, HttpNetworkException {
		// Each name is copied into a JSON array in list order; an empty list sends an empty array.
		JSONArray array = new JSONArray();
		for(String name: listUserName) {
			array.put(name);
		}
		JSONObject data = new JSONObject();
		try {
			data.put("userId", userId);
			data.put("telephoneList", array);
		} catch (JSONException e) {
			return HttpResponse.createException(e);
		}
		// The body {"userId": ..., "telephoneList": [...]} is posted to an explicitly formatted
		// address through sendStandardJSONBodyRequest.
		return HttpResponse
				.paseResponse(sendStandardJSONBodyRequest(
						String.format(
								"%1$s:%2$s/edate_ws/user/telephoneContacts.do",
								"https://api.example", "8443"),
						data));
	}
	
	/**
	 * 设置置顶群聊
	 */
	@HttpAction(action = "edate_ws/group/setStick/{userId}-{friendId}.do", method = "POST")
	public HttpResponse setGroupStickStatus(Integer userId, String groupId)
			throws HttpException, HttpNetworkException {
		// Fixing the locale keeps %d from using digits of the device's default locale, so userId 7
		// and group "g1" always give ".../setStick/7-g1.do"; the request itself is a GET.
		final String url = String.format(Locale.CHINA, "%1$s:%2$s/edate_ws/group/setStick/%3$d-%4$s.do", "https://api.example", "8443", userId, groupId);
		
		return HttpResponse.paseResponse(sendRequest(url, "GET", null));
	}
	/**
	 * 是否为置顶群聊
	 */
	@HttpAction(action = "edate_ws/group/setStick/{userId}-{friendId}.do", method = "POST")
	public HttpResponse getGroupStickStatus(Integer userId, String groupId)
			throws HttpException, HttpNetworkException {
		// Same form as setGroupStickStatus but on the isStick path, so it only queries the flag.
		final String url = String.format(Locale.CHINA, "%1$s:%2$s/edate_ws/group/isStick/%3$d-%4$s.do", "https://api.example", "8443", userId, groupId);
		
		return HttpResponse.paseResponse(sendRequest(url, "GET", null));
	}
	
	
	/**
	 * 红包排行榜
	 */
	@HttpAction(action= "edate_ws/account/getRankingList.do", method = "POST")
	public HttpResponse getLeaderBoardLuckyMoney(Integer userId, int page, int pageSize, String type, String token )
			throws HttpNetworkException, HttpException {
		// Unlike getLeaderBoard, type is added without a null check, while userId is still
		// optional.
		List<HttpParam> params = new ArrayList<>();
		if(userId != null) {
			params.add(new HttpParam("userId", userId));
		}
		params.add(new HttpParam("type", type));
		params.add(new HttpParam("page", page));
		params.add(new HttpParam("pageSize", pageSize));
		
		// Same manual connection and conditional token header as getLeaderBoard, for the same
		// reason.
		HttpURLConnection con = this.initAnnotatedURLConnection();
		
		Mylog.info(con.getURL() + "(" + con.getRequestMethod() + ")");
		String result = null;
		if(token != null) {
			Mylog.info(getToken().getName() + "=******");
			con.setRequestProperty(getToken().getName(), getToken().getValue().toString());
		}
		// Sends the same kind of JSON body that getLeaderBoard builds, from this method's params.
		ByteArrayOutputStream bos = sendJSONHttpRequestToByteArrayOutputStream(con, getHttpRequestUrlMethod(), buildJsonRequestParams(params).toString());
		try {
			// Same decoding rule as getLeaderBoard: a null stream gives a null result and decoding
			// errors become HttpNetworkException.
			result = bos == null ? null : bos.toString("UTF-8");
		} catch (Exception e) {
			throw new HttpNetworkException(e);
		}
        Mylog.info("Response=" + result);
		return HttpResponse.paseResponse(result);
	}

	/**
	 * 以 JSON 请求体 POST 到指定地址，返回响应文本
	 */
	public String sendStandardJSONBodyRequest(String serverAbsoluteUrl,
			JSONObject jsonParam) throws HttpNetworkException {
		
		// The connection is opened as a POST for the given absolute address; the caller's
		// annotation is not used for the path.
		final HttpURLConnection conn = getURLPOSTConnection(serverAbsoluteUrl);
		
		// The JSON content type is set before the token header and before the body is written,
		// since headers must be in place before sending.
		conn.setRequestProperty("Content-Type", "application/json");
		
		String result = null;
		Mylog.info(conn.getURL() + " (" + conn.getRequestMethod() + ")");
		// Unlike the leaderboard methods, the header is added whenever a token object exists, with
		// no caller flag.
		if(getToken() != null) {
			Mylog.info("token=******");
			conn.setRequestProperty(getToken().getName(), getToken().getValue().toString());
		}
		
		// The JSONObject is serialised with toString, so an empty object is sent as "{}".
		ByteArrayOutputStream bos = sendJSONHttpRequestToByteArrayOutputStream(conn, getHttpRequestUrlMethod(), jsonParam.toString());
		try {
			// A null stream gives a null return; only an unsupported encoding is caught, and it is
			// rethrown as HttpNetworkException.
			result = bos == null ? null : bos.toString("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new HttpNetworkException(e);
		}
        Mylog.info("Response=" + result);
        
        // Returns the raw reply text; callers pass it to HttpResponse.paseResponse themselves.
        return result;
	}
	
}
