/*
 * Read-only photo record filled from JSON; the key imgName goes to imageName and type to the
 * integer imageType, whose values are not interpreted here.
 */
package com.evsavia.appointment.model;

import com.dalvoro.frameworkxt.serializer.json.JSONEntity;
import com.dalvoro.frameworkxt.serializer.json.JSONField;

/**
 * 形象照片 (userPhoto)
 */
@JSONEntity
public class EntityImage {

	@JSONField(name = "id", type = JSONField.TYPE_INTEGER)
	private Integer id;
	@JSONField(name = "imgName")
	private String imageName;
	@JSONField(name = "type", type = JSONField.TYPE_INTEGER)
	private Integer imageType;

	public Integer getId() {
		return id;
	}

	public String getImageName() {
		return imageName;
	}

	public Integer getImageType() {
		return imageType;
	}
}
