package com.dalvoro.framework.common;

import android.view.View;

/**
 * A touch listener that carries the values given to its constructor; getInitParams(i) returns
 * them by position.
 */
public abstract class MyOnTouchListener<T> implements View.OnTouchListener {
	private final T[] initParams;

	@SafeVarargs
	public MyOnTouchListener(T... initParams) {
		this.initParams = initParams;
	}

	public T getInitParams(int index) {
		return initParams[index];
	}
}
