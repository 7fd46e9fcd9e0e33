/*
 * Makes the frame square by measuring it with the width spec for both dimensions.
 */
package com.evsavia.appointment.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout as high as it is wide.
 */
public class ViewFrameLayoutSquare extends FrameLayout {

	public ViewFrameLayoutSquare(Context context) {
		super(context);
	}

	public ViewFrameLayoutSquare(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height spec is ignored, so the height takes the width's mode and size.
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}
}
