package com.dalvoro.framework.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/** GridView that measures to the full height of all its rows (for use inside scrolling parents). */
public class ViewGridViewExpandHeight extends GridView {

	public ViewGridViewExpandHeight(Context context) {
		super(context);
	}

	public ViewGridViewExpandHeight(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ViewGridViewExpandHeight(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
