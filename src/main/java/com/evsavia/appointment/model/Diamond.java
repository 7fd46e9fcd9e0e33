/*
 * Read-only package record filled from JSON; both amounts are Double, so fractional values are
 * kept and a missing key yields null.
 */
package com.evsavia.appointment.model;

import com.dalvoro.frameworkxt.serializer.json.JSONEntity;
import com.dalvoro.frameworkxt.serializer.json.JSONField;

/**
 * 钻石(易元)充值套餐: diamond is the amount bought, price the money paid.
 */
@JSONEntity
public class Diamond {

	@JSONField(name = "id", type = JSONField.TYPE_INTEGER)
	private Integer id;
	/**
	 * JSON key diamondAmount is stored in diamond.
	 */
	@JSONField(name = "diamondAmount", type = JSONField.TYPE_DOUBLE)
	private Double diamond;
	@JSONField(name = "price", type = JSONField.TYPE_DOUBLE)
	private Double price;

	public Integer getId() {
		return id;
	}

	public Double getDiamond() {
		return diamond;
	}

	public Double getPrice() {
		return price;
	}
}
