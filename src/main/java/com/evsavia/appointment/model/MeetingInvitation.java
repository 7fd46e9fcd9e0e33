/*
 * Carries one meeting invitation between JSON and Java objects. The framework's JSON serializer
 * binds each private field through its @JSONField key, and the getters and setters read and write
 * those fields without conversion or checks. Two parties sit side by side: the meeting user
 * (fields prefixed meeting) and the creator (fields prefixed invite), each with an ID, a name and
 * a sex. The invitation also holds the meeting time, city, hotel and creation time. Implementing
 * Serializable lets instances also travel in Java's serialized form.
 */
package com.evsavia.appointment.model;

import com.dalvoro.frameworkxt.serializer.json.JSONEntity;
import com.dalvoro.frameworkxt.serializer.json.JSONField;

import java.io.Serializable;

/**
 * 用户约会信息
 * 
 *
 */
@JSONEntity
public class MeetingInvitation implements Serializable {

	/**
	 * Fixed at 1 so the serialized form's identity does not depend on the computed class hash.
	 * Raise it when a field change must make older serialized instances fail to load.
	 */
	private static final long serialVersionUID = 1L;

	@JSONField(name = "id", type = JSONField.TYPE_INTEGER)
	private Integer id;
	/** 邀约用户ID */
	@JSONField(name = "inviteUid", type = JSONField.TYPE_INTEGER)
	private Integer meetingUserId;
	/** 约会者姓名 */
	@JSONField(name = "inviteFirstName")
	private String meetingUserLastName;
	/** 约会者性别 */
	@JSONField(name = "inviteSex")
	private String meetingUserSex;
	/** 约会时间 */
	@JSONField(name = "inviteTime", type = JSONField.TYPE_LONG)
	private Long meetingDate;
	/** 约会城市 */
	@JSONField(name = "cityName")
	private String meetingCity;
	/** 约会酒店 */
	@JSONField(name = "address")
	private String meetingHotel;
	/** 创建者 */
	@JSONField(name = "id", type = JSONField.TYPE_INTEGER)
	private Integer inviteUserId;
	/** 创建者姓名 */
	@JSONField(name = "firstName")
	private String inviteUserLastName;
	/** 创建者性别 */
	@JSONField(name = "sex")
	private String inviteUSerSex;
	/** 创建时间 */
	@JSONField(name = "createTime", type = JSONField.TYPE_LONG)
	private Long createDate;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getMeetingUserId() {
		return meetingUserId;
	}

	public void setMeetingUserId(Integer meetingUserId) {
		this.meetingUserId = meetingUserId;
	}

	public String getMeetingUserLastName() {
		return meetingUserLastName;
	}

	public void setMeetingUserLastName(String meetingUserLastName) {
		this.meetingUserLastName = meetingUserLastName;
	}

	public String getMeetingUserSex() {
		return meetingUserSex;
	}

	public void setMeetingUserSex(String meetingUserSex) {
		this.meetingUserSex = meetingUserSex;
	}

	public Long getMeetingDate() {
		return meetingDate;
	}

	public void setMeetingDate(Long meetingDate) {
		this.meetingDate = meetingDate;
	}

	public String getMeetingCity() {
		return meetingCity;
	}

	public void setMeetingCity(String meetingCity) {
		this.meetingCity = meetingCity;
	}

	public String getMeetingHotel() {
		return meetingHotel;
	}

	public void setMeetingHotel(String meetingHotel) {
		this.meetingHotel = meetingHotel;
	}

	public Integer getInviteUserId() {
		return inviteUserId;
	}

	public void setInviteUserId(Integer inviteUserId) {
		this.inviteUserId = inviteUserId;
	}

	public String getInviteUserLastName() {
		return inviteUserLastName;
	}

	public void setInviteUserLastName(String inviteUserLastName) {
		this.inviteUserLastName = inviteUserLastName;
	}

	public String getInviteUSerSex() {
		return inviteUSerSex;
	}

	public void setInviteUSerSex(String inviteUSerSex) {
		this.inviteUSerSex = inviteUSerSex;
	}

	public Long getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Long createDate) {
		this.createDate = createDate;
	}
}
