/*
 * Wraps the person-related web service calls (profiles, user search, follow lists, invitations,
 * leaderboards, interest tags, membership requests, sharing, ratings and business cards), each
 * method turning its arguments into one HTTP request and the raw reply into an HttpResponse
 * through HttpResponse.paseResponse. Two request styles are used. Plain methods format every
 * argument into a URL path or query string on a fixed host and port and hand it to the inherited
 * sendRequest with GET and no body. Methods tagged with @HttpAction build no URL; they pass
 * HttpParam values, or a hand-built JSONObject, to a JSON-body sender, and the annotation names
 * the action path and method. sendJSONBodyRequest at the end is that sender for JSONObject bodies:
 * it opens the annotated connection, adds the token header when a token exists, posts the JSON
 * text and decodes the reply as UTF-8, using the connection and token that come from BaseRequest
 * since RequestPerson declares no instance fields.
 */
package com.evsavia.appointment.net;

import com.evsavia.appointment.activity.BaseActivity;
import com.evsavia.appointment.common.Mylog;
import com.dalvoro.frameworkxt.net.HttpAction;
import com.dalvoro.frameworkxt.net.HttpNetworkException;
import com.dalvoro.frameworkxt.net.HttpParam;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人接口
 */
public class RequestPerson extends BaseRequest {
	public static final int PAGE_SIZE=10;//默认每页项目大小
		
	/**
	 * Hands the activity to BaseRequest, which supplies the send helpers, token lookup and
	 * connection used by every method in this class.
	 */
	public RequestPerson(BaseActivity pActivity) {
		super(pActivity);
	}
	
	/**
	 * 获取个人的用户资料
	 * @param pUserCode 个人的用户code
	 * @return
	 * @throws HttpException
	 * @throws HttpNetworkException
	 */
	public HttpResponse getMainPageInformation(String pUserCode) throws HttpException, HttpNetworkException{
		// The user code is inserted into the path unchanged by %s, so code abc gives
		// .../getPersonalInfo/abc.do, and a null code is written as the text null.
		final String url = String.format("%1$s:%2$s/edate_ws/user/getPersonalInfo/%3$s.do", "https://ws2.service.example", "8443",pUserCode);
		// GET with a null body; paseResponse converts the reply string into the HttpResponse
		// returned to the caller, and the other GET methods below follow this same pattern.
		final HttpResponse response=HttpResponse.paseResponse(sendRequest(url, "GET", null));
		return response;
	}
	
	/**
	 * 获取当前用户的信息(自己)
	 * @param pUserId 用户的id
	 * @return
	 * @throws HttpException
	 * @throws HttpNetworkException
	 */
	public  HttpResponse getCurrentPerson(Integer pUserId) throws HttpException, HttpNetworkException{
		// %3$d needs an integer argument, so the id must stay an Integer; id 42 gives
		// .../getMyInfoById/42.do. No Locale is passed, so the digits are formatted with the
		// device's default locale.
		final String url = String.format("%1$s:%2$s/edate_ws/user/getMyInfoById/%3$d.do", "https://ws2.service.example", "8443",pUserId);
		final HttpResponse response=HttpResponse.paseResponse(sendRequest(url, "GET", null));
		return response;
	}




	/**
	 * 根据用户Id查询用户信息
	 * @param pUserId 用户的id
	 * @return
	 * @throws HttpException
	 * @throws HttpNetworkException
	 */
	public HttpResponse queryPersonByUserId(Integer pUserId) throws HttpException, HttpNetworkException{
		// Same id lookup shape as getCurrentPerson, but %s accepts any type and prints
		// Integer.toString, so id 42 still gives .../getById/42.do.
		final String url = String.format("%1$s:%2$s/edate_ws/user/getById/%3$s.do", "https://ws2.service.example", "8443",pUserId);
		final HttpResponse response=HttpResponse.paseResponse(sendRequest(url, "GET", null));
		return response;
	}
	////////////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////////////
    //                        查找用户
    ////////////////////////////////////////////////////////////////////////////////////////////////////////
	
	/**
	 * 根据用户代号查询用户
	 * 
	 * @param pUserCode 用户代号
	 * @return
	 * @throws HttpException
	 * @throws HttpNetworkException
	 */
	@SuppressWarnings("unchecked")
	@HttpAction(action="edate_ws/user/getByCode.do",method="POST")
	public HttpResponse queryPersonByUyeoId(String pUserCode) throws HttpException, HttpNetworkException {
		// The user code is the only field sent; the endpoint and POST come from the @HttpAction
		// annotation rather than a URL built here.
		final HttpParam p1 = new HttpParam("userCode", pUserCode);		
		return HttpResponse.paseResponse(sendJSONBodyAnnotatedRequest(p1));

	}
	
	/**
	 * 分页获取所有用户
	 * 
	 * @param pPage   当前页
	 * @param pLimit  每页的值
	 * @return
	 * @throws HttpException
	 * @throws HttpNetworkException
	 */
	@SuppressWarnings("unchecked")
	@HttpAction(action = "edate_ws/user/query.do", method = "POST")
	public HttpResponse queryPersonByPage(int pPage,int pLimit) throws HttpException, HttpNetworkException {
		// start is an item offset, not a page number, and pages count from zero: page 2 with limit
		// 10 sends start=20, limit=10, while page 0 sends start=0.
		final HttpParam p1 = new HttpParam("start", pPage*pLimit);
		final HttpParam p2 = new HttpParam("limit", pLimit);		
		return HttpResponse.paseResponse(sendJSONBodyAnnotatedRequest(p1, p2));
	}

	/**
	 * Builds a GET query string rather than a JSON body; the three ints go in through %d, and sex
	 * goes in as given through %s, so a null sex is written as the text null.
	 */
	public HttpResponse queryPersonYouXuan(int pOrderParam,int pPage,int pPageSize,String pSex) throws HttpException, HttpNetworkException {
		// Locale.CHINA fixes the locale the %d values are formatted in, so the digits do not
		// follow the device default. Example: order 2, page 1, size 10, sex 女 gives
		// ...fineQuery.do?page=1&pageSize=10&orderParam=2&sex=女.
		final String url = String.format(Locale.CHINA, "%1$s:%2$s/edate_ws/user/fineQuery.do?page=%3$d&pageSize=%4$d&orderParam=%5$d&sex=%6$s", 
				"https://ws2.service.example", "8443",pPage,pPageSize,pOrderParam,pSex);
		final HttpResponse response=HttpResponse.paseResponse(sendRequest(url, "GET", null));
		return response;
		
	}
	
	
	/**
	 * 分页多条件查询参数
	 * 
	 * @param pPage 当前页
	 * @param pPageSize 每页的值
	 * @param pOrderParam 排序参数
	 * @param pSex 性别
	 * @param pAgeStart 年龄start
	 * @param pAgeEnd 年龄end
	 * @param pHeightStart 身高start
	 * @param pHeightEnd 身高end
	 * @param pWeightStart 体重start
	 * @param pWeightEnd 体重end
	 * @param pNativePlace 出生地
	 * @param pNationality 民族
	 * @param pDegree 学历
	 * @param pMaritalStatus 婚姻状况
	 * @param pFamily 家庭情况
	 * @param pIndustry 行业
	 * @param pJob 职业
	 * @param pHouseStatus 购房情况
	 * @param pCarStatus 私家车情况
	 * @param pMouthSalary 月收入
	 * @param pAsset 资产状况
	 * @param pLiveProvince 居住地点
	 * @param pLiveCity 居住地点城市
	 * @param pConstellation 星座
	 * @param pTabList 兴趣标签对象
	 * @param pIsNeedMomentInfo 是否包含动态信息
	 * @param pUserId 用户Id
	 * @return
	 * @throws HttpException
	 * @throws HttpNetworkException
	 */
	@SuppressWarnings("unchecked")
	@HttpAction(action="edate_ws/user/queryByRand.do",method="POST")
	public HttpResponse queryPersonByPageParams(int pPage,int pPageSize, int pOrderParam, 
			String pSex,Integer pAgeStart,Integer pAgeEnd,
			Integer pHeightStart,Integer pHeightEnd,Integer pWeightStart,
			Integer pWeightEnd,String pNativePlace,String pNationality,
			String pDegree,String pMaritalStatus,String pFamily,
			String pIndustry,String pJob,String pHouseStatus ,
			String pCarStatus ,String pMouthSalary,String pAsset,
			String pLiveProvince,String pLiveCity,String pConstellation,
			List<Integer> pTabList,Boolean pIsNeedMomentInfo,Integer pUserId)throws HttpException, HttpNetworkException{
		// page, pageSize and orderParam are primitives and always sent. Every filter below is
		// added only when non-null, so passing null leaves that key out of the request entirely
		// instead of sending an empty value.
		final List<HttpParam> params = new ArrayList<HttpParam>();
		params.add(new HttpParam("page", pPage));
		params.add(new HttpParam("pageSize", pPageSize));
		params.add(new HttpParam("orderParam", pOrderParam));
		if(null != pSex) 
			params.add(new HttpParam("sex", pSex));
		// Range bounds are checked separately, so one end may be given alone: ageStart 20 with
		// ageEnd null sends only ageStart. The height and weight pairs below behave the same way.
		if(null != pAgeStart) 
			params.add(new HttpParam("ageStart", pAgeStart));		
		if(null != pAgeEnd) 
			params.add(new HttpParam("ageEnd", pAgeEnd));
		
		if(null != pHeightStart) 
			params.add(new HttpParam("heightStart", pHeightStart));
		if(null != pHeightEnd) 
			params.add(new HttpParam("heightEnd", pHeightEnd));
		if(null != pWeightStart) 
			params.add(new HttpParam("weightStart", pWeightStart));
		if(null != pWeightEnd) 
			params.add(new HttpParam("weightEnd", pWeightEnd));
			
		// String filters are sent as given whenever they are non-null; an empty string is not null
		// and is therefore still sent.
		if(null != pNativePlace) 
			params.add(new HttpParam("nativePlace", pNativePlace));
		if(null != pNationality) 
			params.add(new HttpParam("nationality", pNationality));
		if(null != pDegree) 
			params.add(new HttpParam("degree", pDegree));
		if(null != pMaritalStatus) 
			params.add(new HttpParam("maritalStatus", pMaritalStatus));
		if(null != pFamily) 
			params.add(new HttpParam("family", pFamily));
		
		if(null != pIndustry) 
			params.add(new HttpParam("industry", pIndustry));
		if(null != pJob) 
			params.add(new HttpParam("job", pJob));
		if(null != pHouseStatus) 
			params.add(new HttpParam("houseStatus", pHouseStatus));
		if(null != pCarStatus) 
			params.add(new HttpParam("carStatus", pCarStatus));
		if(null != pMouthSalary) 
			params.add(new HttpParam("mouthSalary", pMouthSalary));
		
		if(null != pAsset) 
			params.add(new HttpParam("asset", pAsset));
		if(null != pLiveProvince) 
			params.add(new HttpParam("liveProvince", pLiveProvince));
		if(null != pLiveCity) 
			params.add(new HttpParam("liveCity", pLiveCity));
		if(null != pConstellation) 
			params.add(new HttpParam("constellation", pConstellation));
		
		// The tag id list is wrapped in a JSONArray, so [3, 7] goes out as a JSON array value; an
		// empty list still sends an empty array, and only null omits the key.
		if(null != pTabList) 
			params.add(new HttpParam("tabList", new JSONArray(pTabList)));
		// Boolean wrapper: false is sent like true, and only null leaves the key out.
		if(null != pIsNeedMomentInfo) 
			params.add(new HttpParam("isNeedMomentInfo", pIsNeedMomentInfo));
		if(null != pUserId) 
			params.add(new HttpParam("userId", pUserId));
		// The whole list, in the order built above, goes to the JSON-body sender; this method's
		// annotation supplies the queryByRand action and POST.
		return HttpResponse.paseResponse(sendJSONBodyAnnotatedRequest(params));		
	}

	/** The older filter form used by the fuzzy search screens: the filters it lacks are left unset. */
	public HttpResponse queryPersonByPageParams(int pPage, int pPageSize, Integer pAgeStart, Integer pAgeEnd,
			Integer pHeightStart, Integer pHeightEnd, Integer pWeightStart, Integer pWeightEnd,
			String pNativePlace, String pNationality, String pMaritalStatus, String pFamily, String pIndustry,
			String pJob, String pHouseStatus, String pCarStatus, String pAsset, String pLiveCity)
			throws HttpException, HttpNetworkException {
		// Forwards to the full form with orderParam fixed at 0 and sex, degree, mouthSalary,
		// liveProvince, constellation, tabList, isNeedMomentInfo and userId passed as null. Those
		// keys are therefore omitted, while orderParam=0 is still sent. The null slots must sit
		// exactly where the full signature expects them: most neighbouring parameters are Strings,
		// so a shifted argument would compile and be sent under the wrong key.
		return queryPersonByPageParams(pPage, pPageSize, 0, null, pAgeStart, pAgeEnd, pHeightStart, pHeightEnd,
				pWeightStart, pWeightEnd, pNativePlace, pNationality, null, pMaritalStatus, pFamily, pIndustry, pJob,
				pHouseStatus, pCarStatus, null, pAsset, null, pLiveCity, null, null, null, null);
	}
	
	////////////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////////////
    //                        获取关注列表
    ////////////////////////////////////////////////////////////////////////////////////////////////////////
		
	/**
	 * 获取我关注的
	 * @param pUserId 用户的id
	 * @param pPage 第几页面
	 * @param pPageSize 每页大小
	 * @return
	 * @throws HttpException
	 * @throws HttpNetworkException
	 */
	public   HttpResponse getAttention(Integer pUserId,int pPage,int pPageSize) throws HttpException, HttpNetworkException {
		// The user id is a path segment and the paging values go in the query string: user 5, page
		// 0, size 10 gives .../getSubscribes/5.do?page=0&pageSize=10.
		final String url = String.format(Locale.CHINA, "%1$s:%2$s/edate_ws/subscribe/getSubscribes/%3$d.do?page=%4$d&pageSize=%5$d",
				                         "https://ws2.service.example", "8443",pUserId,pPage,pPageSize);		
		final HttpResponse response=HttpResponse.paseResponse(sendRequest(url, "GET", null));
		return response;
	}
	
	
	/**
	 * 获取关注我的
	 * @param pUserId 用户的id
	 * @param pPage 第几页面
	 * @param pPageSize 每页大小
	 * @return
	 * @throws HttpException
	 * @throws HttpNetworkException
	 */
	public  HttpResponse getPersonAttentionMe(Integer pUserId,int pPage,int pPageSize) throws HttpException, HttpNetworkException {
		// Same shape as getAttention; only the getMySubscribes path segment differs.
		final String url = String.format(Locale.CHINA, "%1$s:%2$s/edate_ws/subscribe/getMySubscribes/%3$d.do?page=%4$d&pageSize=%5$d",
				                         "https://ws2.service.example", "8443",pUserId,pPage,pPageSize);		
		final HttpResponse response=HttpResponse.paseResponse(sendRequest(url, "GET", null));
		return response;
	}

	/**
	 * 获取彼此关注
	 * @param pUserId 用户的id
	 * @param pPage 第几页面
	 * @param pPageSize 每页大小
	 * @return
	 * @throws HttpException
	 * @throws HttpNetworkException
	 */
	public HttpResponse getPersonAttentionTogether(Integer pUserId,int pPage,int pPageSize) throws HttpException, HttpNetworkException {
		// Page and size pass through unchanged. Unlike queryPersonByPage, which turns the page
		// into an item offset, none of the list methods here convert the page number.
		final String url = String.format(Locale.CHINA, "%1$s:%2$s/edate_ws/subscribe/subscribeEachOther/%3$d.do?page=%4$d&pageSize=%5$d",
				                         "https://ws2.service.example", "8443",pUserId,pPage,pPageSize);		
		final HttpResponse response=HttpResponse.paseResponse(sendRequest(url, "GET", null));
		return response;
	}
	
	
	/**
	 * 获取打开应用时展示的用户
	 * @return
	 * @throws HttpException
	 * @throws HttpNetworkException
	 */
	public HttpResponse getPersonAD() throws HttpException, HttpNetworkException {
		// Only the host and port placeholders are filled, so every call sends the identical
		// request with no user-specific value.
		final String url = String.format(Locale.CHINA, "%1$s:%2$s/edate_ws/auth/getUserWhenOpen.do","https://ws2.service.example", "8443");		
		final HttpResponse response=HttpResponse.paseResponse(sendRequest(url, "GET", null));
		return response;
	}
	/**
	 * 取消关注
	 * @param pUserId 用户的id
	 * @param pSubscribeId 关注的用户的id
	 * @return
	 * @throws HttpException
	 * @throws HttpNetworkException
	 */
	public  HttpResponse removeMyAttention(Integer pUserId, Integer pSubscribeId) throws HttpException, HttpNetworkException{
	    // Both ids share one path segment joined by a hyphen, user id first: user 5 dropping 9
	    // gives .../cancel/5-9.do, and swapping the arguments would address the reverse pair.
	    final String url= String.format("%1$s:%2$s/edate_ws/subscribe/cancel/%3$d-%4$d.do", "https://ws2.service.example", "8443",pUserId,pSubscribeId);
	    return HttpResponse.paseResponse(sendRequest(url, "GET", null));
	}
	
	/**
	 * 添加到关注
	 * @param pUserId 用户的id
	 * @param pSubscribeId 关注的用户的id
	 * @return
	 * @throws HttpException
	 * @throws HttpNetworkException
	 */
	public HttpResponse addToMyAttention(Integer pUserId,Integer pSubscribeId) throws HttpException, HttpNetworkException{
	    // Mirror of removeMyAttention under the add segment. It is a GET even though it changes
	    // follow state, and it keeps the same user-then-target order as cancel.
	    final String url= String.format("%1$s:%2$s/edate_ws/subscribe/add/%3$d-%4$d.do", "https://ws2.service.example", "8443",pUserId,pSubscribeId);
	    return HttpResponse.paseResponse(sendRequest(url, "GET", null));
	}
	
	/**
	 * 清空所有关注
	 * @param pUserId 用户的Id
	 * @return
	 * @throws HttpException
	 * @throws HttpNetworkException
	 */
	public HttpResponse cleanAllMyAttention(Integer pUserId) throws HttpException, HttpNetworkException {
		// %s prints the Integer through toString, so a null id gives .../cancelAll/null.do instead
		// of throwing during formatting.
		final String url= String.format("%1$s:%2$s/edate_ws/subscribe/cancelAll/%3$s.do", "https://ws2.service.example", "8443",pUserId);
		return HttpResponse.paseResponse(sendRequest(url, "GET", null));
	}
	
	
	/**
	 * 不再显示某个用户对我的关注
	 * @param pUserId 用户的Id
	 * @param pAttentionUserId 关注我的用户的id
	 * @return
	 * @throws HttpException
	 * @throws HttpNetworkException
	 */
	public HttpResponse setUnShowAttentionMe(Integer pUserId,Integer pAttentionUserId) throws HttpException, HttpNetworkException{
		// The owner id comes first and the follower to hide second: user 5 hiding follower 9 gives
		// .../targetDelete/5-9.do.
		final String url= String.format("%1$s:%2$s/edate_ws/subscribe/targetDelete/%3$s-%4$s.do", "https://ws2.service.example", "8443",pUserId,pAttentionUserId);
		return HttpResponse.paseResponse(sendRequest(url, "GET", null));
	}

	/**
	 * 清空所有 对我关注
	 * @param pUserId 用户的Id
	 * @return
	 * @throws HttpException
	 * @throws HttpNetworkException
	 */
	public HttpResponse cleanAllAttentionMe(Integer pUserId) throws HttpException, HttpNetworkException{
		// Clears every follower entry of pUserId in one call; the id is the only value in the
		// path.
		final String url= String.format("%1$s:%2$s/edate_ws/subscribe/targetDeleteAll/%3$s.do", "https://ws2.service.example", "8443",pUserId);
		return HttpResponse.paseResponse(sendRequest(url, "GET", null));
	}

	
	
	/**
	 * 举报
	 * @param pReportUser 举报人的用户ID
	 * @param pBeReportedUser 被举报人的用户ID
	 * @param pReportType 举报类型
	 * @param pReportDescription 举报描述
	 * @return
	 * @throws HttpException
	 * @throws HttpNetworkException
	 */
	@SuppressWarnings("unchecked")
	@HttpAction(action = "edate_ws/complain/insert.do", method = "POST")
	public HttpResponse reportPerson(Integer pReportUser,Integer pBeReportedUser,String pReportType,String pReportDescription) throws HttpException,HttpNetworkException{
		// The reporter and reported ids go out as callUserId and beingCallUserId; type and
		// description pass through as given, nulls included.
		final HttpParam p1 = new HttpParam("callUserId", pReportUser);
		final HttpParam p2 = new HttpParam("beingCallUserId", pBeReportedUser);
		final HttpParam p3 = new HttpParam("type", pReportType);
		final HttpParam p4 = new HttpParam("description", pReportDescription);
		// callType is always the string 1, whatever the arguments; callers have no way to change
		// it.
		final HttpParam p5 = new HttpParam("callType","1");
		return HttpResponse.paseResponse(sendJSONBodyAnnotatedRequest(p1, p2, p3,p4,p5));

	}
	
	
	////////////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////////////
    //                        邀约用户
    ////////////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * 邀约类型(视频) 
	 */
	public static final String INVITAING_VIDEO="VIDEO";
	/**
	 * 邀约类型(图片)
	 */
	public static final String INVITAING_PICTURE="PHOTO";
	
	/**
	 * 邀约资产认证 
	 */
	public static final String INVITAING_ASSET="ASSET";

	/** 
	 * 邀约工作认证
	 */
	public static final String INVITAING_JOB="JOB";
	

	/** 
	 * 邀约学历认证
	 */
	public static final String INVITAING_DEGREE="DEGREE";
	

	/**
	 * 邀约婚姻认证
	 */
	public static final String INVITAING_MARITAL="MARITAL";
	
	/** 
	 * 邀约身份证认证
	 */
	public static final String INVITAING_IDCARD="IDCARD";
	
	/**
	 * 邀约录制视频
	 * @param pRecordId 录制人id
	 * @param pInvitateId 被录制人id
	 * @return
	 * @throws HttpException
	 * @throws HttpNetworkException
	 */
	public HttpResponse invitingToRecordVCR(String pRecordId,String pInvitateId) throws HttpException, HttpNetworkException{
		// The path takes pInvitateId first and pRecordId second, the reverse of the parameter
		// order: pRecordId 3 with pInvitateId 8 gives .../addInvitationVideo/8-3.do.
		final String url= String.format("%1$s:%2$s/edate_ws/message/addInvitationVideo/%3$s-%4$s.do", "https://ws2.service.example", "8443",pInvitateId,pRecordId);
		return HttpResponse.paseResponse(sendRequest(url, "GET", null));
	}	
	
	/**
	 * 邀约用户认证
	 * @param pToVerifyUserId 验证方用户id
	 * @param pAuthUserId 认证方用户id
	 * @param pAuthType 邀约类型
	 * @return
	 * @throws HttpException
	 * @throws HttpNetworkException
	 */
	@SuppressWarnings("unchecked")
	@HttpAction(action = "edate_ws/message/sendInviteMessage.do", method = "POST")
	public HttpResponse invitingVerify(String pToVerifyUserId,String pAuthUserId,String pAuthType) throws HttpException,HttpNetworkException {		
		// Field names do not follow parameter names: pAuthUserId goes out as userId and
		// pToVerifyUserId as senderInfoId. The INVITAING_ constants above supply type strings such
		// as JOB, but any string given is sent.
		final HttpParam p1 = new HttpParam("userId", pAuthUserId);
		final HttpParam p2 = new HttpParam("senderInfoId",pToVerifyUserId );
		final HttpParam p3 = new HttpParam("type", pAuthType);
		return HttpResponse.paseResponse(sendJSONBodyAnnotatedRequest(p1, p2,p3));
	}
	
	
	/**
	 * 获取被邀约的用户 (祥细)
	 * @param pUserId 用户的id
	 * @param pPage 第几页面
	 * @param pPageSize 每页大小
	 * @return
	 * @throws HttpException
	 * @throws HttpNetworkException
	 */
	public HttpResponse getInvitatedPerson(Integer pUserId,int pPage,int pPageSize) throws HttpException, HttpNetworkException{
		// Paged variant of getAddInvitatedPerson: the same getInviteeUserList path, with page and
		// pageSize appended as query parameters.
		final String url= String.format(Locale.CHINA, "%1$s:%2$s/edate_ws/invite/getInviteeUserList/%3$d.do?page=%4$d&pageSize=%5$d", "https://ws2.service.example", "8443",pUserId,pPage,pPageSize);
		return HttpResponse.paseResponse(sendRequest(url, "GET", null));
	}
	
	/**
	 * 获取被邀约的用户 (不分页接口)
	 * @param pUserId 用户的id 
	 * @return
	 * @throws HttpException
	 * @throws HttpNetworkException
	 */
	public HttpResponse getAddInvitatedPerson(Integer pUserId) throws HttpException, HttpNetworkException{
		// Same path as getInvitatedPerson with no query string, so no page or pageSize is sent at
		// all.
		final String url= String.format("%1$s:%2$s/edate_ws/invite/getInviteeUserList/%3$s.do", "https://ws2.service.example", "8443",pUserId);
		return HttpResponse.paseResponse(sendRequest(url, "GET", null));
	}
	
	//////////////////////////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////////////////
	//                        查询用户类型认证
	//////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * 查询用户是否自己认证
	 * @param pUserId 查询用户的id
	 * @return
	 * @throws HttpException
	 * @throws HttpNetworkException
	 */
	public HttpResponse checkPersonVerification(String pUserId) throws HttpException,HttpNetworkException {
		// The id is a String here and goes into the path unchanged through %s.
		final String url= String.format("%1$s:%2$s/edate_ws/user/isAuthorization/%3$s.do", "https://ws2.service.example", "8443",pUserId);
		return HttpResponse.paseResponse(sendRequest(url, "GET", null));
	}
	
	
	/////////////////////////////////////////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////////////////////////////////////////
	//                          礼物榜
	/////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * 女神榜
	 * @param pUserId 查询用户的id
     * @param pPage 第几页面
     * @param pPageSize 每页大小
	 * @return
	 * @throws HttpException
	 * @throws HttpNetworkException
	 */
	@SuppressWarnings("unchecked")
	@HttpAction(action = "edate_ws/subscribe/getTop.do", method = "POST")
	public HttpResponse getBoardFemale(String pUserId,int pPage,int pPageSize) throws HttpException,HttpNetworkException {		
		// Integer.valueOf parses the string id before anything is sent, so the JSON carries a
		// number; a non-numeric or null id throws NumberFormatException and no request is made.
		final HttpParam p1 = new HttpParam("userId", Integer.valueOf(pUserId));
		// The sex filter is the fixed character 女; getBoardMale differs only by sending 男 to the
		// same getTop action.
		final HttpParam p2 = new HttpParam("sex",  "女");
		final HttpParam p3 = new HttpParam("page", pPage);
		final HttpParam p4 = new HttpParam("pageSize", pPageSize);
		return HttpResponse.paseResponse(sendJSONBodyAnnotatedRequest(p1, p2,p3,p4));
	}
	

	/**
	 * 男神榜
	 * @param pUserId 查询用户的id
     * @param pPage 第几页面
     * @param pPageSize 每页大小
	 * @return
	 * @throws HttpException
	 * @throws HttpNetworkException
	 */
	@SuppressWarnings("unchecked")
	@HttpAction(action = "edate_ws/subscribe/getTop.do", method = "POST")
	public HttpResponse getBoardMale(String pUserId,int pPage,int pPageSize) throws HttpException,HttpNetworkException {		
		// Same parsing rule as getBoardFemale: the id must be a decimal integer string, or
		// NumberFormatException is thrown before sending.
		final HttpParam p1 = new HttpParam("userId", Integer.valueOf(pUserId));
		final HttpParam p2 = new HttpParam("sex",  "男");
		final HttpParam p3 = new HttpParam("page", pPage);
		final HttpParam p4 = new HttpParam("pageSize", pPageSize);
		return HttpResponse.paseResponse(sendJSONBodyAnnotatedRequest(p1, p2,p3,p4));
	}
	
	////////////////////////////////////////////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////////
	//                         修改用户在线状态
	////////////////////////////////////////////////////////////////////////////////
	/**
	 * 修改用户在线状态
	 * @param pUserId 用户的id
	 * @param pIsOnline 在线状态
	 * @return
	 * @throws HttpException
	 * @throws HttpNetworkException
	 */
	public HttpResponse setOnlineStatus(String pUserId,int pIsOnline) throws HttpException,HttpNetworkException {
		// The id goes in through %s and the status through %d, joined by a hyphen: user 12 with
		// status 1 gives .../updateOnlineStatus/12-1.do. The status is sent as given, with no
		// check against a set of values.
		final String url= String.format(Locale.CHINA,"%1$s:%2$s/edate_ws/user/updateOnlineStatus/%3$s-%4$d.do", "https://ws2.service.example", "8443",pUserId,pIsOnline);
		return HttpResponse.paseResponse(sendRequest(url, "GET", null));
	}
	
	////////////////////////////////////////////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////////
	//                         申请激活 APP后台推广积分情况
	////////////////////////////////////////////////////////////////////////////////
	/**
	 * 申请激活 APP
	 * @param pUserId 用户的id
	 * @return
	 * @throws HttpException
	 * @throws HttpNetworkException
	 */
	public HttpResponse activeApplication(String pUserId) throws HttpNetworkException, HttpException {
		// The trailing -1 is fixed in the format string, so only the user id varies: user 12 gives
		// .../addScoreByType/12-1.do.
		final String url= String.format(Locale.CHINA, "%1$s:%2$s/edate_ws/ranking/addScoreByType/%3$s-1.do", "https://ws2.service.example", "8443",pUserId);
		return HttpResponse.paseResponse(sendRequest(url, "GET", null));
	}
	
	////////////////////////////////////////////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////////
	//                         兴趣速配
	////////////////////////////////////////////////////////////////////////////////	
	/**
	 * 注册时兴趣速配
	 * @param pUserId 用户Id
	 * @param pTabs 兴趣标签ID集合
	 * @return
	 * @throws HttpException
	 * @throws HttpNetworkException
	 */
	@SuppressWarnings("unchecked")
	@HttpAction(action = "edate_ws/interestTabs/saveWhenRegister.do", method = "POST")
	public HttpResponse saveInterestNodeRegister(Integer pUserId,List<Integer> pTabs) throws HttpException, HttpNetworkException {
		// The body is built by hand instead of through HttpParam so that the tab ids travel as a
		// JSON array under tabs.
		final JSONObject jsonData = new JSONObject();
		try {
			// intValue() unboxes the id, so a null pUserId throws NullPointerException before
			// anything is sent.
			jsonData.put("userId", pUserId.intValue());
			final JSONArray array = new JSONArray();
			// Ids are copied in list order. A null pTabs throws at the loop, and an empty list
			// sends tabs as an empty array. Example: userId 7 with tabs [2, 5] sends userId 7 and
			// tabs [2,5].
			for(final Integer item:pTabs) {
				array.put(item);
			}
			jsonData.put("tabs", array);
			// sendJSONBodyRequest below posts the JSON text and returns the raw reply string,
			// which paseResponse then parses.
			return HttpResponse.paseResponse(sendJSONBodyRequest(jsonData));
		} catch (JSONException e) {
			// JSONException is checked; wrapping it as HttpException keeps the declared exceptions
			// to the two HTTP types that callers already handle.
			throw new HttpException(e);
		}
	}
	
	/**
	 * 保存用户的兴趣标签
	 * @param pUserId 用户Id
	 * @param pTabs 兴趣标签ID集合
	 * @return
	 * @throws HttpException
	 * @throws HttpNetworkException
	 */
	@SuppressWarnings("unchecked")
	@HttpAction(action = "edate_ws/interestTabs/save.do", method = "POST")
	public HttpResponse saveInterestNode(Integer pUserId,List<Integer> pTabs) throws HttpException, HttpNetworkException {
		// Same body as saveInterestNodeRegister (userId plus a tabs array) sent under the save
		// action instead of saveWhenRegister; the same null and empty-list rules apply.
		final JSONObject jsonData = new JSONObject();
		try {
			jsonData.put("userId", pUserId.intValue());
			final JSONArray array = new JSONArray();
			for(final Integer item:pTabs) {
				array.put(item);
			}
			jsonData.put("tabs", array);
			return HttpResponse.paseResponse(sendJSONBodyRequest(jsonData));
		} catch (JSONException e) {
			throw new HttpException(e);
		}
	}
	
	//////////////////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////////
	//                会员支付申请
	//////////////////////////////////////////////////////////////////////////////////

	@SuppressWarnings("unchecked")
	@HttpAction(action = "edate_ws/vipApply/insert.do", method = "POST")
	public HttpResponse requestPayVip(Integer pUserId,Integer pLevel,String pName) throws HttpException, HttpNetworkException {		
		// pUserId is unboxed with intValue, so it must not be null, while pLevel and pName are
		// passed as given, nulls included.
		final HttpParam p1 = new HttpParam("userId", pUserId.intValue());
		final HttpParam p2 = new HttpParam("level", pLevel);
		final HttpParam p3 = new HttpParam("name", pName);
		return HttpResponse.paseResponse(sendJSONBodyAnnotatedRequest(p1, p2, p3));
	}
	
	//////////////////////////////////////////////////////////////////////////////////
 	//////////////////////////////////////////////////////////////////////////////////
 	//                查询分享人信息
 	//////////////////////////////////////////////////////////////////////////////////

 	@SuppressWarnings("unchecked")
 	@HttpAction(action = "edate_ws/share/getShare.do", method = "POST")
 	public HttpResponse getSharePerson(Integer pUserId) throws HttpException, HttpNetworkException {		
 		final HttpParam p1 = new HttpParam("userId",pUserId);
 		final HttpParam p2 = new HttpParam("type","personal");//分享类型:个人资料
 		// The params are handed over type first, then userId; pUserId is passed as given, with no
 		// null check here.
 		return HttpResponse.paseResponse(sendJSONBodyAnnotatedRequest(p2, p1));
 	}
 	
 	//////////////////////////////////////////////////////////////////////////////////
 	//////////////////////////////////////////////////////////////////////////////////
 	//                关注达人推荐
 	//////////////////////////////////////////////////////////////////////////////////

 	@SuppressWarnings("unchecked")
 	@HttpAction(action = "edate_ws/subscribe/getRecommendUser.do", method = "POST")
 	public HttpResponse getRecommendPerson(Integer pUserId,int pPage,int pPageSize,int pOrderParam) throws HttpException, HttpNetworkException {		
 		// page, pageSize and orderParam are primitives and always present; only userId can be
 		// null.
 		final HttpParam p1 = new HttpParam("userId",pUserId);
 		final HttpParam p2 = new HttpParam("page",pPage);
 		final HttpParam p3 = new HttpParam("pageSize",pPageSize);
 		final HttpParam p4 = new HttpParam("orderParam",pOrderParam);
 		return HttpResponse.paseResponse(sendJSONBodyAnnotatedRequest(p1, p2,p3,p4));
 	}
 	
	//////////////////////////////////////////////////////////////////////////////////
  //////////////////////////////////////////////////////////////////////////////////
  //          用户聊天置顶
  //////////////////////////////////////////////////////////////////////////////////

  @SuppressWarnings("unchecked")
  @HttpAction(action = "edate_ws/privateLetterFriend/setStick/{userId}-{friendId}.do", method = "POST")
  public HttpResponse setStickStatus(Integer pUserId,Integer pFriendId) throws HttpException, HttpNetworkException {
  	// This body builds the setStick path itself, filling userId and friendId joined by a hyphen,
  	// and sends it with GET through sendRequest: user 4, friend 9 gives .../setStick/4-9.do.
  	final String url = String.format(Locale.CHINA, "%1$s:%2$s/edate_ws/privateLetterFriend/setStick/%3$d-%4$d.do", "https://ws2.service.example", "8443",pUserId,pFriendId);
		final HttpResponse response=HttpResponse.paseResponse(sendRequest(url, "GET", null));
		return response;
  }
 	
  //////////////////////////////////////////////////////////////////////////////////
//////////////////////////////////////////////////////////////////////////////////
//          批量加关注
//////////////////////////////////////////////////////////////////////////////////

@SuppressWarnings("unchecked")
@HttpAction(action = "edate_ws/interestTabs/save.do", method = "POST")
public HttpResponse addToMyAttentionAll(Integer pUserId,List<Integer> listUserId) throws HttpException, HttpNetworkException {
	// Same hand-built pattern as the interest-tag methods, with the ids under userIdList. pUserId
	// must be non-null for intValue and listUserId non-null for the loop, and one request carries
	// the whole list, so an empty list sends an empty array.
	final JSONObject jsonData = new JSONObject();
	try {
		jsonData.put("userId", pUserId.intValue());
		final JSONArray array = new JSONArray();
		for(final Integer item:listUserId) {
			array.put(item);
		}
		jsonData.put("userIdList", array);
		return HttpResponse.paseResponse(sendJSONBodyRequest(jsonData));
	} catch (JSONException e) {
		// As in the tag methods, a JSONException from building the body surfaces as HttpException.
		throw new HttpException(e);
	}
}
  
    //////////////////////////////////////////////////////////////////////////////////
  	//////////////////////////////////////////////////////////////////////////////////
    //                颜值评分
	@SuppressWarnings("unchecked")
  	@HttpAction(action = "edate_ws/score/add.do", method = "POST")
  	public HttpResponse evaluateFaceScore(Integer pFromUid,Integer pToUid,Integer pAmount) throws HttpException, HttpNetworkException {		
  		final HttpParam p1 = new HttpParam("fromUid",pFromUid);//评分人
  		final HttpParam p2 = new HttpParam("toUid",pToUid);//被评人
  		final HttpParam p3 = new HttpParam("amount",pAmount);//评分
  		// The params go over toUid first, then fromUid, then amount; amount is sent as given, with
  		// no range check in this method.
  		return HttpResponse.paseResponse(sendJSONBodyAnnotatedRequest(p2, p1,p3));
  	}
  	
    //////////////////////////////////////////////////////////////////////////////////
  	//////////////////////////////////////////////////////////////////////////////////
    //                电子名片
  	@SuppressWarnings("unchecked")
	@HttpAction(action = "edate_ws/card/save.do", method = "POST")
  	public HttpResponse saveCard(Integer pUserId,String pEmail,String pAddress,String pMobile) throws HttpException, HttpNetworkException {		
  		// Sends a new card: email, address and mobile pass through as given, the address under the
  		// key addr, and no id field is included.
  		final HttpParam p1 = new HttpParam("userId",pUserId);
  		final HttpParam p2 = new HttpParam("email",pEmail);
  		final HttpParam p3 = new HttpParam("addr",pAddress);
  		final HttpParam p4 = new HttpParam("mobile",pMobile);
  		return HttpResponse.paseResponse(sendJSONBodyAnnotatedRequest(p2, p1,p3,p4));
  	}
    
    //////////////////////////////////////////////////////////////////////////////////
  	//////////////////////////////////////////////////////////////////////////////////
    //                电子名片(修改)
	@SuppressWarnings("unchecked")
 	@HttpAction(action = "edate_ws/card/save.do", method = "POST")
   	public HttpResponse updateCard(Integer pUserId,String pEmail,String pAddress,String pMobile,Integer pId) throws HttpException, HttpNetworkException {		
   		final HttpParam p1 = new HttpParam("userId",pUserId);
   		final HttpParam p2 = new HttpParam("email",pEmail);
   		final HttpParam p3 = new HttpParam("addr",pAddress);
   		final HttpParam p4 = new HttpParam("mobile",pMobile);
   		// updateCard posts to the same card/save action as saveCard; the only difference in the
   		// body is this id field.
   		final HttpParam p5 = new HttpParam("id",pId);
   		return HttpResponse.paseResponse(sendJSONBodyAnnotatedRequest(p2, p1,p3,p4,p5));
   	}
    
    //////////////////////////////////////////////////////////////////////////////////
  	//////////////////////////////////////////////////////////////////////////////////
    //                获取我的名片
  	public HttpResponse getCard(Integer pUserId) throws HttpException, HttpNetworkException {
  		// GET with the user id as the only path value, formatted under Locale.CHINA like the other
  		// card calls.
  		final String url= String.format(Locale.CHINA,"%1$s:%2$s/edate_ws/card/getMyCardInfo/%3$d.do", "https://ws2.service.example", "8443",pUserId);
  		return HttpResponse.paseResponse(sendRequest(url, "GET", null));
  	}
    
    //////////////////////////////////////////////////////////////////////////////////
  	//////////////////////////////////////////////////////////////////////////////////
    //                收藏名片
  	public HttpResponse getCardCollect(Integer pUserId,Integer pCardId)  throws HttpException, HttpNetworkException {
  		// The same request is sent whether the card is being collected or uncollected, since the
  		// method takes no flag to choose between them: user 4 and card 11 give
  		// .../collectOrCancel/4-11.do.
  		final String url= String.format(Locale.CHINA,"%1$s:%2$s/edate_ws/cardCollect/collectOrCancel/%3$d-%4$d.do", "https://ws2.service.example", "8443",pUserId,pCardId);
  		return HttpResponse.paseResponse(sendRequest(url, "GET", null));
  	}
  	
  	////////////////////////////////////////////////////////////////////////////////////
  	////////////////////////////////////////////////////////////////////////////////////
  	//                     我收藏的名片
  	public HttpResponse getListMyCollect(Integer pUserId) throws HttpException, HttpNetworkException {
  		// Lists the cards collected by pUserId; no paging parameters are sent, so the whole list
  		// comes back in one response.
  		final String url= String.format(Locale.CHINA,"%1$s:%2$s/edate_ws/cardCollect/listMyCollect/%3$d.do", "https://ws2.service.example", "8443",pUserId);
  		return HttpResponse.paseResponse(sendRequest(url, "GET", null));
  	}
  	
  	
  	////////////////////////////////////////////////////////////////////////////////////
  	////////////////////////////////////////////////////////////////////////////////////
  	//                     收藏我名片的用户
  	public HttpResponse getListCollectToMe(Integer pUserId)  throws HttpException, HttpNetworkException {
  		// Counterpart of getListMyCollect: same id-in-path form under listCollectMe, also unpaged.
  		final String url= String.format(Locale.CHINA,"%1$s:%2$s/edate_ws/cardCollect/listCollectMe/%3$d.do", "https://ws2.service.example", "8443",pUserId);
  		return HttpResponse.paseResponse(sendRequest(url, "GET", null));
  	}
  	
  	/**
	 * 发送一个Jsonbody的请求
	 * @param pData jsonbody
	 * @return 响应的字符串
	 * @throws HttpNetworkException
	 */
	public <T extends HttpParam> String sendJSONBodyRequest(JSONObject pData) throws HttpNetworkException {
		// This method takes no URL argument; the target and method come from
		// initAnnotatedURLConnection.
		final HttpURLConnection con = initAnnotatedURLConnection(); // 初始化连接对象
		// Request headers must be set before the request is sent, which is why this comes ahead of
		// the send call below.
		con.setRequestProperty("Content-Type", "application/json"); // 设置特殊的头

		// Together with the Response= line at the end, each call leaves a request and response
		// pair in Mylog.
		Mylog.info(con.getURL() + " (" + con.getRequestMethod() + ")");
		// When getToken() returns null, no auth header is added and the request goes out without
		// one. The log shows only the header name, with the value written as ***.
		if (getToken() != null) {
			Mylog.info(getToken().getName() + "=***");
			connection.setRequestProperty(getToken().getName(), getToken().getValue().toString());
		}

		// Sends the JSON text through the inherited helper, using the method from
		// getHttpRequestUrlMethod; because pData.toString() is called here, a null pData throws
		// NullPointerException.
		ByteArrayOutputStream bos = sendJSONHttpRequestToByteArrayOutputStream(connection,getHttpRequestUrlMethod(),pData.toString()); // 发送请求

		String resultString;
		// A null stream becomes a null string rather than an exception, so the caller and
		// paseResponse receive null in that case.
		if (bos == null)
			resultString = null;
		else {
			try {
				// Decodes the collected bytes as UTF-8; any exception from the conversion is
				// rewrapped as HttpNetworkException, the only exception this method declares.
				resultString = bos.toString("UTF-8");
			} catch (Exception e) {
				throw new HttpNetworkException(e);
			}
		}
		// The full response text, possibly null, is logged before it is returned.
		Mylog.info("Response=" + resultString);
		
		return resultString;
	}
}
