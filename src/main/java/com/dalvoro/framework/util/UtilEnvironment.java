package com.dalvoro.framework.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

/**
 * Facts about the installed app and the device. The version comes from frameworkxt's
 * UtilEnvironment.
 */
public class UtilEnvironment {
	private final Context context;

	public UtilEnvironment(Context context) {
		this.context = context;
	}

	public String getCurrentVersionName() {
		return new com.dalvoro.frameworkxt.android.util.UtilEnvironment(context).getCurrentVersionName();
	}

	/**
	 * 0 when the package information cannot be read.
	 */
	public int getCurrentVersionCode() {
		return new com.dalvoro.frameworkxt.android.util.UtilEnvironment(context).getCurrentVersionCode();
	}

	public DisplayMetrics getDisplayMetrics() {
		return context.getResources().getDisplayMetrics();
	}

	/**
	 * Whether a package of that name is installed.
	 */
	public boolean isAPPAvailable(String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
