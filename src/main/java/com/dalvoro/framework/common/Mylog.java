package com.dalvoro.framework.common;

/**
 * The framework's log; it hands on to frameworkxt's Mylog.
 */
public class Mylog {

	public static void info(Object message) {
		com.dalvoro.frameworkxt.android.common.Mylog.info(message);
	}

	public static void printStackTrace(Throwable throwable) {
		com.dalvoro.frameworkxt.android.common.Mylog.printStackTrace(throwable);
	}
}
