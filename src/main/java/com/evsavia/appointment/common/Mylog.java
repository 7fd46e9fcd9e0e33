/*
 * Writes to the Android log under one tag. info writes at info level, printStackTrace writes at
 * error level with the trace, and infoClassField logs an object's instance fields as one line.
 */
package com.evsavia.appointment.common;

import android.util.Log;

import com.evsavia.appointment.BuildConfig;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * 日志
 */
public class Mylog {

	public static final boolean DEBUG = BuildConfig.DEBUG;

	private static final String TAG = "appointment";

	public static void info(Object message) {
		Log.i(TAG, String.valueOf(message));
	}

	/** 打印对象各字段的值 */
	public static void infoClassField(Object object) {
		if (object == null) {
			// Null logs the text "null" through String.valueOf.
			info(null);
			return;
		}
		StringBuilder sb = new StringBuilder(object.getClass().getName()).append(" {");
		// Walks from the runtime class up to, but not including, Object, so a class's own fields
		// print before inherited ones. A field hidden by a subclass appears twice.
		for (Class<?> c = object.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers())) {
					continue;
				}
				try {
					f.setAccessible(true);
					sb.append(' ').append(f.getName()).append('=').append(f.get(object)).append(';');
				} catch (IllegalAccessException e) {
					// A field whose value still cannot be read prints "?" instead of stopping the
					// dump.
					sb.append(' ').append(f.getName()).append("=?;");
				}
			}
		}
		info(sb.append(" }").toString());
	}

	public static void printStackTrace(Throwable throwable) {
		Log.e(TAG, String.valueOf(throwable), throwable);
	}
}
