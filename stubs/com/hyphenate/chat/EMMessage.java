/* Stand-in for the Hyphenate (Easemob) chat SDK, which can't be had here: only the members the app calls. */
package com.hyphenate.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.hyphenate.EMCallBack;
import com.hyphenate.exceptions.HyphenateException;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * One chat message. Attributes are kept as given and converted on read (an int stored as "3" reads
 * back with getIntAttribute). Parcelling keeps a handle only: the chat lives in this process, so the
 * same instance comes back.
 */
public class EMMessage implements Parcelable {

	public enum ChatType {Chat, GroupChat, ChatRoom}

	public enum Direct {SEND, RECEIVE}

	public enum Type {TXT, IMAGE, VIDEO, LOCATION, VOICE, FILE}

	public enum Status {SUCCESS, FAIL, INPROGRESS, CREATE}

	private static final AtomicLong HANDLES = new AtomicLong();
	private static final Map<Long, EMMessage> LIVE = new ConcurrentHashMap<Long, EMMessage>();

	private final long handle = HANDLES.incrementAndGet();
	String msgId;
	Type type;
	EMMessageBody body;
	Direct direct = Direct.SEND;
	ChatType chatType = ChatType.Chat;
	Status status = Status.CREATE;
	String from;
	String to;
	long msgTime = System.currentTimeMillis();
	boolean acked;
	boolean unread;
	final Map<String, Object> attributes = new HashMap<String, Object>();
	EMCallBack messageStatusCallback;

	EMMessage(Type type, EMMessageBody body, String to) {
		this.type = type;
		this.body = body;
		this.to = to;
		this.from = EMClient.getInstance().getCurrentUser();
		this.msgId = UUID.randomUUID().toString();
		LIVE.put(handle, this);
	}

	/** The copy a recipient keeps: same id, body and attributes, received and unread. */
	EMMessage copyForRecipient() {
		EMMessage m = new EMMessage(type, body, to);
		m.msgId = msgId;
		m.from = from;
		m.chatType = chatType;
		m.msgTime = msgTime;
		m.direct = Direct.RECEIVE;
		m.status = Status.SUCCESS;
		m.unread = true;
		synchronized (attributes) {
			m.attributes.putAll(attributes);
		}
		return m;
	}

	public static EMMessage createTxtSendMessage(String content, String username) {
		return new EMMessage(Type.TXT, new EMTextMessageBody(content), username);
	}

	public static EMMessage createVoiceSendMessage(String filePath, int timeLength, String username) {
		return new EMMessage(Type.VOICE, new EMVoiceMessageBody(filePath, timeLength), username);
	}

	/**
	 * sendOriginalImage is ignored in this stub, and the body keeps the file path as given, unlike
	 * the Hyphenate SDK, which uses the flag to choose between sending the original image and a
	 * compressed copy.
	 */
	public static EMMessage createImageSendMessage(String filePath, boolean sendOriginalImage, String username) {
		return new EMMessage(Type.IMAGE, new EMImageMessageBody(filePath), username);
	}

	public static EMMessage createLocationSendMessage(double latitude, double longitude, String locationAddress, String username) {
		return new EMMessage(Type.LOCATION, new EMLocationMessageBody(locationAddress, latitude, longitude), username);
	}

	public static EMMessage createVideoSendMessage(String videoFilePath, String imageThumbPath, int timeLength, String username) {
		return new EMMessage(Type.VIDEO, new EMVideoMessageBody(videoFilePath, imageThumbPath, timeLength), username);
	}

	public static EMMessage createFileSendMessage(String filePath, String username) {
		return new EMMessage(Type.FILE, new EMNormalFileMessageBody(filePath), username);
	}

	public void setChatType(ChatType chatType) {
		this.chatType = chatType;
	}

	public ChatType getChatType() {
		return chatType;
	}

	public Direct direct() {
		return direct;
	}

	public EMMessageBody getBody() {
		return body;
	}

	public Type getType() {
		return type;
	}

	public Status status() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	public String getMsgId() {
		return msgId;
	}

	public long getMsgTime() {
		return msgTime;
	}

	public boolean isAcked() {
		return acked;
	}

	public void setMessageStatusCallback(EMCallBack callback) {
		this.messageStatusCallback = callback;
	}

	// ---- attributes ----

	private void put(String key, Object value) {
		synchronized (attributes) {
			attributes.put(key, value);
		}
	}

	private Object get(String key) throws HyphenateException {
		Object value;
		synchronized (attributes) {
			value = attributes.get(key);
		}
		if (value == null)
			throw new HyphenateException(500, "attribute " + key + " not found");
		return value;
	}

	public void setAttribute(String key, String value) {
		put(key, value);
	}

	public void setAttribute(String key, int value) {
		put(key, value);
	}

	public void setAttribute(String key, long value) {
		put(key, value);
	}

	public void setAttribute(String key, boolean value) {
		put(key, value);
	}

	public void setAttribute(String key, JSONObject value) {
		put(key, value);
	}

	public String getStringAttribute(String key) throws HyphenateException {
		return String.valueOf(get(key));
	}

	public String getStringAttribute(String key, String defaultValue) {
		try {
			return getStringAttribute(key);
		} catch (HyphenateException e) {
			return defaultValue;
		}
	}

	public long getLongAttribute(String key) throws HyphenateException {
		Object value = get(key);
		try {
			return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString().trim());
		} catch (NumberFormatException e) {
			throw new HyphenateException(500, "attribute " + key + " is not a number");
		}
	}

	public int getIntAttribute(String key) throws HyphenateException {
		return (int) getLongAttribute(key);
	}

	public int getIntAttribute(String key, int defaultValue) {
		try {
			return getIntAttribute(key);
		} catch (HyphenateException e) {
			return defaultValue;
		}
	}

	public boolean getBooleanAttribute(String key) throws HyphenateException {
		Object value = get(key);
		if (value instanceof Number)
			return ((Number) value).intValue() != 0;
		return value instanceof Boolean ? (Boolean) value : Boolean.parseBoolean(value.toString());
	}

	public boolean getBooleanAttribute(String key, boolean defaultValue) {
		try {
			return getBooleanAttribute(key);
		} catch (HyphenateException e) {
			return defaultValue;
		}
	}

	public JSONObject getJSONObjectAttribute(String key) throws HyphenateException {
		Object value = get(key);
		if (value instanceof JSONObject)
			return (JSONObject) value;
		try {
			return new JSONObject(value.toString());
		} catch (Exception e) {
			throw new HyphenateException(500, "attribute " + key + " is not a JSON object");
		}
	}

	@Override
	public String toString() {
		return "msg{from:" + from + ", to:" + to + ", type:" + type + ", body:" + body + "}";
	}

	// ---- Parcelable: a handle to the live instance ----

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(handle);
	}

	public static final Creator<EMMessage> CREATOR = new Creator<EMMessage>() {
		@Override
		public EMMessage createFromParcel(Parcel source) {
			return LIVE.get(source.readLong());
		}

		@Override
		public EMMessage[] newArray(int size) {
			return new EMMessage[size];
		}
	};
}
