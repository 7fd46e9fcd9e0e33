/*
 * Wraps the dating-invitation endpoints: meal packages and add-on services, invite history by user
 * or by type with deletion, coupons, placing and polling meal orders, consumption codes, and
 * sending an invitation message. The lookups and deletions build a GET URL on a fixed host and
 * port 8443 and go through sendRequest. The HttpAction-annotated calls build a JSON object or
 * HttpParam list and post it via sendJSONBodyAnnotatedRequest. The string constants are the values
 * taken by the coupon-status and invite-type queries, and every result is parsed with
 * HttpResponse.paseResponse.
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
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestMeeting extends BaseRequest{   
	
	public RequestMeeting(BaseActivity activity) {
		super(activity);
	}
	
	/**
	 * Coupon status values for the type argument of getMettingComboDescount, where they are sent
	 * under the status key.
	 */
	public final static String DISCOUNT_TYPE_USED = "已用";
	public final static String DISCOUNT_TYPE_UNUSE = "未用";
	public final static String DISCOUNT_STATUS_DATE_OUT = "过期";
	
	/**
	 * Invite-record filters for the type argument of getMyMeetingByType, where they become part of
	 * the URL path.
	 */
	public final static String DATE_TYPE_MYINVITE = "MY_INVITE";
	public final static String DATE_TYPE_INVITEME = "INVITE_ME";
	
	/**
	 * 获取所有套餐（所有主页面套餐）
	 */
	public HttpResponse getAllMettingCombo() throws HttpException,
			HttpNetworkException {
		String url = String.format("%1$s:%2$s/edate_ws/meal/getAll.do",
				"https://api.dating-app.example", "8443");
		return HttpResponse.paseResponse(sendRequest(url, "GET", null));
	}

	/**
	 * 获取对应用户邀约列表（邀约历史记录）
	 */
	public HttpResponse getMyAllMetting(String userId, int pageCurrent,
			int pageSize) throws HttpException, HttpNetworkException {
		// Locale.CHINA fixes number formatting, so %4$d and %5$d give ASCII digits whatever the
		// device locale is; userId "42", page 1, size 20 gives
		// inviteRecord/42.do?page=1&pageSize=20.
		String url = String
				.format(Locale.CHINA,"%1$s:%2$s/edate_ws/appointment/inviteRecord/%3$s.do?page=%4$d&pageSize=%5$d"
						, "https://api.dating-app.example", "8443",
						userId, pageCurrent, pageSize);
		return HttpResponse.paseResponse(sendRequest(url, "GET", null));
	}
	
	/**
	 * 获取对应用户邀约列表（邀约历史记录）
	 * 
	 * @param type MY_INVITE（我的邀约，INVITE_ME（邀约我的）
	 */
	public HttpResponse getMyMeetingByType(Integer userId,
			String type, int pageStart, int pageSize) throws HttpException,
			HttpNetworkException {
		// userId 42, type MY_INVITE, page 1, size 20 gives
		// getInviteRecordByType/42-MY_INVITE.do?page=1&pageSize=20, with the two path values
		// joined by a hyphen.
		String url = String
				.format(Locale.CHINA,"%1$s:%2$s/edate_ws/appointment/getInviteRecordByType/%3$s-%4$s.do?page=%5$d&pageSize=%6$d"
						, "https://api.dating-app.example", "8443",
						userId, type, pageStart, pageSize);
		return HttpResponse.paseResponse(sendRequest(url, "GET", null));
	}
	
	/**
	 * 删除我邀约的记录
	 *            
	 * @param meetingId
	 *            -- 邀约记录ID
	 */
	public HttpResponse deleteMyMeetingRecorde(Integer meetingId)
			throws HttpException, HttpNetworkException {
		// Removes one record on the inviter side via invalid/; deleteMeetingMeRecorde uses
		// invalidTarget/ for the invited side.
		String url = String
				.format(Locale.CHINA,"%1$s:%2$s/edate_ws/appointment/invalid/%3$d.do"
						, "https://api.dating-app.example", "8443", meetingId);
		return HttpResponse.paseResponse(sendRequest(url, "GET", null));
	}

	/**
	 * 清除我邀约的记录
	 * 
	 * @param userId
	 *            -- 用户ID
	 */
	public HttpResponse deleteAllMyMeetingRecorde(Integer userId)
			throws HttpException, HttpNetworkException {
		// Keyed by user rather than by record, so it clears every invite the user sent in one GET.
		String url = String
				.format(Locale.CHINA,"%1$s:%2$s/edate_ws/appointment/invalidAll/%3$d.do"
						, "https://api.dating-app.example", "8443", userId);
		return HttpResponse.paseResponse(sendRequest(url, "GET", null));
	}
	
	/**
	 * 删除邀约我的记录
	 *            
	 * @param meetingId
	 *            -- 邀约记录ID
	 */
	public HttpResponse deleteMeetingMeRecorde(Integer meetingId)
			throws HttpException, HttpNetworkException {
		String url = String
				.format(Locale.CHINA,"%1$s:%2$s/edate_ws/appointment/invalidTarget/%3$d.do"
						, "https://api.dating-app.example", "8443", meetingId);
		return HttpResponse.paseResponse(sendRequest(url, "GET", null));
	}

	/**
	 * 清除邀约我的记录
	 * 
	 * @param userId
	 *            -- 用户ID
	 */
	public HttpResponse deleteAllMeetingMeRecorde(Integer userId)
			throws HttpException, HttpNetworkException {
		// Keyed by user; clears the records where this user was invited, through
		// invalidTargetAll/.
		String url = String
				.format(Locale.CHINA,"%1$s:%2$s/edate_ws/appointment/invalidTargetAll/%3$d.do"
						, "https://api.dating-app.example", "8443", userId);
		return HttpResponse.paseResponse(sendRequest(url, "GET", null));
	}
	
	
	
	/**
	 * 获取所有邀约饭店
	 */
	public HttpResponse getMettingHotel() throws HttpException,
			HttpNetworkException {
		String url = String.format("%1$s:%2$s/edate_ws/appointment/inviteRecord/%3$s.do",
				"https://api.dating-app.example", "8443");
		return HttpResponse.paseResponse(sendRequest(url, "GET", null));
	}

	/**
	 * 获取可用邀约套餐
	 */
	public HttpResponse getMettingCombo() throws HttpException,
			HttpNetworkException {
		// This overload without an argument lists the available meals, while the String overload
		// fetches one meal by its id.
		String url = String.format("%1$s:%2$s/edate_ws/meal/getAvailableMeal.do",
				"https://api.dating-app.example", "8443");

		return HttpResponse.paseResponse(sendRequest(url, "GET", null));
	}

	/**
	 * 获取指定id的套餐
	 */
	public HttpResponse getMettingCombo(String mettingComboId)
			throws HttpException, HttpNetworkException {
		// The meal id is inserted with %s exactly as passed.
		String url = String.format("%1$s:%2$s/edate_ws/meal/get/%3$s.do",
				"https://api.dating-app.example", "8443", mettingComboId);
		return HttpResponse.paseResponse(sendRequest(url, "GET", null));
	}

	/**
	 * 获取当前用户的优惠券
	 * 
	 * @param type
	 *            已用，未用，过期
	 */
	@HttpAction(action = "edate_ws/ticket/listByStatus.do", method = "POST")
	public HttpResponse getMettingComboDescount(Integer userId,
			String type, int pageStart, int pageSize) throws HttpException,
			HttpNetworkException {
		// Four HttpParams; status is meant to hold one of the DISCOUNT_* constants, and page and
		// pageSize are primitives, so they are always sent.
		HttpParam param1 = new HttpParam("userId", userId);
		HttpParam param2 = new HttpParam("status", type);
		HttpParam param3 = new HttpParam("page", pageStart);
		HttpParam param4 = new HttpParam("pageSize", pageSize);
		return HttpResponse.paseResponse(sendJSONBodyAnnotatedRequest(param1,
				param2, param3, param4));
	}

	/**
	 * 提交邀约套餐订单 约会主题
	 * 
	 * @param meetingComboItemId
	 *            id集合
	 * @param payMoney
	 *            套餐总价格
	 * @param balanceMoney
	 *            账户余额
	 */
	@HttpAction(action = "edate_ws/order/add.do", method = "POST")
	public HttpResponse commitMettingOrder(Integer userId,
			String mettingComboId, List<Integer> meetingComboItemId,
			Double payMoney, Double balanceMoney, Integer inviterUserId,
			String inviterProvinceId, String inviterCityId, String topicId,
			Long date, Integer descountId,String channel)
			throws HttpException, HttpNetworkException {
		// The top level carries userId, total and channel; everything about the invitation itself
		// goes in the nested detail object.
		JSONObject obj = new JSONObject();
		JSONArray array = null;
		try {
			obj.put("userId", userId);
			obj.put("total", payMoney);
			obj.put("channel", channel);
			JSONObject detailInfo = new JSONObject();
			detailInfo.put("inviteUid", inviterUserId);
			detailInfo.put("inviteProvinceId", inviterProvinceId);
			detailInfo.put("inviteCityId", inviterCityId);
			detailInfo.put("datingTopicId", topicId);
			detailInfo.put("inviteTime", date);
		
			// ticketId is added only when a coupon id is given; the other detail keys are always
			// put.
			if (descountId!= null) {
				detailInfo.put("ticketId", descountId);
			}
		
			detailInfo.put("mealId", mettingComboId);

			detailInfo.put("balance", balanceMoney);
			// meetingComboItemId must not be null because the loop dereferences it; the array is
			// created lazily, so an empty list leaves mealExtIds out, and [3, 5] gives
			// "mealExtIds":[3,5].
			for (Integer elem : meetingComboItemId) {
				if (array == null) {
					array = new JSONArray();
				}
				array.put(elem);
			}
			if (array != null) {
				detailInfo.put("mealExtIds", array);
			}
			obj.put("detail", detailInfo);
		} catch (JSONException e) {
			// A NaN or infinite payMoney or balanceMoney makes put throw, which returns an
			// exception response without sending.
			return HttpResponse.createException(e);
		}
		return HttpResponse.paseResponse(sendJSONBodyAnnotatedRequest(obj));
	}
	
	/**
	 * 查询是否已经支付
	 */
	public HttpResponse confirmOrderStatus(Integer orderId) throws HttpException, HttpNetworkException{
		// Integer orderId is formatted with %d in the default locale under order/, separate from
		// the recharge and packet status checks.
		String url = String.format("%1$s:%2$s/edate_ws/order/queryPayStatus/%3$d.do",
				"https://api.dating-app.example", "8443", orderId);
		return HttpResponse.paseResponse(sendRequest(url, "GET", null));
	}
	
	
	/**
	 * 获取邀约消费码
	 */
	public HttpResponse getConsumptionCode(String orderId)
			throws HttpException, HttpNetworkException {
		String url = String.format("%1$s:%2$s/edate_ws/order/generateCustomerCode/%3$s.do",
				"https://api.dating-app.example", "8443", orderId);
		return HttpResponse.paseResponse(sendRequest(url, "GET", null));
	}

	/**
	 * 获取已购买邀约订单
	 */
	public HttpResponse getMettingOrder(Integer orderId)
			throws HttpException, HttpNetworkException {
		String url = String.format("%1$s:%2$s/edate_ws/order/get/%3$d.do",
				"https://api.dating-app.example", "8443", orderId);
		return HttpResponse.paseResponse(sendRequest(url, "GET", null));
	}

	/**
	 * 获取是否为第一次体验
	 */
	public HttpResponse getIsFirstMeeting(Integer userId) throws HttpException, HttpNetworkException {
		// %s on an Integer uses its toString, so 42 gives isFirstConsume/42.do.
		String url = String.format("%1$s:%2$s/edate_ws/order/isFirstConsume/%3$s.do",
				"https://api.dating-app.example", "8443", userId);
		return HttpResponse.paseResponse(sendRequest(url, "GET", null));
	}

	/**
	 * 获取所有增值服务项目
	 */
	public HttpResponse getMeetingServiceItem() throws HttpException,
			HttpNetworkException {
		String url = String.format("%1$s:%2$s/edate_ws/mealExt/getAll.do",
				"https://api.dating-app.example", "8443");
		return HttpResponse.paseResponse(sendRequest(url, "GET", null));
	}

	/**
	 * 发送邀约请求
	 */
	@HttpAction(action = "edate_ws/interaction/send.do", method = "POST")
	public HttpResponse sendMeetingInvitation(String userId,
			String userIdInvitater) throws HttpException, HttpNetworkException {
		// Both ids arrive as strings and are parsed with Integer.valueOf, so a null or non-numeric
		// id throws NumberFormatException before any request; messageType is always the string
		// "1".
		HttpParam param1 = new HttpParam("userId", Integer.valueOf(userId));
		HttpParam param2 = new HttpParam("targetId",
				Integer.valueOf(userIdInvitater));
		HttpParam param3 = new HttpParam("messageType", "1");
		return HttpResponse.paseResponse(sendJSONBodyAnnotatedRequest(param1,
				param2, param3));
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
		// Content-Type must be set before the body is written, since the connection rejects header
		// changes after connecting.
		HttpURLConnection con = initAnnotatedURLConnection();
		con.setRequestProperty("Content-Type", "application/json");
		Mylog.info(con.getURL() + " (" + con.getRequestMethod() + ")");

		if (getToken() != null) {
			con.setRequestProperty(getToken().getName(), getToken().getValue()
					.toString());
		}
  
		// Writes obj.toString() over con with the method from getHttpRequestUrlMethod(); a null
		// stream yields a null response string.
		ByteArrayOutputStream bos = sendJSONHttpRequestToByteArrayOutputStream(
				con, getHttpRequestUrlMethod(), obj.toString());

		String responseString = null;

		if (bos == null) {
			responseString = null;
		} else {
			try {
				// The checked charset failure is rewrapped as HttpNetworkException, the only
				// exception this method declares.
				responseString = bos.toString("UTF-8");
			} catch (UnsupportedEncodingException e) {
				throw new HttpNetworkException(e);
			}
		}

		Mylog.info("Response=" + responseString);

		return responseString;
	}

}
