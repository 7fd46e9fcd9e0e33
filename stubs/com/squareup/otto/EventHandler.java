/* Stand-in for Otto (see Bus): one handler method of one listener. */
package com.squareup.otto;

import java.lang.reflect.InvocationTargetException;

/**
 * Lacks Otto's equals and hashCode by method and listener.
 */
public abstract class EventHandler {
	private boolean valid = true;

	public abstract Object getListener();

	protected abstract void invoke(Object event) throws InvocationTargetException;

	public boolean isValid() {
		return valid;
	}

	public void invalidate() {
		valid = false;
	}

	public void handleEvent(Object event) throws InvocationTargetException {
		if (!valid) {
			throw new IllegalStateException(toString() + " has been invalidated and can no longer handle events.");
		}
		invoke(event);
	}
}
