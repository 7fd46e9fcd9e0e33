package com.evsavia.appointment.net;

import com.evsavia.appointment.activity.BaseActivity;
import com.dalvoro.frameworkxt.net.HttpAction;
import com.dalvoro.frameworkxt.net.HttpNetworkException;
import com.dalvoro.frameworkxt.net.HttpParam;

/**
 * These are account calls for recharge, diamond records, gifts and exchange. Body calls go through
 * sendJSONBodyAnnotatedRequest, and path calls are GETs with the ids formatted into the URL.
 */
public class RequestCoin extends BaseRequest {

	public RequestCoin(BaseActivity activity) {
		super(activity);
	}

	/**
	 * 充值
	 * 
	 * @param userId
	 *            用户id
	 * @param channel
	 *            充值渠道
	 * @param money
	 *            充值金额，可为空
	 * @param diamond
	 *            钻石数量
	 * @return 充值后的信息
	 * @throws HttpNetworkException
	 * @throws HttpException
	 */
	@HttpAction(action = "edate_ws/recharge/add.do", method = "POST")
	public HttpResponse rechargeDiamond(Integer userId, String channel,
			Double money, Double diamond) throws HttpNetworkException,
			HttpException {
		HttpParam uid = new HttpParam("userId", userId);
		HttpParam chuid = new HttpParam("channel", channel);
		// Despite the variable name, this carries the diamond count. The "type" key beside it is
		// always "diamond".
		HttpParam moneypm = new HttpParam("diamond", diamond);
		HttpParam moneyps = new HttpParam("type", "diamond");
		// A null money leaves the "money" key out. When money is present, it is placed second,
		// after userId.
		if (money == null) {
			return HttpResponse
					.paseResponse(sendJSONBodyAnnotatedRequest(uid, chuid,
							moneypm, moneyps));
		} else {
			HttpParam moneypt = new HttpParam("money", money);
			return HttpResponse.paseResponse(sendJSONBodyAnnotatedRequest(uid,
					moneypt, chuid, moneypm, moneyps));
		}

	}

	/**
	 * 确认订单
	 * 
	 * @param orderId
	 *            确认订单ID
	 * @return 确认订单后信息
	 * @throws HttpException
	 * @throws HttpNetworkException
	 */
	public HttpResponse confirmOrderStatus(String orderId)
			throws HttpException, HttpNetworkException {
		// The order id becomes a path segment, so a null id is requested as "null".
		String url = String.format("%1$s:%2$s/edate_ws/recharge/queryPayStatus/%3$s.do","https://api.example", "8443", orderId);
		return HttpResponse.paseResponse(sendRequest(url, "GET", null));
	}

	/**
	 * 获取订单详细
	 * 
	 * @param orderId
	 *            订单号
	 * @return 订单详细信息
	 */
	public HttpResponse getOrder(String orderId) throws HttpException,
			HttpNetworkException {
		String url = String.format("%1$s:%2$s/edate_ws/recharge/get/%3$s.do","https://api.example", "8443", orderId);
		return HttpResponse.paseResponse(sendRequest(url, "GET", null));
	}

	/**
	 * 获取充值记录
	 * 
	 * @param uid
	 *            用户id
	 * @param page
	 *            当前页数
	 * @param pageSize
	 *            每次拉取数据数
	 * @return 充值记录
	 * @throws HttpNetworkException
	 * @throws HttpException
	 */
	@HttpAction(action = "edate_ws/account/getUserAccountRecords.do", method = "POST")
	public HttpResponse getRechargeRecord(String uid, int page, int pageSize)
			throws HttpNetworkException, HttpException {
		HttpParam userId = new HttpParam("userId", uid);
		HttpParam pageable = new HttpParam("page", page);
		HttpParam limit = new HttpParam("pageSize", pageSize);
		return HttpResponse.paseResponse(sendJSONBodyAnnotatedRequest(userId,
				pageable, limit));
	}

	/**
	 * This has the same three keys as getRechargeRecord but a different action, and the user id is
	 * an Integer rather than a String.
	 */
	@HttpAction(action = "edate_ws/account/getDiamondRecords.do", method = "POST")
	public HttpResponse getDiamondRecord(Integer uid, int page, int pageSize)
			throws HttpNetworkException, HttpException {
		HttpParam userId = new HttpParam("userId", uid);
		HttpParam pageable = new HttpParam("page", page);
		HttpParam limit = new HttpParam("pageSize", pageSize);
		return HttpResponse.paseResponse(sendJSONBodyAnnotatedRequest(userId,
				pageable, limit));
	}

	/**
	 * 赠送
	 * 
	 * @param uid
	 *            发送人
	 * @param juid
	 *            收赠人
	 * @param melbean
	 *            圆环豆
	 * @param node
	 *            赠送留言，为空字符串时不发送
	 * @return 赠送后信息
	 * @throws HttpNetworkException
	 * @throws HttpException
	 */
	@HttpAction(action = "edate_ws/given/add.do", method = "POST")
	public HttpResponse playTourCoin(String uid, String juid, int melbean,
			String node) throws HttpNetworkException, HttpException {
		HttpParam fromUser = new HttpParam("fromUid", uid);
		HttpParam toUser = new HttpParam("toUid", juid);
		HttpParam money = new HttpParam("edateMoney", melbean);
		// Only the exact empty string drops the message. A null node is not equal to "", so it
		// takes this branch and sends "message" with a null value.
		if (!"".equals(node)) {
			HttpParam node1 = new HttpParam("message", node);
			return HttpResponse.paseResponse(sendJSONBodyAnnotatedRequest(
					fromUser, toUser, money, node1));
		} else {
			return HttpResponse.paseResponse(sendJSONBodyAnnotatedRequest(
					fromUser, toUser, money));
		}
	}

	/**
	 * 获取赠送记录
	 * 
	 * @param uid
	 *            用户id
	 * @param status
	 *            记录类型
	 * @param page
	 *            当前页数
	 * @param pageSize
	 *            每次拉取数据数
	 * @return 赠送、接收记录
	 * @throws HttpNetworkException
	 * @throws HttpException
	 */
	@HttpAction(action = "edate_ws/given/listByType.do", method = "POST")
	public HttpResponse getPlayTourList(String uid, String status, int page,
			int pageSize) throws HttpNetworkException, HttpException {
		HttpParam userId = new HttpParam("userId", uid);
		HttpParam stau = new HttpParam("type", status);
		HttpParam pageable = new HttpParam("page", page);
		HttpParam limit = new HttpParam("pageSize", pageSize);
		return HttpResponse.paseResponse(sendJSONBodyAnnotatedRequest(userId,
				stau, pageable, limit));
	}

	/**
	 * 单条删除赠送记录
	 * 
	 * @param payTourId
	 *            赠送id
	 * @param type
	 *            记录类型
	 * @return 删除状态
	 * @throws HttpException
	 * @throws HttpNetworkException
	 */
	public HttpResponse deletePayTourRecord(int payTourId, String type)
			throws HttpException, HttpNetworkException {
		// %3$d needs an integral argument, which payTourId is. For example, id 12 with type
		// "MY_GIVEN" gives the path given/hide/12-MY_GIVEN.do.
		String url = String.format(
				"%1$s:%2$s/edate_ws/given/hide/%3$d-%4$s.do",
				"https://api.example", "8443", payTourId, type);
		return HttpResponse.paseResponse(sendRequest(url, "GET", null));
	}

	/**
	 * 清空赠送记录
	 * 
	 * @param uid
	 *            用户id
	 * @param status
	 *            记录类型
	 * @return 删除状态
	 * @throws HttpException
	 * @throws HttpNetworkException
	 */
	public HttpResponse cleanPayTourRecord(String uid, String status)
			throws HttpException, HttpNetworkException {
		// The uid and status share one path segment, joined by a hyphen. For example, uid "7" with
		// "GIVEN_ME" gives the path given/hideAll/7-GIVEN_ME.do.
		String url = String
				.format("%1$s:%2$s/edate_ws/given/hideAll/%3$s-%4$s.do","https://api.example", "8443", uid, status);
		return HttpResponse.paseResponse(sendRequest(url, "GET", null));
	}

	/**
	 * These are record-type strings of the kind passed as the type or status of the gift-record
	 * calls above. The first covers gifts the user sent, and the second covers gifts the user
	 * received.
	 */
	public final static String PAY_TOUR_TYPE_PAYED = "MY_GIVEN";
	public final static String PAY_TOUR_TYPE_RECEIVE = "GIVEN_ME";

	/**
	 * 钻石兑换圆环豆
	 * 
	 * @param uid
	 *            用户id
	 * @param diamondNum
	 *            钻石数量
	 * 
	 * @return 兑换返回json
	 * 
	 * @throws HttpNetworkException
	 * @throws HttpException
	 */
	@HttpAction(action = "edate_ws/account/changeDiamond.do", method = "POST")
	public HttpResponse exchangeDiamond(Integer uid, Double diamondNum)
			throws HttpNetworkException, HttpException {
		HttpParam userId = new HttpParam("userId", uid);
		HttpParam diamondNums = new HttpParam("diamondNum", diamondNum);
		// The type is always "SAY_GOOD". Callers choose only the user and the diamond count.
		HttpParam type = new HttpParam("type", "SAY_GOOD");
		return HttpResponse.paseResponse(sendJSONBodyAnnotatedRequest(userId,
				diamondNums, type));
	}
}
