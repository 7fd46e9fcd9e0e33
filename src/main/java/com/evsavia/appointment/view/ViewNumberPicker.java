/*
 * Colors the picker's numbers through the platform setter where it exists, and through each
 * EditText child.
 */
package com.evsavia.appointment.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.NumberPicker;

/**
 * A NumberPicker whose number color can be set (the wheel and the edited number).
 */
public class ViewNumberPicker extends NumberPicker {

	public ViewNumberPicker(Context context) {
		super(context);
	}

	public ViewNumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setNumberColor(int color) {
		// setTextColor on NumberPicker exists from API 29 and colors the wheel; older versions get
		// only the EditText loop.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			setTextColor(color);
		}
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof EditText) {
				((EditText) getChildAt(i)).setTextColor(color);
			}
		}
		invalidate();
	}
}
