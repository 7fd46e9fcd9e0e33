package com.dalvoro.framework.activity;

import android.app.Application;

/**
 * Base of the app's Application. It installs a default handler for uncaught exceptions that asks
 * handleUncaughtException first; when that returns false the previous handler takes over.
 */
public class BaseApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable throwable) {
				if (!handleUncaughtException(thread, throwable) && previous != null) {
					previous.uncaughtException(thread, throwable);
				}
			}
		});
	}

	/**
	 * Returns true when the exception has been dealt with. This default deals with nothing.
	 */
	public boolean handleUncaughtException(Thread thread, Throwable throwable) {
		return false;
	}
}
