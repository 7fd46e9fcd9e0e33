package com.evsavia.appointment.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A vertical scroll frame whose content can be pulled past its top by up to maxStretchTop
 * pixels and past its bottom by up to maxStretchBottom, springing back on release. Scroll changes
 * (the stretch included, as negative or past-the-end scrollY) go to the OnScrollChange.
 */
public class MyViewFrameLayoutStretch extends ScrollView {

	public interface OnScrollChange {
		void onScrollChanged(int l, int t, int oldl, int oldt);
	}

	int maxStretchTop;
	int maxStretchBottom;
	OnScrollChange mOnScrollChange;

	public MyViewFrameLayoutStretch(Context context) {
		this(context, null);
	}

	public MyViewFrameLayoutStretch(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOverScrollMode(OVER_SCROLL_ALWAYS);
	}

	public void setMaxStretchTop(int maxStretchTop) {
		this.maxStretchTop = maxStretchTop;
	}

	public void setMaxStretchBottom(int maxStretchBottom) {
		this.maxStretchBottom = maxStretchBottom;
	}

	public void setOnScrollChange(OnScrollChange onScrollChange) {
		this.mOnScrollChange = onScrollChange;
	}

	public void smoothScrollToTop() {
		smoothScrollTo(0, 0);
	}

	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
			int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
		// Pulling down (towards negative scrollY) may stretch by the top limit, up by the bottom.
		int stretch = scrollY + deltaY < 0 ? maxStretchTop : maxStretchBottom;
		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX,
				isTouchEvent ? stretch : 0, isTouchEvent);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mOnScrollChange != null) {
			mOnScrollChange.onScrollChanged(l, t, oldl, oldt);
		}
	}
}
