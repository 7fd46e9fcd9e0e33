package com.dalvoro.framework.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/** Pull-to-refresh frame around a GridView. */
public class ViewFrameLayoutPullRefreshGridView extends ViewFrameLayoutPullRefresh<GridView> {

	public ViewFrameLayoutPullRefreshGridView(Context context) {
		super(context);
	}

	public ViewFrameLayoutPullRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ViewFrameLayoutPullRefreshGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected ViewLinearLayoutPullRefresh<GridView> createRefreshableView(Context context, AttributeSet attrs) {
		return new ViewGridViewPullRefresh(context, attrs);
	}
}
