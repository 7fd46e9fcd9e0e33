/*
 * Pull-to-refresh container whose refreshable view is a plain ListView; the constructors only pass
 * their arguments on.
 */
package com.dalvoro.framework.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** Pull-to-refresh container of a ListView. */
public class ViewListViewPullRefresh extends ViewLinearLayoutPullRefresh<ListView> {

	public ViewListViewPullRefresh(Context context) {
		super(context);
	}

	public ViewListViewPullRefresh(Context context, int refreshMode) {
		super(context, refreshMode);
	}

	public ViewListViewPullRefresh(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The ListView is built from the container's own attributes.
	 */
	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		return new ListView(context, attrs);
	}
}
