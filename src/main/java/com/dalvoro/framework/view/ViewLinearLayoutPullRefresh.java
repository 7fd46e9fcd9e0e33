package com.dalvoro.framework.view;

import java.util.Date;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Vertical container: pull header, the refreshable view, pull footer. Header and footer sit outside
 * the bounds (negative padding); pulling scrolls the container (scrollY < 0 pulls down, > 0 pulls
 * up), and releasing past the header/footer height starts a refresh through the OnRefreshListener.
 */
public abstract class ViewLinearLayoutPullRefresh<T extends View> extends LinearLayout {

	public static final int MODE_PULL_DOWN_TO_REFRESH = 0x1;
	public static final int MODE_PULL_UP_TO_REFRESH = 0x2;
	public static final int MODE_BOTH = 0x3;

	static final int STATE_RESET = 0;
	static final int STATE_PULL = 1;
	static final int STATE_RELEASE = 2;
	static final int STATE_REFRESHING = 3;

	/** Layout of this app holding the header's indicator (looked up by name, optional). */
	static final String LAYOUT_HEADER_INDICATOR = "view_pull_refresh_header_dalvoro";

	private int mMode = MODE_BOTH;
	private int mRefreshType;
	private int mState = STATE_RESET;
	private boolean mPullTopEnabled = true;
	private boolean mPullBottomEnabled = true;

	private T mRefreshableView;
	private FrameLayout mRefreshableViewHolder;
	private View mEmptyView;
	private LoadingLayoutHeader mHeader;
	private LoadingLayoutFooter mFooter;
	private OnRefreshListener mOnRefreshListener;

	private int mTouchSlop;
	private float mInitialY;
	private boolean mBeingDragged;
	private int mPullDirection;

	public ViewLinearLayoutPullRefresh(Context context) {
		super(context);
		initializing(context, null);
	}

	public ViewLinearLayoutPullRefresh(Context context, int refreshMode) {
		super(context);
		mMode = refreshMode;
		initializing(context, null);
	}

	public ViewLinearLayoutPullRefresh(Context context, AttributeSet attrs) {
		super(context, attrs);
		initializing(context, attrs);
	}

	/** Creates the view that is pulled; called once from the constructor. */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	private void initializing(Context context, AttributeSet attrs) {
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		mHeader = new LoadingLayoutHeader(context);
		addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		mRefreshableView = createRefreshableView(context, attrs);
		if (mRefreshableView.getId() == getId()) {
			mRefreshableView.setId(View.NO_ID);
		}
		mRefreshableViewHolder = new FrameLayout(context);
		mRefreshableViewHolder.addView(mRefreshableView, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		addView(mRefreshableViewHolder, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

		mFooter = new LoadingLayoutFooter(context);
		addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		updatePadding();
		mHeader.reset();
		mFooter.reset();
	}

	/** Hides header and footer above and below the visible area. */
	private void updatePadding() {
		int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		mHeader.measure(spec, spec);
		mFooter.measure(spec, spec);
		setPadding(getPaddingLeft(), -mHeader.getMeasuredHeight(), getPaddingRight(), -mFooter.getMeasuredHeight());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (getPaddingTop() != -mHeader.getMeasuredHeight() || getPaddingBottom() != -mFooter.getMeasuredHeight()) {
			updatePadding();
		}
	}

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public LoadingLayoutHeader getPullHeader() {
		return mHeader;
	}

	public LoadingLayoutFooter getPullFooter() {
		return mFooter;
	}

	/** 1 = pull down (first page), 2 = pull up (next page) of the current or last refresh. */
	public int getRefreshType() {
		return mRefreshType;
	}

	public boolean isRefreshing() {
		return mState == STATE_REFRESHING;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	public void setPullTopToRefreshEnabled(boolean enabled) {
		mPullTopEnabled = enabled;
	}

	public void setPullBottomToRefreshEnabled(boolean enabled) {
		mPullBottomEnabled = enabled;
	}

	public void setPullToRefreshEnabled(boolean enabled) {
		mPullTopEnabled = enabled;
		mPullBottomEnabled = enabled;
	}

	/** Ends a refresh: labels back to "pull", last update time set, header/footer hidden again. */
	public void onRefreshComplete() {
		if (mState == STATE_REFRESHING) {
			mHeader.setRefreshedDate(new Date());
		}
		mState = STATE_RESET;
		mBeingDragged = false;
		mHeader.reset();
		mFooter.reset();
		scrollTo(0, 0);
	}

	/** The empty view is shown over the refreshable view, which shows or hides it. */
	public void setEmptyView(View emptyView) {
		if (mEmptyView != null) {
			mRefreshableViewHolder.removeView(mEmptyView);
		}
		if (emptyView != null) {
			if (emptyView.getParent() instanceof ViewGroup) {
				((ViewGroup) emptyView.getParent()).removeView(emptyView);
			}
			mRefreshableViewHolder.addView(emptyView, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		}
		mEmptyView = emptyView;
		if (mRefreshableView instanceof EmptyViewMethodAccessor) {
			((EmptyViewMethodAccessor) mRefreshableView).setEmptyViewInternal(emptyView);
		} else if (mRefreshableView instanceof AdapterView) {
			((AdapterView<?>) mRefreshableView).setEmptyView(emptyView);
		}
	}

	private boolean isReadyForPullDown() {
		return mPullTopEnabled && (mMode & MODE_PULL_DOWN_TO_REFRESH) != 0 && !mRefreshableView.canScrollVertically(-1);
	}

	private boolean isReadyForPullUp() {
		return mPullBottomEnabled && (mMode & MODE_PULL_UP_TO_REFRESH) != 0 && !mRefreshableView.canScrollVertically(1);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mState == STATE_REFRESHING) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mInitialY = ev.getY();
			mBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - mInitialY;
			if (!mBeingDragged && Math.abs(dy) > mTouchSlop) {
				if (dy > 0 && isReadyForPullDown()) {
					startDrag(MODE_PULL_DOWN_TO_REFRESH, ev.getY());
				} else if (dy < 0 && isReadyForPullUp()) {
					startDrag(MODE_PULL_UP_TO_REFRESH, ev.getY());
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mBeingDragged = false;
			break;
		}
		return mBeingDragged;
	}

	private void startDrag(int direction, float y) {
		mBeingDragged = true;
		mPullDirection = direction;
		mInitialY = y;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mState == STATE_REFRESHING) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mInitialY = ev.getY();
			return isReadyForPullDown() || isReadyForPullUp();
		case MotionEvent.ACTION_MOVE:
			if (!mBeingDragged) {
				float dy = ev.getY() - mInitialY;
				if (dy > mTouchSlop && isReadyForPullDown()) {
					startDrag(MODE_PULL_DOWN_TO_REFRESH, ev.getY());
				} else if (dy < -mTouchSlop && isReadyForPullUp()) {
					startDrag(MODE_PULL_UP_TO_REFRESH, ev.getY());
				}
			} else {
				pullEvent(ev.getY());
			}
			return mBeingDragged;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mBeingDragged) {
				mBeingDragged = false;
				if (mState == STATE_RELEASE) {
					setRefreshingInternal(mPullDirection);
				} else {
					onRefreshComplete();
				}
				return true;
			}
			break;
		}
		return false;
	}

	/** Moves by half the finger distance; past the header/footer height it is "release to refresh". */
	private void pullEvent(float y) {
		int scroll = Math.round((mInitialY - y) / 2f);
		if (mPullDirection == MODE_PULL_DOWN_TO_REFRESH) {
			scroll = Math.min(scroll, 0);
			scrollTo(0, scroll);
			updateState(mHeader, -scroll >= mHeader.getMeasuredHeight());
		} else {
			scroll = Math.max(scroll, 0);
			scrollTo(0, scroll);
			updateState(mFooter, scroll >= mFooter.getMeasuredHeight());
		}
	}

	private void updateState(LoadingLayout layout, boolean release) {
		if (release && mState != STATE_RELEASE) {
			mState = STATE_RELEASE;
			layout.releaseToRefresh();
		} else if (!release && mState != STATE_PULL) {
			mState = STATE_PULL;
			layout.pullToRefresh();
		}
	}

	private void setRefreshingInternal(int type) {
		mState = STATE_REFRESHING;
		mRefreshType = type;
		if (type == MODE_PULL_DOWN_TO_REFRESH) {
			mHeader.refreshing();
			scrollTo(0, -mHeader.getMeasuredHeight());
		} else {
			mFooter.refreshing();
			scrollTo(0, mFooter.getMeasuredHeight());
		}
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh();
		} else {
			onRefreshComplete();
		}
	}

	public interface OnRefreshListener {
		void onRefresh();
	}

	/** Implemented by refreshable lists that route setEmptyView to the container. */
	public interface EmptyViewMethodAccessor {
		/** Reaches the list's own setEmptyView. */
		void setEmptyViewInternal(View emptyView);

		void setEmptyView(View emptyView);
	}

	/** A row with a text label that follows the pull state. */
	static class LoadingLayout extends LinearLayout {
		final TextView mTextLabel;
		String mPullLabel = "Pull to refresh";
		String mReleasedLabel = "Release to refresh";
		String mRefreshingLabel = "Loading...";

		LoadingLayout(Context context) {
			super(context);
			setGravity(Gravity.CENTER);
			int padding = Math.round(10 * getResources().getDisplayMetrics().density);
			setPadding(padding, padding, padding, padding);
			mTextLabel = new TextView(context);
			mTextLabel.setGravity(Gravity.CENTER);
		}

		public void setPullLabel(String pullLabel) {
			mPullLabel = pullLabel;
			reset();
		}

		public void setReleasedLabel(String releasedLabel) {
			mReleasedLabel = releasedLabel;
		}

		public void setRefreshingLabel(String refreshingLabel) {
			mRefreshingLabel = refreshingLabel;
		}

		public void setTextLabelColor(int color) {
			mTextLabel.setTextColor(color);
		}

		/** Size in pixels. */
		public void setTextLabelSize(float size) {
			mTextLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}

		void reset() {
			mTextLabel.setText(mPullLabel);
		}

		void pullToRefresh() {
			mTextLabel.setText(mPullLabel);
		}

		void releaseToRefresh() {
			mTextLabel.setText(mReleasedLabel);
		}

		void refreshing() {
			mTextLabel.setText(mRefreshingLabel);
		}
	}

	/** Pull-up row: just the label. */
	public static class LoadingLayoutFooter extends LoadingLayout {
		public LoadingLayoutFooter(Context context) {
			super(context);
			mPullLabel = "Pull up to load more";
			addView(mTextLabel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
	}

	/**
	 * Pull-down row: the app's indicator layout (if there is one), the label and the last update
	 * time formatted with a java.util.Formatter pattern.
	 */
	public static class LoadingLayoutHeader extends LoadingLayout {
		final TextView mTextDate;
		String mRefreshedDatePattern = "%1$tF %1$tR";

		public LoadingLayoutHeader(Context context) {
			super(context);
			setOrientation(HORIZONTAL);
			int layout = getResources().getIdentifier(LAYOUT_HEADER_INDICATOR, "layout", context.getPackageName());
			if (layout != 0) {
				LayoutInflater.from(context).inflate(layout, this, true);
			}
			LinearLayout texts = new LinearLayout(context);
			texts.setOrientation(VERTICAL);
			texts.setGravity(Gravity.CENTER_HORIZONTAL);
			texts.addView(mTextLabel);
			mTextDate = new TextView(context);
			mTextDate.setVisibility(GONE);
			texts.addView(mTextDate);
			addView(texts, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}

		public void setRefreshedDatePattern(String pattern) {
			mRefreshedDatePattern = pattern;
		}

		public void setTextDateColor(int color) {
			mTextDate.setTextColor(color);
		}

		/** Size in pixels. */
		public void setTextDateSize(float size) {
			mTextDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}

		void setRefreshedDate(Date date) {
			mTextDate.setText(String.format(mRefreshedDatePattern, date));
			mTextDate.setVisibility(VISIBLE);
		}
	}
}
