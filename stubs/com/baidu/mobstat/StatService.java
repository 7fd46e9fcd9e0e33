/* Stand-in for Baidu Mobile Stats (an analytics client; a service that can't be reached here): every call does nothing. */
package com.baidu.mobstat;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;

public class StatService {
	private StatService() {
	}

	public static void setAppKey(String appKey) {
	}

	public static void setSendLogStrategy(Context context, SendStrategyEnum strategy, int timeInterval) {
	}

	public static void setSessionTimeOut(int seconds) {
	}

	public static void onResume(Activity activity) {
	}

	public static void onPause(Activity activity) {
	}

	public static void onPageStart(Context context, String pageName) {
	}

	public static void onPageEnd(Context context, String pageName) {
	}

	public static void bindJSInterface(Context context, WebView webView) {
	}

	/**
	 * Events are dropped here, unlike Baidu Mobile Stats, which records them and sends them to its
	 * server.
	 */
	public static void onEvent(Context context, String eventId, String label, int count) {
	}

	public static void onEventStart(Context context, String eventId, String label) {
	}

	public static void onEventEnd(Context context, String eventId, String label) {
	}
}
