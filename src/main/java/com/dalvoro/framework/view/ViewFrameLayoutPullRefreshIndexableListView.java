package com.dalvoro.framework.view;

import java.util.List;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SectionIndexer;

/** Pull-to-refresh frame around an IndexableListView (letter index on the right). */
public class ViewFrameLayoutPullRefreshIndexableListView extends ViewFrameLayoutPullRefresh<IndexableListView> {

	public ViewFrameLayoutPullRefreshIndexableListView(Context context) {
		super(context);
	}

	public ViewFrameLayoutPullRefreshIndexableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ViewFrameLayoutPullRefreshIndexableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected ViewLinearLayoutPullRefresh<IndexableListView> createRefreshableView(Context context, AttributeSet attrs) {
		return new ViewLinearLayoutPullRefresh<IndexableListView>(context, attrs) {
			@Override
			protected IndexableListView createRefreshableView(Context context, AttributeSet attrs) {
				return new IndexableListView(context, attrs);
			}
		};
	}

	public void setAlwaysShowIndexView(boolean alwaysShow) {
		getRefreshableView().setAlwaysShowIndexView(alwaysShow);
	}

	public void setFastScrollEnabled(boolean enabled) {
		getRefreshableView().setFastScrollEnabled(enabled);
	}

	/** Paged adapter that gives the index its sections. */
	public abstract static class PullRefreshAdapterIndexable<T> extends PullRefreshAdapter<T> implements SectionIndexer {

		public PullRefreshAdapterIndexable(ViewFrameLayoutPullRefresh viewFrameLayout, List<T> data) {
			super(viewFrameLayout, data);
		}

		/** The last section that starts at or before the position. */
		@Override
		public int getSectionForPosition(int position) {
			Object[] sections = getSections();
			for (int i = sections.length - 1; i > 0; i--) {
				if (getPositionForSection(i) <= position) {
					return i;
				}
			}
			return 0;
		}

		/** Whether value starts with the section keyword, ignoring case; "#" takes values not starting with a letter. */
		protected boolean match(String value, String keyword) {
			if (value == null || keyword == null) {
				return false;
			}
			if ("#".equals(keyword)) {
				return value.length() == 0 || !Character.isLetter(value.charAt(0));
			}
			return value.toUpperCase().startsWith(keyword.toUpperCase());
		}
	}
}
