package com.evsavia.appointment.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A VideoView that fills the size its layout gives it (at least its minimum width and height)
 * instead of shrinking to the video's aspect ratio.
 */
public class VideoView extends android.widget.VideoView {

	public VideoView(Context context) {
		super(context);
	}

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}
}
