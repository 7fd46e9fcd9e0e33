/* Stand-in for the Hyphenate (Easemob) chat SDK, which can't be had here: only the members the app calls. */
package com.hyphenate.chat;

import com.hyphenate.exceptions.HyphenateException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** Contacts on the in-process server: accepting a friend request makes both users contacts. */
public class EMContactManager {

	private final EMClient client;
	private final Map<String, Set<String>> contacts = new HashMap<String, Set<String>>();

	EMContactManager(EMClient client) {
		this.client = client;
	}

	private String me() throws HyphenateException {
		String me = client.getCurrentUser();
		if (me == null)
			throw new HyphenateException(201, "not logged in");
		return me;
	}

	private void add(String user, String contact) {
		Set<String> set = contacts.get(user);
		if (set == null)
			contacts.put(user, set = new HashSet<String>());
		set.add(contact);
	}

	public synchronized void acceptInvitation(String username) throws HyphenateException {
		String me = me();
		add(me, username);
		add(username, me);
	}

	public void declineInvitation(String username) throws HyphenateException {
		me();
	}
}
