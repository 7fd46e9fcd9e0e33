package com.dalvoro.frameworkxt.android.common;

import android.util.Log;

/**
 * Framework log: messages and stack traces go to logcat under one tag.
 */
public class Mylog {

	public static final String TAG = "frameworkxt";

	public static void info(Object message) {
		Log.i(TAG, String.valueOf(message));
	}

	public static void printStackTrace(Throwable e) {
		Log.e(TAG, String.valueOf(e), e);
	}
}
