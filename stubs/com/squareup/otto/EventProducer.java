/* Stand-in for Otto (see Bus): one producer method of one listener. */
package com.squareup.otto;

import java.lang.reflect.InvocationTargetException;

/**
 * Lacks Otto's equals by method and listener.
 */
public abstract class EventProducer {
	private boolean valid = true;

	public abstract Object getListener();

	protected abstract Object produce() throws InvocationTargetException;

	public boolean isValid() {
		return valid;
	}

	public void invalidate() {
		valid = false;
	}

	public Object produceEvent() throws InvocationTargetException {
		if (!valid) {
			throw new IllegalStateException(toString() + " has been invalidated and can no longer produce events.");
		}
		return produce();
	}
}
