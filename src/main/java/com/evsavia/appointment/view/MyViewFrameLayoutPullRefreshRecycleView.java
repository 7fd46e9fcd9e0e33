package com.evsavia.appointment.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.List;

/**
 * Pull-to-refresh frame around a RecyclerView: pulling down reloads the first page, scrolling to
 * the last row loads the next page. Pages come from a PullRefreshRecycleViewAdapter, which may put
 * a header row above the items.
 */
public class MyViewFrameLayoutPullRefreshRecycleView extends FrameLayout {

	SwipeRefreshLayout mSwipeRefreshLayout;
	RecyclerView mRecyclerView;
	PullRefreshRecycleViewAdapter<?> mAdapter;

	public MyViewFrameLayoutPullRefreshRecycleView(Context context) {
		this(context, null);
	}

	public MyViewFrameLayoutPullRefreshRecycleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mSwipeRefreshLayout = new SwipeRefreshLayout(context);
		mRecyclerView = new RecyclerView(context);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
		mSwipeRefreshLayout.addView(mRecyclerView, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mSwipeRefreshLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (mAdapter != null) {
					mAdapter.loadingFirstPageData();
				} else {
					mSwipeRefreshLayout.setRefreshing(false);
				}
			}
		});
		mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				if (mAdapter != null && dy > 0 && !recyclerView.canScrollVertically(1)) {
					mAdapter.loadingNextPageData();
				}
			}
		});
	}

	public RecyclerView getRefreshableView() {
		return mRecyclerView;
	}

	public void setPullRefreshAdapter(PullRefreshRecycleViewAdapter<?> adapter) {
		mAdapter = adapter;
		mRecyclerView.setAdapter(adapter);
	}

	public PullRefreshRecycleViewAdapter<?> getPullRefreshAdapter() {
		return mAdapter;
	}

	/**
	 * Pages of T for the frame. A page is asked for with loadingPageData(page, size) and handed
	 * back with onLoadingSuccess (page 1 replaces the data) or onLoadingFail. A page shorter than
	 * the page size means there is no more. setHeader(non-null) shows the header row at position
	 * 0; item positions passed to the subclass count from the first item.
	 */
	public abstract static class PullRefreshRecycleViewAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		static final int TYPE_HEADER = -1;

		MyViewFrameLayoutPullRefreshRecycleView view;
		List<T> data;
		Object header;
		int currentPage;
		int loadingPage;
		int pageSize = 20;
		boolean hasMoreData = true;
		boolean loadingData;
		boolean refreshPending;

		public PullRefreshRecycleViewAdapter(MyViewFrameLayoutPullRefreshRecycleView view, List<T> data) {
			this.view = view;
			this.data = data;
		}

		public abstract void loadingPageData(int currentPage, int pageSize);

		protected abstract RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType);

		protected abstract void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position);

		public abstract RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType);

		public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
		}

		/**
		 * The view type of an item; 0 unless overridden.
		 */
		public int getItemViewTypeOfItem(int position) {
			return 0;
		}

		/**
		 * Loads the first page when nothing is held yet.
		 */
		public void initializingData() {
			if (data.isEmpty()) {
				loadingFirstPageData();
			}
		}

		public void loadingFirstPageData() {
			load(1);
		}

		public void loadingNextPageData() {
			if (hasMoreData && !loadingData) {
				load(currentPage + 1);
			}
		}

		void load(int page) {
			// A first page asked for while a later page loads follows that page's reply, so the
			// late reply is not taken for the first page.
			if (loadingData && page == 1 && loadingPage != 1) {
				refreshPending = true;
				return;
			}
			loadingData = true;
			loadingPage = page;
			loadingPageData(page, pageSize);
		}

		public void onLoadingSuccess(List<T> loaded) {
			loadingData = false;
			if (refreshPending) {
				refreshPending = false;
				load(1);
				return;
			}
			if (loadingPage == 1) {
				data.clear();
			}
			if (loaded != null) {
				data.addAll(loaded);
			}
			currentPage = loadingPage;
			hasMoreData = loaded != null && loaded.size() >= pageSize;
			view.mSwipeRefreshLayout.setRefreshing(false);
			notifyDataSetChanged();
		}

		public void onLoadingFail(Exception e) {
			loadingData = false;
			if (refreshPending) {
				refreshPending = false;
				load(1);
				return;
			}
			view.mSwipeRefreshLayout.setRefreshing(false);
		}

		public void setHeader(Object header) {
			this.header = header;
			notifyDataSetChanged();
		}

		public T getItem(int position) {
			return data.get(position);
		}

		public int getCurrentPage() {
			return currentPage;
		}

		public int getPageSize() {
			return pageSize;
		}

		public void setPageSize(int pageSize) {
			this.pageSize = pageSize;
		}

		public boolean hasMoreData() {
			return hasMoreData;
		}

		int headerCount() {
			return header != null ? 1 : 0;
		}

		@Override
		public int getItemCount() {
			return data.size() + headerCount();
		}

		@Override
		public int getItemViewType(int position) {
			if (position < headerCount()) {
				return TYPE_HEADER;
			}
			return getItemViewTypeOfItem(position - headerCount());
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return viewType == TYPE_HEADER ? onCreateHeaderViewHolder(parent, viewType) : onCreateItemViewHolder(parent, viewType);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			if (position < headerCount()) {
				onBindHeaderViewHolder(holder, position);
			} else {
				onBindItemViewHolder(holder, position - headerCount());
			}
		}
	}
}
