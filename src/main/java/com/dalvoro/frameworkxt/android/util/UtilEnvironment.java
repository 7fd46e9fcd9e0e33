package com.dalvoro.frameworkxt.android.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;

/**
 * The app's version and the device's storage. The no-argument constructor uses the running
 * application as context.
 */
public class UtilEnvironment {

	private final Context context;

	public UtilEnvironment() {
		this(currentApplication());
	}

	public UtilEnvironment(Context context) {
		this.context = context;
	}

	/** versionName from the manifest, "" when it cannot be read. */
	public String getCurrentVersionName() {
		PackageInfo info = getPackageInfo();
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	/** prefix, a space and the version name, e.g. "Appointment 1.0.3". */
	public String getCurrentVersionName(String prefix) {
		return prefix + " " + getCurrentVersionName();
	}

	/** versionCode from the manifest, 0 when it cannot be read. */
	@SuppressWarnings("deprecation")
	public int getCurrentVersionCode() {
		PackageInfo info = getPackageInfo();
		return info == null ? 0 : info.versionCode;
	}

	public static File getExternalStorageDirectory() {
		return Environment.getExternalStorageDirectory();
	}

	private PackageInfo getPackageInfo() {
		if (context == null) {
			return null;
		}
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/** The running Application through ActivityThread (not public API), or null. */
	private static Context currentApplication() {
		try {
			return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
		} catch (Exception e) {
			return null;
		}
	}
}
