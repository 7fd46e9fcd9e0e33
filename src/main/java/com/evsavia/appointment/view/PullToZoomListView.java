/*
 * Adds a FrameLayout header holding a center-cropped ImageView, and changes that header's layout
 * height in onTouchEvent. mHeaderHeight is the resting height: a downward move while the list is
 * at its top grows the header by half the movement, and up or cancel snaps it back to
 * mHeaderHeight at once. Moves that resize the header are consumed, so the list does not scroll
 * during them.
 */
package com.evsavia.appointment.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

/**
 * A ListView with a picture header: pulling down while the list is at its top makes the header
 * taller (the picture zooms with it); on release it returns to its own height.
 */
public class PullToZoomListView extends ListView {

	FrameLayout mHeaderContainer;
	ImageView mHeaderImage;
	int mHeaderHeight;
	/**
	 * -1 means there is no previous pointer y in the current gesture.
	 */
	float mLastY = -1;

	public PullToZoomListView(Context context) {
		this(context, null);
	}

	public PullToZoomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeaderContainer = new FrameLayout(context);
		mHeaderImage = new ImageView(context);
		mHeaderImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		mHeaderContainer.addView(mHeaderImage, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		// The default resting height is 9/16 of the screen width: a width of 1080 pixels gives
		// 607.
		mHeaderHeight = context.getResources().getDisplayMetrics().widthPixels * 9 / 16;
		mHeaderContainer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mHeaderHeight));
		addHeaderView(mHeaderContainer);
	}

	public ImageView getHeaderView() {
		return mHeaderImage;
	}

	public void setHeaderViewSize(int width, int height) {
		// This also becomes the height the pull starts from and snaps back to.
		mHeaderHeight = height;
		mHeaderContainer.setLayoutParams(new AbsListView.LayoutParams(width, height));
	}

	void setHeaderHeight(int height) {
		AbsListView.LayoutParams lp = (AbsListView.LayoutParams) mHeaderContainer.getLayoutParams();
		lp.height = height;
		mHeaderContainer.setLayoutParams(lp);
	}

	boolean isAtTop() {
		// Position 0 is the header, and a top of at least 0 means none of it is scrolled off.
		return getFirstVisiblePosition() == 0 && mHeaderContainer.getTop() >= 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// A move with no down before it starts from its own y, so its dy is 0.
			if (mLastY < 0) {
				mLastY = ev.getY();
			}
			float dy = ev.getY() - mLastY;
			mLastY = ev.getY();
			int current = mHeaderContainer.getLayoutParams().height;
			// Once the header is taller than its resting height, upward moves shrink it too, but
			// never below that height: at 700 high, with a resting height of 600 and dy -40, it
			// becomes 680.
			if (isAtTop() && (dy > 0 || current > mHeaderHeight)) {
				// half the finger's travel, as a rubber band
				setHeaderHeight(Math.max(mHeaderHeight, current + (int) (dy / 2)));
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			if (mHeaderContainer.getLayoutParams().height > mHeaderHeight) {
				setHeaderHeight(mHeaderHeight);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	/** The caller hears of scrolls only once the header is laid out and has its height. */
	@Override
	public void setOnScrollListener(final OnScrollListener l) {
		super.setOnScrollListener(l == null ? null : new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				l.onScrollStateChanged(view, scrollState);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (mHeaderContainer.getHeight() > 0) {
					l.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}
			}
		});
	}
}
