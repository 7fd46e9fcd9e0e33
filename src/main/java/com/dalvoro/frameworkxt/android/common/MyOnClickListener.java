package com.dalvoro.frameworkxt.android.common;

import android.view.View;

/**
 * View.OnClickListener that carries the values it was built with; the callback reads them with getInitParams(i).
 */
public abstract class MyOnClickListener<T> implements View.OnClickListener {

	private final T[] initParams;

	@SafeVarargs
	public MyOnClickListener(T... initParams) {
		this.initParams = initParams;
	}

	public T getInitParams(int index) {
		return initParams[index];
	}
}
