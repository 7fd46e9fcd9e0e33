/* Stand-in for the Hyphenate (Easemob) chat SDK, which can't be had here: only the members the app calls. */
package com.hyphenate.chat;

import com.hyphenate.EMChatRoomChangeListener;
import com.hyphenate.EMValueCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Chat rooms on the in-process server. Rooms are the server's, not made by the app, so any room id
 * exists and is named after its id. Joining needs a logged-in user (else error 201).
 */
public class EMChatRoomManager {

	private final EMClient client;
	private final Map<String, EMChatRoom> rooms = new HashMap<String, EMChatRoom>();
	private final List<EMChatRoomChangeListener> listeners = new CopyOnWriteArrayList<EMChatRoomChangeListener>();

	EMChatRoomManager(EMClient client) {
		this.client = client;
	}

	public void joinChatRoom(String roomId, EMValueCallBack<EMChatRoom> callback) {
		String me = client.getCurrentUser();
		if (me == null) {
			callback.onError(201, "not logged in");
			return;
		}
		EMChatRoom room;
		synchronized (this) {
			room = rooms.get(roomId);
			if (room == null)
				rooms.put(roomId, room = new EMChatRoom(roomId, roomId));
			if (!room.members.contains(me))
				room.members.add(me);
		}
		callback.onSuccess(room);
	}

	public synchronized void leaveChatRoom(String roomId) {
		EMChatRoom room = rooms.get(roomId);
		if (room != null)
			room.members.remove(client.getCurrentUser());
	}

	public synchronized EMChatRoom getChatRoom(String roomId) {
		return rooms.get(roomId);
	}

	/** The members a message to the room reaches, or null when the sender is not in it. */
	synchronized List<String> members(String roomId, String sender) {
		EMChatRoom room = rooms.get(roomId);
		return room != null && room.members.contains(sender) ? new ArrayList<String>(room.members) : null;
	}

	public void addChatRoomChangeListener(EMChatRoomChangeListener listener) {
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	public void removeChatRoomChangeListener(EMChatRoomChangeListener listener) {
		listeners.remove(listener);
	}
}
