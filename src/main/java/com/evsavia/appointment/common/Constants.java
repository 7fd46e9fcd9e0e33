/*
 * Holds the vibration length and static helpers for reaching the Application, checking the current
 * thread and reading channel values from BuildConfig.
 */
package com.evsavia.appointment.common;

import android.app.Activity;
import android.os.Looper;

import com.evsavia.appointment.BuildConfig;

/**
 * App-wide constants and helpers.
 */
public class Constants {

	/** 提示振动时长(毫秒) */
	public static final long VIBRATE_TIME = 300;

	/** 获取应用对象 */
	public static Application getMyApplication(Activity activity) {
		// Throws ClassCastException unless the activity's application object is this package's
		// Application.
		return (Application) activity.getApplication();
	}

	/** 当前是否在主线程 */
	public static boolean isUiThread() {
		// A thread without a Looper gets null, which never equals the main looper, so such threads
		// count as not the UI thread.
		return Looper.myLooper() == Looper.getMainLooper();
	}

	/**
	 * 渠道信息, taken from the build flavour.
	 */
	public static class Chanel {

		public static String getStringChanelID() {
			// String.valueOf gives text whatever the numeric or object type of CHANEL_ID is.
			return String.valueOf(BuildConfig.CHANEL_ID);
		}

		public static String getChanelName() {
			return BuildConfig.FLAVOR_NAME;
		}
	}
}
