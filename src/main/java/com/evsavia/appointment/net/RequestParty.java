/*
 * Client calls for the server's activity, order, ticket and invitation endpoints, each returning
 * the reply text wrapped by HttpResponse.paseResponse. Methods marked with @HttpAction collect
 * their values into an HttpParam list or a JSONObject and send them as a JSON body through
 * sendJSONBodyAnnotatedRequest. The other methods format a full URL, with ids in the path or
 * query, and issue a GET through sendRequest with a null body. The three order-committing methods
 * share one payload shape: top-level userId, total and optional channel, plus a nested detail
 * object holding contact, activity, count and amounts.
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

public class RequestParty extends BaseRequest {
    public RequestParty(BaseActivity activity) {
        super(activity);
    }

    // 全国
    public static final String PARTY_LOCATION_ALL = "全国";
    // 全部
    public static final String PARTY_STATUS_ALL = "全部";

    /**
     * page and pageSize are always sent, and every other filter is added only when it is non-null.
     * Status and location are also dropped when they equal the "all" sentinels. For example,
     * status PARTY_STATUS_ALL, location "X" and everything else null gives only page, pageSize and
     * city=X.
     */
    @HttpAction(action = "edate_ws/activity/listActivity.do", method = "POST")
    public HttpResponse getAllParty(Integer userId, String status, String location, String type, String level, Boolean vipPary, int page, int pageSize)
            throws HttpException,
            HttpNetworkException {
        List<HttpParam> params = new ArrayList<>();
        params.add(new HttpParam("page", page));
        params.add(new HttpParam("pageSize", pageSize));

        // The literal compared here matches PARTY_STATUS_ALL, so callers can pass that constant to
        // mean no status filter. Changing one without the other would send the sentinel as a real
        // filter.
        if (status != null && !"全部".equals(status)) {
            params.add(new HttpParam("status", status));
        }

        // The location is sent under the key "city", and the PARTY_LOCATION_ALL value means no
        // city filter.
        if (location != null && !"全国".equals(location)) {
            params.add(new HttpParam("city", location));
        }

        if (type != null) {
            params.add(new HttpParam("showType", type));
        }

        // Only null leaves isNeedVip out, so an explicit false is still sent as a filter.
        if (vipPary != null) {
            params.add(new HttpParam("isNeedVip", vipPary));
        }

        if (level != null) {
            params.add(new HttpParam("level", level));
        }

        if (userId != null) {
            params.add(new HttpParam("userId", userId));
        }

        return HttpResponse.paseResponse(sendJSONBodyAnnotatedRequest(params));
    }

    /**
     * The type parameter is fixed to "ALL", so callers choose only the page and page size.
     */
    @HttpAction(action = "edate_ws/activity/getActivityLabel.do", method = "POST")
    public HttpResponse getAllPartyAndSpecialTimeOut(int page, int pageSize)
            throws HttpException,
            HttpNetworkException {
        List<HttpParam> params = new ArrayList<>();
        params.add(new HttpParam("page", page));
        params.add(new HttpParam("pageSize", pageSize));
        params.add(new HttpParam("type", "ALL"));
        return HttpResponse.paseResponse(sendJSONBodyAnnotatedRequest(params));
    }

    public HttpResponse getMySignupParty(Integer userId, int page, int pageSize)
            throws HttpException,
            HttpNetworkException {
        // userId, page and pageSize all go into the GET URL, with the id as a path segment.
        // Locale.CHINA fixes how the %d numbers are rendered.
        String url = String.format(Locale.CHINA, "%1$s:%2$s/edate_ws/activity/getMyActivity/%3$d.do?page=%4$d&pageSize=%5$d", "https://ws2.server.example", "8443", userId, page, pageSize);
        return HttpResponse.paseResponse(sendRequest(url, "GET", null));
    }

    /**
     * 获取活动详情
     *
     * @param partyId 活动ID
     * @param userId  访问用户ID，可空
     * @throws HttpException
     * @throws HttpNetworkException
     */
    public HttpResponse getPartyDetail(Integer partyId, Integer userId)
            throws HttpException,
            HttpNetworkException {
        HttpResponse response;
        // Two URL forms are used: the userId query parameter is appended only when a user id is
        // given, otherwise the detail is requested without it.
        if (userId != null) {
            String url = String.format(Locale.CHINA, "%1$s:%2$s/edate_ws/activity/getDetailNew/%3$d.do?userId=%4$d",
                    "https://ws2.server.example", "8443", partyId, userId);
            response = HttpResponse
                    .paseResponse(sendRequest(url, "GET", null));
        } else {
            String url = String.format(Locale.CHINA, "%1$s:%2$s/edate_ws/activity/getDetailNew/%3$d.do",
                    "https://ws2.server.example", "8443", partyId);
            response = HttpResponse
                    .paseResponse(sendRequest(url, "GET", null));
        }
        return response;
    }

    /**
     * 获取活动订单详情
     *
     * @param partyId 活动ID
     * @throws HttpException
     * @throws HttpNetworkException
     */
    public HttpResponse getPartyOrderDetail(Integer partyId)
            throws HttpException,
            HttpNetworkException {
        // The activity id is the only input and forms the path segment of a GET request.
        String url = String.format(Locale.CHINA,
                "%1$s:%2$s/edate_ws/order/getActivityOrder/%3$d.do",
                "https://ws2.server.example", "8443", partyId);
        return HttpResponse
                .paseResponse(sendRequest(url, "GET", null));
    }

    // =====================提交订单===================
    @HttpAction(action = "edate_ws/order/addActivity.do", method = "POST")
    public HttpResponse commitOrder(Integer userId, Integer partyId, Double payMoney, Double balanceMoney, Double supportPay, String phoneNumber, String name, String payType)
            throws HttpException,
            HttpNetworkException {
        // signUpNum is fixed at 1 here. Null amounts are sent as 0 rather than omitted, and
        // channel is left out when payType is null. For example, payMoney null, balanceMoney 5.0
        // and supportPay null give total 0, balance 5.0 and diamond 0.
        JSONObject data = new JSONObject();
        try {
            data.put("userId", userId);
            data.put("total", payMoney == null ? 0 : payMoney);
            if (payType != null)
                data.put("channel", payType);
            JSONObject detail = new JSONObject();
            detail.put("phone", phoneNumber);
            detail.put("exchangeName", name);
            detail.put("activityId", partyId);
            detail.put("signUpNum", 1);
            detail.put("balance", balanceMoney == null ? 0 : balanceMoney);
            detail.put("diamond", supportPay == null ? 0 : supportPay);
            data.put("detail", detail);
        } catch (JSONException e) {
            // A JSON build failure is returned as an HttpResponse from createException instead of
            // being thrown, so callers see it in the response object, not as an HttpException.
            return HttpResponse.createException(e);
        }

        return HttpResponse.paseResponse(sendJSONBodyAnnotatedRequest(data));
    }

    // =====================提交订单===================
    @HttpAction(action = "edate_ws/order/addActivityContainVipAndTicket.do", method = "POST")
    public HttpResponse commitOrderParty(Integer userId, Integer partyId, Integer signPerson, Double payMoney, Double balanceMoney,
                                         Double supportPay, String phoneNumber, String name,
                                         String payType, Integer couponTicketId, Integer admissionTicketId)
            throws HttpException,
            HttpNetworkException {
        // Same payload as commitOrder, except signUpNum comes from signPerson and the two ticket
        // ids are added only when non-null.
        JSONObject data = new JSONObject();
        try {
            data.put("userId", userId);
            data.put("total", payMoney == null ? 0 : payMoney);
            if (payType != null)
                data.put("channel", payType);
            JSONObject detail = new JSONObject();
            detail.put("phone", phoneNumber);
            detail.put("exchangeName", name);
            detail.put("activityId", partyId);
            // With org.json, putting a null value removes the key, so a null signPerson,
            // phoneNumber or name leaves that field out of detail.
            detail.put("signUpNum", signPerson);
            detail.put("balance", balanceMoney == null ? 0 : balanceMoney);
            detail.put("diamond", supportPay == null ? 0 : supportPay);
            if (couponTicketId != null) {
                detail.put("couponTicketId", couponTicketId);
            }
            if (admissionTicketId != null) {
                detail.put("admissionTicketId", admissionTicketId);
            }
            data.put("detail", detail);
        } catch (JSONException e) {
            return HttpResponse.createException(e);
        }

        return HttpResponse.paseResponse(sendJSONBodyAnnotatedRequest(data));
    }

    // 邀请支付
    @HttpAction(action = "edate_ws/order/addActivityForInvite.do", method = "POST")
    public HttpResponse commitOrderPartyInvite(Integer userId, Integer userIdInvited, Integer partyId, Integer signPerson, Double payMoney, Double balanceMoney,
                                               Double supportPay, String phoneNumber, String name,
                                               String payType, Integer couponTicketId, Integer admissionTicketId)
            throws HttpException,
            HttpNetworkException {
        // The roles are swapped compared with the other order calls. The top-level userId is
        // userIdInvited, while the userId argument goes into detail as inviteUserId.
        JSONObject data = new JSONObject();
        try {
            // Because the JSONObject drops null values, a null userIdInvited sends no top-level
            // userId.
            data.put("userId", userIdInvited);
            data.put("total", payMoney == null ? 0 : payMoney);
            if (payType != null)
                data.put("channel", payType);
            JSONObject detail = new JSONObject();
            detail.put("phone", phoneNumber);
            detail.put("exchangeName", name);
            detail.put("activityId", partyId);
            detail.put("signUpNum", signPerson);
            detail.put("inviteUserId", userId);
            detail.put("balance", balanceMoney == null ? 0 : balanceMoney);
            detail.put("diamond", supportPay == null ? 0 : supportPay);
            if (couponTicketId != null) {
                detail.put("couponTicketId", couponTicketId);
            }
            if (admissionTicketId != null) {
                detail.put("admissionTicketId", admissionTicketId);
            }
            data.put("detail", detail);
        } catch (JSONException e) {
            return HttpResponse.createException(e);
        }

        return HttpResponse.paseResponse(sendJSONBodyAnnotatedRequest(data));
    }

    /**
     * 获取参加活动优惠券
     *
     * @param userId 用户ID
     * @throws HttpException
     * @throws HttpNetworkException
     */
    public HttpResponse getPartyDescount(String userId)
            throws HttpException,
            HttpNetworkException {
        // userId is a String here and is inserted with %s, and the fixed query type=ACTIVITY
        // limits the ticket list. Unlike the calls above, no Locale is given, so the default
        // locale applies.
        String url = String.format("%1$s:%2$s/edate_ws/ticket/list/%3$s.do?type=ACTIVITY", "https://ws2.server.example", "8443",
                userId);

        return HttpResponse
                .paseResponse(sendRequest(url, "GET", null));
    }

    /**
     * 查询是否已经参加活动
     *
     * @param userId  用户ID
     * @param partyId 活动ID
     * @throws HttpException
     * @throws HttpNetworkException
     */
    public HttpResponse getSignPartyStatus(Integer userId, Integer partyId)
            throws HttpException,
            HttpNetworkException {
        // The two ids are joined with a hyphen in one path segment. For example, userId 12 and
        // partyId 34 give hadSignUp/12-34.do.
        String url = String.format("%1$s:%2$s/edate_ws/activity/hadSignUp/%3$d-%4$d.do", "https://ws2.server.example", "8443",
                userId, partyId);
        return HttpResponse
                .paseResponse(sendRequest(url, "GET", null));
    }

    /**
     * 获取所有活动的城市列表
     *
     * @throws HttpException
     */
    public HttpResponse getPartyLocation()
            throws HttpException,
            HttpNetworkException {
        // No arguments are needed; the URL is only the host, port and fixed path.
        String url = String.format("%1$s:%2$s/edate_ws/activity/getCity.do", "https://ws2.server.example", "8443");
        return HttpResponse
                .paseResponse(sendRequest(url, "GET", null));
    }

    /**
     * 获取所有活动的状态列表
     *
     * @throws HttpException
     * @throws HttpNetworkException
     */
    public HttpResponse getPartyStatus()
            throws HttpException,
            HttpNetworkException {
        // Like getPartyLocation, this fetches a fixed list with no parameters.
        String url = String.format("%1$s:%2$s/edate_ws/baseData/get/activityStatus.do", "https://ws2.server.example", "8443");
        return HttpResponse
                .paseResponse(sendRequest(url, "GET", null));
    }

    /**
     * 扫描签到
     *
     * @param orderCode 订单号
     * @throws HttpException
     * @throws HttpNetworkException
     */
    public HttpResponse confirmSingUpPartyOrder(String orderCode)
            throws HttpException,
            HttpNetworkException {
        // orderCode is placed into the path as given by %s, with no URL encoding, so it must
        // already be path-safe.
        String url = String
                .format("%1$s:%2$s/edate_ws/order/scanForSignUp/%3$s.do", "https://ws2.server.example",
                        "8443", orderCode);
        return HttpResponse
                .paseResponse(sendRequest(url, "GET", null));
    }

    @HttpAction(action = "edate_ws/ticket/pageQuery.do", method = "POST")
    public HttpResponse getMyCoupon(Integer userId, String type, int page, int pageSize)
            throws HttpException,
            HttpNetworkException {
        // All four values are added unconditionally, unlike the optional filters in getAllParty.
        List<HttpParam> params = new ArrayList<>();
        params.add(new HttpParam("type", type));
        params.add(new HttpParam("userId", userId));
        params.add(new HttpParam("page", page));
        params.add(new HttpParam("pageSize", pageSize));
        return HttpResponse.paseResponse(sendJSONBodyAnnotatedRequest(params));
    }

    /**
     * 邀请好友参加活动，确认状态
     *
     * @param inviteId 邀请ID
     * @param status   确认状态
     * @throws HttpException
     * @throws HttpNetworkException
     */
    public HttpResponse confirmInvitePartyOrder(Integer inviteId, int status)
            throws HttpException,
            HttpNetworkException {
        // The invite id and status are hyphen-joined in the path. For example, inviteId 7 and
        // status 1 give revert/7-1.do.
        String url = String.format("%1$s:%2$s/edate_ws/invitation/revert/%3$d-%4$d.do",
                "https://ws2.server.example", "8443", inviteId, status);
        return HttpResponse
                .paseResponse(sendRequest(url, "GET", null));
    }

    @HttpAction(action = "edate_ws/shareTicket/share.do", method = "POST")
    public HttpResponse getShareCoupon(Integer userId, Integer orderId)
            throws HttpException,
            HttpNetworkException {
        List<HttpParam> params = new ArrayList<>();
        // Both ids are always sent in the JSON body.
        params.add(new HttpParam("userId", userId));
        params.add(new HttpParam("orderId", orderId));
        return HttpResponse.paseResponse(sendJSONBodyAnnotatedRequest(params));
    }

    /**
     * Sends a JSONObject as the request body. It sets the JSON content type, logs the URL and
     * method, adds the token header when one exists, posts the serialized object, then decodes the
     * reply bytes as UTF-8, logs them and returns the raw text for paseResponse.
     */
    String sendJSONBodyAnnotatedRequest(JSONObject data) throws HttpNetworkException {
        ByteArrayOutputStream bos;
        HttpURLConnection con;
        con = initAnnotatedURLConnection();
        // The content type must be set before the request is sent, because headers cannot be
        // changed once the connection starts writing.
        con.setRequestProperty("Content-Type", "application/json");
        Mylog.info(con.getURL() + " (" + con.getRequestMethod() + ")");
        // The token's name is the header name and its value's toString is the header value. With
        // no token, the request goes out without an auth header.
        if (getToken() != null) {
            con.setRequestProperty(getToken().getName(), getToken().getValue().toString());
        }
        // The body is data.toString(), the compact JSON text of the whole payload, including the
        // nested detail object.
        bos = sendJSONHttpRequestToByteArrayOutputStream(connection,
                getHttpRequestUrlMethod(), data.toString());
        String s;
        try {
            // A null stream gives a null string, which is logged and returned as is, so the
            // caller's parser receives null.
            s = bos == null ? null : bos.toString("UTF-8");
        } catch (UnsupportedEncodingException e) {
            // The checked encoding exception is rethrown as HttpNetworkException, so this method
            // declares only that one exception type.
            throw new HttpNetworkException(e);
        }
        Mylog.info("Response=" + s);
        return s;
    }
}
