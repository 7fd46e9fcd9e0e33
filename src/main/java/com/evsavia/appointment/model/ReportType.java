/*
 * A report category read from JSON by the framework's serializer, holding an integer id and a
 * display name, both read-only.
 */
package com.evsavia.appointment.model;

import com.dalvoro.frameworkxt.serializer.json.JSONEntity;
import com.dalvoro.frameworkxt.serializer.json.JSONField;

/**
 * 举报类型
 */
@JSONEntity
public class ReportType {

	@JSONField(name = "id", type = JSONField.TYPE_INTEGER)
	private Integer id;
	@JSONField(name = "name")
	private String name;

	public Integer getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
