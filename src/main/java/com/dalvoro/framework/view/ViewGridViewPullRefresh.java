package com.dalvoro.framework.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/** Pull-to-refresh container of a GridView (the grid takes the layout's attributes, e.g. numColumns). */
public class ViewGridViewPullRefresh extends ViewLinearLayoutPullRefresh<GridView> {

	public ViewGridViewPullRefresh(Context context) {
		super(context);
	}

	public ViewGridViewPullRefresh(Context context, int refreshMode) {
		super(context, refreshMode);
	}

	public ViewGridViewPullRefresh(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		return new GridView(context, attrs);
	}
}
