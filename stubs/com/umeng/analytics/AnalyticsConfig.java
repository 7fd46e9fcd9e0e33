/* Stand-in for Umeng analytics (the served versions lack setAppkey/setChannel; a service that can't be reached here): does nothing. */
package com.umeng.analytics;

import android.content.Context;

public class AnalyticsConfig {
	private AnalyticsConfig() {
	}

	public static void setAppkey(Context context, String appKey) {
	}

	public static void setChannel(String channel) {
	}
}
