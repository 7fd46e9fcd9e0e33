/*
 * ViewPager whose touch handling depends on one flag; when the flag is false, both touch callbacks
 * return false.
 */
package com.dalvoro.framework.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/** ViewPager whose swiping between pages can be turned off (setCurrentItem still works). */
public class ViewPagerTouchable extends ViewPager {

	private boolean mPageScrollable = true;

	public ViewPagerTouchable(Context context) {
		super(context);
	}

	public ViewPagerTouchable(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPageScrollable(boolean pageScrollable) {
		mPageScrollable = pageScrollable;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Because of the short-circuit, the pager never sees touch events while disabled, so it
		// neither claims drags from its children nor moves pages.
		return mPageScrollable && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return mPageScrollable && super.onTouchEvent(ev);
	}
}
