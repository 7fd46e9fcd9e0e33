package com.dalvoro.frameworkxt.android.common;

import android.view.ViewTreeObserver;

/**
 * ViewTreeObserver.OnGlobalLayoutListener that carries the values it was built with; the callback reads them with getInitParams(i).
 */
public abstract class MyOnGlobalLayoutListener<T> implements ViewTreeObserver.OnGlobalLayoutListener {

	private final T[] initParams;

	@SafeVarargs
	public MyOnGlobalLayoutListener(T... initParams) {
		this.initParams = initParams;
	}

	public T getInitParams(int index) {
		return initParams[index];
	}
}
