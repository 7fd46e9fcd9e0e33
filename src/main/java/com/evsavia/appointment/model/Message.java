/*
 * Holds one system notice parsed from JSON: what happened and when, plus the avatar, name and sex
 * of the user involved, all read-only.
 */
package com.evsavia.appointment.model;

import com.dalvoro.frameworkxt.serializer.json.JSONEntity;
import com.dalvoro.frameworkxt.serializer.json.JSONField;

/**
 * 系统消息. typeId selects the screen a click opens; messagetTypeTagId is the id of the object the
 * message is about.
 */
@JSONEntity
public class Message {

	@JSONField(name = "id", type = JSONField.TYPE_INTEGER)
	private Integer id;
	@JSONField(name = "typeId", type = JSONField.TYPE_INTEGER)
	private Integer typeId;
	/**
	 * Read from the JSON key tagId, not from a key matching the field name.
	 */
	@JSONField(name = "tagId", type = JSONField.TYPE_INTEGER)
	private Integer messagetTypeTagId;
	@JSONField(name = "description")
	private String description;
	@JSONField(name = "createTime", type = JSONField.TYPE_LONG)
	private Long createDate;
	@JSONField(name = "headPhotoName")
	private String userHeader;
	/**
	 * Receives the JSON firstName value; the annotation, not the field name, decides the mapping.
	 */
	@JSONField(name = "firstName")
	private String userLastName;
	@JSONField(name = "sex")
	private String userSex;

	public Integer getId() {
		return id;
	}

	public Integer getTypeId() {
		return typeId;
	}

	public Integer getMessagetTypeTagId() {
		return messagetTypeTagId;
	}

	public String getDescription() {
		return description;
	}

	public Long getCreateDate() {
		return createDate;
	}

	public String getUserHeader() {
		return userHeader;
	}

	public String getUserLastName() {
		return userLastName;
	}

	public String getUserSex() {
		return userSex;
	}
}
