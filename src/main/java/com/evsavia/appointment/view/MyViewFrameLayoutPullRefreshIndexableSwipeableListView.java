package com.evsavia.appointment.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's pull-refresh swipe list with an index: when the adapter is a SectionIndexer (the
 * friend pickers' PullRefreshAdapterIndexable) the list's fast-scroll thumb shows and jumps by
 * its sections (initials).
 */
public class MyViewFrameLayoutPullRefreshIndexableSwipeableListView extends MyViewFrameLayoutPullRefreshSwipeListView {

	public MyViewFrameLayoutPullRefreshIndexableSwipeableListView(Context context) {
		super(context);
	}

	public MyViewFrameLayoutPullRefreshIndexableSwipeableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyViewFrameLayoutPullRefreshIndexableSwipeableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void initializingView(Context context, AttributeSet attrs, int defStyle) {
		super.initializingView(context, attrs, defStyle);
		getRefreshableView().setFastScrollEnabled(true);
		getRefreshableView().setFastScrollAlwaysVisible(true);
	}
}
