package com.evsavia.appointment.model;

import com.dalvoro.frameworkxt.serializer.json.JSONEntity;
import com.dalvoro.frameworkxt.serializer.json.JSONField;

/**
 * 上传的认证资料文件 (userDatum). type is IDCARD, ASSET, MARITAL, DEGREE, JOB or VIDEO.
 */
@JSONEntity
public class EntityFile {

	@JSONField(name = "id", type = JSONField.TYPE_INTEGER)
	private Integer id;
	@JSONField(name = "fileName")
	private String name;
	@JSONField(name = "type")
	private String type;

	public Integer getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}
}
