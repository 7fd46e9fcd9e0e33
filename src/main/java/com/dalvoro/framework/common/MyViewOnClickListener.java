package com.dalvoro.framework.common;

import android.view.View;

/**
 * A click listener that carries the values given to its constructor; getInitParams(i) returns
 * them by position.
 */
public abstract class MyViewOnClickListener<T> implements View.OnClickListener {
	private final T[] initParams;

	@SafeVarargs
	public MyViewOnClickListener(T... initParams) {
		this.initParams = initParams;
	}

	public T getInitParams(int index) {
		return initParams[index];
	}
}
