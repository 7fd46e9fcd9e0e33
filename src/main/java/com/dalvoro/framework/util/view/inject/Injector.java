package com.dalvoro.framework.util.view.inject;

import android.app.Activity;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Fills the fields annotated with @InjectId by findViewById and, where onClick names a method
 * taking a View, wires that method as the view's click listener. Fields of the target's own
 * superclasses (not the Android ones) are filled too.
 */
public class Injector {

	/**
	 * For an activity, after setContentView.
	 */
	public static void injecting(Activity activity) {
		injecting(activity, activity.getWindow().getDecorView());
	}

	/**
	 * For a fragment, a view holder or any other object whose views live under root.
	 */
	public static void injecting(Object target, View root) {
		for (Class<?> c = target.getClass(); c != null && !isPlatformClass(c); c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				InjectId inject = field.getAnnotation(InjectId.class);
				if (inject == null || inject.id() == Integer.MIN_VALUE) {
					continue;
				}
				View view = root.findViewById(inject.id());
				try {
					field.setAccessible(true);
					field.set(target, view);
				} catch (IllegalAccessException e) {
					throw new IllegalStateException("Cannot inject " + field, e);
				}
				if (view != null && !InjectId.DEFAULT_ONCLICK.equals(inject.onClick())) {
					view.setOnClickListener(new InvokeOnClick(target, inject.onClick()));
				}
			}
		}
	}

	/** Android and Java classes declare no @InjectId fields. */
	private static boolean isPlatformClass(Class<?> c) {
		String name = c.getName();
		return name.startsWith("android.") || name.startsWith("java.") || name.startsWith("javax.");
	}

	static class InvokeOnClick implements View.OnClickListener {
		final Object target;
		final String methodName;

		InvokeOnClick(Object target, String methodName) {
			this.target = target;
			this.methodName = methodName;
		}

		@Override
		public void onClick(View v) {
			for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
				try {
					Method method = c.getDeclaredMethod(methodName, View.class);
					method.setAccessible(true);
					method.invoke(target, v);
					return;
				} catch (NoSuchMethodException e) {
					// look in the superclass
				} catch (Exception e) {
					throw new IllegalStateException("Cannot call " + methodName, e);
				}
			}
			throw new IllegalStateException("No method " + methodName + "(View) in " + target.getClass());
		}
	}
}
