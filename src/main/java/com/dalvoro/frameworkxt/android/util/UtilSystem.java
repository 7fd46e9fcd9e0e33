/*
 * Hides the soft keyboard, either for whatever view holds focus in a given activity or for a given
 * view, by passing that view's window token to the input method service.
 */
package com.dalvoro.frameworkxt.android.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class UtilSystem {
	private Context mContext;

	public UtilSystem(Context mContext) {
		super();
		this.mContext = mContext;
	}

	/**
	 * 让软键盘消失
	 * */
	public void hideSoftKeyboard(Activity context) {
		View currentFocus = context.getCurrentFocus();
		// With nothing focused there is no window token to pass, so the call is skipped.
		if (currentFocus != null) {
			InputMethodManager manager = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			manager.hideSoftInputFromWindow(currentFocus.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 让软键盘消失
	 * */
	public void hideSoftKeyboard(View currentFocus) {
		if (currentFocus != null) {
			// This overload reaches the service through the constructor's context rather than an
			// activity.
			InputMethodManager manager = (InputMethodManager) mContext
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			manager.hideSoftInputFromWindow(currentFocus.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
