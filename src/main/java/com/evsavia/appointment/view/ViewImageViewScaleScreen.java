/*
 * ImageView whose height is forced to match the screen's aspect ratio at its measured width.
 */
package com.evsavia.appointment.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

public class ViewImageViewScaleScreen extends ImageView
{
	/**
	 * This initializer runs after the superclass constructor, so getResources is usable here.
	 */
	DisplayMetrics dm = getResources().getDisplayMetrics();
	
	public ViewImageViewScaleScreen(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	public ViewImageViewScaleScreen(Context context)
	{
		super(context);
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		float width = View.MeasureSpec.getSize(widthMeasureSpec);
		float dw = dm.widthPixels;
		float dh = dm.heightPixels;
		// Example: width 540 on a 1080×1920 screen gives an exact height of 960. The width spec is
		// passed on unchanged.
		heightMeasureSpec = View.MeasureSpec.makeMeasureSpec((int)((width/dw) * dh), View.MeasureSpec.EXACTLY);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
