/* Stand-in for Otto (see Bus): a handler that calls a method of the listener by reflection. */
package com.squareup.otto;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectiveEventHandler extends EventHandler {
	private final Object listener;
	private final Method method;

	public ReflectiveEventHandler(Object listener, Method method) {
		if (listener == null || method == null) {
			throw new NullPointerException("EventHandler needs a listener and a method.");
		}
		this.listener = listener;
		this.method = method;
		method.setAccessible(true);
	}

	@Override
	public Object getListener() {
		return listener;
	}

	@Override
	protected void invoke(Object event) throws InvocationTargetException {
		try {
			method.invoke(listener, event);
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	@Override
	public String toString() {
		return "[EventHandler " + method + "]";
	}

	@Override
	public int hashCode() {
		return 31 * method.hashCode() + System.identityHashCode(listener);
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof ReflectiveEventHandler)) {
			return false;
		}
		ReflectiveEventHandler other = (ReflectiveEventHandler) obj;
		return listener == other.listener && method.equals(other.method);
	}
}
