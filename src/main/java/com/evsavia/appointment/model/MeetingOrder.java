/*
 * Holds one historical meeting order as parsed from JSON. The framework's JSON serializer maps
 * each @JSONField key onto a private field, and the plain getters and setters expose the values
 * without conversion or checks. An order groups order identity (id, orderId, orderCode,
 * createTime), the invited user and the venue, the chosen combo (ID, name, price) and payment
 * figures (pay, balance, total, coupon price and ID, channel). The ordering user and the meeting
 * theme complete the record. Every value is a boxed type, so callers must handle null for any
 * field that was never set.
 */
package com.evsavia.appointment.model;

import com.dalvoro.frameworkxt.serializer.json.JSONEntity;
import com.dalvoro.frameworkxt.serializer.json.JSONField;

/**
 * 历史约定信息
 * 
 *
 */
@JSONEntity
public class MeetingOrder {
	/**
	 * Field names and JSON keys differ in several places: meetingComboId comes from mealId,
	 * meetingUserLastName from inviteUserFirstName, descount from ticketPrice and payTotal from
	 * sum. Searches for a key must use the name attribute, not the field name.
	 */
	@JSONField(name = "id", type = JSONField.TYPE_INTEGER)
	private Integer id;
	/** 约会订单ID */
	@JSONField(name = "orderId", type = JSONField.TYPE_INTEGER)
	private Integer orderId;
	/** 约会套餐信息ID */
	@JSONField(name = "mealId", type = JSONField.TYPE_INTEGER)
	private Integer meetingComboId;
	/** 订单编号 */
	@JSONField(name = "orderCode")
	private String orderCode;
	/** 订单创建时间 */
	@JSONField(name = "createTime", type = JSONField.TYPE_LONG)
	private Long createTime;
	/** 约会邀请人ID */
	@JSONField(name = "inviteUid", type = JSONField.TYPE_INTEGER)
	private Integer meetingUserId;
	/** 约会邀请人姓名 */
	@JSONField(name = "inviteUserFirstName")
	private String meetingUserLastName;
	/** 约会邀请人性别 */
	@JSONField(name = "inviteUserSex")
	private String meetingUserSex;
	/** 约会下单时间 */
	@JSONField(name = "createTime", type = JSONField.TYPE_LONG)
	private Long meetingDate;
	/** 约会城市ID */
	@JSONField(name = "inviteCityId", type = JSONField.TYPE_INTEGER)
	private Integer meetingCityId;
	/** 约会城市 */
	@JSONField(name = "inviteCity")
	private String meetingCity;
	/** 约会酒店ID */
	@JSONField(name = "inviteHotelId", type = JSONField.TYPE_INTEGER)
	private Integer meetingHotelId;
	/** 约会酒店 */
	@JSONField(name = "inviteHotel")
	private String meetingHotel;
	/** 约会套餐名称 */
	@JSONField(name = "mealName")
	private String meetingComboName;
	/** 约会套餐价格 */
	@JSONField(name = "mealPrice", type = JSONField.TYPE_DOUBLE)
	private Double meetingComboPrice;
	/** 订单支付金额 */
	@JSONField(name = "pay", type = JSONField.TYPE_DOUBLE)
	private Double pay;
	/** 余额 */
	@JSONField(name = "balance", type = JSONField.TYPE_DOUBLE)
	private Double payBalance;
	/** 约会套餐总价 */
	@JSONField(name = "sum", type = JSONField.TYPE_DOUBLE)
	private Double payTotal;
	/** 优惠券价格 */
	@JSONField(name = "ticketPrice", type = JSONField.TYPE_DOUBLE)
	private Double descount;
	/** 优惠券ID */
	@JSONField(name = "ticketId", type = JSONField.TYPE_INTEGER)
	private Integer descountId;
	/** 约会订单用户ID */
	@JSONField(name = "userId", type = JSONField.TYPE_INTEGER)
	private Integer userId;
	/** 约会订单用户姓名 */
	@JSONField(name = "userFirstName")
	private String userLastName;
	/** 约会订单用户性别 */
	@JSONField(name = "userSex")
	private String userSex;
	/** 支付方式 */
	@JSONField(name = "channel", type = JSONField.TYPE_STRING)
	private String payType;
	/** 约会主题 */
	@JSONField(name = "datingTopicName", type = JSONField.TYPE_STRING)
	private String meetingTheme;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getOrderId() {
		return orderId;
	}

	public void setOrderId(Integer orderId) {
		this.orderId = orderId;
	}

	public Integer getMeetingComboId() {
		return meetingComboId;
	}

	public void setMeetingComboId(Integer meetingComboId) {
		this.meetingComboId = meetingComboId;
	}

	public String getOrderCode() {
		return orderCode;
	}

	public void setOrderCode(String orderCode) {
		this.orderCode = orderCode;
	}

	public Long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Long createTime) {
		this.createTime = createTime;
	}

	public Integer getMeetingUserId() {
		return meetingUserId;
	}

	public void setMeetingUserId(Integer meetingUserId) {
		this.meetingUserId = meetingUserId;
	}

	public String getMeetingUserLastName() {
		return meetingUserLastName;
	}

	public void setMeetingUserLastName(String meetingUserLastName) {
		this.meetingUserLastName = meetingUserLastName;
	}

	public String getMeetingUserSex() {
		return meetingUserSex;
	}

	public void setMeetingUserSex(String meetingUserSex) {
		this.meetingUserSex = meetingUserSex;
	}

	public Long getMeetingDate() {
		return meetingDate;
	}

	public void setMeetingDate(Long meetingDate) {
		this.meetingDate = meetingDate;
	}

	/**
	 * City and hotel each arrive as an ID and a display name under separate keys. Setting one of
	 * the pair does not update the other.
	 */
	public Integer getMeetingCityId() {
		return meetingCityId;
	}

	public void setMeetingCityId(Integer meetingCityId) {
		this.meetingCityId = meetingCityId;
	}

	public String getMeetingCity() {
		return meetingCity;
	}

	public void setMeetingCity(String meetingCity) {
		this.meetingCity = meetingCity;
	}

	public Integer getMeetingHotelId() {
		return meetingHotelId;
	}

	public void setMeetingHotelId(Integer meetingHotelId) {
		this.meetingHotelId = meetingHotelId;
	}

	public String getMeetingHotel() {
		return meetingHotel;
	}

	public void setMeetingHotel(String meetingHotel) {
		this.meetingHotel = meetingHotel;
	}

	public String getMeetingComboName() {
		return meetingComboName;
	}

	public void setMeetingComboName(String meetingComboName) {
		this.meetingComboName = meetingComboName;
	}

	/**
	 * Prices are Double values read from keys declared TYPE_DOUBLE, so they can be null and carry
	 * binary rounding. For example, 0.1 + 0.2 gives 0.30000000000000004, so round before comparing
	 * or displaying.
	 */
	public Double getMeetingComboPrice() {
		return meetingComboPrice;
	}

	public void setMeetingComboPrice(Double meetingComboPrice) {
		this.meetingComboPrice = meetingComboPrice;
	}

	public Double getPay() {
		return pay;
	}

	public void setPay(Double pay) {
		this.pay = pay;
	}

	public Double getPayBalance() {
		return payBalance;
	}

	public void setPayBalance(Double payBalance) {
		this.payBalance = payBalance;
	}

	/**
	 * Returns the value of the sum key as received. Nothing in this class relates it to pay,
	 * payBalance or descount, so any arithmetic among them is left to the caller.
	 */
	public Double getPayTotal() {
		return payTotal;
	}

	public void setPayTotal(Double payTotal) {
		this.payTotal = payTotal;
	}

	public Double getDescount() {
		return descount;
	}

	public void setDescount(Double descount) {
		this.descount = descount;
	}

	/**
	 * Coupon ID read from ticketId; it pairs with descount, the coupon price read from
	 * ticketPrice. Neither setter checks the other.
	 */
	public Integer getDescountId() {
		return descountId;
	}

	public void setDescountId(Integer descountId) {
		this.descountId = descountId;
	}

	public Integer getUserId() {
		return userId;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	public String getUserLastName() {
		return userLastName;
	}

	public void setUserLastName(String userLastName) {
		this.userLastName = userLastName;
	}

	public String getUserSex() {
		return userSex;
	}

	public void setUserSex(String userSex) {
		this.userSex = userSex;
	}

	/**
	 * Returns the raw channel string from the JSON. This class defines no set of allowed channel
	 * values.
	 */
	public String getPayType() {
		return payType;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public String getMeetingTheme() {
		return meetingTheme;
	}

	public void setMeetingTheme(String meetingTheme) {
		this.meetingTheme = meetingTheme;
	}
}
