package com.dalvoro.frameworkxt.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Typed access to the app's default SharedPreferences. Setters take the value first and the key
 * second and return whether the write was committed. Unset keys read as null (String), false,
 * Integer.MIN_VALUE or Long.MIN_VALUE.
 */
public class UtilUseShareProperty {

	/** Prefix of the "initialised" flag; the version code is appended. */
	public static final String INIT_APPLICATION = "com.dalvoro.frameworkxt.INIT_APPLICATION";

	protected SharedPreferences preferences;

	private final UtilEnvironment utilEnvironment;

	public UtilUseShareProperty(Context context) {
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		utilEnvironment = new UtilEnvironment(context);
	}

	public void registerOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
		preferences.registerOnSharedPreferenceChangeListener(listener);
	}

	public void unregisterOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
		preferences.unregisterOnSharedPreferenceChangeListener(listener);
	}

	public String getStringValue(String key) {
		return preferences.getString(key, null);
	}

	public boolean setStringValue(String value, String key) {
		return preferences.edit().putString(key, value).commit();
	}

	public boolean getBooleanValue(String key) {
		return preferences.getBoolean(key, false);
	}

	public boolean setBooleanValue(boolean value, String key) {
		return preferences.edit().putBoolean(key, value).commit();
	}

	public int getIntValue(String key) {
		return preferences.getInt(key, Integer.MIN_VALUE);
	}

	public boolean setIntValue(int value, String key) {
		return preferences.edit().putInt(key, value).commit();
	}

	/** A null value removes the key. */
	public boolean setIntValue(Integer value, String key) {
		if (value == null) {
			return preferences.edit().remove(key).commit();
		}
		return setIntValue(value.intValue(), key);
	}

	public long getLongValue(String key) {
		return preferences.getLong(key, Long.MIN_VALUE);
	}

	public boolean setLongValue(long value, String key) {
		return preferences.edit().putLong(key, value).commit();
	}

	/** Whether the current version has been marked initialised. */
	public boolean isInitApplication() {
		return isInitApplication(utilEnvironment.getCurrentVersionCode());
	}

	public boolean isInitApplication(int versionCode) {
		return getBooleanValue(INIT_APPLICATION + "_" + versionCode);
	}

	public void setInitApplication() {
		setInitApplication(utilEnvironment.getCurrentVersionCode());
	}

	public void setInitApplication(int versionCode) {
		setBooleanValue(true, INIT_APPLICATION + "_" + versionCode);
	}

	/** Whether any version has been marked initialised before. */
	public boolean isReInstalledApplication() {
		for (String key : preferences.getAll().keySet()) {
			if (key.startsWith(INIT_APPLICATION + "_") && getBooleanValue(key)) {
				return true;
			}
		}
		return false;
	}
}
