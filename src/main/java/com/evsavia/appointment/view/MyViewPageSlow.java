/*
 * A ViewPager subclass whose constructors pass their arguments to ViewPager; it also declares a
 * private constant VELOCITY of 200.
 */
package com.evsavia.appointment.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class MyViewPageSlow extends ViewPager {

	private static final int VELOCITY = 200;

	public MyViewPageSlow(Context context) {
		super(context);
	}

	public MyViewPageSlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
