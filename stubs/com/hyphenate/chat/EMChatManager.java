/* Stand-in for the Hyphenate (Easemob) chat SDK, which can't be had here: only the members the app calls. */
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMMessageListener;
import com.hyphenate.exceptions.HyphenateException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Messages of the current user. sendMessage stores the message in the sender's conversation and a
 * received, unread copy in each recipient's (the peer, or the other members of the group or room);
 * a recipient who is logged in gets onMessageReceived, the others get it at their next login.
 * Errors: 201 not logged in, 602 not a member of the group or room, 400 file not found.
 */
public class EMChatManager {

	private final EMClient client;
	private final List<EMMessageListener> listeners = new CopyOnWriteArrayList<EMMessageListener>();
	private final Map<String, List<EMMessage>> pending = new HashMap<String, List<EMMessage>>();

	EMChatManager(EMClient client) {
		this.client = client;
	}

	public void addMessageListener(EMMessageListener listener) {
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	public void removeMessageListener(EMMessageListener listener) {
		listeners.remove(listener);
	}

	public void sendMessage(EMMessage message) {
		String me = client.getCurrentUser();
		if (me == null) {
			message.status = EMMessage.Status.FAIL;
			if (message.messageStatusCallback != null)
				message.messageStatusCallback.onError(201, "not logged in");
			return;
		}
		message.from = me;
		message.direct = EMMessage.Direct.SEND;
		message.status = EMMessage.Status.INPROGRESS;
		if (message.body instanceof EMFileMessageBody)
			((EMFileMessageBody) message.body).remoteUrl = ((EMFileMessageBody) message.body).localUrl;
		client.conversation(me, message.to, true).append(message);

		List<String> recipients = null;
		if (message.chatType == EMMessage.ChatType.Chat) {
			recipients = Collections.singletonList(message.to);
		} else if (message.chatType == EMMessage.ChatType.GroupChat) {
			EMGroup group = client.groupManager().group(message.to);
			if (group != null && group.isMember(me))
				recipients = group.getMembers();
		} else {
			recipients = client.chatroomManager().members(message.to, me);
		}
		if (recipients == null) {
			message.status = EMMessage.Status.FAIL;
			if (message.messageStatusCallback != null)
				message.messageStatusCallback.onError(602, "not a member of " + message.to);
			return;
		}
		for (String user : recipients)
			if (!user.equals(me))
				deliver(user, message.copyForRecipient());
		message.status = EMMessage.Status.SUCCESS;
		if (message.messageStatusCallback != null)
			message.messageStatusCallback.onSuccess();
	}

	private void deliver(String user, EMMessage copy) {
		String id = copy.chatType == EMMessage.ChatType.Chat ? copy.from : copy.to;
		if (!client.conversation(user, id, true).append(copy))
			return;
		if (user.equals(client.getCurrentUser())) {
			for (EMMessageListener l : listeners)
				l.onMessageReceived(Collections.singletonList(copy));
		} else {
			synchronized (pending) {
				List<EMMessage> list = pending.get(user);
				if (list == null)
					pending.put(user, list = new ArrayList<EMMessage>());
				list.add(copy);
			}
		}
	}

	void deliverPending(String user) {
		List<EMMessage> list;
		synchronized (pending) {
			list = pending.remove(user);
		}
		if (list != null)
			for (EMMessageListener l : listeners)
				l.onMessageReceived(list);
	}

	/** Marks the received message read-acked here and on the sender's copy. */
	public void ackMessageRead(String to, String msgId) throws HyphenateException {
		String me = client.getCurrentUser();
		if (me == null)
			throw new HyphenateException(201, "not logged in");
		for (String user : new String[]{me, to})
			for (EMConversation c : client.store(user).values()) {
				EMMessage m = c.find(msgId);
				if (m != null)
					m.acked = true;
			}
	}

	public EMConversation getConversation(String id, EMConversation.EMConversationType type, boolean createIfNotExists) {
		return client.conversation(client.getCurrentUser(), id, createIfNotExists);
	}

	public EMMessage getMessage(String msgId) {
		for (EMConversation c : getAllConversations().values()) {
			EMMessage m = c.find(msgId);
			if (m != null)
				return m;
		}
		return null;
	}

	public Map<String, EMConversation> getAllConversations() {
		synchronized (client) {
			return new LinkedHashMap<String, EMConversation>(client.store(client.getCurrentUser()));
		}
	}

	/** Brings the newest message of each conversation into memory. */
	public void loadAllConversations() {
		for (EMConversation c : getAllConversations().values())
			c.setLoaded(true);
	}

	public int getUnreadMsgsCount() {
		int count = 0;
		for (EMConversation c : getAllConversations().values())
			count += c.getUnreadMsgCount();
		return count;
	}

	public boolean deleteConversation(String username, boolean deleteMessages) {
		synchronized (client) {
			return client.store(client.getCurrentUser()).remove(username) != null;
		}
	}

	/** The stored message is the instance the app holds, so its changes are already kept. */
	public boolean updateMessage(EMMessage message) {
		return getMessage(message.msgId) != null;
	}

	/** The "remote" file is the sender's file in this process: downloading copies it. */
	public void downloadFile(String remoteUrl, String localFilePath, Map<String, String> headers, EMCallBack callback) {
		try {
			InputStream in = new FileInputStream(remoteUrl);
			try {
				new File(localFilePath).getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(localFilePath);
				try {
					byte[] buffer = new byte[8192];
					for (int n; (n = in.read(buffer)) > 0; )
						out.write(buffer, 0, n);
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			callback.onError(400, e.getMessage());
			return;
		}
		callback.onProgress(100, null);
		callback.onSuccess();
	}

	public void downloadThumbnail(EMMessage message) {
		EMImageMessageBody body = (EMImageMessageBody) message.body;
		boolean found = body.localUrl != null && new File(body.localUrl).exists();
		body.thumbnailDownloadStatus = found ? EMFileMessageBody.EMDownloadStatus.SUCCESSED : EMFileMessageBody.EMDownloadStatus.FAILED;
		if (message.messageStatusCallback != null) {
			if (found)
				message.messageStatusCallback.onSuccess();
			else
				message.messageStatusCallback.onError(400, "file not found");
		}
	}
}
