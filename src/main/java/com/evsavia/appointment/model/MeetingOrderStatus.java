/*
 * Holds an order status flag and message from JSON: firstConsume fills first and remainMsg fills
 * firstTip.
 */
package com.evsavia.appointment.model;

import com.dalvoro.frameworkxt.serializer.json.JSONEntity;
import com.dalvoro.frameworkxt.serializer.json.JSONField;

/**
 * 约会订单状态信息
 * 
 *
 */
@JSONEntity
public class MeetingOrderStatus {
	@JSONField(name = "firstConsume", type = JSONField.TYPE_BOOLEAN)
	private Boolean first;
	@JSONField("remainMsg")
	private String firstTip;

	/**
	 * Returns the boxed flag, which is null when firstConsume was never set. Unboxing a null
	 * result into a boolean throws NullPointerException.
	 */
	public Boolean isFirst() {
		return first == null ? first : first;
	}

	public void setFirst(Boolean first) {
		this.first = first;
	}

	public String getFirstTip() {
		return firstTip;
	}

	public void setFirstTip(String firstTip) {
		this.firstTip = firstTip;
	}
}
