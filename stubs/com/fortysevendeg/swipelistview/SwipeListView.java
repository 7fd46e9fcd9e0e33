/*
 * Stand-in for fortysevendeg SwipeListView (not served): a ListView whose rows have a front view
 * over a back view. Dragging a row's front view sideways (or a long press, when enabled) slides it
 * away to show the back view, leaving offsetLeft pixels of it in sight; one row is open at a
 * time. SWIPE_MODE_NONE stops dragging but not the long press. Taps on a front view report onClickFrontView, or close the row when it is the open one.
 * The front and back views are the row views with the ids given to the constructor, or else the
 * app ids swipelist_frontview and swipelist_backview; rows without them don't swipe.
 */
package com.fortysevendeg.swipelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.ListView;

public class SwipeListView extends ListView {
	public static final int SWIPE_MODE_DEFAULT = -1;
	public static final int SWIPE_MODE_NONE = 0;
	public static final int SWIPE_MODE_BOTH = 1;
	public static final int SWIPE_MODE_RIGHT = 2;
	public static final int SWIPE_MODE_LEFT = 3;

	private int swipeFrontView;
	private int swipeBackView;
	private int swipeMode = SWIPE_MODE_DEFAULT;
	private float offsetLeft;
	private float offsetRight;
	private long animationTime;
	private boolean swipeOpenOnLongPress = true;
	private boolean swipeCloseAllItemsWhenMoveList = true;
	private SwipeListViewListener swipeListViewListener;

	private int touchSlop;
	private int openedPosition = INVALID_POSITION;
	private float downX;
	private float downY;
	private int downPosition = INVALID_POSITION;
	private View downFront;
	private float startTranslation;
	private boolean swiping;
	private boolean longPressed;

	private final Runnable longPress = new Runnable() {
		@Override
		public void run() {
			if (downPosition != INVALID_POSITION && !swiping) {
				longPressed = true;
				open(downPosition);
			}
		}
	};

	private final OnClickListener frontClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			int position = getPositionForView(v);
			if (longPressed || position == INVALID_POSITION) {
				return;
			}
			if (position == openedPosition) {
				close(position);
			} else if (swipeListViewListener != null) {
				swipeListViewListener.onClickFrontView(position - getHeaderViewsCount());
			}
		}
	};

	private final OnClickListener backClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			int position = getPositionForView(v);
			if (position != INVALID_POSITION && swipeListViewListener != null) {
				swipeListViewListener.onClickBackView(position - getHeaderViewsCount());
			}
		}
	};

	/**
	 * The swipe attributes in attrs are not read, unlike fortysevendeg SwipeListView, which takes
	 * its view ids, mode and offsets from XML.
	 */
	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(appId("swipelist_backview"), appId("swipelist_frontview"));
	}

	public SwipeListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(appId("swipelist_backview"), appId("swipelist_frontview"));
	}

	public SwipeListView(Context context, int swipeBackView, int swipeFrontView) {
		super(context);
		init(swipeBackView, swipeFrontView);
	}

	private int appId(String name) {
		return getResources().getIdentifier(name, "id", getContext().getPackageName());
	}

	private void init(int backView, int frontView) {
		swipeBackView = backView;
		swipeFrontView = frontView;
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	public void setSwipeListViewListener(SwipeListViewListener listener) {
		swipeListViewListener = listener;
	}

	public void setOffsetLeft(float offsetLeft) {
		this.offsetLeft = offsetLeft;
	}

	public void setOffsetRight(float offsetRight) {
		this.offsetRight = offsetRight;
	}

	public void setAnimationTime(long animationTime) {
		this.animationTime = animationTime;
	}

	public void setSwipeMode(int swipeMode) {
		this.swipeMode = swipeMode;
	}

	public void setSwipeOpenOnLongPress(boolean swipeOpenOnLongPress) {
		this.swipeOpenOnLongPress = swipeOpenOnLongPress;
	}

	public void setSwipeCloseAllItemsWhenMoveList(boolean swipeCloseAllItemsWhenMoveList) {
		this.swipeCloseAllItemsWhenMoveList = swipeCloseAllItemsWhenMoveList;
	}

	public void closeOpenedItems() {
		if (openedPosition != INVALID_POSITION) {
			close(openedPosition);
		}
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		openedPosition = INVALID_POSITION;
		super.setAdapter(adapter);
	}

	private float openTranslation() {
		// Every mode except SWIPE_MODE_RIGHT opens leftward, so SWIPE_MODE_BOTH never opens a row
		// to the right, unlike fortysevendeg SwipeListView, where either direction works.
		return swipeMode == SWIPE_MODE_RIGHT ? getWidth() - offsetRight : -(getWidth() - offsetLeft);
	}

	private long duration() {
		return animationTime > 0 ? animationTime : getResources().getInteger(android.R.integer.config_shortAnimTime);
	}

	private View frontViewAt(int position) {
		View row = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
		return row == null || swipeFrontView == 0 ? null : row.findViewById(swipeFrontView);
	}

	private void open(int position) {
		if (openedPosition != INVALID_POSITION && openedPosition != position) {
			close(openedPosition);
		}
		View front = frontViewAt(position);
		if (front != null) {
			front.animate().translationX(openTranslation()).setDuration(duration());
		}
		if (openedPosition != position) {
			openedPosition = position;
			if (swipeListViewListener != null) {
				swipeListViewListener.onOpened(position - getHeaderViewsCount(), swipeMode == SWIPE_MODE_RIGHT);
			}
		}
	}

	private void close(int position) {
		View front = frontViewAt(position);
		if (front != null) {
			front.animate().translationX(0).setDuration(duration());
		}
		if (openedPosition == position) {
			openedPosition = INVALID_POSITION;
			if (swipeListViewListener != null) {
				swipeListViewListener.onClosed(position - getHeaderViewsCount(), swipeMode == SWIPE_MODE_RIGHT);
			}
		}
	}

	/** Puts a recycled row back in the state of the row at the given adapter position. */
	public void recycle(View convertView, int position) {
		prepareRow(convertView, position + getHeaderViewsCount());
	}

	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		for (int i = 0; i < getChildCount(); i++) {
			prepareRow(getChildAt(i), getFirstVisiblePosition() + i);
		}
	}

	private void prepareRow(View row, int position) {
		View front = swipeFrontView == 0 ? null : row.findViewById(swipeFrontView);
		if (front != null) {
			if (!front.hasOnClickListeners()) {
				front.setOnClickListener(frontClick);
			}
			if (!swiping || front != downFront) {
				front.setTranslationX(position == openedPosition ? openTranslation() : 0);
			}
		}
		View back = swipeBackView == 0 ? null : row.findViewById(swipeBackView);
		if (back != null && !back.hasOnClickListeners()) {
			back.setOnClickListener(backClick);
		}
	}

	private void track(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			downPosition = pointToPosition((int) downX, (int) downY);
			downFront = frontViewAt(downPosition);
			startTranslation = downFront == null ? 0 : downFront.getTranslationX();
			longPressed = false;
			removeCallbacks(longPress);
			if (swipeOpenOnLongPress && downFront != null) {
				postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - downX);
			float dy = Math.abs(ev.getY() - downY);
			if (dx > touchSlop || dy > touchSlop) {
				removeCallbacks(longPress);
			}
			if (swipeMode != SWIPE_MODE_NONE && downFront != null && dx > touchSlop && dx > dy) {
				swiping = true;
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				if (openedPosition != INVALID_POSITION && openedPosition != downPosition) {
					close(openedPosition);
				}
			} else if (dy > touchSlop && swipeCloseAllItemsWhenMoveList) {
				closeOpenedItems();
			}
			break;
		default:
			removeCallbacks(longPress);
			break;
		}
	}

	private void drag(MotionEvent ev) {
		float open = openTranslation();
		if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
			float t = startTranslation + ev.getX() - downX;
			downFront.setTranslationX(Math.max(Math.min(t, Math.max(0, open)), Math.min(0, open)));
		} else if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
			swiping = false;
			if (ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(downFront.getTranslationX()) > Math.abs(open) / 2) {
				open(downPosition);
			} else {
				close(downPosition);
				downFront.animate().translationX(0).setDuration(duration());
			}
		}
	}

	private boolean tracking() {
		return swipeFrontView != 0 && isEnabled();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean intercept = super.onInterceptTouchEvent(ev);
		if (tracking()) {
			track(ev);
		}
		return swiping || intercept;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (tracking()) {
			if (!swiping) {
				track(ev);
				if (swiping) {
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
					cancel.recycle();
				}
			}
			if (swiping) {
				drag(ev);
				return true;
			}
		}
		return super.onTouchEvent(ev);
	}
}
