/* Stand-in for Tencent Bugly (a crash-report service client with device-only native libraries): does nothing. */
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {
	private CrashReport() {
	}

	public static void initCrashReport(Context context, String appId, boolean isDebug) {
	}
}
