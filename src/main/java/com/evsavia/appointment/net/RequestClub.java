package com.evsavia.appointment.net;

import com.evsavia.appointment.activity.BaseActivity;
import com.dalvoro.frameworkxt.net.HttpAction;
import com.dalvoro.frameworkxt.net.HttpNetworkException;
import com.dalvoro.frameworkxt.net.HttpParam;

import java.util.ArrayList;
import java.util.List;

/**
 * Each method here builds one request to a club endpoint and hands the raw reply to
 * HttpResponse.paseResponse. The club id is always sent under the key "activityId".
 */
public class RequestClub extends BaseRequest {
	public RequestClub(BaseActivity activity) {
		super(activity);
	}

	/**
	 * 报名参加俱乐部
	 * 
	 * @param clubId
	 *            报名俱乐部ID
	 * 
	 * @param userId
	 *            登陆用户ID
	 * 
	 * @param date
	 *            活动时间
	 * 
	 * @param persons
	 *            报名人数
	 * 
	 * @param node
	 *            报名备注
	 * 
	 * @param name
	 *            报名者姓名
	 * 
	 * @param phone
	 *            报名者电话
	 * 
	 * @return HttpResponse
	 * 
	 * @throws HttpException
	 * @throws HttpNetworkException
	 */
	@HttpAction(action = "edate_ws/activity/signUpClub.do", method = "POST")
	public HttpResponse signUpClub(Integer clubId, Integer userId, Long date,
			Integer persons, String node, String name, String phone)
			throws HttpException, HttpNetworkException {
		// A list is used so that the remark can be appended only when one is given.
		List<HttpParam> params = new ArrayList<HttpParam>();
		params.add(new HttpParam("activityId", clubId));
		params.add(new HttpParam("userId", userId));
		params.add(new HttpParam("signUpName", name));
		params.add(new HttpParam("signUpTime", date));
		params.add(new HttpParam("signUpNum", persons));
		params.add(new HttpParam("signUpPhone", phone));
		// A null remark leaves the "signUpRemark" key out of the body entirely. An empty string is
		// still sent.
		if (node != null) {
			params.add(new HttpParam("signUpRemark", node));
		}
		return HttpResponse.paseResponse(sendJSONBodyAnnotatedRequest(params));
	}

	/**
	 * 获取指定俱乐部报名订单详情
	 * 
	 * @param orderId
	 *            报名订单的ID
	 * @return 报名订单信息
	 * 
	 * @throws HttpException
	 * @throws HttpNetworkException
	 */
	@HttpAction(action = "edate_ws/activity/getMySignUpClubDetail/{signUpId}.do", method = "POST")
	public HttpResponse getClubOrder(Integer orderId) throws HttpException,
			HttpNetworkException {
		// The order id goes into the path, not the body, and the call is a GET with no body. A
		// null id is formatted as the text "null".
		String url = String.format(
				"%1$s:%2$s/edate_ws/activity/getMySignUpClubDetail/%3$s.do",
				"https://api.example", "8443", orderId);
		return HttpResponse.paseResponse(sendRequest(url, "GET", null));
	}

	/**
	 * 获得我的俱乐部订单
	 * 
	 * @param userId
	 *            用户ID
	 * @return 返回俱乐部报名信息数据列表
	 * @throws HttpNetworkException
	 * 
	 * @throws HttpException
	 */

	@HttpAction(action = "edate_ws/activity/getMySignUpClubs.do", method = "POST")
	public HttpResponse getMySignupClub(Integer userId, int page, int pageSize)
			throws HttpException, HttpNetworkException {
		HttpParam param1 = new HttpParam("userId", userId);
		HttpParam param2 = new HttpParam("page", page);
		HttpParam param3 = new HttpParam("pageSize", pageSize);
		return HttpResponse.paseResponse(sendJSONBodyAnnotatedRequest(param1, param2, param3));
	}

	/**
	 * 查看俱乐部
	 * 
	 * @param userId
	 *            用户ID
	 * @param clubId
	 *            查看的俱乐部ID
	 * 
	 * @return HttpResponse
	 * @throws HttpException
	 * @throws HttpNetworkException
	 */
	@HttpAction(action = "edate_ws/activity/addVoteRecord.do", method = "POST")
	public HttpResponse examineClub(Integer userId, Integer clubId)
			throws HttpException, HttpNetworkException {
		// examineClub and supportClub call the same action with the same keys. Only the "type"
		// value tells a view apart from a like.
		HttpParam param1 = new HttpParam("activityId", clubId);
		HttpParam param2 = new HttpParam("type", "VIEW");
		HttpParam param3 = new HttpParam("userId", userId);
		return HttpResponse.paseResponse(sendJSONBodyAnnotatedRequest(param1, param2, param3));
	}
	
	/**
	 * 点赞俱乐部
	 * 
	 * @param userId
	 *            用户ID
	 * @param clubId
	 *            点赞的俱乐部ID
	 * 
	 * @return HttpResponse
	 * @throws HttpException
	 * @throws HttpNetworkException
	 */
	@HttpAction(action = "edate_ws/activity/addVoteRecord.do", method = "POST")
	public HttpResponse supportClub(Integer userId, Integer clubId)
			throws HttpException, HttpNetworkException {
		HttpParam param1 = new HttpParam("activityId", clubId);
		// "LIKE" here versus "VIEW" in examineClub is the only difference between the two calls.
		HttpParam param2 = new HttpParam("type", "LIKE");
		HttpParam param3 = new HttpParam("userId", userId);
		return HttpResponse.paseResponse(sendJSONBodyAnnotatedRequest(param1, param2, param3));
	}
}
