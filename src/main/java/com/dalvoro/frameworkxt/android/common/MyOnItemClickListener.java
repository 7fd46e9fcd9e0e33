package com.dalvoro.frameworkxt.android.common;

import android.widget.AdapterView;

/**
 * AdapterView.OnItemClickListener that carries the values it was built with; the callback reads them with getInitParams(i).
 */
public abstract class MyOnItemClickListener<T> implements AdapterView.OnItemClickListener {

	private final T[] initParams;

	@SafeVarargs
	public MyOnItemClickListener(T... initParams) {
		this.initParams = initParams;
	}

	public T getInitParams(int index) {
		return initParams[index];
	}
}
