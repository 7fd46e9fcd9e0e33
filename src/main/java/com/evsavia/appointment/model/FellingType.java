/*
 * Holds one dynamic-post category as parsed from JSON: an integer id and a title, both read-only
 * once the serializer has filled them.
 */
package com.evsavia.appointment.model;

import com.dalvoro.frameworkxt.serializer.json.JSONEntity;
import com.dalvoro.frameworkxt.serializer.json.JSONField;

/**
 * 动态分类
 */
@JSONEntity
public class FellingType {

	@JSONField(name = "id", type = JSONField.TYPE_INTEGER)
	private Integer id;
	@JSONField(name = "title")
	private String title;

	public Integer getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}
}
