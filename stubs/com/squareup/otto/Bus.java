/*
 * Stand-in for the Otto event bus: the served otto 1.3.8 has no public Bus(HandlerFinder) and no
 * ReflectiveEventHandler, which the app's GeneratedHandlerFinder (a fork's generated table) needs.
 * Only what the app calls: register, unregister and post, with events handed to the handlers the
 * HandlerFinder returns for the event's class and its supertypes, queued so that a post made
 * inside a handler runs after the current one.
 */
package com.squareup.otto;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

public class Bus {
	private final HandlerFinder handlerFinder;
	private final Map<Class<?>, Set<EventHandler>> handlersByType = new ConcurrentHashMap<Class<?>, Set<EventHandler>>();
	private final Map<Class<?>, EventProducer> producersByType = new ConcurrentHashMap<Class<?>, EventProducer>();

	private final ThreadLocal<Queue<Object[]>> eventsToDispatch = new ThreadLocal<Queue<Object[]>>() {
		@Override
		protected Queue<Object[]> initialValue() {
			return new LinkedList<Object[]>();
		}
	};
	private final ThreadLocal<Boolean> isDispatching = new ThreadLocal<Boolean>() {
		@Override
		protected Boolean initialValue() {
			return false;
		}
	};

	/**
	 * Takes no ThreadEnforcer, so register, unregister and post run on any thread, whereas Otto's
	 * default bus enforces the main thread and throws IllegalStateException from any other.
	 */
	public Bus(HandlerFinder handlerFinder) {
		this.handlerFinder = handlerFinder;
	}

	public void register(Object object) {
		if (object == null) {
			throw new NullPointerException("Object to register must not be null.");
		}
		Map<Class<?>, EventProducer> producers = handlerFinder.findAllProducers(object);
		for (Map.Entry<Class<?>, EventProducer> entry : producers.entrySet()) {
			if (producersByType.containsKey(entry.getKey())) {
				throw new IllegalArgumentException("Producer method for type " + entry.getKey() + " found on type "
						+ object.getClass() + ", but already registered.");
			}
			producersByType.put(entry.getKey(), entry.getValue());
			Set<EventHandler> handlers = handlersByType.get(entry.getKey());
			if (handlers != null) {
				for (EventHandler handler : handlers) {
					dispatchProducerResult(entry.getValue(), handler);
				}
			}
		}

		Map<Class<?>, Set<EventHandler>> found = handlerFinder.findAllSubscribers(object);
		for (Map.Entry<Class<?>, Set<EventHandler>> entry : found.entrySet()) {
			Set<EventHandler> handlers = handlersByType.get(entry.getKey());
			if (handlers == null) {
				handlers = new CopyOnWriteArraySet<EventHandler>();
				handlersByType.put(entry.getKey(), handlers);
			}
			handlers.addAll(entry.getValue());
		}
		for (Map.Entry<Class<?>, Set<EventHandler>> entry : found.entrySet()) {
			EventProducer producer = producersByType.get(entry.getKey());
			if (producer != null && producer.isValid()) {
				for (EventHandler handler : entry.getValue()) {
					dispatchProducerResult(producer, handler);
				}
			}
		}
	}

	public void unregister(Object object) {
		if (object == null) {
			throw new NullPointerException("Object to unregister must not be null.");
		}
		for (Class<?> type : handlerFinder.findAllProducers(object).keySet()) {
			EventProducer producer = producersByType.get(type);
			if (producer == null || producer.getListener() != object) {
				throw new IllegalArgumentException("Missing event producer for an annotated method. Is "
						+ object.getClass() + " registered?");
			}
			producersByType.remove(type).invalidate();
		}

		for (Map.Entry<Class<?>, Set<EventHandler>> entry : handlerFinder.findAllSubscribers(object).entrySet()) {
			Set<EventHandler> current = handlersByType.get(entry.getKey());
			if (current == null || !current.containsAll(entry.getValue())) {
				throw new IllegalArgumentException("Missing event handler for an annotated method. Is "
						+ object.getClass() + " registered?");
			}
			for (EventHandler handler : current) {
				if (entry.getValue().contains(handler)) {
					handler.invalidate();
				}
			}
			current.removeAll(entry.getValue());
		}
	}

	/**
	 * Unlike Otto, an event that no handler takes is dropped here and is not posted again as a
	 * DeadEvent.
	 */
	public void post(Object event) {
		if (event == null) {
			throw new NullPointerException("Event to post must not be null.");
		}
		for (Class<?> type : flattenHierarchy(event.getClass())) {
			Set<EventHandler> handlers = handlersByType.get(type);
			if (handlers != null) {
				for (EventHandler handler : handlers) {
					eventsToDispatch.get().offer(new Object[] { event, handler });
				}
			}
		}
		dispatchQueuedEvents();
	}

	private void dispatchQueuedEvents() {
		if (isDispatching.get()) {
			return;
		}
		isDispatching.set(true);
		try {
			Object[] next;
			while ((next = eventsToDispatch.get().poll()) != null) {
				EventHandler handler = (EventHandler) next[1];
				if (handler.isValid()) {
					dispatch(next[0], handler);
				}
			}
		} finally {
			isDispatching.set(false);
		}
	}

	private void dispatch(Object event, EventHandler handler) {
		try {
			handler.handleEvent(event);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause() != null ? e.getCause() : e;
			throw new RuntimeException("Could not dispatch event: " + event.getClass() + " to handler " + handler
					+ ": " + cause.getMessage(), cause);
		}
	}

	private void dispatchProducerResult(EventProducer producer, EventHandler handler) {
		Object event;
		try {
			event = producer.produceEvent();
		} catch (InvocationTargetException e) {
			throw new RuntimeException("Producer " + producer + " threw an exception.", e.getCause());
		}
		if (event != null) {
			dispatch(event, handler);
		}
	}

	private static Set<Class<?>> flattenHierarchy(Class<?> type) {
		Set<Class<?>> classes = new HashSet<Class<?>>();
		List<Class<?>> parents = new ArrayList<Class<?>>();
		parents.add(type);
		while (!parents.isEmpty()) {
			Class<?> c = parents.remove(0);
			if (classes.add(c)) {
				if (c.getSuperclass() != null) {
					parents.add(c.getSuperclass());
				}
				for (Class<?> i : c.getInterfaces()) {
					parents.add(i);
				}
			}
		}
		return classes;
	}

	@Override
	public String toString() {
		return "[Bus \"default\"]";
	}
}
