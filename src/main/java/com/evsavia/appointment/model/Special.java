/*
 * A topic read from JSON, with getters for its fields, a closing date formatted for display, and a
 * follow flag that setAttentionStatus can change locally.
 */
package com.evsavia.appointment.model;

import com.dalvoro.frameworkxt.serializer.json.JSONEntity;
import com.dalvoro.frameworkxt.serializer.json.JSONField;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 专题. status "已截止" means it has ended.
 */
@JSONEntity
public class Special {

	/**
	 * getStatus() has to be compared with this text by equals, because the status is matched
	 * literally.
	 */
	public static final String STATUS_END = "已截止";

	@JSONField(name = "id", type = JSONField.TYPE_INTEGER)
	private Integer id;
	@JSONField(name = "title")
	private String title;
	@JSONField(name = "description")
	private String description;
	@JSONField(name = "coverImage")
	private String image;
	@JSONField(name = "shareImg")
	private String shareImage;
	@JSONField(name = "city")
	private String city;
	@JSONField(name = "status")
	private String status;
	@JSONField(name = "closingDate", type = JSONField.TYPE_LONG)
	private Long dateEnd;
	/** 1 = followed by the current user */
	@JSONField(name = "likeStatus", type = JSONField.TYPE_INTEGER)
	private Integer attentionStatus;

	public Integer getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getImage() {
		return image;
	}

	public String getShareImage() {
		return shareImage;
	}

	public String getCity() {
		return city;
	}

	public String getStatus() {
		return status;
	}

	public Long getDateEnd() {
		return dateEnd;
	}

	/** 截止日期 as "MM月dd日截止", empty when there is none */
	public String getDateEndString() {
		// When there is no closing date the result is an empty string rather than a formatted
		// time.
		if (dateEnd == null) {
			return "";
		}
		// A new formatter is built on each call and uses the default time zone, so a closingDate
		// on 5 March gives "03月05日截止".
		return new SimpleDateFormat("MM月dd日截止", Locale.CHINA).format(new Date(dateEnd));
	}

	public boolean isAttention() {
		// A null value, or any value other than 1, counts as not followed, and the null check
		// keeps the Integer from being unboxed when it is null.
		return attentionStatus != null && attentionStatus == 1;
	}

	public void setAttentionStatus(Integer attentionStatus) {
		this.attentionStatus = attentionStatus;
	}
}
