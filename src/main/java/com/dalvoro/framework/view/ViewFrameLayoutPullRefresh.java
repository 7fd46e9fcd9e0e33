package com.dalvoro.framework.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Frame around a pull-to-refresh list: the list, plus the state texts over it (first load, empty,
 * error with retry, no-connection banner) and the load-more / end texts below the rows. It works
 * with a PullRefreshAdapter: pulling down loads the first page, pulling up the next one.
 */
public abstract class ViewFrameLayoutPullRefresh<T extends AbsListView> extends FrameLayout {

	private ViewLinearLayoutPullRefresh<T> mPullRefreshView;
	private PullRefreshAdapter mPullRefreshAdapter;
	private TextView mTextLoading;
	private TextView mTextLoadingMore;
	private TextView mTextEmpty;
	private TextView mTextErrorMessage;
	private TextView mTextErrorConnect;
	private TextView mTextLoadingFinish;
	private LinearLayout mLinearErrorConnect;
	private boolean mShowLoadingFinished;

	public ViewFrameLayoutPullRefresh(Context context) {
		super(context);
		initializingView(context, null, 0);
	}

	public ViewFrameLayoutPullRefresh(Context context, AttributeSet attrs) {
		super(context, attrs);
		initializingView(context, attrs, 0);
	}

	public ViewFrameLayoutPullRefresh(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initializingView(context, attrs, defStyle);
	}

	/** Creates the pull-to-refresh container of the list. */
	protected abstract ViewLinearLayoutPullRefresh<T> createRefreshableView(Context context, AttributeSet attrs);

	/** Builds the frame; subclasses style the texts after calling super. */
	protected void initializingView(Context context, AttributeSet attrs, int defStyle) {
		mPullRefreshView = createRefreshableView(context, attrs);
		if (mPullRefreshView.getId() == getId()) {
			mPullRefreshView.setId(View.NO_ID);
		}
		addView(mPullRefreshView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mPullRefreshView.setOnRefreshListener(new ViewLinearLayoutPullRefresh.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (mPullRefreshAdapter == null) {
					mPullRefreshView.onRefreshComplete();
					return;
				}
				switch (mPullRefreshView.getRefreshType()) {
				case ViewLinearLayoutPullRefresh.MODE_PULL_DOWN_TO_REFRESH:
					mPullRefreshAdapter.loadingFirstPageData();
					break;
				case ViewLinearLayoutPullRefresh.MODE_PULL_UP_TO_REFRESH:
					mPullRefreshAdapter.loadingNextPageData();
					break;
				default:
					mPullRefreshAdapter.reLoadingPageData();
					break;
				}
			}
		});

		mTextLoading = createText(context, "Loading...");
		mTextEmpty = createText(context, "No data");
		mTextErrorMessage = createText(context, "Loading failed, tap to retry");
		mTextErrorMessage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPullRefreshAdapter != null) {
					mPullRefreshAdapter.initializingData();
				}
			}
		});
		for (TextView text : new TextView[] { mTextLoading, mTextEmpty, mTextErrorMessage }) {
			addView(text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		}

		mLinearErrorConnect = new LinearLayout(context);
		mLinearErrorConnect.setGravity(Gravity.CENTER);
		mTextErrorConnect = createText(context, "No network connection");
		mTextErrorConnect.setVisibility(VISIBLE);
		mLinearErrorConnect.addView(mTextErrorConnect);
		mLinearErrorConnect.setVisibility(GONE);
		addView(mLinearErrorConnect, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));

		// Load-more and end texts go below the rows of a list, or at the bottom of the frame.
		LinearLayout footer = new LinearLayout(context);
		footer.setOrientation(LinearLayout.VERTICAL);
		footer.setGravity(Gravity.CENTER_HORIZONTAL);
		mTextLoadingMore = createText(context, "Loading more...");
		mTextLoadingFinish = createText(context, "END");
		footer.addView(mTextLoadingMore);
		footer.addView(mTextLoadingFinish);
		T refreshableView = getRefreshableView();
		if (refreshableView instanceof ListView) {
			((ListView) refreshableView).addFooterView(footer, null, false);
		} else {
			addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		}
	}

	private TextView createText(Context context, String text) {
		TextView textView = new TextView(context);
		int padding = Math.round(10 * getResources().getDisplayMetrics().density);
		textView.setPadding(padding, padding, padding, padding);
		textView.setGravity(Gravity.CENTER);
		textView.setText(text);
		textView.setVisibility(GONE);
		return textView;
	}

	public ViewLinearLayoutPullRefresh<T> getPullRefreshView() {
		return mPullRefreshView;
	}

	public T getRefreshableView() {
		return mPullRefreshView.getRefreshableView();
	}

	public void setPullRefreshAdapter(PullRefreshAdapter pullRefreshAdapter) {
		mPullRefreshAdapter = pullRefreshAdapter;
		getRefreshableView().setAdapter(pullRefreshAdapter);
	}

	public PullRefreshAdapter getPullRefreshAdapter() {
		return mPullRefreshAdapter;
	}

	/** Shows "END" below the rows once the last page is loaded. */
	public void setShowLoadingFinished(boolean showLoadingFinished) {
		mShowLoadingFinished = showLoadingFinished;
	}

	public TextView getTextLoading() {
		return mTextLoading;
	}

	public TextView getTextLoadingMore() {
		return mTextLoadingMore;
	}

	public TextView getTextEmpty() {
		return mTextEmpty;
	}

	public TextView getTextErrorMessage() {
		return mTextErrorMessage;
	}

	public TextView getTextErrorConnect() {
		return mTextErrorConnect;
	}

	public TextView getTextLoadingFinish() {
		return mTextLoadingFinish;
	}

	public View getLinearErrorConnect() {
		return mLinearErrorConnect;
	}

	/** First load running: the loading text shows while there are no rows. */
	public void showLoadingContent() {
		boolean empty = mPullRefreshAdapter == null || mPullRefreshAdapter.getCount() == 0;
		mTextLoading.setVisibility(empty ? VISIBLE : GONE);
		mTextEmpty.setVisibility(GONE);
		mTextErrorMessage.setVisibility(GONE);
		mLinearErrorConnect.setVisibility(GONE);
		mTextLoadingFinish.setVisibility(GONE);
	}

	/** A next page is loading. */
	void showLoadingMore() {
		mTextLoadingMore.setVisibility(VISIBLE);
		mTextLoadingFinish.setVisibility(GONE);
	}

	/** A page arrived (or there is none left): closes the pull indicator and shows the state. */
	void onLoadingFinished(boolean empty, boolean hasMoreData) {
		mPullRefreshView.onRefreshComplete();
		mTextLoading.setVisibility(GONE);
		mTextLoadingMore.setVisibility(GONE);
		mTextErrorMessage.setVisibility(GONE);
		mLinearErrorConnect.setVisibility(GONE);
		mTextEmpty.setVisibility(empty ? VISIBLE : GONE);
		mTextLoadingFinish.setVisibility(mShowLoadingFinished && !hasMoreData && !empty ? VISIBLE : GONE);
	}

	/** A load failed: the error replaces an empty list, otherwise the banner shows over the rows. */
	void onLoadingFailed(boolean empty) {
		mPullRefreshView.onRefreshComplete();
		mTextLoading.setVisibility(GONE);
		mTextLoadingMore.setVisibility(GONE);
		mTextEmpty.setVisibility(GONE);
		mTextErrorMessage.setVisibility(empty ? VISIBLE : GONE);
		mLinearErrorConnect.setVisibility(empty ? GONE : VISIBLE);
	}
}
