package com.dalvoro.framework.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** Pull-to-refresh frame around a ListView. */
public class ViewFrameLayoutPullRefreshListView extends ViewFrameLayoutPullRefresh<ListView> {

	public ViewFrameLayoutPullRefreshListView(Context context) {
		super(context);
	}

	public ViewFrameLayoutPullRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ViewFrameLayoutPullRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected ViewLinearLayoutPullRefresh<ListView> createRefreshableView(Context context, AttributeSet attrs) {
		return new ViewListViewPullRefresh(context, attrs);
	}
}
