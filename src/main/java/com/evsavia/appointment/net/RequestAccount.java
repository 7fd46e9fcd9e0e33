/*
 * Wraps the app's account, profile, verification, upload and push-binding calls to one HTTPS
 * backend, and turns each reply into an HttpResponse through HttpResponse.paseResponse. Methods
 * tagged with @HttpAction build HttpParam lists or JSONObject bodies and pass them to the
 * annotated send helpers inherited from BaseRequest, which carry the endpoint path and HTTP method
 * named in the tag. Untagged methods format a full URL themselves, putting the host as %1$s, port
 * 8443 as %2$s and their own arguments as %3$ onward, then call sendRequest with GET and no body.
 * The local sendJSONBodyAnnotatedRequest(JSONObject) at the end is the shared path for raw JSON
 * bodies. It opens the annotated connection, adds the JSON content type and any token header,
 * posts the body and decodes the reply as UTF-8.
 */
package com.evsavia.appointment.net;

import com.evsavia.appointment.activity.BaseActivity;
import com.evsavia.appointment.common.Application;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户相关服务的请求
 */
public class RequestAccount extends BaseRequest {

	/**
	 * Builds the request around an activity context; the overload below does the same from the
	 * Application object.
	 */
	public RequestAccount(BaseActivity context) {
		super(context);
	}

	/**
	 * Lets code without an activity, such as application-level work, issue the same calls.
	 */
	public RequestAccount(Application application) {
		super(application);
	}

	/**
	 * 注册帐号
	 */
	@HttpAction(action = "edate_ws/auth/register.do", method = "POST")
	public HttpResponse register(String mobile, String smsCode, String password,String openId,String type)
			throws HttpException, HttpNetworkException {
		// Every registration sends mobile, smsCode, password and a fixed clientType of "Android";
		// the third-party fields are added only in the branch below.
		HttpParam _mobile = new HttpParam("mobile", mobile);
		HttpParam _smsCode = new HttpParam("smsCode", smsCode);
		HttpParam _password = new HttpParam("password", password);
		HttpParam _clientType = new HttpParam("clientType", "Android");
		
		HttpResponse response;
		// A null openId selects the four-field body. With any non-null openId, both openId and
		// type are appended, so type is never sent on its own even when it is non-null.
		if(openId==null){
			response = HttpResponse.paseResponse(super.sendStandardJSONBodyAnnotatedRequest(_mobile, _smsCode, _password, _clientType));
		}else{
			HttpParam _openId = new HttpParam("openId", openId);
			HttpParam _type = new HttpParam("type", type);
			response = HttpResponse.paseResponse(super.sendStandardJSONBodyAnnotatedRequest(_mobile, _smsCode, _password, _clientType,_openId,_type));
		}
		return response;
	}

	@HttpAction(action = "edate_ws/auth/login.do", method = "POST")
	public HttpResponse login(String mobile, String password)
			throws HttpException, HttpNetworkException {
		// Sends the three fields to the same login endpoint that loginAndBindThreeId uses; only
		// the extra openId and type distinguish the two.
		HttpParam _mobile = new HttpParam("mobile", mobile);
		HttpParam _password = new HttpParam("password", password);
		HttpParam _clientType = new HttpParam("clientType", "Android");
		return HttpResponse.paseResponse(super
				.sendStandardJSONBodyAnnotatedRequest(_mobile, _password,
						_clientType));
	}

	@HttpAction(action = "edate_ws/auth/login.do", method = "POST")
	public HttpResponse loginAndBindThreeId(String mobile, String password,String openId, String type)
			throws HttpException, HttpNetworkException {
		// Same body as login plus the third-party pair; the call passes type before openId, which
		// only changes their order in the request.
		HttpParam _mobile = new HttpParam("mobile", mobile);
		HttpParam _password = new HttpParam("password", password);
		HttpParam _clientType = new HttpParam("clientType", "Android");
		HttpParam _openId = new HttpParam("openId", openId);
		HttpParam _type = new HttpParam("type", type);
		return HttpResponse.paseResponse(super
				.sendStandardJSONBodyAnnotatedRequest(_mobile, _password,
						_clientType, _type, _openId));
	}

	@HttpAction(action = "edate_ws/auth/validateThirdParty.do", method = "POST")
	public HttpResponse loginThreeID(String openId,String type)
			throws HttpException, HttpNetworkException {
		// Logs in with only the third-party identity and type, with no mobile or password;
		// clientType is again fixed to "Android".
		HttpParam _openId = new HttpParam("openId", openId);
		HttpParam _type = new HttpParam("type", type);
		HttpParam _clientType = new HttpParam("clientType", "Android");
		return HttpResponse.paseResponse(super.sendStandardJSONBodyAnnotatedRequest(_openId, _type,_clientType));
	}

	/*
	 * 验证码获取
	 */
	@HttpAction(action = "edate_ws/sms/code.do", method = "GET")
	public HttpResponse getVerifyPassword(String mobile)
			throws HttpException, HttpNetworkException {
		// The fixed type "forget" is what separates this SMS request from getVerifyCode, which
		// sends the mobile alone to a different path.
		HttpParam _mobile = new HttpParam("mobile", mobile);
		HttpParam _type = new HttpParam("type", "forget");
		return HttpResponse.paseResponse(super.sendStandardAnnotatedRequest(
				_mobile, _type));
	}

	/**
	 * GET
	 */
	@HttpAction(action = "edate_ws/sms/getCode.do", method = "GET")
	public HttpResponse getVerifyCode(String mobile)
			throws HttpException, HttpNetworkException {
		// Sent through the plain annotated helper rather than the JSON-body one, matching the GET
		// method in the tag.
		HttpParam _mobile = new HttpParam("mobile", mobile);
		return HttpResponse.paseResponse(super.sendStandardAnnotatedRequest(_mobile));
	}

	/**
	 * 发送忘记密码验证码
	 */
	public HttpResponse sendVerifyCode(String mobile)
			throws HttpException, HttpNetworkException {
		// The mobile number becomes a query value with no escaping; for mobile "123" the result is
		// host:8443/edate_ws/sms/getForgetCode.do?mobile=123.
		String action = "edate_ws/sms/getForgetCode.do?mobile=%3$s";
		String url = String.format("%1$s:%2$s/" + action,
				"https://api.service.example", "8443", mobile);
		return HttpResponse.paseResponse(super.sendRequest(url, "GET", null));
	}

	/**
	 * 忘记密码验证验证码是否存在
	 */
	@HttpAction(action = "edate_ws/auth/validateCode.do", method = "POST")
	public HttpResponse verifyCode(String mobile, String code)
			throws HttpException, HttpNetworkException {
		// Only checks mobile and code; the password change itself goes through
		// updatePasswordVerifyCode, which resends the same code with the new password.
		HttpParam _mobile = new HttpParam("mobile", mobile);
		HttpParam _code = new HttpParam("code", code);
		return HttpResponse.paseResponse(super.sendStandardJSONBodyAnnotatedRequest(_mobile, _code));
	}

	/**
	 * 忘记密码或修改密码
	 */
	@HttpAction(action = "edate_ws/auth/resetPassword.do", method = "POST")
	public HttpResponse updatePasswordVerifyCode(String mobile, String code,
			String password) throws HttpException, HttpNetworkException {
		// Resets by SMS code rather than by the old password, and tags the request with clientType
		// "Android" like the login calls.
		HttpParam _mobile = new HttpParam("mobile", mobile);
		HttpParam _code = new HttpParam("code", code);
		HttpParam _password = new HttpParam("password", password);
		HttpParam _clientType = new HttpParam("clientType", "Android");
		return HttpResponse.paseResponse(super.sendStandardJSONBodyAnnotatedRequest(_mobile, _code, _password, _clientType));
	}

	@HttpAction(action = "edate_ws/auth/changePassword.do", method = "POST")
	public HttpResponse updatePassword(Integer userId, String oldPassword,
			String newPassword) throws HttpException, HttpNetworkException {
		// Needs the numeric userId plus both passwords; unlike the reset above no SMS code is
		// involved.
		HttpParam _userId = new HttpParam("userId", userId);
		HttpParam _newPassword = new HttpParam("newPassword", newPassword);
		HttpParam _oldPassword = new HttpParam("oldPassword", oldPassword);
		return HttpResponse.paseResponse(super.sendStandardJSONBodyAnnotatedRequest(_userId, _oldPassword, _newPassword));
	}

	// ====================================── 信息注册 》基本信息 ────────────────
	/**
	 * 检验ID是否存在
	 */
	@HttpAction(action = "edate_ws/user/userCodeIsExist.do", method = "POST")
	public HttpResponse checkUyeoNoValid(String uyeoNo)
			throws HttpException, HttpNetworkException {
		// The argument travels under the key "userCode"; this uses the non-standard JSON helper,
		// so no clientType field is added.
		HttpParam _uyeoNo = new HttpParam("userCode", uyeoNo);
		return HttpResponse.paseResponse(super.sendJSONBodyAnnotatedRequest(_uyeoNo));
	}

	/**
	 * 生成帐号ID
	 */
	public HttpResponse generateUyeoId(String gender)
			throws HttpException, HttpNetworkException {
		// The gender value is a path segment, not a parameter; for gender "M" the path ends in
		// auth/getCode/M.do.
		String action = "edate_ws/auth/getCode/%3$s.do";
		String url = String.format("%1$s:%2$s/" + action,
				"https://api.service.example", "8443", gender);
		return HttpResponse.paseResponse(super.sendRequest(url, "GET", null));
	}

	/***
	 * 提交用户信息基本- 填写信息
	 * 
	 * @throws HttpNetworkException
	 * @throws HttpException
	 */
	@HttpAction(action = "edate_ws/user/save.do", method = "POST")
	public HttpResponse commitUserInformation(Integer userId, String nickname,
			String gender, Long birthdayMillis, Integer height, String province,
			String city, String income, String educationDegree,
			String professionName, String industry, String constellation,
			String school, String company, String specialty, String marriage,
			String uyeoId,String weixin,String job,String professionParentName) throws HttpException,
			HttpNetworkException {
		// The list keeps the order of the checks below, not the order of the parameters, so the
		// body lists sex before height and degree.
		List<HttpParam> paramsList = new ArrayList<HttpParam>();
		// "id" is the only field sent unconditionally; a null userId is still added under this
		// key.
		paramsList.add(new HttpParam("id", userId));
		// Each later field is skipped when its argument is null, so the server only sees the
		// values the caller set. Several keys differ from the parameter names: gender goes as
		// "sex" and educationDegree as "degree".
		if (gender != null) {
			paramsList.add(new HttpParam("sex", gender));
		}

		if (height != null) {
			paramsList.add(new HttpParam("height", height));
		}

		if (educationDegree != null) {
			paramsList.add(new HttpParam("degree",
					educationDegree));
		}

		if (birthdayMillis != null) {
			paramsList.add(new HttpParam("birthday", birthdayMillis));
		}

		// Income is reported under the key "asset".
		if (income != null) {
			paramsList.add(new HttpParam("asset", income));
		}

		if (professionName != null) {
			paramsList.add(new HttpParam("professionName", professionName));
		}
		
		if (industry != null) {
			paramsList.add(new HttpParam("industry", industry));
		}
		// Province and city map to "liveProvince" and "liveCity"; either can be sent without the
		// other.
		if (province != null) {
			paramsList.add(new HttpParam("liveProvince",
					province));
		}

		if (city != null) {
			paramsList.add(new HttpParam("liveCity", city));
		}

		// The nickname goes under "userName".
		if (nickname != null) {
			paramsList.add(new HttpParam("userName", nickname));
		}

		if (constellation != null) {
			paramsList.add(new HttpParam("constellation",
					constellation));
		}

		if (school != null) {
			paramsList.add(new HttpParam("school", school));
		}

		if (company != null) {
			paramsList.add(new HttpParam("company", company));
		}

		// The specialty argument fills "characteristicSignature", the same key that
		// commitUserDescription writes.
		if (specialty != null) {
			paramsList.add(new HttpParam("characteristicSignature",
					specialty));
		}

		if (marriage != null) {
			paramsList.add(new HttpParam("maritalStatus",marriage));
		}

		// The uyeoId argument here is someone else's code, sent as "recommendUserCode", not the
		// user's own id.
		if (uyeoId != null) {
			paramsList.add(new HttpParam("recommendUserCode",uyeoId));
		}
		// The weixin argument is sent as "weixinName".
		if (weixin != null) {
			paramsList.add(new HttpParam("weixinName",weixin));
		}
		if (job != null) {
			paramsList.add(new HttpParam("job",job));
		}
		
		if (professionParentName != null) {
			paramsList.add(new HttpParam("professionParentName",professionParentName));
		}

		// The assembled list goes through the inherited list overload of
		// sendJSONBodyAnnotatedRequest, to the same save.do path as the other profile writers.
		return HttpResponse.paseResponse(super.sendJSONBodyAnnotatedRequest(paramsList));
	}

	/***
	 * 提交用户信息基本- 完善资料 (the older profile form)
	 * 
	 * @throws HttpNetworkException
	 * @throws HttpException
	 */
	@HttpAction(action = "edate_ws/user/save.do", method = "POST")
	public HttpResponse commitUserInformation(Integer userId, String nickname,
			String lastName, String firstName, String gender, Long birthdayMillis,
			Integer height, Integer weight, String nativePlace, String nationality,
			String educationDegree, String marriage, String family, String industry,
			String job, String location, String houseStatus, String carStatus,
			String income, String city, String status) throws HttpException,
			HttpNetworkException {
		// As above: "id" is always sent, every other field only when its argument is not null,
		// each under the key Person reads it back by.
		List<HttpParam> paramsList = new ArrayList<HttpParam>();
		// This overload shares save.do and most keys with the one above, such as "sex", "degree",
		// "asset" and "liveCity", but has no province field and adds names, body, family, housing
		// and status fields.
		paramsList.add(new HttpParam("id", userId));
		if (nickname != null) {
			paramsList.add(new HttpParam("userName", nickname));
		}
		if (lastName != null) {
			paramsList.add(new HttpParam("lastName", lastName));
		}
		if (firstName != null) {
			paramsList.add(new HttpParam("firstName", firstName));
		}
		if (gender != null) {
			paramsList.add(new HttpParam("sex", gender));
		}
		if (birthdayMillis != null) {
			paramsList.add(new HttpParam("birthday", birthdayMillis));
		}
		if (height != null) {
			paramsList.add(new HttpParam("height", height));
		}
		if (weight != null) {
			paramsList.add(new HttpParam("weight", weight));
		}
		if (nativePlace != null) {
			paramsList.add(new HttpParam("nativePlace", nativePlace));
		}
		if (nationality != null) {
			paramsList.add(new HttpParam("nationality", nationality));
		}
		if (educationDegree != null) {
			paramsList.add(new HttpParam("degree", educationDegree));
		}
		if (marriage != null) {
			paramsList.add(new HttpParam("maritalStatus", marriage));
		}
		if (family != null) {
			paramsList.add(new HttpParam("family", family));
		}
		if (industry != null) {
			paramsList.add(new HttpParam("industry", industry));
		}
		if (job != null) {
			paramsList.add(new HttpParam("job", job));
		}
		// "location" is a separate key from "liveCity" below; the two can be set independently.
		if (location != null) {
			paramsList.add(new HttpParam("location", location));
		}
		if (houseStatus != null) {
			paramsList.add(new HttpParam("houseStatus", houseStatus));
		}
		if (carStatus != null) {
			paramsList.add(new HttpParam("carStatus", carStatus));
		}
		if (income != null) {
			paramsList.add(new HttpParam("asset", income));
		}
		if (city != null) {
			paramsList.add(new HttpParam("liveCity", city));
		}
		if (status != null) {
			paramsList.add(new HttpParam("status", status));
		}
		return HttpResponse.paseResponse(super.sendJSONBodyAnnotatedRequest(paramsList));
	}

	/***
	 * 提交用户信息基本.2.编辑个性寄语 (Title or Snapshot)
	 * 
	 * @throws HttpNetworkException
	 * @throws HttpException
	 */
	@HttpAction(action = "edate_ws/user/save.do", method = "POST")
	public HttpResponse commitUserDescription(String uyeoId, String snapshot)
			throws HttpException, HttpNetworkException {
		// Writes just two fields: the uyeoId string goes under "id", the same key the profile
		// writers use for the numeric userId, and the snapshot text under
		// "characteristicSignature".
		return HttpResponse.paseResponse(super.sendJSONBodyAnnotatedRequest(new HttpParam("id", uyeoId), new HttpParam("characteristicSignature", snapshot)));
	}

	/***
	 * 获取当前用户的所有标签
	 * 
	 * @throws HttpNetworkException
	 * @throws HttpException
	 */
	public HttpResponse getCurrentPersonLabels(Integer userId)
			throws HttpException, HttpNetworkException {
		// %3$d needs an integral argument; for userId 5 the path ends in
		// userLabel/getByUserId/5.do.
		String action = "edate_ws/userLabel/getByUserId/%3$d.do";
		String url = String.format("%1$s:%2$s/" + action,"https://api.service.example", "8443", userId);
		return HttpResponse.paseResponse(super.sendRequest(url,"GET", null));
	}

	// ====================================・・・・・・・・ 标签选择························
	/***
	 * 提交用户信息基本.3.标签选择
	 * POST,JSON,userId:用户ID,type:标签类型,labelArr:标签数组
	 * 
	 * @throws HttpNetworkException
	 * @throws HttpException
	 */
	@HttpAction(action = "edate_ws/userLabel/updateByType.do", method = "POST")
	public HttpResponse commitAccountLabel(Integer userId, String type,
			ArrayList<String> labels) throws HttpException, HttpNetworkException {
		// Labels are copied in list order into a JSON array; duplicates are kept and an empty list
		// yields an empty "labelArr". A null list throws NullPointerException before anything is
		// sent.
		JSONObject jbody = new JSONObject();
		JSONArray lArray = new JSONArray();
		for (String l : labels) {
			lArray.put(l);
		}

		// On a JSONException the stack trace is printed and execution continues to the send below.
		try {
			jbody.put("userId", userId);
			jbody.put("type", type);
			jbody.put("labelArr", lArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Calls the JSONObject overload defined at the end of this class, because a body holding a
		// nested array can't be expressed as a flat HttpParam list.
		return HttpResponse.paseResponse(sendJSONBodyAnnotatedRequest(jbody));
	}

	// ====================================── 资料详情 》基础信息 ────────────────
	/***
	 * 获取当前用户的从属情况(员工情况)
	 * 
	 * @throws HttpNetworkException
	 * @throws HttpException
	 */
	public HttpResponse getEmp(Integer userId)
			throws HttpException, HttpNetworkException {
		// Same URL pattern as the label lookup, for the employee path; the userId fills %3$d.
		String action = "edate_ws/employee/getEmpByUserId/%3$d.do";
		String url = String.format("%1$s:%2$s/" + action,"https://api.service.example", "8443", userId);
		return HttpResponse.paseResponse(super.sendRequest(url,"GET", null));
	}

	// ====================────当前计划 》 最近的计划 ────
	/**
	 * 获取用户最近当前计划 GET,userId:用户id
	 * 
	 * @throws HttpNetworkException
	 * @throws HttpException
	 */
	public HttpResponse getAccountRecentProgram(Integer userId)
			throws HttpException, HttpNetworkException {
		// Fetches the plan record for one user by id in the path.
		String action = "edate_ws/userPlan/getByUserId/%3$d.do";
		String url = String.format("%1$s:%2$s/" + action,"https://api.service.example", "8443", userId);
		return HttpResponse.paseResponse(super.sendRequest(url,"GET", null));
	}

	/**
	 * 修改最近计划 POST,JSON,userId:用户ID,type:计划类型,content:计划内容
	 * 
	 * @throws HttpNetworkException
	 * @throws HttpException
	 */
	@HttpAction(action = "edate_ws/userPlan/updateByType.do", method = "POST")
	public HttpResponse commitAccountRecentProgram(Integer userId, String type,
			String content) throws HttpException, HttpNetworkException {
		// Builds the body by hand with userId, type and content, and sends it like
		// commitAccountLabel, through the local JSON overload.
		JSONObject jbody = new JSONObject();
		try {
			jbody.put("userId", userId);
			jbody.put("type", type);
			jbody.put("content", content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return HttpResponse.paseResponse(sendJSONBodyAnnotatedRequest(jbody));
	}

	// ====================────当前名片 》 最近的名片 ────
	/**
	 * 获取用户自己的名片
	 * 
	 * @throws HttpNetworkException
	 * @throws HttpException
	 */
	public HttpResponse getMyCardInfo(Integer userId)
			throws HttpException, HttpNetworkException {
		// Looks up the card by the caller's user id, whereas getCardInfo below takes a card id.
		String action = "edate_ws/card/getMyCardInfo/%3$d.do";
		String url = String.format("%1$s:%2$s/" + action,"https://api.service.example", "8443", userId);
		return HttpResponse.paseResponse(super.sendRequest(url,"GET", null));
	}

	/**
	 * 获取别人的名片
	 * 
	 * @throws HttpNetworkException
	 * @throws HttpException
	 */
	public HttpResponse getCardInfo(Integer cardId)
			throws HttpException, HttpNetworkException {
		// The argument here is a card id, not a user id, despite using the same %3$d slot.
		String action = "edate_ws/card/getCardInfo/%3$d.do";
		String url = String.format("%1$s:%2$s/" + action,"https://api.service.example", "8443", cardId);
		return HttpResponse.paseResponse(super.sendRequest(url,"GET", null));
	}

	/**
	 * 收藏或取消收藏名片
	 */
	public HttpResponse collectOrCancel(int userId, int receiveUserId)
			throws HttpException, HttpNetworkException {
		// Both ids go into the path joined by a hyphen; userId 3 and receiveUserId 9 give
		// cardCollect/collectOrCancel/3-9.do. The same GET is sent whether the card is being
		// collected or cancelled.
		String action = "edate_ws/cardCollect/collectOrCancel/%3$d-%4$d.do";
		String url = String.format("%1$s:%2$s/" + action,
				"https://api.service.example", "8443", userId,
				receiveUserId);
		return HttpResponse.paseResponse(super.sendRequest(url,"GET", null));
	}

	/**
	 * 上传头象
	 * 
	 * @throws HttpNetworkException
	 * @throws HttpException
	 */
	@HttpAction(action = "edate_ws/photo/uploadHeadByStreamWhenRegisterAndroid.do", method = "POST")
	public HttpResponse uploadHeader(Integer userId, String fileName)
			throws HttpException, HttpNetworkException {
		// A null fileName returns a locally built "success" response without touching the network,
		// so callers can't tell from the status alone that nothing was uploaded.
		if (fileName == null) {
			return new HttpResponse("success", "上传文件为空.");
		}
		HttpParam _userId = new HttpParam("userId", userId);
		File uFile = null;
		// A value with the file scheme is cropped to a bare filesystem path first; any other value
		// is used directly as a path.
		switch (UtilUriMatcher.ResourcesScheme.ofUri(fileName)) {
		case FILE:
			uFile = new File(UtilUriMatcher.ResourcesScheme.FILE.crop(fileName));
			break;
		default:
			uFile = new File( fileName);
		}

		// Only the last path element is sent as "fileName"; the directories stay on the device.
		HttpParam _fileName = new HttpParam("fileName", uFile.getName());
		// The second argument is the RequestAsyncTask slot, left null here; only uploadVideo
		// passes a task.
		return HttpResponse.paseResponse(super.sendAnnotatedRequestFile(uFile, null, _userId, _fileName));
	}

	/**
	 * 上传身份证图片
	 * 
	 * @param userId
	 *            用户id
	 * @param fileName
	 *            上传文件名称
	 * @param type
	 *            图片类型
	 * @param certNo
	 *            证书编号
	 * @param certName
	 *            证书名称
	 * @throws HttpNetworkException
	 * @throws HttpException
	 */
	@HttpAction(action = "edate_ws/userDatum/uploadFileByStreamAndroid.do", method = "POST")
	public HttpResponse uploadIDCardImage(Integer userId, String fileName,
			String type, String certNo, String certName)
			throws HttpException, HttpNetworkException,UnsupportedEncodingException {
		// Same empty-file short cut as uploadHeader, returned before any parameter is built.
		if (fileName == null) {
			return new HttpResponse("success", "上传文件为空.");
		}

		// The caller supplies type, certNo and certName, whereas the other datum uploads fix type
		// to a constant.
		HttpParam _userId = new HttpParam("userId", userId);
		HttpParam _type = new HttpParam("type", type);
		HttpParam _certNo = new HttpParam("certNo", certNo);
		HttpParam _certName = new HttpParam("certName", certName);

		File uFile = null;
		switch (UtilUriMatcher.ResourcesScheme.ofUri(fileName)) {
		case FILE:
			uFile = new File(UtilUriMatcher.ResourcesScheme.FILE.crop(fileName));
			break;
		default:
			uFile = new File(fileName);
			break;
		}

		HttpParam _fileName = new HttpParam("fileName", uFile.getName());
		return HttpResponse.paseResponse(super.sendAnnotatedRequestFile(uFile, null,_userId, _fileName, _type, _certNo, _certName));
	}

	/**
	 * 上传婚姻证明图片
	 * 
	 * @param userId
	 *            用户id
	 * @param fileName
	 *            上传文件名称
	 * @throws HttpNetworkException
	 * @throws HttpException
	 */
	@HttpAction(action = "edate_ws/userDatum/uploadFileByStreamAndroid.do", method = "POST")
	public HttpResponse uploadMarriageImage(Integer userId, String fileName)
			throws HttpException, HttpNetworkException {
		if (fileName == null) {
			return new HttpResponse("success", "上传文件为空.");
		}

		HttpParam _userId = new HttpParam("userId", userId);
		// All the image uploads below share one endpoint and are distinguished only by this fixed
		// type string, here "MARITAL".
		HttpParam _type = new HttpParam("type", "MARITAL");

		File uFile = null;
		switch (UtilUriMatcher.ResourcesScheme.ofUri(fileName)) {
		case FILE:
			uFile = new File(UtilUriMatcher.ResourcesScheme.FILE.crop(fileName));
			break;
		default:
			uFile = new File(fileName);
			break;
		}

		HttpParam _fileName = new HttpParam("fileName", uFile.getName());
		return HttpResponse.paseResponse(super.sendAnnotatedRequestFile(uFile, null, _userId, _type, _fileName));
	}

	/**
	 * 上传资产证明图片
	 * 
	 * @param userId
	 *            用户id
	 * @param fileName
	 *            上传文件名称
	 * @throws HttpNetworkException
	 * @throws HttpException
	 */
	@HttpAction(action = "edate_ws/userDatum/uploadFileByStreamAndroid.do", method = "POST")
	public HttpResponse uploadAssetImage(Integer userId, String fileName)
			throws HttpException, HttpNetworkException {
		if (fileName == null) {
			return new HttpResponse("success", "上传文件为空.");
		}

		HttpParam _userId = new HttpParam("userId", userId);
		// Fixed type "ASSET" marks this file as the asset proof.
		HttpParam _type = new HttpParam("type", "ASSET");

		File uFile = null;
		switch (UtilUriMatcher.ResourcesScheme.ofUri(fileName)) {
		case FILE:
			uFile = new File(UtilUriMatcher.ResourcesScheme.FILE.crop(fileName));
			break;
		default:
			uFile = new File(fileName);
			break;
		}

		HttpParam _fileName = new HttpParam("fileName", uFile.getName());
		return HttpResponse.paseResponse(super.sendAnnotatedRequestFile(uFile, null, _userId, _type, _fileName));
	}

	/**
	 * 上传工作证明图片
	 * 
	 * @param userId
	 *            用户id
	 * @param fileName
	 *            上传文件名称
	 * @throws HttpNetworkException
	 * @throws HttpException
	 */
	@HttpAction(action = "edate_ws/userDatum/uploadFileByStreamAndroid.do", method = "POST")
	public HttpResponse uploadWorkerImage(Integer userId, String fileName)
			throws HttpException, HttpNetworkException {
		if (fileName == null) {
			return new HttpResponse("success", "上传文件为空.");
		}

		HttpParam _userId = new HttpParam("userId", userId);
		// Fixed type "JOB"; the overload below adds company and job fields to the same upload.
		HttpParam _type = new HttpParam("type", "JOB");

		File uFile = null;
		switch (UtilUriMatcher.ResourcesScheme.ofUri(fileName)) {
		case FILE:
			uFile = new File(UtilUriMatcher.ResourcesScheme.FILE.crop(fileName));
			break;
		default:
			uFile = new File(fileName);
			break;
		}

		HttpParam _fileName = new HttpParam("fileName", uFile.getName());
		return HttpResponse.paseResponse(super.sendAnnotatedRequestFile(uFile, null, _userId, _type, _fileName));
	}

	@HttpAction(action = "edate_ws/userDatum/uploadFileByStreamAndroid.do", method = "POST")
	public HttpResponse uploadWorkerImage(Integer userId, String fileName, String comp, String job_)
			throws HttpException, HttpNetworkException {
		if (fileName == null) {
			return new HttpResponse("success", "上传文件为空.");
		}

		HttpParam _userId = new HttpParam("userId", userId);
		HttpParam _type = new HttpParam("type", "JOB");
		// The caller's comp and job_ go under "company" and "job" next to the file, with the type
		// still "JOB".
		HttpParam _company = new HttpParam("company", comp);
		HttpParam _job = new HttpParam("job", job_);

		File uFile = null;
		switch (UtilUriMatcher.ResourcesScheme.ofUri(fileName)) {
		case FILE:
			uFile = new File(UtilUriMatcher.ResourcesScheme.FILE.crop(fileName));
			break;
		default:
			uFile = new File(fileName);
			break;
		}

		HttpParam _fileName = new HttpParam("fileName", uFile.getName());
		return HttpResponse.paseResponse(super.sendAnnotatedRequestFile(uFile, null, _userId, _type, _fileName,_company,_job));
	}
	/**
	 * 上传学历证明图片
	 * 
	 * @param userId
	 *            用户id
	 * @param fileName
	 *            上传文件名称
	 * @throws HttpNetworkException
	 * @throws HttpException
	 */
	@HttpAction(action = "edate_ws/userDatum/uploadFileByStreamAndroid.do", method = "POST")
	public HttpResponse uploadEducationImage(Integer userId, String fileName)
			throws HttpException, HttpNetworkException {
		if (fileName == null) {
			return new HttpResponse("success", "上传文件为空.");
		}

		HttpParam _userId = new HttpParam("userId", userId);
		// Fixed type "DEGREE" marks the education proof.
		HttpParam _type = new HttpParam("type", "DEGREE");

		File uFile = null;
		switch (UtilUriMatcher.ResourcesScheme.ofUri(fileName)) {
		case FILE:
			uFile = new File(UtilUriMatcher.ResourcesScheme.FILE.crop(fileName));
			break;
		default:
			uFile = new File(fileName);
			break;
		}

		HttpParam _fileName = new HttpParam("fileName", uFile.getName());
		return HttpResponse.paseResponse(super.sendAnnotatedRequestFile(uFile, null, _userId, _type, _fileName));
	}

	/**
	 * 上传视频
	 * 
	 * @param userId
	 *            用户id
	 * @param fileName
	 *            上传文件名称
	 * @param rat
	 *            上传任务
	 * @throws HttpNetworkException
	 * @throws HttpException
	 */
	@HttpAction(action = "edate_ws/userDatum/uploadFileByStreamAndroid.do", method = "POST")
	public HttpResponse uploadVideo(Integer userId, String fileName, RequestAsyncTask rat)
			throws HttpException, HttpNetworkException {
		// Unlike the other uploads there is no early return for a null fileName, so the path
		// handling below runs on whatever is passed.
		HttpParam _userId = new HttpParam("userId", userId);
		HttpParam _type = new HttpParam("type", "VIDEO");

		File uFile = null;
		switch (UtilUriMatcher.ResourcesScheme.ofUri(fileName)) {
		case FILE:
			uFile = new File(UtilUriMatcher.ResourcesScheme.FILE.crop(fileName));
			break;
		default:
			uFile = new File(fileName);
			break;
		}

		HttpParam _fileName = new HttpParam("fileName", uFile.getName());
		// The caller's task is handed through as the second argument, the only upload here that
		// passes one instead of null.
		return HttpResponse.paseResponse(super.sendAnnotatedRequestFile(uFile, rat, _userId, _type, _fileName));
	}

	/**
	 * 删除认证图片
	 * 
	 * @param userId
	 *            用户Id
	 * @param ids
	 *            图片ID
	 * @throws HttpNetworkException
	 * @throws HttpException
	 */
	@HttpAction(action = "edate_ws/userDatum/delete.do", method = "POST")
	public HttpResponse deleteAccountVerifyImage(Integer userId,
			List<String> ids) throws HttpException, HttpNetworkException {
		// Each id string is parsed with Integer.valueOf so the array holds numbers; ["3","15"]
		// becomes [3,15]. A non-numeric id throws NumberFormatException before the body is built.
		JSONObject jbody = new JSONObject();
		JSONArray idArray = new JSONArray();
		for (String id : ids) {
			idArray.put(Integer.valueOf(id));
		}

		try {
			jbody.put("userId", userId);
			jbody.put("ids", idArray);
		} catch (JSONException e) {
			// A failure while filling the body is returned as an error response rather than
			// thrown, and no request is sent.
			return HttpResponse.createException(e);
		}

		return HttpResponse.paseResponse(sendJSONBodyAnnotatedRequest(jbody));
	}

	@HttpAction(action = "edate_ws/userDatum/delete.do", method = "POST")
	public HttpResponse deleteAccountVerifyImageOne(Integer userId,
			Integer id) throws HttpException, HttpNetworkException {
		// Single-id form of the call above; the id goes in as an Integer, so no string parsing can
		// fail.
		JSONObject jbody = new JSONObject();
		JSONArray idArray = new JSONArray();
		idArray.put(id);

		try {
			jbody.put("userId", userId);
			jbody.put("ids", idArray);
		} catch (JSONException e) {
			return HttpResponse.createException(e);
		}
		return HttpResponse.paseResponse(sendJSONBodyAnnotatedRequest(jbody));
	}

	/**
	 * 更换头像或相册
	 * 
	 * @param userId
	 *            用户id
	 * @param photoId
	 *            相册id
	 * @throws HttpNetworkException
	 * @throws HttpException
	 */
	public HttpResponse setAppearance(Integer userId, String photoId)
			throws HttpException, HttpNetworkException {
		// Both values are formatted with %s; userId 7 and photoId "12" give
		// photo/setHeadAndPhoto/7-12.do.
		String action = "edate_ws/photo/setHeadAndPhoto/%3$s-%4$s.do";
		String url = String.format("%1$s:%2$s/" + action,
				"https://api.service.example", "8443", userId, photoId);
		return HttpResponse.paseResponse(super.sendRequest(url,"GET", null));
	}

	/**
	 * 获取我的联系人或已联系的人
	 * 
	 * @param userId
	 *            用户id
	 * @param pageIndex
	 *            当前页数
	 * @param pageSize
	 *            页的大小
	 * @throws HttpNetworkException
	 * @throws HttpException
	 */
	public HttpResponse getContacts(String userId, int pageIndex,int pageSize) throws HttpException,HttpNetworkException {
		// The user id is a path segment and paging goes in the query; userId "42", pageIndex 2 and
		// pageSize 20 give getInviteeUserList/42.do?page=2&pageSize=20.
		String action = "edate_ws/invite/getInviteeUserList/%3$s.do?page=%4$d&pageSize=%5$d";
		String url = String.format("%1$s:%2$s/" + action,"https://api.service.example", "8443", userId, pageIndex,pageSize);
		return HttpResponse.paseResponse(super.sendRequest(url,"GET", null));
	}

	/**
	 * 获取账户余额
	 * 
	 * @param userId
	 *            用户id
	 * @throws HttpNetworkException
	 * @throws HttpException
	 */
	public HttpResponse getAccountBalance(Integer userId) throws HttpException,HttpNetworkException {
		// Uses %s rather than %d, so the Integer is formatted through its string form.
		String action = "edate_ws/account/get/%3$s.do";
		String url = String.format("%1$s:%2$s/" + action,"https://api.service.example", "8443", userId);
		return HttpResponse.paseResponse(super.sendRequest(url,"GET", null));
	}
	
	@HttpAction(action = "edate_ws/account/getUserAccountInfo.do", method = "POST")
	public HttpResponse getAccountBalanceAndDescount(Integer userId,String type,String grade) throws HttpException,HttpNetworkException {
		HttpParam _userId = new HttpParam("userId", userId);
		HttpParam _type = new HttpParam("type", type);
		HttpResponse response;
		// A null grade leaves the "grade" key out entirely; any non-null value, even an empty
		// string, is sent.
		if(grade==null){
			response = HttpResponse.paseResponse(super.sendJSONBodyAnnotatedRequest(_userId, _type));
		}else{
			HttpParam _grade = new HttpParam("grade", grade);
			response = HttpResponse.paseResponse(super.sendJSONBodyAnnotatedRequest(_userId, _type,_grade));
		}
		return response;
	}

	/**
	 * 登录并保存
	 * 
	 * @param mobile
	 *            手机号
	 * @param code
	 *            验证码
	 * @param clientType
	 *            客户端类型
	 * @param apkVersion
	 *            apk版本
	 * @param type
	 *            类型
	 * @param openId
	 *            第三方id
	 * @throws HttpNetworkException
	 * @throws HttpException
	 */
	@HttpAction(action = "edate_ws/auth/loginAndSave.do", method = "POST")
	public HttpResponse loginAndSave(String mobile, String code,String clientType, String apkVersion, String type, String openId)throws HttpException, HttpNetworkException {
		// Unlike login, clientType and apkVersion come from the caller, and all six fields are
		// sent whether or not they are null.
		HttpParam _mobile = new HttpParam("mobile", mobile);
		HttpParam _code = new HttpParam("code", code);
		HttpParam _clientType = new HttpParam("clientType", clientType);
		HttpParam _apkVersion = new HttpParam("apkVersion", apkVersion);
		HttpParam _type = new HttpParam("type", type);
		HttpParam _openId = new HttpParam("openId", openId);
		return HttpResponse.paseResponse(super.sendJSONBodyAnnotatedRequest(_mobile,_code,_clientType,_apkVersion,_type,_openId));
	}

	/**
	 * 管理员审核用户
	 * 
	 * @param examineId
	 *            被审核用户ID,String
	 * @param description
	 *            审核结果,String
	 * @throws HttpNetworkException
	 * @throws HttpException
	 */
	@HttpAction(action = "edate_ws/examine/examineUser.do", method = "POST")
	public HttpResponse verifyAccount(String examineId,String description) throws HttpException, HttpNetworkException {
		// The reviewer id is fixed to "0", the description argument is sent under "result", and
		// "description" always carries the same fixed English text.
		HttpParam _examineUserId = new HttpParam("examineUserId","0");
		HttpParam beExamineUserIdParam = new HttpParam("beExamineUserId", examineId);
		HttpParam resultParam = new HttpParam("result", description);
		HttpParam _descriptionParam = new HttpParam("description", "verify user account!");
		return HttpResponse.paseResponse(super.sendJSONBodyAnnotatedRequest(_examineUserId, beExamineUserIdParam,resultParam, _descriptionParam));
	}

	/**
	 * 删除用户
	 * 
	 * @param beExamineUserId
	 *            用户ID,String
	 * @throws HttpNetworkException
	 * @throws HttpException
	 */
	public HttpResponse deleteAccount(String beExamineUserId)throws HttpException, HttpNetworkException {
		// Deletes by a string id placed in the path with a GET request.
		String action = "edate_ws/user/delete/%3$s.do";
		String url = String.format("%1$s:%2$s/" + action,"https://api.service.example", "8443", beExamineUserId);
		return HttpResponse.paseResponse(super.sendRequest(url,"GET", null));
	}

	/**
	 * 删除照片
	 * 
	 * @param examineUserId
	 *            用户Id,String
	 * @param photoIds
	 *            照片ID,String
	 * @throws HttpNetworkException
	 * @throws HttpException
	 */
	@HttpAction(action = "edate_ws/photo/delete.do", method = "POST")
	public HttpResponse deleteAccountImages(String examineUserId,List<String> photoIds) throws HttpException, HttpNetworkException {
		// Same id parsing as deleteAccountVerifyImage, but the ids go under "photoIds" and the
		// userId stays a string.
		JSONObject jbody = new JSONObject();
		JSONArray idArray = new JSONArray();
		for (String id : photoIds) {
			idArray.put(Integer.valueOf(id));
		}

		try {
			jbody.put("userId", examineUserId);
			jbody.put("photoIds", idArray);
		} catch (JSONException e) {
			return HttpResponse.createException(e);
		}
		return HttpResponse.paseResponse(sendJSONBodyAnnotatedRequest(jbody));
	}

	/**
	 * 删除照片
	 * 
	 * @param examineUserId
	 *            用户Id,String
	 * @param photoId
	 *            照片ID,String
	 * @throws HttpNetworkException
	 * @throws HttpException
	 */
	@HttpAction(action = "edate_ws/photo/delete.do", method = "POST")
	public HttpResponse deleteAccountImage(String examineUserId, String photoId)throws HttpException, HttpNetworkException {
		JSONObject jbody = new JSONObject();
		JSONArray idArray = new JSONArray();
		// Integer.valueOf throws NumberFormatException for a non-numeric or null photoId before
		// the JSON body exists.
		idArray.put(Integer.valueOf(photoId));

		try {
			jbody.put("userId", examineUserId);
			jbody.put("photoIds", idArray);
		} catch (JSONException e) {
			return HttpResponse.createException(e);
		}
		return HttpResponse.paseResponse(sendJSONBodyAnnotatedRequest(jbody));
	}

	/**
	 * 推送:绑定个推id
	 * 
	 * @param userId
	 *            用户ID,Integer
	 * @param clientId
	 *            个推id,String
	 * @throws HttpNetworkException
	 * @throws HttpException
	 */
	@HttpAction(action = "edate_ws/push/binding.do", method = "POST")
	public HttpResponse bingGetuiCID(Integer userId, String clientId)
			throws HttpException, HttpNetworkException {
		// The device name is always "Android"; the caller supplies only the user and push client
		// ids.
		HttpParam _userId = new HttpParam("userId", userId);
		HttpParam _deviceName = new HttpParam("deviceName", "Android");
		HttpParam _clientId = new HttpParam("clientId", clientId);
		return HttpResponse.paseResponse(super.sendJSONBodyAnnotatedRequest(_userId, _deviceName, _clientId));
	}

	/**
	 * 推送:解除个推
	 * 
	 * @param userId
	 *            用户ID,Integer
	 * @throws HttpNetworkException
	 * @throws HttpException
	 */
	public HttpResponse unbingGetuiCID(Integer userId) throws HttpException,HttpNetworkException {
		// Unbinding needs only the user id, placed in the path.
		String action = "edate_ws/push/unbinding/%3$s.do";
		String url = String.format("%1$s:%2$s/" + action,"https://api.service.example", "8443", userId);
		return HttpResponse.paseResponse(super.sendRequest(url,"GET", null));
	}

	/**
	 * 修改用户状态
	 * 
	 * @param userId
	 *            用户id,String
	 * @param status
	 *            状态,String
	 * @throws HttpNetworkException
	 * @throws HttpException
	 */
	public HttpResponse setupUserStatus(String userId, String status)
			throws HttpException, HttpNetworkException {
		// Both the user id and the status are raw path segments; userId "8" with status "1" gives
		// user/updateStatus/8-1.do.
		String action = "edate_ws/user/updateStatus/%3$s-%4$s.do";
		String url = String.format("%1$s:%2$s/" + action,"https://api.service.example", "8443", userId, status);
		return HttpResponse.paseResponse(super.sendRequest(url,"GET", null));
	}

	/**
	 * 获取当前账户信息
	 * 
	 * @param userId
	 *            用户id,Integer
	 * @throws HttpNetworkException
	 * @throws HttpException
	 */
	public HttpResponse getCurrentAccountInfo(Integer userId)
			throws HttpException, HttpNetworkException {
		// Detail lookup by numeric user id in the path via %3$d.
		String action = "edate_ws/account/getUserDetail/%3$d.do";
		String url = String.format("%1$s:%2$s/" + action,"https://api.service.example", "8443", userId);
		return HttpResponse.paseResponse(super.sendRequest(url,"GET", null));
	}

	/**
	 * 获取帮助文件列表
	 * 
	 * @throws HttpNetworkException
	 * @throws HttpException
	 */
	@HttpAction(action = "edate_ws/content/getHelpList.do", method = "POST")
	public HttpResponse getHelpGuid() throws HttpException, HttpNetworkException {
		// The only field is the fixed type "help".
		HttpParam _type = new HttpParam("type", "help");
		return HttpResponse.paseResponse(super.sendJSONBodyAnnotatedRequest(_type));
	}

	/**
	 * 获取阿里的实名认证地址
	 * 
	 * @param userId
	 *            用户id
	 * @param name
	 *            用户名称
	 * @param cardNumber
	 *            用户身份证号码
	 * @throws HttpNetworkException
	 * @throws HttpException
	 */
	@HttpAction(action = "edate_ws/aliCertification/certification.do", method = "POST")
	public HttpResponse getAliVerifyUrl(Integer userId, String name,String cardNumber) throws HttpException,HttpNetworkException {
		// The name goes under "certName" and the card number under "certNo", the same keys that
		// uploadIDCardImage uses.
		HttpParam _userId = new HttpParam("userId", userId);
		HttpParam _certNo = new HttpParam("certNo", cardNumber);
		HttpParam _certName = new HttpParam("certName", name);
		return HttpResponse.paseResponse(super.sendJSONBodyAnnotatedRequest(_userId, _certNo, _certName));
	}

	/**
	 * 查询阿里的实名认证状态
	 * 
	 * @param unionId
	 *            认证查询标识
	 * @throws HttpNetworkException
	 * @throws HttpException
	 */
	@HttpAction(action = "edate_ws/aliCertification/certification.do", method = "GET")
	public HttpResponse confirmAliVerify(String unionId) throws HttpException,HttpNetworkException {
		// The request goes to the queryStatus path built here, with the unionId as its last
		// segment.
		String action = "edate_ws/aliCertification/queryStatus/%3$s.do";
		String url = String.format("%1$s:%2$s/" + action,"https://api.service.example", "8443", unionId);
		return HttpResponse.paseResponse(super.sendRequest(url,"GET", null));
	}

	// ============================================
	// 发送JSON请求
	// ============================================
	String sendJSONBodyAnnotatedRequest(JSONObject jbody)
			throws HttpNetworkException {
		// Opens the connection described by the caller's @HttpAction tag; the headers below have
		// to be set before the body is written, because HttpURLConnection rejects request
		// properties once it is connected.
		HttpURLConnection con = super.initAnnotatedURLConnection();
		// Marks the body as JSON so the server parses jbody rather than form fields.
		con.setRequestProperty("Content-Type", "application/json");

		Mylog.info(con.getURL() + " (" + con.getRequestMethod() + ")");
		// The token header is added only when one is present; its name and value both come from
		// the token object, and the value goes through toString.
		if (super.getToken() != null) {
			con.setRequestProperty(getToken().getName(), getToken().getValue()
					.toString());
		}

		// Writes jbody.toString() using the inherited connection field and the method taken from
		// the annotation, and returns the raw reply bytes.
		ByteArrayOutputStream bos = super
				.sendJSONHttpRequestToByteArrayOutputStream(super.connection,
						super.getHttpRequestUrlMethod(), jbody.toString());
		String s = null;
		// A null byte stream leaves s null, so the method logs "Response=null" and returns null to
		// paseResponse.
		if (bos != null) {
			try {
				s = bos.toString("UTF-8");
			} catch (UnsupportedEncodingException e) {
				// UTF-8 is a charset every Java runtime must support, so this wrapping into
				// HttpNetworkException only matters if decoding is changed to another name.
				throw new HttpNetworkException(e);
			}
		}
		// Logs the whole decoded body before returning it for parsing.
		Mylog.info("Response=" + s);
		return s;
	}
}
