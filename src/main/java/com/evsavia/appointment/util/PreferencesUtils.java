/*
 * Reads and writes strings in the default shared preferences under the caller's key.
 */
package com.evsavia.appointment.util;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * String values kept in the app's default shared preferences.
 */
public class PreferencesUtils {

	public static String getString(Context context, String key, String defaultValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue);
	}

	public static void putString(Context context, String key, String value) {
		// apply() writes to disk asynchronously, but a getString called right afterwards already
		// sees the new value.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
	}
}
