package com.dalvoro.frameworkxt.android.common;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * TextWatcher that carries the values it was built with; the callback reads them with getInitParams(i).
 */
public abstract class MyTextWatcher<T> implements TextWatcher {

	private final T[] initParams;

	@SafeVarargs
	public MyTextWatcher(T... initParams) {
		this.initParams = initParams;
	}

	public T getInitParams(int index) {
		return initParams[index];
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
