package com.evsavia.appointment.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * The "no data" layer laid over a list. While visible it takes the touches, so the list below
 * can't be scrolled or tapped through it.
 */
public class ViewEmptyRelativeLayout extends RelativeLayout {

	public ViewEmptyRelativeLayout(Context context) {
		super(context);
	}

	public ViewEmptyRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		return true;
	}
}
