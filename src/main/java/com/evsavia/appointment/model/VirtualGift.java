/*
 * A virtual gift read from JSON, with name, image name, price and amount. Equality and hashing
 * rest on the id alone.
 */
package com.evsavia.appointment.model;

import com.dalvoro.frameworkxt.serializer.json.JSONEntity;
import com.dalvoro.frameworkxt.serializer.json.JSONField;

import java.io.Serializable;

/**
 * 虚拟礼物. Two gifts are equal when their ids are.
 */
@JSONEntity
public class VirtualGift implements Serializable {

	private static final long serialVersionUID = 1L;

	@JSONField(name = "id", type = JSONField.TYPE_INTEGER)
	private Integer id;
	@JSONField(name = "name")
	private String name;
	@JSONField(name = "imgName")
	private String image;
	@JSONField(name = "price", type = JSONField.TYPE_INTEGER)
	private Integer price;
	@JSONField(name = "amount", type = JSONField.TYPE_INTEGER)
	private Integer supportCount;

	public Integer getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getImage() {
		return image;
	}

	public Integer getPrice() {
		return price;
	}

	public Integer getSupportCount() {
		return supportCount;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof VirtualGift)) {
			return false;
		}
		VirtualGift other = (VirtualGift) o;
		// A gift with a null id equals only itself, even when compared with another gift whose id
		// is also null. Two gifts with id 7 but different prices are equal.
		return id != null && id.equals(other.id);
	}

	@Override
	public int hashCode() {
		// A null id hashes to 0. This stays consistent with equals because null-id gifts equal
		// only themselves.
		return id == null ? 0 : id.hashCode();
	}
}
