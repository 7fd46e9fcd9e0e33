/*
 * Paging helper for a list view. A subclass implements loadMore, calls onPreExecute before a
 * request and onPostExecute after it, and fills the shared list through setData or appendData. The
 * isLoading and hasMoreData flags are what callers check to skip a new request while one is
 * running or once the last page has arrived. onPostExecute hides the loading view and shows either
 * the list or the empty view, depending on whether the list is empty.
 */
package com.evsavia.appointment.util;

import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.evsavia.appointment.net.HttpResponse;

import java.util.List;

public abstract class UtilLoadMoreHandler<T> {
    BaseAdapter mBaseAdapter;
    AbsListView mAbsListView;

    /**
     * The same list object the adapter reads. setData and appendData change it in place, so the
     * adapter learns of changes only when onPostExecute calls notifyDataSetChanged.
     */
    List<T> listData;
    View loadingView;
    View errorView;
    View emptyView;

    boolean isLoading = false;
    boolean hasMoreData = true;

    public UtilLoadMoreHandler(AbsListView absListView, BaseAdapter baseAdapter, List<T> listData, View loadingView, View emptyView) {
        this.mAbsListView = absListView;
        this.mBaseAdapter = baseAdapter;
        this.listData = listData;
        this.loadingView = loadingView;
        this.emptyView = emptyView;
    }

    /**
     * Visibility depends only on whether listData is empty when this runs, so data must be set
     * before the call. isLoading is cleared at the end even when listData is null.
     */
    public void onPostExecute(HttpResponse result) {
        if (loadingView != null && loadingView.getVisibility() != View.GONE) {
            loadingView.setVisibility(View.GONE);
        }

        if (listData != null) {
            if (listData.isEmpty()) {
                if (mAbsListView.getVisibility() != View.GONE) {
                    mAbsListView.setVisibility(View.GONE);
                }

                if (emptyView != null && emptyView.getVisibility() != View.VISIBLE) {
                    emptyView.setVisibility(View.VISIBLE);
                }
            } else {
                if (mAbsListView.getVisibility() != View.VISIBLE) {
                    mAbsListView.setVisibility(View.VISIBLE);
                }

                if (emptyView != null && emptyView.getVisibility() != View.GONE) {
                    emptyView.setVisibility(View.GONE);
                }

                // The adapter is attached lazily: an empty first page never sets it, and the first
                // non-empty result does; after that, later calls only notify it.
                if (mAbsListView.getAdapter() == null) {
                    mAbsListView.setAdapter(mBaseAdapter);
                } else {
                    mBaseAdapter.notifyDataSetChanged();
                }
            }
        }

        isLoading = false;
    }

    public void onPreExecute() {
        isLoading = true;
    }

    public abstract void loadMore();

    public void appendData(List<? extends T> listData) {
        if (listData != null && !listData.isEmpty()) {
            this.listData.addAll(listData);
        }
    }

    public void setData(List<? extends T> listData) {
        // The list is cleared before copying, so passing this.listData itself would leave it
        // empty.
        if (!this.listData.isEmpty()) {
            this.listData.clear();
        }
        if (listData != null && !listData.isEmpty()) {
            this.listData.addAll(listData);
        }
    }

    /**
     * A full page means more data may follow. Example: pageSize 20 with 20 items returned gives
     * true, while 13 items or a null list gives false; a last page of exactly 20 still reports
     * true until an empty page arrives.
     */
    public void setHasMoreData(int pageSize, List<?> listData) {
        this.hasMoreData = listData != null && pageSize == listData.size();
    }

    public void setHasMoreData(boolean hasMoreData) {
        this.hasMoreData = hasMoreData;
    }

    public boolean hasMoreData() {
        return hasMoreData;
    }

    public boolean isLoading() {
        return isLoading;
    }
}
