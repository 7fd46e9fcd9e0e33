package com.dalvoro.frameworkxt.common;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;

/**
 * Console output for the framework's own demo mains.
 */
public class MyOut {

	public static void info(Object message) {
		System.out.println(message);
	}

	public static void printStackTrace(Throwable e) {
		e.printStackTrace(System.out);
	}

	/**
	 * Prints an object's own fields as name=value; collections are printed element by element and
	 * JSON values (whose toString is their text) as they are.
	 */
	public static void infoClassField(Object object) {
		if (object == null || object instanceof CharSequence || object instanceof Number
				|| object instanceof Boolean || object.getClass().getName().startsWith("org.json.")) {
			info(object);
			return;
		}
		if (object instanceof Collection) {
			for (Object o : (Collection<?>) object) {
				infoClassField(o);
			}
			return;
		}
		StringBuilder sb = new StringBuilder(object.getClass().getSimpleName()).append('{');
		for (Field f : object.getClass().getDeclaredFields()) {
			if (Modifier.isStatic(f.getModifiers()) || f.isSynthetic()) {
				continue;
			}
			f.setAccessible(true);
			try {
				sb.append(f.getName()).append('=').append(f.get(object)).append(',');
			} catch (IllegalAccessException e) {
				sb.append(f.getName()).append("=?,");
			}
		}
		if (sb.charAt(sb.length() - 1) == ',') {
			sb.setLength(sb.length() - 1);
		}
		info(sb.append('}'));
	}
}
