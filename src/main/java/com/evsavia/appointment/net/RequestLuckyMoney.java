/*
 * Builds and sends the red-packet requests: sending, opening and listing packets, turning a
 * balance into cash, recharging, and polling payment status. Methods carrying an HttpAction
 * annotation put their arguments into a JSON object or an HttpParam list and post it through
 * sendJSONBodyAnnotatedRequest. The status and config lookups instead format a GET URL on a fixed
 * host and port 8443 and go through sendRequest. The response text is parsed with
 * HttpResponse.paseResponse, and a JSONException while building a body returns
 * HttpResponse.createException without touching the network.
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 抢红包相关请求
 * 
 */
public class RequestLuckyMoney extends BaseRequest {

	public RequestLuckyMoney(BaseActivity activity) {
		super(activity);
	}

	/**
	 * 发已发普通红包，乱拼红包，手气红包
	 * 
	 * @param userId
	 *            -- 当前用户发
	 * @param userIdReceiver
	 *            -- 接收到用户id
	 * @param totalMoney
	 *            总红包额
	 * @param channel
	 *            支付渠道
	 * @param redPacketType
	 *            红包类型
	 * @param packetNumber
	 *            -- 红包数
	 * @param remark
	 *            -- 对接收用户备注
	 */
	@HttpAction(action = "edate_ws/packet/add.do", method = "POST")
	public HttpResponse commitSendOrder(Integer userId,
			Integer userIdReceiver, Double totalMoney, String channel,
			String redPacketType, Integer packetNumber, String remark)
			throws HttpException, HttpNetworkException {
		// fromUid, type, packetNum and total are always put; a null totalMoney is sent as 0, so a
		// missing amount posts total 0 rather than leaving the key out.
		JSONObject obj = new JSONObject();
		try {
			obj.put("fromUid", userId);
			obj.put("type", redPacketType);
			obj.put("packetNum", packetNumber);
			obj.put("total", (totalMoney == null) ? 0 : totalMoney);

			// toUid, channel and remark are added only when non-null, so the server sees these
			// keys absent instead of holding JSON null.
			if (userIdReceiver != null) {
				obj.put("toUid", userIdReceiver);
			}

			if (channel != null) {
				obj.put("channel", channel);
			}

			if (remark != null) {
				obj.put("remark", remark);
			}
		} catch (JSONException e) {
			// org.json rejects NaN and infinite doubles, so totalMoney = Double.NaN ends here and
			// no request is made.
			return HttpResponse.createException(e);
		}
		return HttpResponse.paseResponse(sendJSONBodyAnnotatedRequest(obj));

	}
	
	/**
	 * 查询是否已经支付红包
	 * 
	 * @param orderId
	 *            -- 红包订单ID
	 */
	public HttpResponse confirmLuckyMoneyOrderStatus(String orderId) throws HttpException, HttpNetworkException{
		// orderId is inserted with %s as given, so "A12" gives packet/queryPayStatus/A12.do;
		// confirmOrderStatus below polls the recharge/ path instead.
		String url = String.format("%1$s:%2$s/edate_ws/packet/queryPayStatus/%3$s.do",
				"https://api.dating-app.example", "8443", orderId);
		return HttpResponse.paseResponse(sendRequest(url, "GET", null));
	}

	/**
	 * 获取红包订单详情
	 * 
	 * @param userId
	 *            -- 当前用户ID
	 * @param orderId
	 *            -- 红包订单ID
	 */
	@HttpAction(action = "edate_ws/packet/getReceiveInfo.do", method = "POST")
	public HttpResponse getOrderDetail(Integer userId, Integer orderId)
			throws HttpException, HttpNetworkException {
		// Body is {"userId":..,"orderId":..}; openLuckyMoneyBag and both group variants send the
		// same two keys and differ only in the annotated path.
		JSONObject obj = new JSONObject();
		try {
			obj.put("userId", userId);
			obj.put("orderId", orderId);
		} catch (JSONException e) {
			return HttpResponse.createException(e);
		}
		return HttpResponse.paseResponse(sendJSONBodyAnnotatedRequest(obj));
	}

	/**
	 * 拆红包
	 * 
	 * @param userId
	 *            -- 领取用户Id
	 * @param orderId
	 *            -- 订单ID
	 */
	@HttpAction(action = "edate_ws/packet/receive.do", method = "POST")
	public HttpResponse openLuckyMoneyBag(Integer userId, Integer orderId)
			throws HttpException, HttpNetworkException {
		// Same body shape as getOrderDetail, but posted to packet/receive.do.
		JSONObject obj = new JSONObject();
		try {
			obj.put("userId", userId);
			obj.put("orderId", orderId);
		} catch (JSONException e) {
			return HttpResponse.createException(e);
		}
		return HttpResponse.paseResponse(sendJSONBodyAnnotatedRequest(obj));

	}

	/**
	 * 获取红包记录
	 * 
	 * @param userId
	 *            -- 用户id
	 * @param type
	 *            -- 红包记录类型，可为空
	 * @param pageStart
	 *            -- 分页起始页
	 * @param pageSize
	 *            -- 每页分页数
	 */
	@HttpAction(action = "edate_ws/account/getRedPacketRecordNew.do", method = "POST")
	public HttpResponse getLuckyMoneyRecorder(Integer userId, String type,
			int pageStart, int pageSize) throws HttpException,
			HttpNetworkException {
		// type is optional and left out when null; page and pageSize are primitives, so they are
		// always present, e.g. page 1 and pageSize 20.
		JSONObject obj = new JSONObject();
		try {
			obj.put("userId", userId);
			if (type != null) {
				obj.put("type", type);
			}
			obj.put("page", pageStart);
			obj.put("pageSize", pageSize);
		} catch (JSONException e) {
			return HttpResponse.createException(e);
		}
		return HttpResponse.paseResponse(sendJSONBodyAnnotatedRequest(obj));

	}

	/**
	 * C端红包转现
	 * 
	 * @param userId
	 *            -- 当前设备用户ID
	 * @param weixinNumber
	 *            -- 微信号
	 * @param money
	 *            -- 转现金额
	 */
	@HttpAction(action = "edate_ws/packet/apply.do", method = "POST")
	public HttpResponse transformLuckyMoneyToCash(Integer userId,
			String weixinNumber, Double money) throws HttpException,
			HttpNetworkException {
		// Body keys differ from the parameter names: weixinNumber goes under weixinName and money
		// under postalMoney.
		JSONObject obj = new JSONObject();
		try {
			obj.put("userId", userId);
			obj.put("weixinName", weixinNumber);
			// A NaN or infinite money makes put throw, which returns an exception response before
			// anything is sent.
			obj.put("postalMoney", money);
		} catch (JSONException e) {
			return HttpResponse.createException(e);
		}
		return HttpResponse.paseResponse(sendJSONBodyAnnotatedRequest(obj));

	}

	/**
	 * 获取基本红包相关数据
	 */
	public HttpResponse getCashBaseInformation() throws HttpException,
			HttpNetworkException {
		String url = String.format("%1$s:%2$s/edate_ws/baseData/getRedPacketConfig.do",
				"https://api.dating-app.example", "8443");
		return HttpResponse.paseResponse(sendRequest(url, "GET", null));
	}

	/**
	 * 设置上周榜单是否显示
	 * 
	 * @param userId
	 *            -- 当前设备用户ID
	 */
	public HttpResponse setLuckyMoneyShowInBoard(Integer userId)
			throws HttpException, HttpNetworkException {
		// %3$d formats with the device's default locale, unlike the Locale.CHINA calls in
		// RequestMeeting; userId 42 gives setShowStatus/42.do as a GET with no body.
		String url = String.format("%1$s:%2$s/edate_ws/account/setShowStatus/%3$d.do",
				"https://api.dating-app.example", "8443", userId);
		return HttpResponse.paseResponse(sendRequest(url, "GET", null));
	}

	/**
	 * 红包充值请求
	 * 
	 * @param userId
	 *            -- 当前设备用户Id
	 * @param channel
	 *            -- 支付渠道
	 * @param rechargeMoney
	 *            -- 充值真实红包额
	 * @param rechargeLuckyMoney
	 *            -- 充值得到的红包额
	 */
	@HttpAction(action = "edate_ws/recharge/add.do", method = "POST")
	public HttpResponse rechargeLuckyMoney(Integer userId, String channel,
			Double rechargeMoney, Double rechargeLuckyMoney)
			throws HttpNetworkException, HttpException {
		// Sent as HttpParam values through another sendJSONBodyAnnotatedRequest overload rather
		// than a JSONObject; type is fixed to "packet", and the params are passed in the order
		// userId, money, channel, type, packetAmount.
		HttpParam param1 = new HttpParam("userId", userId);
		HttpParam param4 = new HttpParam("channel", channel);
		HttpParam param2 = new HttpParam("type", "packet");
		HttpParam param3 = new HttpParam("money", rechargeMoney);
		HttpParam param5 = new HttpParam("packetAmount", rechargeLuckyMoney);
		return HttpResponse.paseResponse(sendJSONBodyAnnotatedRequest(param1,
				param3, param4, param2,param5));

	}
	
	/**
	 * 查询是否已经支付红包充值
	 * 
	 * @param orderId
	 *            -- 充值订单ID
	 */
	public HttpResponse confirmOrderStatus(String orderId) throws HttpException, HttpNetworkException{
		// String orderId goes into the recharge/ path with %s, separate from the packet/ status
		// check above.
		String url = String.format("%1$s:%2$s/edate_ws/recharge/queryPayStatus/%3$s.do",
				"https://api.dating-app.example", "8443", orderId);
		return HttpResponse.paseResponse(sendRequest(url, "GET", null));
	}

	/**
	 * 获取群红包订单详情
	 * 
	 * @param userId
	 *            -- 当前用户ID
	 * @param orderId
	 *            -- 红包订单ID
	 */
	@HttpAction(action = "edate_ws/packet/getGroupReceiveInfo.do", method = "POST")
	public HttpResponse getGroupOrderDetail(Integer userId, Integer orderId)
			throws HttpException, HttpNetworkException {
		// Same userId/orderId body as getOrderDetail, posted to the group endpoint.
		JSONObject obj = new JSONObject();
		try {
			obj.put("userId", userId);
			obj.put("orderId", orderId);
		} catch (JSONException e) {
			return HttpResponse.createException(e);
		}
		return HttpResponse.paseResponse(sendJSONBodyAnnotatedRequest(obj));
	}

	/**
	 * 群拆红包
	 * 
	 * @param userId
	 *            -- 领取用户Id
	 * @param orderId
	 *            -- 订单ID
	 */
	@HttpAction(action = "edate_ws/packet/receiveGroupPacket.do", method = "POST")
	public HttpResponse openLuckyMoneyBagGroup(Integer userId, Integer orderId)
			throws HttpException, HttpNetworkException {
		// Group counterpart of openLuckyMoneyBag with an identical body.
		JSONObject obj = new JSONObject();
		try {
			obj.put("userId", userId);
			obj.put("orderId", orderId);
		} catch (JSONException e) {
			return HttpResponse.createException(e);
		}
		return HttpResponse.paseResponse(sendJSONBodyAnnotatedRequest(obj));

	}
	
	/**
	 * 请求红包
	 * 
	 * @param userId
	 *            -- 当前用户
	 * @param userIdRequested
	 *            -- 被请求的用户id
	 * @param remark
	 *            -- 对接收用户备注
	 */
	@HttpAction(action = "edate_ws/requestRedPacket/add.do", method = "POST")
	public HttpResponse askLuckyMoneyBag(Integer userId,
			Integer userIdRequested, String remark)
			throws HttpException, HttpNetworkException {
		// All three keys are put unconditionally, unlike commitSendOrder where remark is added
		// only when present.
		JSONObject obj = new JSONObject();
		try {
			obj.put("fromUid", userId);
			obj.put("toUid", userIdRequested);
			obj.put("remark", remark);
		} catch (JSONException e) {
			return HttpResponse.createException(e);
		}
		return HttpResponse.paseResponse(sendJSONBodyAnnotatedRequest(obj));

	}
	
	/**
	 * 注解的JSONBody请求方式
	 * 
	 * @param obj
	 *            -- 请求体
	 * @throws HttpNetworkException
	 */
	String sendJSONBodyAnnotatedRequest(JSONObject obj)
			throws HttpNetworkException {
		// Content-Type is set first because HttpURLConnection refuses header changes once it has
		// connected.
		HttpURLConnection con = initAnnotatedURLConnection();
		con.setRequestProperty("Content-Type", "application/json");
		Mylog.info(con.getURL() + " (" + con.getRequestMethod() + ")");

		// The token header is optional; its name and value come from getToken(), with the value
		// turned to text by toString().
		if (getToken() != null) {
			con.setRequestProperty(getToken().getName(), getToken().getValue()
					.toString());
		}

		// Writes obj.toString() as the body; a null stream from this helper is not an error and
		// becomes a null response string.
		ByteArrayOutputStream bos = sendJSONHttpRequestToByteArrayOutputStream(
				connection, getHttpRequestUrlMethod(), obj.toString());

		String responseString = null;

		if (bos == null) {
			responseString = null;
		} else {
			try {
				// The checked UnsupportedEncodingException is rewrapped, so the method only has to
				// declare HttpNetworkException.
				responseString = bos.toString("UTF-8");
			} catch (UnsupportedEncodingException e) {
				throw new HttpNetworkException(e);
			}
		}

		// Logged even when there is no body, which prints Response=null.
		Mylog.info("Response=" + responseString);

		return responseString;
	}

}
