package com.evsavia.appointment.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A SwipeRefreshLayout that also reports the pull as it happens: the distance pulled (to scale a
 * logo with it) and whether letting go now would refresh.
 */
public class SwipeRefreshLayoutScaleLogo extends SwipeRefreshLayout {

	public interface OnPullRefreshListener {
		void onRefresh();

		/**
		 * @param distance how far the content is pulled down, in pixels
		 */
		void onPullDistance(int distance);

		/**
		 * @param enable true once releasing would start a refresh
		 */
		void onPullEnable(boolean enable);
	}

	/** As SwipeRefreshLayout: the content moves half the finger's travel. */
	static final float DRAG_RATE = .5f;

	OnPullRefreshListener mListener;
	int mTriggerDistance;
	float mDownY;
	boolean mPulling;

	public SwipeRefreshLayoutScaleLogo(Context context) {
		this(context, null);
	}

	public SwipeRefreshLayoutScaleLogo(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTriggerDistance = Math.round(64 * getResources().getDisplayMetrics().density);
	}

	public void setOnPullRefreshListener(final OnPullRefreshListener listener) {
		mListener = listener;
		setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				listener.onRefresh();
			}
		});
	}

	@Override
	public void setDistanceToTriggerSync(int distance) {
		super.setDistanceToTriggerSync(distance);
		mTriggerDistance = distance;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mListener != null && !isRefreshing()) {
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownY = ev.getY();
				mPulling = isEnabled() && !canChildScrollUp();
				break;
			case MotionEvent.ACTION_MOVE:
				if (mPulling) {
					int distance = (int) (Math.max(0f, ev.getY() - mDownY) * DRAG_RATE);
					mListener.onPullDistance(distance);
					mListener.onPullEnable(distance >= mTriggerDistance);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mPulling = false;
				break;
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}
