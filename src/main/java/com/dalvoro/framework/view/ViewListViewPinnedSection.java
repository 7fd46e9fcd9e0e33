/*
 * Draws the section row for the first visible list row over the list's top edge, after the rows
 * are drawn. dispatchDraw unwraps a header adapter and walks back to the nearest pinned row. It
 * caches that row's view in three fields and shifts it up as the next section row arrives.
 */
package com.dalvoro.framework.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView that keeps the section row of the first visible row drawn at its top; the next section
 * row pushes it up. Rows are sections when the adapter says their view type is pinned.
 */
public class ViewListViewPinnedSection extends ListView {

	/** Adapter of a pinned-section list. */
	public interface PinnedSectionListAdapter extends ListAdapter {
		boolean isItemViewTypePinned(int viewType);
	}

	private View mPinnedView;
	/**
	 * -1 means no section view has been built yet; together with mPinnedItem it tells when the
	 * cached view is stale.
	 */
	private int mPinnedPosition = -1;
	private Object mPinnedItem;

	public ViewListViewPinnedSection(Context context) {
		super(context);
	}

	public ViewListViewPinnedSection(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ViewListViewPinnedSection(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private PinnedSectionListAdapter getPinnedAdapter() {
		ListAdapter adapter = getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		return adapter instanceof PinnedSectionListAdapter ? (PinnedSectionListAdapter) adapter : null;
	}

	private boolean isPinned(PinnedSectionListAdapter adapter, int position) {
		// The bounds check comes first, so positions past the adapter's end, such as footer rows,
		// count as not pinned.
		return position >= 0 && position < adapter.getCount() && adapter.isItemViewTypePinned(adapter.getItemViewType(position));
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		PinnedSectionListAdapter adapter = getPinnedAdapter();
		// Adapter position of the first visible row; it is negative while a header row is on top,
		// and then nothing is pinned.
		int first = getFirstVisiblePosition() - getHeaderViewsCount();
		if (adapter == null || getChildCount() == 0 || first < 0) {
			return;
		}
		int section = -1;
		// The clamp covers a first visible row past the adapter's last item.
		for (int i = Math.min(first, adapter.getCount() - 1); i >= 0; i--) {
			if (isPinned(adapter, i)) {
				section = i;
				break;
			}
		}
		if (section < 0) {
			return;
		}
		Object item = adapter.getItem(section);
		// The view is rebuilt only when the section or its item object changes, so scrolling
		// within a section reuses it.
		if (section != mPinnedPosition || item != mPinnedItem || mPinnedView == null) {
			mPinnedView = adapter.getView(section, null, this);
			ViewGroup.LayoutParams lp = mPinnedView.getLayoutParams();
			int heightSpec = lp != null && lp.height > 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			mPinnedView.measure(MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(),
					MeasureSpec.EXACTLY), heightSpec);
			mPinnedView.layout(0, 0, mPinnedView.getMeasuredWidth(), mPinnedView.getMeasuredHeight());
			mPinnedPosition = section;
			mPinnedItem = item;
		}
		int pinnedHeight = mPinnedView.getMeasuredHeight();
		int offset = 0;
		// Child 0 is the first row itself; the loop stops at the first child below the pinned
		// view's bottom.
		for (int i = 1; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getTop() >= getPaddingTop() + pinnedHeight) {
				break;
			}
			if (isPinned(adapter, first + i)) {
				// With top padding 0, height 40 and the next section's top at 25, the offset is
				// -15 and the view is drawn 15px up.
				offset = child.getTop() - getPaddingTop() - pinnedHeight;
				break;
			}
		}
		canvas.save();
		canvas.translate(getPaddingLeft(), getPaddingTop() + offset);
		mPinnedView.draw(canvas);
		canvas.restore();
	}
}
