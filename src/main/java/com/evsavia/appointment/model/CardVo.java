/*
 * Serializable, read-only card summary filled from JSON; getCollect() turns the nullable collected
 * flag into a plain boolean.
 */
package com.evsavia.appointment.model;

import com.dalvoro.frameworkxt.serializer.json.JSONEntity;
import com.dalvoro.frameworkxt.serializer.json.JSONField;

import java.io.Serializable;

/**
 * 收藏的名片 (cardVO of a collection entry)
 */
@JSONEntity
public class CardVo implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized instances compatible across builds.
	 */
	private static final long serialVersionUID = 1L;

	@JSONField(name = "id", type = JSONField.TYPE_INTEGER)
	private Integer id;
	@JSONField(name = "name")
	private String name;
	@JSONField(name = "job")
	private String job;
	@JSONField(name = "company")
	private String company;
	@JSONField(name = "mobile")
	private String mobile;
	@JSONField(name = "isCollected", type = JSONField.TYPE_BOOLEAN)
	private Boolean isCollect;

	public Integer getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getJob() {
		return job;
	}

	public String getCompany() {
		return company;
	}

	public String getMobile() {
		return mobile;
	}

	/**
	 * A missing isCollected key leaves the field null, which is reported as false.
	 */
	public boolean getCollect() {
		return isCollect == null ? false : isCollect;
	}
}
