package com.evsavia.appointment.util;

import android.content.Context;

import com.dalvoro.frameworkxt.android.model.SQLPersister;
import com.evsavia.appointment.common.Mylog;
import com.evsavia.appointment.model.UncatchedException;

/**
 * Records an uncaught exception before the app restarts: the stack trace goes to the log and a
 * row goes to the UncatchedException table, which ServiceCommitException reports later.
 */
public class MyUtilUncatchedException {

	Context context;

	public MyUtilUncatchedException(Context context) {
		this.context = context;
	}

	public void catchUncaughtException(Thread thread, Throwable throwable) {
		Mylog.info("uncaught exception in thread " + thread.getName());
		Mylog.printStackTrace(throwable);
		try {
			new SQLPersister(context).persister(new UncatchedException());
		} catch (Exception e) {
			// The process is going down; a failed write must not hide the original crash.
			Mylog.printStackTrace(e);
		}
	}
}
