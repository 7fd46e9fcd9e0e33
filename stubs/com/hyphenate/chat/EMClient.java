/* Stand-in for the Hyphenate (Easemob) chat SDK, which can't be had here: only the members the app calls. */
package com.hyphenate.chat;

import android.content.Context;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The chat server can't be had, so this client carries a small one inside the process: accounts
 * (registered by their first login with the name and password the app's server handed out), each
 * user's conversations, groups and chat rooms, all in memory. Events for a user who is not logged in
 * wait until that user logs in, as a real server would deliver them. init starts from empty.
 * Callbacks run on the calling thread.
 */
public class EMClient {

	private static final EMClient INSTANCE = new EMClient();

	Context context;
	EMOptions options = new EMOptions();
	private final Map<String, String> accounts = new HashMap<String, String>();
	private final Map<String, Map<String, EMConversation>> stores = new HashMap<String, Map<String, EMConversation>>();
	private volatile String currentUser;
	private final List<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<EMConnectionListener>();
	private EMChatManager chatManager = new EMChatManager(this);
	private EMGroupManager groupManager = new EMGroupManager(this);
	private EMChatRoomManager chatroomManager = new EMChatRoomManager(this);
	private EMContactManager contactManager = new EMContactManager(this);

	public static EMClient getInstance() {
		return INSTANCE;
	}

	public synchronized void init(Context context, EMOptions options) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.options = options;
		accounts.clear();
		stores.clear();
		currentUser = null;
		connectionListeners.clear();
		chatManager = new EMChatManager(this);
		groupManager = new EMGroupManager(this);
		chatroomManager = new EMChatRoomManager(this);
		contactManager = new EMContactManager(this);
	}

	public void setDebugMode(boolean debugMode) {
	}

	/** Errors: 101 empty name, 102 empty password, 200 already logged in, 202 wrong password. */
	public void login(String userName, String password, EMCallBack callback) {
		int code = 0;
		synchronized (this) {
			if (userName == null || userName.length() == 0)
				code = 101;
			else if (password == null || password.length() == 0)
				code = 102;
			else if (currentUser != null)
				code = 200;
			else if (accounts.containsKey(userName) && !accounts.get(userName).equals(password))
				code = 202;
			else {
				accounts.put(userName, password);
				currentUser = userName;
			}
		}
		if (code != 0) {
			callback.onError(code, code == 202 ? "wrong user name or password" : "login failed");
			return;
		}
		for (EMConnectionListener l : connectionListeners)
			l.onConnected();
		callback.onSuccess();
		// what arrived while this user was away
		chatManager.deliverPending(userName);
		groupManager.deliverPending(userName);
	}

	/** Returns 0; the user's conversations stay on the server but leave memory. */
	public int logout(boolean unbindToken) {
		synchronized (this) {
			if (currentUser != null)
				for (EMConversation c : store(currentUser).values())
					c.setLoaded(false);
			currentUser = null;
		}
		return 0;
	}

	public void logout(boolean unbindToken, EMCallBack callback) {
		logout(unbindToken);
		callback.onSuccess();
	}

	/** The application context given to init, null before. */
	public Context getContext() {
		return context;
	}

	public String getCurrentUser() {
		return currentUser;
	}

	public void addConnectionListener(EMConnectionListener listener) {
		if (!connectionListeners.contains(listener))
			connectionListeners.add(listener);
	}

	public void removeConnectionListener(EMConnectionListener listener) {
		connectionListeners.remove(listener);
	}

	public EMChatManager chatManager() {
		return chatManager;
	}

	public EMGroupManager groupManager() {
		return groupManager;
	}

	public EMChatRoomManager chatroomManager() {
		return chatroomManager;
	}

	public EMContactManager contactManager() {
		return contactManager;
	}

	// ---- the in-process server ----

	/** The conversations of one user, by conversation id (peer user name, group or room id). */
	synchronized Map<String, EMConversation> store(String user) {
		Map<String, EMConversation> store = stores.get(user == null ? "" : user);
		if (store == null) {
			store = new LinkedHashMap<String, EMConversation>();
			stores.put(user == null ? "" : user, store);
		}
		return store;
	}

	synchronized EMConversation conversation(String user, String id, boolean create) {
		Map<String, EMConversation> store = store(user);
		EMConversation c = store.get(id);
		if (c == null && create) {
			c = new EMConversation(id);
			store.put(id, c);
		}
		return c;
	}
}
