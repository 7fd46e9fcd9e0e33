/*
 * Maps one group invitation or application notice to a row of a per-user SQLite table exposed
 * through a content provider. Each column is declared on its own field. The status column holds an
 * integer that getStatus and setStatus convert to and from InviteMesageStatus by ordinal, so
 * callers never handle the raw number.
 */
package com.evsavia.appointment.model;

import com.dalvoro.frameworkxt.android.model.SQLColumn;
import com.dalvoro.frameworkxt.android.model.SQLColumnType;
import com.dalvoro.frameworkxt.android.model.SQLEntity;
import com.dalvoro.frameworkxt.android.model.SQLId;
import com.dalvoro.frameworkxt.android.model.SQLTable;
import com.dalvoro.frameworkxt.android.model.provider.SQLContentProvider;

/**
 * 群组邀请/申请通知, stored per user in hyphenate_invite_message_&lt;userId&gt;.db. The status is
 * stored as the ordinal of InviteMesageStatus.
 */
@SQLEntity
@SQLTable(name = "table_invite_message", databaseType = SQLTable.DatabaseNameType.DYNAMIC, version = 1)
@SQLContentProvider(authorities = "com.evsavia.appointment.model.InviteMessageProvider", contentPath = "InviteMessage")
public class InviteMessage {

	/** Stored by ordinal: keep the order of the constants. */
	public enum InviteMesageStatus {
		/** 被邀请(好友) */
		BEINVITEED,
		/** 被申请入群 */
		BEAPPLYED,
		/** 已同意 */
		AGREED,
		/** 已拒绝 */
		REFUSED,
		/** 邀请入群 */
		GROUPINVITATION
	}

	@SQLId
	Integer id;

	/**
	 * The sender is stored in the "username" column, so queries on the sender must use that column
	 * name, not "from".
	 */
	@SQLColumn(name = "username", type = SQLColumnType.TEXT)
	String from;

	@SQLColumn(name = "time", type = SQLColumnType.LONG)
	Long time;

	@SQLColumn(name = "reason", type = SQLColumnType.TEXT)
	String reason;

	@SQLColumn(name = "status", type = SQLColumnType.INTEGER)
	Integer status;

	@SQLColumn(name = "groupid", type = SQLColumnType.TEXT)
	String groupId;

	@SQLColumn(name = "groupname", type = SQLColumnType.TEXT)
	String groupName;

	@SQLColumn(name = "groupinviter", type = SQLColumnType.TEXT)
	String groupInviter;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public Long getTime() {
		return time;
	}

	public void setTime(Long time) {
		this.time = time;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	/**
	 * Turns the stored ordinal back into the enum: 2 gives AGREED and 4 gives GROUPINVITATION; a
	 * stored value outside 0 to 4 throws ArrayIndexOutOfBoundsException, and null stays null.
	 */
	public InviteMesageStatus getStatus() {
		return status == null ? null : InviteMesageStatus.values()[status];
	}

	/**
	 * Stores the ordinal, so REFUSED becomes 3; passing null leaves the column value null instead
	 * of failing.
	 */
	public void setStatus(InviteMesageStatus status) {
		this.status = status == null ? null : status.ordinal();
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getGroupInviter() {
		return groupInviter;
	}

	public void setGroupInviter(String groupInviter) {
		this.groupInviter = groupInviter;
	}
}
