/*
 * Serializable region record mapped from JSON; its setters let callers also build or edit
 * instances in code.
 */
package com.evsavia.appointment.model;

import com.dalvoro.frameworkxt.serializer.json.JSONEntity;
import com.dalvoro.frameworkxt.serializer.json.JSONField;

import java.io.Serializable;

/**
 * 地区 (province or city). pingyin is used to sort and index the lists.
 */
@JSONEntity
public class Are implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized objects readable across builds as long as the
	 * fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	@JSONField(name = "id", type = JSONField.TYPE_INTEGER)
	private Integer id;
	@JSONField(name = "code")
	private String code;
	@JSONField(name = "name")
	private String name;
	/**
	 * The JSON key "pinyin" is stored in a field spelled pingyin, and its getter and setter use
	 * that spelling.
	 */
	@JSONField(name = "pinyin")
	private String pingyin;

	public Are() {
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPingyin() {
		return pingyin;
	}

	public void setPingyin(String pingyin) {
		this.pingyin = pingyin;
	}
}
