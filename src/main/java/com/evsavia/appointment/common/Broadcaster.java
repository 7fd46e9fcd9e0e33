package com.evsavia.appointment.common;

import android.app.usage.UsageEvents;

/**
 * Bus subscriber named by GeneratedHandlerFinder; it only logs the events it receives.
 */
public class Broadcaster {

	public void onMemoryValueReady(UsageEvents.Event event) {
		Mylog.info("onMemoryValueReady " + event.getEventType());
	}

	public void testSub(UsageEvents.Event event) {
		Mylog.info("testSub " + event.getEventType());
	}
}
