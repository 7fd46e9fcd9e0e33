/* Stand-in for the Hyphenate (Easemob) chat SDK, which can't be had here: only the members the app calls. */
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

public class EMChatRoom {
	final String id;
	final String name;
	final List<String> members = new ArrayList<String>();

	EMChatRoom(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
