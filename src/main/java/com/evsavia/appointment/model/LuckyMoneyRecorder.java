/*
 * Holds one sent or received red-packet record parsed from JSON, with its amount, remark, the
 * other party's name and its time; all fields are read-only.
 */
package com.evsavia.appointment.model;

import com.dalvoro.frameworkxt.serializer.json.JSONEntity;
import com.dalvoro.frameworkxt.serializer.json.JSONField;

/**
 * 红包收发记录. type "group" marks a group packet; targetId is the order id.
 */
@JSONEntity
public class LuckyMoneyRecorder {

	/**
	 * The type value that marks a group packet; comparing with TYPE_GROUP.equals(getType()) makes
	 * a null type simply false.
	 */
	public static final String TYPE_GROUP = "group";

	@JSONField(name = "id", type = JSONField.TYPE_INTEGER)
	private Integer id;
	@JSONField(name = "targetId", type = JSONField.TYPE_INTEGER)
	private Integer targetId;
	@JSONField(name = "type")
	private String type;
	@JSONField(name = "money", type = JSONField.TYPE_DOUBLE)
	private Double money;
	@JSONField(name = "remark")
	private String node;
	@JSONField(name = "userName")
	private String userName;
	@JSONField(name = "createTime", type = JSONField.TYPE_LONG)
	private Long date;

	public Integer getId() {
		return id;
	}

	public Integer getTargetId() {
		return targetId;
	}

	public String getType() {
		return type;
	}

	public Double getMoney() {
		return money;
	}

	public String getNode() {
		return node;
	}

	public String getUserName() {
		return userName;
	}

	public Long getDate() {
		return date;
	}
}
