package com.dalvoro.framework.view;

import android.content.Context;
import android.util.AttributeSet;

import com.fortysevendeg.swipelistview.SwipeListView;

/** Pull-to-refresh frame around a SwipeListView (the list takes the layout's swipe attributes). */
public class ViewFrameLayoutPullRefreshSwipeListView extends ViewFrameLayoutPullRefresh<SwipeListView> {

	public ViewFrameLayoutPullRefreshSwipeListView(Context context) {
		super(context);
	}

	public ViewFrameLayoutPullRefreshSwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ViewFrameLayoutPullRefreshSwipeListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected ViewLinearLayoutPullRefresh<SwipeListView> createRefreshableView(Context context, AttributeSet attrs) {
		return new ViewLinearLayoutPullRefresh<SwipeListView>(context, attrs) {
			@Override
			protected SwipeListView createRefreshableView(Context context, AttributeSet attrs) {
				return new SwipeListView(context, attrs);
			}
		};
	}
}
