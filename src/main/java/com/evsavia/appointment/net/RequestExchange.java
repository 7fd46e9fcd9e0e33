/*
 * Wraps the exchange-goods web service calls: listing goods, placing an exchange order, reading
 * goods details and listing the user's own goods. POST calls carry their path in an @HttpAction
 * annotation and go through the annotated-request helpers, which send a JSON body. GET calls build
 * a full URL against port 8443 and go through sendRequest with no body. Each public call returns
 * an HttpResponse, either parsed by HttpResponse.paseResponse from the reply or, when the JSON
 * body cannot be built, created from the exception.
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
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 兑换相关接口
 * 
 */
public class RequestExchange extends BaseRequest {

	public RequestExchange(BaseActivity activity) {
		super(activity);
	}

	/**
	 * 获取兑换列表
	 * @param pageNo
	 * @param pageSize
	 * @return
	 * @throws HttpException
	 * @throws HttpNetworkException
	 */
	@HttpAction(action = "edate_ws/activity/listGoods.do", method = "POST")
	public HttpResponse getAllExchange(int pageNo, int pageSize ) throws HttpException, HttpNetworkException {
		// Page number and page size are the only fields; they go through the base-class list
		// helper rather than the JSONObject overload defined below.
		List<HttpParam> params = new ArrayList<HttpParam>();
		params.add(new HttpParam("page", pageNo));
		params.add(new HttpParam("pageSize", pageSize));
		return HttpResponse.paseResponse(sendJSONBodyAnnotatedRequest(params));
	}
	
	/**
	 * @param userId  用戶ID
	 * @param goodsId	兑换商品ID
	 * @param total	
	 * @param balance	
	 * @param diamond	
	 * @param username	用户名
	 * @param tel		电话
	 * @param address	地址
	 * @param pay_channel
	 * @return
	 * @throws HttpException
	 * @throws HttpNetworkException
	 */
	@HttpAction(action = "edate_ws/order/addActivity.do", method = "POST")
	public HttpResponse commitOrderExchange(  Integer userId,
			Integer goodsId, Double total, Double balance,Integer diamond, String username, String tel,
			String address,String pay_channel) throws HttpException, HttpNetworkException {
		// The recipient and goods fields nest under "detail", while userId, total and the optional
		// channel sit at the top level; a null total, balance or diamond is sent as zero, e.g. a
		// null total becomes 0.0 and a null diamond becomes 0.
		JSONObject data = new JSONObject();
		try {
			data.put("userId", userId);
			data.put("total", total == null?0:total);
			// The channel key is left out entirely when pay_channel is null.
			if (pay_channel != null) {
				data.put("channel", pay_channel);
			}
			JSONObject object = new JSONObject();
			object.put("exchangeName", username);
			object.put("phone", tel);
			object.put("address", address);
			object.put("activityId", goodsId);
			// Each order always signs up exactly one unit.
			object.put("signUpNum", 1);
			object.put("balance", balance == null?0:balance);
			object.put("diamond", diamond == null?0:diamond);
			data.put("detail", object);
		} catch (JSONException e) {
			// A JSON building error returns an exception response without sending anything.
			return HttpResponse.createException(e);
		}
		return HttpResponse.paseResponse(sendJSONBodyAnnotatedRequest(data));
	}
	
	
	/**
	 * 获取兑换详情
	 * @param goodsId
	 * @param userId
	 * @return
	 * @throws HttpException
	 * @throws HttpNetworkException
	 */
	public HttpResponse getExchangeDetail(Integer goodsId, Integer userId) throws HttpException, HttpNetworkException {
		String urlpath = String.format(Locale.CHINA, "%1$s:%2$s/edate_ws/activity/getDetailNew/%3$d.do?userId=%4$d",
				"https://ws2.service.example", "8443", goodsId, userId);
		return HttpResponse.paseResponse(sendRequest(urlpath, "GET", null));
	}
	
	
	/**
	 * 获取我的已报名兑换
	 * @param userId
	 * @return
	 * @throws HttpException 
	 * @throws HttpNetworkException 
	 */
	public HttpResponse getMySignupExchange(Integer userId, int pageNo, int pageSize) throws HttpException, HttpNetworkException {
		// userId goes into the path and paging into the query, e.g. userId 7, page 1, size 20 give
		// .../getMyGoods/7.do?page=1&pageSize=20.
		String urlpath = String.format( Locale.CHINA, "%1$s:%2$s/edate_ws/activity/getMyGoods/%3$d.do?page=%4$d&pageSize=%5$d",
				"https://ws2.service.example", "8443", userId, pageNo, pageSize);
		return HttpResponse.paseResponse(sendRequest(urlpath, "GET", null));

	}
	
	
	/**
	 * Posts data as a JSON body with a JSON Content-Type and returns the reply decoded as UTF-8,
	 * or null when no response stream came back. The auth header is added only when the base class
	 * holds a token, using the token's name as the header name and its value's string form.
	 */
	String sendJSONBodyAnnotatedRequest(JSONObject data) throws HttpNetworkException {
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
				// An unsupported charset is rethrown as HttpNetworkException so callers handle a
				// single failure type.
				throw new HttpNetworkException(e);
			}
		}
		Mylog.info("Response=" + res);
		return res;
	}
	
}
