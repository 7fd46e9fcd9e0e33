/*
 * Models one text or gift message between two users and serves two mappings at once. The @SQL
 * annotations store it in the local table table_message_letter (schema version 9), exposed through
 * a content provider, and the @JSON annotations fill it from server JSON. tableId is the local row
 * key while id is the server's identifier, so a stored message carries both. Status fields are
 * integer codes matched against the constants, and the boolean helpers at the end give null-safe
 * answers for read, received, gift type and identity-card verification.
 */
package com.evsavia.appointment.model;

import com.dalvoro.frameworkxt.android.model.SQLColumn;
import com.dalvoro.frameworkxt.android.model.SQLColumnType;
import com.dalvoro.frameworkxt.android.model.SQLEntity;
import com.dalvoro.frameworkxt.android.model.SQLId;
import com.dalvoro.frameworkxt.android.model.SQLTable;
import com.dalvoro.frameworkxt.android.model.provider.SQLContentProvider;
import com.dalvoro.frameworkxt.serializer.json.JSONEntity;
import com.dalvoro.frameworkxt.serializer.json.JSONField;

/**
 * 用户发送的消息
 * 
 *
 */
@SQLEntity
@SQLTable(databaseType = SQLTable.DatabaseNameType.DYNAMIC, name = "table_message_letter", version = 9)
@SQLContentProvider(authorities = "com.evsavia.appointment.model.MessageLetterProvider", contentPath = "MessageLetter")
@JSONEntity
public class MessageLetter {
	/**
	 * Values of type. isGiftMessage checks only for TYPE_GIFT, so every other value, TYPE_MESSAGE
	 * included, counts as a non-gift.
	 */
	public static final String TYPE_MESSAGE = "text";
	public static final String TYPE_GIFT = "gift";

	/**
	 * 0为已经领取
	 */
	public static final int STATUS_RECEIVE_RECEIVED = 0;
	/**
	 * 1为未领取
	 */
	public static final int STATUS_RECEIVE_UNRECEIV = 1;

	/**
	 * 1为未读
	 */
	public static final int STATUS_READ_UNREAD = 1;

	/**
	 * 2为已读
	 */
	public static final int STATUS_READ_READED = 2;

	/**
	 * 服务器认证检查参数,1为通过，其他为不通过
	 */
	public static final int CHECK_TYPE_VERIFY_VALID = 1;

	@SQLId
	Integer tableId;
	@SQLColumn(name = "id", type = SQLColumnType.INTEGER)
	@JSONField(name = "id", type = JSONField.TYPE_INTEGER)
	Integer id;

	/**
	 * The field is date in Java, time_stamp in the table and timestamp in JSON; each mapping uses
	 * its own name.
	 */
	@SQLColumn(name = "time_stamp", type = SQLColumnType.LONG)
	@JSONField(name = "timestamp", type = JSONField.TYPE_LONG)
	Long date;

	@SQLColumn(name = "status_receive", type = SQLColumnType.INTEGER)
	@JSONField(name = "receiveStatus", type = JSONField.TYPE_INTEGER)
	Integer statusReceive;

	@SQLColumn(name = "status_read", type = SQLColumnType.INTEGER)
	@JSONField(name = "readStatus", type = JSONField.TYPE_INTEGER)
	Integer statusRead;

	@SQLColumn(name = "type", type = SQLColumnType.TEXT)
	@JSONField(name = "type", type = JSONField.TYPE_STRING)
	String type;

	@SQLColumn(name = "content", type = SQLColumnType.TEXT)
	@JSONField(name = "content", type = JSONField.TYPE_STRING)
	String content;

	@SQLColumn(name = "from_user_id", type = SQLColumnType.INTEGER)
	@JSONField(name = "fromUid", type = JSONField.TYPE_INTEGER)
	Integer fromUserId;
	@SQLColumn(name = "from_user_name", type = SQLColumnType.TEXT)
	@JSONField(name = "fromUserName", type = JSONField.TYPE_STRING)
	String fromUserName;
	@SQLColumn(name = "from_user_header", type = SQLColumnType.TEXT)
	@JSONField(name = "fromUserImage", type = JSONField.TYPE_STRING)
	String fromUserHeader;

	@SQLColumn(name = "to_user_id", type = SQLColumnType.INTEGER)
	@JSONField(name = "toUid", type = JSONField.TYPE_INTEGER)
	Integer toUserID;
	@SQLColumn(name = "to_user_name", type = SQLColumnType.TEXT)
	@JSONField(name = "toUserName", type = JSONField.TYPE_STRING)
	String toUserName;
	@SQLColumn(name = "to_user_header", type = SQLColumnType.TEXT)
	@JSONField(name = "toUserImage", type = JSONField.TYPE_STRING)
	String toUserHeader;

	/**
	 * Column and key names differ from the field names: gift_support_count and giftValue feed
	 * giftSupportCount, and gift_record_id and giveGiftId feed giftRecordId.
	 */
	@SQLColumn(name = "gift_support_count", type = SQLColumnType.INTEGER)
	@JSONField(name = "giftValue", type = JSONField.TYPE_INTEGER)
	Integer giftSupportCount;

	@SQLColumn(name = "gift_record_id", type = SQLColumnType.INTEGER)
	@JSONField(name = "giveGiftId", type = JSONField.TYPE_INTEGER)
	Integer giftRecordId;

	/**
	 * persistent = false keeps giftCount out of the table. It is filled from giftAmount in JSON,
	 * but a message read back from the database has no stored value for it.
	 */
	@SQLColumn(persistent = false)
	@JSONField(name = "giftAmount", type = JSONField.TYPE_INTEGER)
	Integer giftCount;

	/**
	 * Identity-card status codes for each party. Only CHECK_TYPE_VERIFY_VALID (1) counts as
	 * verified in the helper methods.
	 */
	@SQLColumn(name = "to_user_id_card_is_pass", type = SQLColumnType.INTEGER)
	@JSONField(name = "toUserIdCardStatus", type = JSONField.TYPE_INTEGER)
	private Integer toUserCheckIDCard;
	@SQLColumn(name = "from_user_id_card_is_pass", type = SQLColumnType.INTEGER)
	@JSONField(name = "fromUserIdCardStatus", type = JSONField.TYPE_INTEGER)
	private Integer fromUserCheckIDCard;

	public Integer getTableId() {
		return tableId;
	}

	public void setTableId(Integer tableId) {
		this.tableId = tableId;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getFromUserId() {
		return fromUserId;
	}

	public void setFromUserId(Integer fromUserId) {
		this.fromUserId = fromUserId;
	}

	public String getFromUserHeader() {
		return fromUserHeader;
	}

	public void setFromUserHeader(String fromUserHeader) {
		this.fromUserHeader = fromUserHeader;
	}

	public String getFromUserName() {
		return fromUserName;
	}

	public void setFromUserName(String fromUserName) {
		this.fromUserName = fromUserName;
	}

	public Integer getToUserID() {
		return toUserID;
	}

	public void setToUserID(Integer toUserID) {
		this.toUserID = toUserID;
	}

	public Long getDate() {
		return date;
	}

	public void setDate(Long date) {
		this.date = date;
	}

	public Integer getStatusReceive() {
		return statusReceive;
	}

	public void setStatusReceive(Integer statusReceive) {
		this.statusReceive = statusReceive;
	}

	public Integer getStatusRead() {
		return statusRead;
	}

	public void setStatusRead(Integer statusRead) {
		this.statusRead = statusRead;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Integer getGiftRecordId() {
		return giftRecordId;
	}

	public void setGiftRecordId(Integer giftRecordId) {
		this.giftRecordId = giftRecordId;
	}

	public Integer getGiftSupportCount() {
		return giftSupportCount;
	}

	public void setGiftSupportCount(Integer giveGiftCount) {
		this.giftSupportCount = giveGiftCount;
	}

	public String getToUserName() {
		return toUserName;
	}

	public void setToUserName(String toUserName) {
		this.toUserName = toUserName;
	}

	public String getToUserHeader() {
		return toUserHeader;
	}

	public void setToUserHeader(String toUserHeader) {
		this.toUserHeader = toUserHeader;
	}

	public Integer getToUserCheckIDCard() {
		return toUserCheckIDCard;
	}

	public void setToUserCheckIDCard(Integer toUserCheckIDCard) {
		this.toUserCheckIDCard = toUserCheckIDCard;
	}

	public Integer getFromUserCheckIDCard() {
		return fromUserCheckIDCard;
	}

	public void setFromUserCheckIDCard(Integer fromUserCheckIDCard) {
		this.fromUserCheckIDCard = fromUserCheckIDCard;
	}

	public Integer getGiftCount() {
		return giftCount;
	}

	public void setGiftCount(Integer giftCount) {
		this.giftCount = giftCount;
	}

	/**
	 * True only for STATUS_READ_READED (2); STATUS_READ_UNREAD (1) and null both yield false.
	 * Checking null first avoids a NullPointerException when unboxing.
	 */
	public boolean isReaded() {
		return statusRead != null && statusRead == STATUS_READ_READED;
	}

	/**
	 * True only when statusReceive is 0 (STATUS_RECEIVE_RECEIVED). A value of 1 or null gives
	 * false, so a message never given a receive status counts as not received.
	 */
	public boolean isReceived() {
		return statusReceive != null && statusReceive == STATUS_RECEIVE_RECEIVED;
	}

	/**
	 * A null type gives false instead of throwing. The comparison is exact and case-sensitive, so
	 * "Gift" or " gift" is not treated as a gift message.
	 */
	public boolean isGiftMessage() {
		return type == null ? false : type.equals(TYPE_GIFT);
	}

	/**
	 * The sender counts as verified only when the status equals 1; null or any other code, such as
	 * 0 or 2, counts as unverified.
	 */
	public boolean fromUserVerifyedIdCard() {
		return fromUserCheckIDCard != null
				&& fromUserCheckIDCard == CHECK_TYPE_VERIFY_VALID;
	}

	/**
	 * Applies the same rule to the recipient's status, read from toUserIdCardStatus.
	 */
	public boolean toUserVerifyedIdCard() {
		return toUserCheckIDCard != null
				&& toUserCheckIDCard == CHECK_TYPE_VERIFY_VALID;
	}
}
