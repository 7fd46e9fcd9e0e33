/* Stand-in for the Hyphenate (Easemob) chat SDK, which can't be had here: only the members the app calls. */
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

/**
 * All messages of one conversation of one user, oldest first. Like the real client only the newest
 * "loaded" ones are in memory (getAllMessages); older ones come in through loadMoreMsgFromDB.
 */
public class EMConversation {

	public enum EMConversationType {Chat, GroupChat, ChatRoom}

	private final String id;
	private final List<EMMessage> all = new ArrayList<EMMessage>();
	private int loaded;

	EMConversation(String id) {
		this.id = id;
	}

	public String getUserName() {
		return id;
	}

	public synchronized List<EMMessage> getAllMessages() {
		return new ArrayList<EMMessage>(all.subList(all.size() - loaded, all.size()));
	}

	public synchronized int getAllMsgCount() {
		return all.size();
	}

	public synchronized EMMessage getLastMessage() {
		return all.isEmpty() ? null : all.get(all.size() - 1);
	}

	/** Loads up to pageSize messages older than startMsgId (the newest ones when null) into memory. */
	public synchronized List<EMMessage> loadMoreMsgFromDB(String startMsgId, int pageSize) {
		int end = startMsgId == null ? all.size() : indexOf(startMsgId);
		if (end < 0)
			return new ArrayList<EMMessage>();
		int start = Math.max(0, end - pageSize);
		loaded = Math.max(loaded, all.size() - start);
		return new ArrayList<EMMessage>(all.subList(start, end));
	}

	public synchronized void markAllMessagesAsRead() {
		for (EMMessage m : all)
			m.unread = false;
	}

	public synchronized int getUnreadMsgCount() {
		int count = 0;
		for (EMMessage m : all)
			if (m.unread)
				count++;
		return count;
	}

	public synchronized void clearAllMessages() {
		all.clear();
		loaded = 0;
	}

	// ---- used by the client ----

	/** False when the message is there already (a resend). */
	synchronized boolean append(EMMessage message) {
		if (indexOf(message.msgId) >= 0)
			return false;
		all.add(message);
		loaded++;
		return true;
	}

	synchronized EMMessage find(String msgId) {
		int i = indexOf(msgId);
		return i < 0 ? null : all.get(i);
	}

	/** Keeps at least the newest message in memory (loadAllConversations), or none (logout). */
	synchronized void setLoaded(boolean lastOnly) {
		loaded = lastOnly ? Math.max(loaded, Math.min(1, all.size())) : 0;
	}

	private int indexOf(String msgId) {
		for (int i = all.size() - 1; i >= 0; i--)
			if (all.get(i).msgId.equals(msgId))
				return i;
		return -1;
	}
}
