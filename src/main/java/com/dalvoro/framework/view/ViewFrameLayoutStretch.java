package com.dalvoro.framework.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Frame that lets its content be pulled past its top or bottom edge: when the first child cannot
 * scroll further, a vertical drag moves the content by half the finger distance, and on release it
 * springs back.
 */
public class ViewFrameLayoutStretch extends FrameLayout {

	private final int mTouchSlop;
	private float mInitialY;
	private boolean mStretching;

	public ViewFrameLayoutStretch(Context context) {
		this(context, null);
	}

	public ViewFrameLayoutStretch(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	private boolean canStretch(float dy) {
		View child = getChildCount() > 0 ? getChildAt(0) : null;
		return child != null && !child.canScrollVertically(dy > 0 ? -1 : 1);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mInitialY = ev.getY();
			mStretching = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - mInitialY;
			if (!mStretching && Math.abs(dy) > mTouchSlop && canStretch(dy)) {
				mStretching = true;
				mInitialY = ev.getY();
			}
			break;
		}
		return mStretching;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mInitialY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - mInitialY;
			if (!mStretching && Math.abs(dy) > mTouchSlop && canStretch(dy)) {
				mStretching = true;
				mInitialY = ev.getY();
			} else if (mStretching) {
				scrollTo(0, Math.round(-dy / 2f));
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mStretching = false;
			scrollTo(0, 0);
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
