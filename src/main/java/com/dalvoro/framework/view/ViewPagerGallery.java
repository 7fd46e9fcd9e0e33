package com.dalvoro.framework.view;

import java.util.HashMap;
import java.util.Map;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager used as a gallery: pages are not clipped, so with side padding (setClipToPadding(false))
 * the neighbouring pages show left and right of the current one. Keeps the object of each page.
 */
public class ViewPagerGallery extends ViewPager {

	private final Map<Integer, Object> mObjects = new HashMap<Integer, Object>();

	public ViewPagerGallery(Context context) {
		super(context);
		setClipChildren(false);
	}

	public ViewPagerGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClipChildren(false);
	}

	/** Remembers the page object (e.g. the fragment) at a position. */
	public void setObjectForPosition(Object object, int position) {
		mObjects.put(position, object);
	}
}
