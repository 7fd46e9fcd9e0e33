/*
 * A topic or party label read from JSON and shown before a moment's text. It has setters so labels
 * can also be built in code, and it is Serializable.
 */
package com.evsavia.appointment.model;

import com.dalvoro.frameworkxt.serializer.json.JSONEntity;
import com.dalvoro.frameworkxt.serializer.json.JSONField;

import java.io.Serializable;

/**
 * 话题/活动标签 shown before a moment's text (activityLabelNew). A label of type "活动" belongs to
 * the party partyId.
 */
@JSONEntity
public class Subject implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final String TYPE_PARTY = "活动";

	@JSONField(name = "id", type = JSONField.TYPE_INTEGER)
	private Integer id;
	@JSONField(name = "name")
	private String name;
	/**
	 * Read from activityId, and only meaningful when type is 活动.
	 */
	@JSONField(name = "activityId", type = JSONField.TYPE_INTEGER)
	private Integer partyId;
	@JSONField(name = "type")
	private String type;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getPartyId() {
		return partyId;
	}

	public void setPartyId(Integer partyId) {
		this.partyId = partyId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public boolean isParty() {
		// Calling equals on the constant means a null type gives false instead of throwing.
		return TYPE_PARTY.equals(type);
	}
}
