package com.dalvoro.framework.view;

import java.util.ArrayList;
import java.util.List;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Paged list adapter for the pull-to-refresh frames. Pages are numbered from 1. A load asks the
 * subclass for a page through loadingPageData(page, pageSize); the subclass hands the page back
 * with onLoadingSuccess / onLoadingFail. A page shorter than the page size is the last one: after
 * it no next page is asked for.
 */
public abstract class PullRefreshAdapter<T> extends BaseAdapter {

	private final ViewFrameLayoutPullRefresh mViewFrameLayout;
	private final List<T> mData;
	private int mPageSize = 20;
	/** Last page delivered, 0 before the first. */
	private int mCurrentPage;
	private int mLoadingPage;
	/** Row count before the page being loaded, so a page delivered twice replaces itself. */
	private int mSizeBeforeLoading;
	private boolean mLoadingData;
	private boolean mHasMoreData = true;

	public PullRefreshAdapter(ViewFrameLayoutPullRefresh viewFrameLayout, List<T> data) {
		mViewFrameLayout = viewFrameLayout;
		mData = data;
	}

	/** Starts the request of one page; the result comes back through onLoadingSuccess/onLoadingFail. */
	public abstract void loadingPageData(int currentPage, int pageSize);

	public void setPageSize(int pageSize) {
		mPageSize = pageSize;
	}

	public boolean hasMoreData() {
		return mHasMoreData;
	}

	public boolean isLoadingData() {
		return mLoadingData;
	}

	/** Shows the loading state and loads the first page. */
	public void initializingData() {
		if (mViewFrameLayout != null) {
			mViewFrameLayout.showLoadingContent();
		}
		loadingFirstPageData();
	}

	/** Drops the rows held and loads again from the first page. */
	public void reLoadingData() {
		mData.clear();
		notifyDataSetChanged();
		initializingData();
	}

	public void loadingFirstPageData() {
		loadingPage(1);
	}

	/** Asks for the page after the last one delivered, unless the last page is reached or a load runs. */
	public void loadingNextPageData() {
		if (!mHasMoreData || mLoadingData) {
			if (mViewFrameLayout != null && !mLoadingData) {
				mViewFrameLayout.onLoadingFinished(mData.isEmpty(), mHasMoreData);
			}
			return;
		}
		if (mViewFrameLayout != null) {
			mViewFrameLayout.showLoadingMore();
		}
		loadingPage(mCurrentPage + 1);
	}

	/** Reloads the data from the first page. */
	public void reLoadingPageData() {
		loadingFirstPageData();
	}

	private void loadingPage(int page) {
		mLoadingPage = page;
		mSizeBeforeLoading = page == 1 ? 0 : mData.size();
		mLoadingData = true;
		loadingPageData(page, mPageSize);
	}

	/** Takes a loaded page: page 1 replaces the rows, later pages are appended. */
	public void onLoadingSuccess(List<T> pageData) {
		List<T> loaded = pageData == null ? new ArrayList<T>() : new ArrayList<T>(pageData);
		mLoadingData = false;
		if (mLoadingPage <= 1) {
			mData.clear();
		} else if (mData.size() > mSizeBeforeLoading) {
			mData.subList(mSizeBeforeLoading, mData.size()).clear();
		}
		mData.addAll(loaded);
		mCurrentPage = Math.max(mLoadingPage, 1);
		mHasMoreData = loaded.size() >= mPageSize;
		notifyDataSetChanged();
		if (mViewFrameLayout != null) {
			mViewFrameLayout.onLoadingFinished(mData.isEmpty(), mHasMoreData);
		}
	}

	/** A failed load keeps the rows held; the frame shows the error and closes the pull indicator. */
	public void onLoadingFail(Exception exception) {
		mLoadingData = false;
		if (mViewFrameLayout != null) {
			mViewFrameLayout.onLoadingFailed(mData.isEmpty());
		}
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	/** The row's item, or null outside the rows. */
	@Override
	public T getItem(int position) {
		return position >= 0 && position < mData.size() ? mData.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Subclasses build the row and call this for its side effect: showing the last row asks for
	 * the next page while there is one.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position == getCount() - 1 && mHasMoreData && !mLoadingData && mCurrentPage > 0) {
			loadingNextPageData();
		}
		return convertView;
	}
}
