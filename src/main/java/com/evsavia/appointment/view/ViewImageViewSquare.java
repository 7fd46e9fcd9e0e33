package com.evsavia.appointment.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView as high as it is wide (photo grid cells).
 */
public class ViewImageViewSquare extends ImageView {

	public ViewImageViewSquare(Context context) {
		super(context);
	}

	public ViewImageViewSquare(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}
}
