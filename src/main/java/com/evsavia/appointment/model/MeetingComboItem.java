/*
 * Holds one optional add-on within a meeting package, parsed from JSON: an id, a name, a price as
 * a double and a remark, all read-only after parsing.
 */
package com.evsavia.appointment.model;

import com.dalvoro.frameworkxt.serializer.json.JSONEntity;
import com.dalvoro.frameworkxt.serializer.json.JSONField;

/**
 * 套餐中的可选项目
 */
@JSONEntity
public class MeetingComboItem {

	@JSONField(name = "id", type = JSONField.TYPE_INTEGER)
	private Integer id;
	@JSONField(name = "name")
	private String name;
	@JSONField(name = "price", type = JSONField.TYPE_DOUBLE)
	private Double price;
	@JSONField(name = "remark")
	private String note;

	public Integer getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public Double getPrice() {
		return price;
	}

	public String getNote() {
		return note;
	}
}
