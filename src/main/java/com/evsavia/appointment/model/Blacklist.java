package com.evsavia.appointment.model;

import com.dalvoro.frameworkxt.serializer.json.JSONEntity;
import com.dalvoro.frameworkxt.serializer.json.JSONField;

/**
 * 黑名单记录. id is the blacklist row id (used to remove it); userId is the blocked user.
 */
@JSONEntity
public class Blacklist {

	@JSONField(name = "id", type = JSONField.TYPE_INTEGER)
	private Integer id;
	@JSONField(name = "blackUserId", type = JSONField.TYPE_INTEGER)
	private Integer userId;
	@JSONField(name = "createTime", type = JSONField.TYPE_LONG)
	private Long date;
	@JSONField(name = "headPhotoName")
	private String header;
	@JSONField(name = "firstName")
	private String lastName;
	@JSONField(name = "sex")
	private String sex;
	@JSONField(name = "vipLevelNum", type = JSONField.TYPE_INTEGER)
	private Integer level;

	public Integer getId() {
		return id;
	}

	public Integer getUserId() {
		return userId;
	}

	public Long getDate() {
		return date;
	}

	public String getHeader() {
		return header;
	}

	public Integer getLevel() {
		return level;
	}

	/** 称呼: surname + 小姐 for women, otherwise surname + 先生 */
	public String getSexCall() {
		return "女".equals(sex) ? String.format("%1$s小姐", lastName) : String.format("%1$s先生", lastName);
	}
}
