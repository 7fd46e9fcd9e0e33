/*
 * Holds one order for an event, bound from JSON: the event schedule, cash and diamond payment
 * amounts, the order code, the buyer's contact, and a scan status. Two derived helpers read from
 * it. getHadPayPrice picks which amount counts as the amount actually spent, and hasSingup turns
 * scanStatus into a boolean. Unlike Party, this class is neither Serializable nor Parcelable.
 */
package com.evsavia.appointment.model;

import com.dalvoro.frameworkxt.serializer.json.JSONEntity;
import com.dalvoro.frameworkxt.serializer.json.JSONField;

@JSONEntity
public class PartyOrder {

    @JSONField(name = "id", type = JSONField.TYPE_INTEGER)
    private Integer id;
    /**
     * orderId has only a getter, so it is set only through the JSON binding.
     */
    @JSONField(name = "orderId", type = JSONField.TYPE_INTEGER)
    private Integer orderId;
    @JSONField(name = "signUpStartTime", type = JSONField.TYPE_LONG)
    private Long dateTimeSignupStart;
    @JSONField(name = "signUpEndTime", type = JSONField.TYPE_LONG)
    private Long dateTimeSignupEnd;
    @JSONField("title")
    private String title; // 活动名称
    @JSONField("city")
    private String city; // 城市
    @JSONField(name = "runStartTime", type = JSONField.TYPE_LONG)
    private Long dateTimeStart; // 开始时间
    @JSONField(name = "runEndTime", type = JSONField.TYPE_LONG)
    private Long dateTimeEnd; // 结束时间
    /** 参与支付 */
    @JSONField(name = "payPrice", type = JSONField.TYPE_DOUBLE)
    private Double payPrice;
    /** 钻石支付 */
    @JSONField("diamondPayAmount")
    private Double payPriceAmount;
    /** 报名人数 */
    @JSONField("signUpNum")
    private Integer signUpPersonCount;
    /** 报名时间 */
    @JSONField(name = "payTime", type = JSONField.TYPE_LONG)
    private Long payDateTime;
    /**
     * The order code is kept as a string exactly as sent.
     */
    @JSONField("orderCode")
    private String orderCode;
    @JSONField("addr")
    private String addr; // 活动地址
    @JSONField("exchangeName")
    private String userName;
    @JSONField("phone")
    private String userPhone;
    /**
     * hasSingup reads this field; only the value 1 counts.
     */
    @JSONField("scanStatus")
    private Integer scanStatus;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getOrderId() {
        return orderId;
    }

    public Long getDateTimeSignupStart() {
        return dateTimeSignupStart;
    }

    public void setDateTimeSignupStart(Long dateTimeSignupStart) {
        this.dateTimeSignupStart = dateTimeSignupStart;
    }

    public Long getDateTimeSignupEnd() {
        return dateTimeSignupEnd;
    }

    public void setDateTimeSignupEnd(Long dateTimeSignupEnd) {
        this.dateTimeSignupEnd = dateTimeSignupEnd;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public Long getDateTimeStart() {
        return dateTimeStart;
    }

    public void setDateTimeStart(Long dateTimeStart) {
        this.dateTimeStart = dateTimeStart;
    }

    public Long getDateTimeEnd() {
        return dateTimeEnd;
    }

    public void setDateTimeEnd(Long dateTimeEnd) {
        this.dateTimeEnd = dateTimeEnd;
    }

    public Long getPayDateTime() {
        return payDateTime;
    }

    public void setPayDateTime(Long payDateTime) {
        this.payDateTime = payDateTime;
    }

    public Double getPayPrice() {
        return payPrice;
    }

    public void setPayPrice(Double payPrice) {
        this.payPrice = payPrice;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }

    public Integer getScanStatus() {
        return scanStatus;
    }

    public Integer getSignUpPersonCount() {
        return signUpPersonCount;
    }

    public Double getPayPriceAmount() {
        return payPriceAmount;
    }

    public void setScanStatus(Integer scanStatus) {
        this.scanStatus = scanStatus;
    }

    /**
     * 实际花费
     */
    public Double getHadPayPrice() {
        // The cash amount wins only when it is present and at least 1. Otherwise the diamond
        // amount is used if present, and the fallback is 0.0. Examples: payPrice 30.0 gives 30.0;
        // payPrice 0.5 with diamond 20.0 gives 20.0; payPrice 0.5 with no diamond amount gives
        // 0.0, not 0.5.
        if (payPrice != null && !(payPrice < 1))
            return payPrice;
        else if (payPriceAmount != null)
            return payPriceAmount;
        else
            return 0.0d;
    }

    /**
     * 是否已签到
     */
    public boolean hasSingup() {
        // A null scanStatus gives false, and any value other than 1 also gives false.
        return scanStatus == null ? false : scanStatus.equals(1);
    }
}
