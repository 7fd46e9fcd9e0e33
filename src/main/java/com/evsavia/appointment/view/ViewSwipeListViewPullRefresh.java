package com.evsavia.appointment.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;

import com.evsavia.appointment.R;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.dalvoro.framework.view.ViewLinearLayoutPullRefresh;

/**
 * A pull-to-refresh layout wrapping a SwipeListView (rows slide to show their back view).
 */
public class ViewSwipeListViewPullRefresh extends ViewLinearLayoutPullRefresh<SwipeListView> {

	public ViewSwipeListViewPullRefresh(Context context) {
		super(context);
	}

	public ViewSwipeListViewPullRefresh(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected SwipeListView createRefreshableView(Context context, AttributeSet attrs) {
		SwipeListView listView = new InternalListView(context, attrs);
		listView.setId(R.id.ListView);
		return listView;
	}

	/**
	 * Empty views set on the list are handed to the enclosing layout; only setEmptyViewInternal
	 * reaches the list's own setEmptyView.
	 */
	class InternalListView extends SwipeListView implements ViewLinearLayoutPullRefresh.EmptyViewMethodAccessor {

		public InternalListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		public ContextMenu.ContextMenuInfo getContextMenuInfo() {
			return super.getContextMenuInfo();
		}

		@Override
		public void setEmptyView(View emptyView) {
			ViewSwipeListViewPullRefresh.this.setEmptyView(emptyView);
		}

		@Override
		public void setEmptyViewInternal(View emptyView) {
			super.setEmptyView(emptyView);
		}
	}
}
