/*
 * Pull-to-refresh linear layout that wraps an IndexableListView. The base class gets the inner
 * list through createRefreshableView, and the adapter methods forward to that list. The inner list
 * sends setEmptyView calls to the outer layout. Its setEmptyViewInternal gives direct access to
 * the list's own empty-view handling.
 */
package com.evsavia.appointment.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import com.evsavia.appointment.R;
import com.dalvoro.framework.view.IndexableListView;
import com.dalvoro.framework.view.ViewLinearLayoutPullRefresh;

public class ViewListViewIndexableStretch extends ViewLinearLayoutPullRefresh<IndexableListView>
{
	public ViewListViewIndexableStretch(Context context)
	{
		super(context);
	}

	public ViewListViewIndexableStretch(Context context, int srollRefreshMode)
	{
		super(context,srollRefreshMode);
	}

	public ViewListViewIndexableStretch(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected IndexableListView createRefreshableView(Context context, AttributeSet attrs)
	{
		// Building the list with the same attrs applies the XML attributes to the inner list, and
		// the fixed id gives it a known lookup key.
		IndexableListView listView = new InternalListView(context, attrs);
		listView.setId(R.id.ListView);
		return listView;
	}

	public void setAdapter(BaseAdapter adapter)
	{
		getRefreshableView().setAdapter(adapter);
	}
	
    public ListAdapter getAdapter()
    {
        return getRefreshableView().getAdapter();
    }

	/**
	 * A non-static inner class, so it can reach the enclosing layout's setEmptyView.
	 */
	class InternalListView extends IndexableListView implements ViewLinearLayoutPullRefresh.EmptyViewMethodAccessor
	{
		public InternalListView(Context context, AttributeSet attrs)
		{
			super(context, attrs);
		}

		/**
		 * Re-declared public, widening View's protected getContextMenuInfo so callers outside the
		 * list can reach it.
		 */
		@Override
		public ContextMenu.ContextMenuInfo getContextMenuInfo()
		{
			return super.getContextMenuInfo();
		}

		@Override
		public void setEmptyView(View emptyView)
		{
			// Routes the call to the outer layout instead of handling it in the list.
			ViewListViewIndexableStretch.this.setEmptyView(emptyView);
		}

		@Override
		public void setEmptyViewInternal(View emptyView)
		{
			// Bypasses the redirect above and calls the list's own empty-view handling.
			super.setEmptyView(emptyView);
		}
	}
}
