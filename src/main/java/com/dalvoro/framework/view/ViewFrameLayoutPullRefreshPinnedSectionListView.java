package com.dalvoro.framework.view;

import java.util.List;

import android.content.Context;
import android.util.AttributeSet;

/** Pull-to-refresh frame around a list whose section rows stay pinned at the top. */
public class ViewFrameLayoutPullRefreshPinnedSectionListView extends ViewFrameLayoutPullRefresh<ViewListViewPinnedSection> {

	public ViewFrameLayoutPullRefreshPinnedSectionListView(Context context) {
		super(context);
	}

	public ViewFrameLayoutPullRefreshPinnedSectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ViewFrameLayoutPullRefreshPinnedSectionListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected ViewLinearLayoutPullRefresh<ViewListViewPinnedSection> createRefreshableView(Context context, AttributeSet attrs) {
		return new ViewLinearLayoutPullRefresh<ViewListViewPinnedSection>(context, attrs) {
			@Override
			protected ViewListViewPinnedSection createRefreshableView(Context context, AttributeSet attrs) {
				return new ViewListViewPinnedSection(context, attrs);
			}
		};
	}

	/** Paged adapter whose subclasses tell which view types are pinned section rows. */
	public abstract static class PullRefreshAdapterPinnedSection<T> extends PullRefreshAdapter<T> implements
			ViewListViewPinnedSection.PinnedSectionListAdapter {

		public PullRefreshAdapterPinnedSection(ViewFrameLayoutPullRefresh viewFrameLayout, List<T> data) {
			super(viewFrameLayout, data);
		}
	}
}
