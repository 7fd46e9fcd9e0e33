/*
 * Sets a view's background to a single colour.
 */
package com.dalvoro.framework.util;

import android.view.View;

public class UtilView {

	public void setBackgroundColor(View view, int color) {
		view.setBackgroundColor(color);
	}
}
