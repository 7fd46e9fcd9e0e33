package com.dalvoro.frameworkxt.android.util;

import android.os.Build;

/**
 * Checks of the running platform version.
 */
public class UtilSDKVersion {

	/** Android 4.4 (API 19) or later. */
	public static boolean hasKitKat() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}
}
