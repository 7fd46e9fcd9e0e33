package com.evsavia.appointment.util;

import android.app.Application;

/**
 * Injected into BaseActivity and ActivityPersonListView, which call nothing on it; images go
 * through UtilImageLoader. Only the constructor its factory calls.
 */
public class MyUtilImageWorker {

	Application application;

	public MyUtilImageWorker(Application application) {
		this.application = application;
	}
}
