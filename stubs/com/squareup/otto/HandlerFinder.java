/* Stand-in for Otto (see Bus): finds the producers and handlers of a listener object. */
package com.squareup.otto;

import java.util.Map;
import java.util.Set;

public interface HandlerFinder {
	Map<Class<?>, EventProducer> findAllProducers(Object listener);

	Map<Class<?>, Set<EventHandler>> findAllSubscribers(Object listener);
}
