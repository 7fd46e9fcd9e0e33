/*
 * Extends Party with the sign-up order code, the pay-status string and the order id, all bound
 * from JSON, plus isPayed to read the status. The inherited writeToParcel does not write these
 * three fields, and Party's CREATOR rebuilds a plain Party.
 */
package com.evsavia.appointment.model;

import com.dalvoro.frameworkxt.serializer.json.JSONEntity;
import com.dalvoro.frameworkxt.serializer.json.JSONField;

/**
 * 已报名的
 */
@JSONEntity
public class SignupParty extends Party {
    public static final String PAY_STATUS_PAYED = "已支付";
    public static final String PAY_STATUS_UNPAY = "未支付";

    /**
     * A separate stream version for this subclass's serialized form.
     */
    private static final long serialVersionUID = 1L;

    @JSONField("orderCode")
    private String signupOrderCode;
    @JSONField("payStatus")
    private String signupOrderPayStatus;

    @JSONField("orderId")
    private Integer orderId;

    public String getSignupOrderCode() {
        return signupOrderCode;
    }

    public void setSignupOrderCode(String signupOrderCode) {
        this.signupOrderCode = signupOrderCode;
    }

    public String getSignupOrderPayStatus() {
        return signupOrderPayStatus;
    }

    public void setSignupOrderPayStatus(String signupOrderPayStatus) {
        this.signupOrderPayStatus = signupOrderPayStatus;
    }

    public Integer getOrderId() {
        return orderId;
    }

    /**
     * 当前订单是否已支付
     */
    public boolean isPayed() {
        // Only an exact match with PAY_STATUS_PAYED counts. null, PAY_STATUS_UNPAY and any other
        // string all give false.
        return PAY_STATUS_PAYED.equals(signupOrderPayStatus);
    }
}
