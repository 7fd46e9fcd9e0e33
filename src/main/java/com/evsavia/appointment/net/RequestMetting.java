/*
 * Builds the meeting-service requests for packages, invitation records, tickets and orders, all
 * against one fixed host on port 80. Each GET method fills a URL template with String.format,
 * sends it through the inherited sendRequest, and turns the body into an HttpResponse with
 * paseResponse. The order submission instead builds a nested JSON body and posts it through
 * sendJSONBodyAnnotatedRequest. That method takes its connection from initAnnotatedURLConnection,
 * adds the JSON content type and an optional token header, and decodes the reply as UTF-8.
 */
package com.evsavia.appointment.net;

import com.evsavia.appointment.activity.BaseActivity;
import com.evsavia.appointment.common.Mylog;
import com.dalvoro.frameworkxt.net.HttpAction;
import com.dalvoro.frameworkxt.net.HttpNetworkException;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestMetting extends BaseRequest {

	public static final String ORDER_STATUS_PAYED = "PAID";
	public static final String ORDER_STATUS_UNPAY = "NONPAYMENT";

	public RequestMetting(BaseActivity activity) {
		super(activity);
	}

	/**
	 * 获取所有套餐信息
	 * 
	 * @return {@link HttpResponse}
	 * @throws HttpException
	 * @throws HttpNetworkException
	 */
	public HttpResponse getAllMettingCombo() throws HttpException,
			HttpNetworkException {
		// 请求网址
		String url = String.format("%1$s:%2$s/edate_ws/meal/getAll.do",
				"http://api.meeting-service.example", "80");

		return HttpResponse.paseResponse(sendRequest(url, "GET", null));
	}

	/**
	 * 获取自己的所有邀约信息
	 * 
	 * @param user_session
	 * @param page
	 *            页码
	 * @param pageSize
	 *            每页大小
	 * @return
	 * @throws HttpException
	 * @throws HttpNetworkException
	 */
	public HttpResponse getMyAllMetting(String user_session, int page,
			int pageSize) throws HttpException, HttpNetworkException {
		// Example: session "abc", page 2, pageSize 10 gives
		// ".../inviteRecord/abc.do?page=2&pageSize=10"; page and pageSize are printed with %d.
		String url = String
				.format("%1$s:%2$s/edate_ws/appointment/inviteRecord/%3$s.do?page=%4$d&pageSize=%5$d",
						"http://api.meeting-service.example", "80", user_session, page, pageSize);
		return HttpResponse.paseResponse(sendRequest(url, "GET", null));
	}

	/**
	 * 获取所有提供套餐的酒店名称
	 * 
	 * @return
	 * @throws HttpException
	 * @throws HttpNetworkException
	 */
	public HttpResponse getMettingHotel() throws HttpException,
			HttpNetworkException {
		String url = String.format(
				"%1$s:%2$s/edate_ws/appointment/inviteRecord/%3$s.do",
				"http://api.meeting-service.example", "80");
		return HttpResponse.paseResponse(sendRequest(url, "GET", null));
	}

	/**
	 * 获取约见套餐详细信息
	 */
	public HttpResponse getMettingCombo(String mettingComboId)
			throws HttpException, HttpNetworkException {
		String url = String.format("%1$s:%2$s/edate_ws/meal/get/%3$s.do",
				"http://api.meeting-service.example", "80", mettingComboId);
		return HttpResponse.paseResponse(sendRequest(url, "GET", null));
	}

	/**
	 * 获取可用的约见券
	 * 
	 * @return {@link HttpResponse}
	 * @throws HttpException
	 * @throws HttpNetworkException
	 */
	public HttpResponse getMettingComboDescount(Integer user_session)
			throws HttpException, HttpNetworkException {
		// The Integer is printed with %s, so 42 becomes ".../ticket/list/42.do" and a null session
		// becomes the text "null" in the path.
		String url = String.format("%1$s:%2$s/edate_ws/ticket/list/%3$s.do",
				"http://api.meeting-service.example", "80", user_session);
		return HttpResponse.paseResponse(sendRequest(url, "GET", null));
	}

	/**
	 * 提交约见订单
	 * 
	 * @param user_session
	 * @param meetingStyleId
	 * @param moneyte_counted
	 * @param balance
	 * @param invite_user_session
	 * @param invite_city_id
	 * @param invite_hotel_id
	 * @param invite_time
	 * @param descount_id
	 * @return
	 * @throws HttpException
	 * @throws HttpNetworkException
	 */
	@HttpAction(action = "edate_ws/order/add.do", method = "POST")
	public HttpResponse commitMettingOrder(String user_session,
			String meetingStyleId, Double moneyte_counted, Double balance,
			String invite_user_session, String invite_city_id,
			String invite_hotel_id, Long invite_time, Integer descount_id)
			throws HttpException, HttpNetworkException {

		// Body layout: top-level userId and total, plus a nested "detail" object with the invitee,
		// city, hotel, time, package id, balance and an optional ticket.
		JSONObject json = new JSONObject();
		try {
			json.put("userId", user_session);
			json.put("total", moneyte_counted);
			JSONObject detail = new JSONObject();
			detail.put("inviteUid", invite_user_session);
			detail.put("inviteCityId", invite_city_id);
			detail.put("inviteHotelId", invite_hotel_id);
			detail.put("inviteTime", invite_time);
			// ticketId is written only when a ticket is chosen, so without one the key is simply
			// left out of detail.
			if (descount_id != null) {
				detail.put("ticketId", descount_id);
			}
			detail.put("mealId", meetingStyleId);
			detail.put("balance", balance);
			json.put("detail", detail);
		} catch (JSONException e) {
			// A JSONException is returned as an error HttpResponse rather than thrown; for
			// example, Android's JSONObject.put rejects a NaN or infinite total or balance this
			// way.
			return HttpResponse.createException(e);
		}

		return HttpResponse.paseResponse(sendJSONBodyAnnotatedRequest(json));
	}

	/**
	 * 获取约见订单支付状态
	 * 
	 * @param orderIndex
	 * @return
	 * @throws HttpException
	 * @throws HttpNetworkException
	 */
	public HttpResponse confirmOrderStatus(String orderIndex)
			throws HttpException, HttpNetworkException {
		String url = String.format(
				"%1$s:%2$s/edate_ws/order/queryPayStatus/%3$s.do", "http://api.meeting-service.example",
				"80", orderIndex);
		return HttpResponse.paseResponse(sendRequest(url, "GET", null));
	}

	/**
	 * 获取消费码
	 * 
	 * @param orderIndex
	 * @return
	 * @throws HttpException
	 * @throws HttpNetworkException
	 */
	public HttpResponse getConsumptionCode(String orderIndex)
			throws HttpException, HttpNetworkException {
		String url = String.format(
				"%1$s:%2$s/edate_ws/order/generateCustomerCode/%3$s.do",
				"http://api.meeting-service.example", "80", orderIndex);
		return HttpResponse.paseResponse(sendRequest(url, "GET", null));
	}
	
	/**
	 * 获取订单详细信息
	 * @param orderIndex
	 * @return
	 * @throws HttpException
	 * @throws HttpNetworkException
	 */
	public HttpResponse getMettingOrder(String orderIndex)
			throws HttpException, HttpNetworkException {
		String url = String.format(
				"%1$s:%2$s/edate_ws/order/get/%3$s.do",
				"http://api.meeting-service.example", "80", orderIndex);
		return HttpResponse.paseResponse(sendRequest(url, "GET", null));
	}

	String sendJSONBodyAnnotatedRequest(JSONObject jsonData)
			throws HttpNetworkException {
		HttpURLConnection connection = initAnnotatedURLConnection();
		connection.setRequestProperty("Content-Type", "application/json");
		Mylog.info(connection.getURL() + " ("
				+ connection.getRequestMethod() + ")");
		// The auth header is added only when a token exists, using the token's name as the header
		// and its value's string form.
		if (getToken() != null) {
			connection.setRequestProperty(getToken().getName(), getToken()
					.getValue().toString());
		}
		// The request body is the compact string form of the JSON, and the method comes from
		// getHttpRequestUrlMethod.
		ByteArrayOutputStream buffer = sendJSONHttpRequestToByteArrayOutputStream(
				this.connection, getHttpRequestUrlMethod(), jsonData.toString());
		String responseBody = null; // result
		// A null buffer leaves responseBody null, so "Response=null" is logged and null is passed
		// on to paseResponse.
		if (buffer != null) {
			try {
				responseBody = buffer.toString("UTF-8");
			} catch (UnsupportedEncodingException e) {
				// UTF-8 is always available on Java, but the checked exception still has to be
				// wrapped as the network exception this method declares.
				throw new HttpNetworkException(e);
			}
		}
		Mylog.info("Response=" + responseBody);
		return responseBody;
	}
}
