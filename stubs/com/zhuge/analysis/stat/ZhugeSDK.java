/* Stand-in for Zhuge analytics (not served; a service that can't be reached here): every call does nothing. */
package com.zhuge.analysis.stat;

import android.content.Context;

import org.json.JSONObject;

import java.util.HashMap;

public class ZhugeSDK {
	private static final ZhugeSDK INSTANCE = new ZhugeSDK();

	private ZhugeSDK() {
	}

	public static ZhugeSDK getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
	}

	public void identify(Context context, String userId, JSONObject properties) {
	}

	public void track(Context context, String eventName) {
	}

	public void track(Context context, String eventName, HashMap<String, Object> properties) {
	}

	public void disablePhoneNumber() {
	}

	public void disableAccounts() {
	}

	public void openDebug() {
	}

	public void openLog() {
	}
}
