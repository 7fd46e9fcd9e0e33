/*
 * Comment record mapped from JSON, with setters so callers can also fill one in code. Nullable
 * wrapper fields are turned into booleans by isDelete, isReplyComment and isVip, each of which
 * treats null as false. The type and targetId fields together name the item that was commented on.
 */
package com.evsavia.appointment.model;

import com.dalvoro.frameworkxt.serializer.json.JSONEntity;
import com.dalvoro.frameworkxt.serializer.json.JSONField;

import java.io.Serializable;

/**
 * 评论 on a moment ("MOMENT") or a party ("ACTIVITY"). A reply names the comment it answers and
 * the user it is addressed to.
 */
@JSONEntity
public class Comment implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized comments compatible across builds.
	 */
	private static final long serialVersionUID = 1L;

	/** status of a comment removed by the administrator */
	public static final int STATUS_DELETE = 0;

	@JSONField(name = "id", type = JSONField.TYPE_INTEGER)
	private Integer id;
	@JSONField(name = "content")
	private String content;
	@JSONField(name = "createTime", type = JSONField.TYPE_LONG)
	private Long date;
	/**
	 * Integer status compared with STATUS_DELETE by isDelete().
	 */
	@JSONField(name = "status", type = JSONField.TYPE_INTEGER)
	private Integer status;
	@JSONField(name = "type")
	private String type;
	@JSONField(name = "targetId", type = JSONField.TYPE_INTEGER)
	private Integer targetId;
	/**
	 * JSON key commentReply holds the id of the comment answered; null or 0 means a top-level
	 * comment.
	 */
	@JSONField(name = "commentReply", type = JSONField.TYPE_INTEGER)
	private Integer replyCommentId;
	@JSONField(name = "fromUid", type = JSONField.TYPE_INTEGER)
	private Integer userIdFrom;
	@JSONField(name = "fromUserName")
	private String userNameFrom;
	@JSONField(name = "fromUserImg")
	private String userHeaderFrom;
	@JSONField(name = "toUid", type = JSONField.TYPE_INTEGER)
	private Integer userIdTo;
	@JSONField(name = "toUserName")
	private String userNameTo;
	@JSONField(name = "isVip", type = JSONField.TYPE_BOOLEAN)
	private Boolean isVip;
	@JSONField(name = "vipLevelNum", type = JSONField.TYPE_INTEGER)
	private Integer vipLevel;
	/** image of the commented moment */
	@JSONField(name = "momentImgName")
	private String commentImage;
	/** time of the commented moment */
	@JSONField(name = "momentCreateTime", type = JSONField.TYPE_LONG)
	private Long dateComment;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Long getDate() {
		return date;
	}

	public void setDate(Long date) {
		this.date = date;
	}

	/**
	 * Setting 0 makes isDelete() return true.
	 */
	public void setStatus(Integer status) {
		this.status = status;
	}

	/**
	 * The null check comes first because comparing a null Integer with an int unboxes it and
	 * throws; for example status 0 gives true, 1 gives false and null gives false.
	 */
	public boolean isDelete() {
		return status != null && status == STATUS_DELETE;
	}

	public String getType() {
		return type;
	}

	public Integer getTargetId() {
		return targetId;
	}

	public void setTargetId(Integer targetId) {
		this.targetId = targetId;
	}

	public void setReplyCommentId(Integer replyCommentId) {
		this.replyCommentId = replyCommentId;
	}

	/**
	 * For example replyCommentId 57 gives true, while 0 or null gives false; the null check again
	 * guards the unboxing.
	 */
	public boolean isReplyComment() {
		return replyCommentId != null && replyCommentId != 0;
	}

	public Integer getUserIdFrom() {
		return userIdFrom;
	}

	public void setUserIdFrom(Integer userIdFrom) {
		this.userIdFrom = userIdFrom;
	}

	public String getUserNameFrom() {
		return userNameFrom;
	}

	public void setUserNameFrom(String userNameFrom) {
		this.userNameFrom = userNameFrom;
	}

	public String getUserHeaderFrom() {
		return userHeaderFrom;
	}

	public void setUserHeaderFrom(String userHeaderFrom) {
		this.userHeaderFrom = userHeaderFrom;
	}

	public Integer getUserIdTo() {
		return userIdTo;
	}

	public void setUserIdTo(Integer userIdTo) {
		this.userIdTo = userIdTo;
	}

	public String getUserNameTo() {
		return userNameTo;
	}

	public void setUserNameTo(String userNameTo) {
		this.userNameTo = userNameTo;
	}

	/**
	 * An absent isVip key reads as false.
	 */
	public boolean isVip() {
		return isVip == null ? false : isVip;
	}

	/**
	 * Takes a primitive, so after this call the field is never null.
	 */
	public void setVip(boolean isVip) {
		this.isVip = isVip;
	}

	public Integer getVipLevel() {
		return vipLevel;
	}

	public String getCommentImage() {
		return commentImage;
	}

	public Long getDateComment() {
		return dateComment;
	}
}
