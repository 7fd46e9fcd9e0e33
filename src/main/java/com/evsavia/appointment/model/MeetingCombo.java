/*
 * Holds one meeting package parsed from JSON, with its id, name, price and remark, plus detail
 * lines that are kept outside JSON.
 */
package com.evsavia.appointment.model;

import com.dalvoro.frameworkxt.serializer.json.JSONEntity;
import com.dalvoro.frameworkxt.serializer.json.JSONField;

import java.util.ArrayList;
import java.util.List;

/**
 * 见面套餐. The "detail" lines are added by the caller through putDescription.
 */
@JSONEntity
public class MeetingCombo {

	@JSONField(name = "id", type = JSONField.TYPE_INTEGER)
	private Integer id;
	@JSONField(name = "name")
	private String name;
	@JSONField(name = "price", type = JSONField.TYPE_DOUBLE)
	private Double price;
	@JSONField(name = "remark")
	private String note;

	/**
	 * Excluded from JSON; it starts empty and grows only through putDescription or through the
	 * list that getDescription returns.
	 */
	@JSONField(serialize = false)
	private List<String> description = new ArrayList<String>();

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

	public List<String> getDescription() {
		return description;
	}

	/**
	 * Appends in call order, so lines are shown in the order they were added; duplicates and null
	 * are kept as given.
	 */
	public void putDescription(String line) {
		description.add(line);
	}
}
