package com.dalvoro.framework.view;

import android.content.Context;
import android.util.AttributeSet;

/** On/off switch of the settings screens (the platform switch). */
public class Switch extends android.widget.Switch {

	public Switch(Context context) {
		super(context);
	}

	public Switch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
