/*
 * Represents one invitation message between a sending user and a target user, filled from JSON
 * through the @JSONField keys. The constants give the codes for invitation answers and read
 * states. The fields are package-private, so classes in the same package can also read them
 * directly instead of through the accessors. hasRead is the only derived value.
 */
package com.evsavia.appointment.model;

import com.dalvoro.frameworkxt.serializer.json.JSONEntity;
import com.dalvoro.frameworkxt.serializer.json.JSONField;

/**
 * 用户邀请消息
 * 
 *
 */
@JSONEntity
public class MessageInvitation {
	/**
	 * Answer codes for an invitation: waiting 0, agree 1, reject 2. No field here stores them, so
	 * callers compare them against their own values.
	 */
	public static final int INVITATION_WAITING = 0;
	public static final int INVITATION_AGREE = 1;
	public static final int INVITATION_REJECT = 2;

	/**
	 * Read codes: 0 means read and 1 unread. This differs from MessageLetter, where read is 2.
	 */
	public static final int INVITATION_READED = 0;
	public static final int INVITATION_UNREAD = 1;

	@JSONField(name = "id", type = JSONField.TYPE_INTEGER)
	Integer id;

	@JSONField(name = "level", type = JSONField.TYPE_STRING)
	Integer level;

	@JSONField(name = "userId", type = JSONField.TYPE_INTEGER)
	Integer userId;
	@JSONField(name = "userName", type = JSONField.TYPE_STRING)
	String userName;
	@JSONField(name = "headPhotoName", type = JSONField.TYPE_STRING)
	String headPhotoName;

	@JSONField(name = "readStatus", type = JSONField.TYPE_INTEGER)
	Integer readStatus;

	@JSONField(name = "targetId", type = JSONField.TYPE_INTEGER)
	Integer targetId;

	@JSONField(name = "showTimeStr", type = JSONField.TYPE_STRING)
	String dateFunny;

	@JSONField(name = "createTime", type = JSONField.TYPE_LONG)
	Long createTime;

	@JSONField(name = "targetReadStatus", type = JSONField.TYPE_INTEGER)
	Integer targetReadStatus;
	@JSONField(name = "targetUserName", type = JSONField.TYPE_STRING)
	String targetUserName;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getReadStatus() {
		return readStatus;
	}

	public void setReadStatus(Integer readStatus) {
		this.readStatus = readStatus;
	}

	public Integer getUserId() {
		return userId;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	public Integer getTargetId() {
		return targetId;
	}

	public void setTargetId(Integer targetId) {
		this.targetId = targetId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getHeadPhotoName() {
		return headPhotoName;
	}

	public void setHeadPhotoName(String headPhotoName) {
		this.headPhotoName = headPhotoName;
	}

	public Long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Long createTime) {
		this.createTime = createTime;
	}

	public Integer getTargetReadStatus() {
		return targetReadStatus;
	}

	public void setTargetReadStatus(Integer targetReadStatus) {
		this.targetReadStatus = targetReadStatus;
	}

	public String getTargetUserName() {
		return targetUserName;
	}

	public void setTargetUserName(String targetUserName) {
		this.targetUserName = targetUserName;
	}

	public String getDateFunny() {
		return dateFunny;
	}

	public void setDateFunny(String dateFunny) {
		this.dateFunny = dateFunny;
	}

	public Integer getLevel() {
		return level;
	}

	public void setLevel(Integer level) {
		this.level = level;
	}

	/**
	 * True only when readStatus is non-null and equals 0, the INVITATION_READED code; null and 1
	 * both yield false. The null check comes first because unboxing a null Integer in the
	 * comparison would throw.
	 */
	public boolean hasRead() {
		return readStatus != null && readStatus == 0;
	}
}
