package com.dalvoro.frameworkxt.android.util;

import android.os.AsyncTask;

/**
 * Starts AsyncTasks on the thread pool, so they run side by side instead of one after another.
 */
public class UtilAsyncTask {

	@SafeVarargs
	public static <P> void executeAsyncTask(AsyncTask<P, ?, ?> task, P... params) {
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
	}
}
