/* Stand-in for the EaseUI kit over the Hyphenate chat SDK, which can't be had here: only the members the app calls. */
package com.hyphenate.easeui.controller;

import android.app.Activity;
import android.content.Context;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMOptions;

import java.util.ArrayList;
import java.util.List;

public class EaseUI {
	private static final EaseUI INSTANCE = new EaseUI();

	private final List<Activity> activities = new ArrayList<Activity>();

	public static EaseUI getInstance() {
		return INSTANCE;
	}

	/** Sets up the chat client; true when it is ready. */
	public synchronized boolean init(Context context, EMOptions options) {
		activities.clear();
		EMClient.getInstance().init(context, options);
		return true;
	}

	/** Chat screens in the foreground register here (onResume) and leave (onStop). */
	public synchronized void pushActivity(Activity activity) {
		if (!activities.contains(activity))
			activities.add(0, activity);
	}

	public synchronized void popActivity(Activity activity) {
		activities.remove(activity);
	}

	public synchronized boolean hasForegroundActivies() {
		return !activities.isEmpty();
	}
}
