package com.dalvoro.framework.view;

import java.util.HashMap;
import java.util.Map;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager for zoomable images: the pointer-index IllegalArgumentException that ViewPager throws
 * while a page handles a pinch is swallowed instead of crashing. Keeps the object shown on each page.
 */
public class HackyViewPager extends ViewPager {

	private final Map<Integer, Object> mObjects = new HashMap<Integer, Object>();

	public HackyViewPager(Context context) {
		super(context);
	}

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			return super.onTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	/** Remembers the page object (e.g. the fragment) at a position. */
	public void setObjectForPosition(Object object, int position) {
		mObjects.put(position, object);
	}
}
