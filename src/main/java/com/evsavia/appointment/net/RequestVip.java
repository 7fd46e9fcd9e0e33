/*
 * Sends a membership order as a nested JSON body and returns the parsed reply. commitOrder builds
 * the JSON object and passes it to a package-private sendJSONBodyAnnotatedRequest overload taking
 * a JSONObject. That overload sets a JSON content type, adds a token header when one exists, sends
 * the serialized object and decodes the reply as UTF-8. The two constants hold the same catch-all
 * strings that RequestSpecial.getAllSpecial compares against.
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

public class RequestVip extends BaseRequest {

	// 全国
	public static final String PARTY_LOCATION_ALL = "全国";
	public static final String PARTY_STATUS_ALL = "全部";

	public RequestVip(BaseActivity context) {
		super(context);
	}

	/**
	 * 提交会员订单
	 * 
	 * @param user_id
	 * @param phone
	 * @param name
	 * @param channel
	 * @return
	 */
	@HttpAction(action = "edate_ws/order/addVip.do", method = "POST")
	public HttpResponse commitOrder(Integer user_id, String phone, String name, String channel) throws HttpException,
			HttpNetworkException {
		// userId and channel sit at the top level, with name and phone nested under userVipDetail.
		// Putting a null value into a JSONObject removes the key, so null arguments are omitted
		// rather than sent as null.
		JSONObject data = null;
		try {
			data = new JSONObject();
			data.put("userId", user_id);
			data.put("channel", channel);

			JSONObject vip_info = new JSONObject();
			vip_info.put("name", name);
			vip_info.put("phone", phone);
			data.put("userVipDetail", vip_info);
		} catch (JSONException e) {
			// A failure while building the JSON is returned as an HttpResponse through
			// createException instead of being thrown.
			return HttpResponse.createException(e);
		}

		return HttpResponse.paseResponse(sendJSONBodyAnnotatedRequest(data));
	}

	String sendJSONBodyAnnotatedRequest(JSONObject params) throws HttpNetworkException {
		HttpURLConnection c = initAnnotatedURLConnection();

		c.setRequestProperty("Content-Type", "application/json");
		Mylog.info(c.getURL() + " (" + c.getRequestMethod() + ")");
		// The token header is added only when getToken() is non-null, using the token's own name
		// and value.
		if (getToken() != null) {
			c.setRequestProperty(getToken().getName(), getToken().getValue().toString());
		}

		ByteArrayOutputStream bos = sendJSONHttpRequestToByteArrayOutputStream(connection, getHttpRequestUrlMethod(),
				params.toString());

		String result;
		// A null stream yields a null result, which is logged and returned unchanged. Otherwise
		// the bytes are decoded as UTF-8, and an encoding failure is rethrown as
		// HttpNetworkException.
		if (bos == null) {
			result = null;
		} else {
			try {
				result = bos.toString("UTF-8");
			} catch (UnsupportedEncodingException e) {
				throw new HttpNetworkException(e);
			}
		}

		Mylog.info("Response=" + result);
		return result;
	}
}
