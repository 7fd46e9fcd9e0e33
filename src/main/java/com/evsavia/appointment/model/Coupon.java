/*
 * Read-only ticket record filled from JSON; getNameType() derives a display label from the type
 * string, and the other getters return the raw values.
 */
package com.evsavia.appointment.model;

import com.dalvoro.frameworkxt.serializer.json.JSONEntity;
import com.dalvoro.frameworkxt.serializer.json.JSONField;

/**
 * 券: an admission ticket (ADMISSION_TICKET, valid for parties up to levelNumber) or a coupon
 * (COUPON_TICKET, worth price).
 */
@JSONEntity
public class Coupon {

	/**
	 * Type strings compared against the type field; only TYPE_ADMISSION_TICKET is tested by the
	 * code.
	 */
	public static final String TYPE_ADMISSION_TICKET = "ADMISSION_TICKET";
	public static final String TYPE_COUPON_TICKET = "COUPON_TICKET";

	@JSONField(name = "id", type = JSONField.TYPE_INTEGER)
	private Integer id;
	@JSONField(name = "type")
	private String type;
	@JSONField(name = "price", type = JSONField.TYPE_DOUBLE)
	private Double price;
	@JSONField(name = "level")
	private String level;
	@JSONField(name = "levelName")
	private String nameLevel;
	/**
	 * JSON key levelNum, mapped as an integer.
	 */
	@JSONField(name = "levelNum", type = JSONField.TYPE_INTEGER)
	private Integer levelNumber;
	/** 未使用, 已使用, 已过期 */
	@JSONField(name = "status")
	private String nameStatus;
	@JSONField(name = "remark")
	private String node;
	/**
	 * The JSON keys createTime and expiredTime are stored in dateStart and dateDeal.
	 */
	@JSONField(name = "createTime", type = JSONField.TYPE_LONG)
	private Long dateStart;
	@JSONField(name = "expiredTime", type = JSONField.TYPE_LONG)
	private Long dateDeal;

	public Integer getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	/**
	 * equals is called on the constant, so a null type does not throw; any type other than
	 * ADMISSION_TICKET, including null or an unknown value, is labelled 优惠券.
	 */
	public String getNameType() {
		return TYPE_ADMISSION_TICKET.equals(type) ? "入场券" : "优惠券";
	}

	public Double getPrice() {
		return price;
	}

	public String getLevel() {
		return level;
	}

	public String getNameLevel() {
		return nameLevel;
	}

	public Integer getLevelNumber() {
		return levelNumber;
	}

	public String getNameStatus() {
		return nameStatus;
	}

	public String getNode() {
		return node;
	}

	public Long getDateStart() {
		return dateStart;
	}

	public Long getDateDeal() {
		return dateDeal;
	}
}
