/*
 * Read-only value object filled by the JSON serializer; each field is bound to a server key by
 * @JSONField, with ids typed as integers and the timestamp as a long.
 */
package com.evsavia.appointment.model;

import com.dalvoro.frameworkxt.serializer.json.JSONEntity;
import com.dalvoro.frameworkxt.serializer.json.JSONField;

/**
 * 广告行 (focusPicture inside the moment list). type is one of VIP, URL, 商品, 活动, 专题; targetId or targetUrl names the target.
 */
@JSONEntity
public class ADVo {

	@JSONField(name = "id", type = JSONField.TYPE_INTEGER)
	private Integer id;
	/**
	 * The JSON key createTime is stored in the field date and read through getDate().
	 */
	@JSONField(name = "createTime", type = JSONField.TYPE_LONG)
	private Long date;
	@JSONField(name = "coverImage")
	private String coverImage;
	@JSONField(name = "title")
	private String title;
	@JSONField(name = "status")
	private String status;
	@JSONField(name = "type")
	private String type;
	/**
	 * Null when the server omits the key; callers that unbox it must check for null first.
	 */
	@JSONField(name = "targetId", type = JSONField.TYPE_INTEGER)
	private Integer targetId;
	@JSONField(name = "targetUrl")
	private String targetUrl;

	public Integer getId() {
		return id;
	}

	public Long getDate() {
		return date;
	}

	public String getCoverImage() {
		return coverImage;
	}

	public String getTitle() {
		return title;
	}

	public String getStatus() {
		return status;
	}

	public String getType() {
		return type;
	}

	public Integer getTargetId() {
		return targetId;
	}

	public String getTargetUrl() {
		return targetUrl;
	}
}
