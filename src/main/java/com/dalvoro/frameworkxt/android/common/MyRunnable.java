package com.dalvoro.frameworkxt.android.common;

/**
 * Runnable that carries the values it was built with; the callback reads them with getInitParams(i).
 */
public abstract class MyRunnable<T> implements Runnable {

	private final T[] initParams;

	@SafeVarargs
	public MyRunnable(T... initParams) {
		this.initParams = initParams;
	}

	public T getInitParams(int index) {
		return initParams[index];
	}
}
