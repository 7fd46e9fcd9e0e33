/*
 * Tests a paging list adapter under Robolectric. An anonymous subclass records each page number
 * the adapter asks `loadingPageData` for, and returns a plain `View` so rows need no layout. The
 * rows list passed to the constructor is read directly to see what replies appended or replaced.
 * Each test first calls `initializingData`, then feeds replies through `onLoadingSuccess`.
 */
package com.dalvoro.framework.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PullRefreshAdapterTest {

	/**
	 * Every `currentPage` passed to `loadingPageData`, in call order; the assertions compare it
	 * with the whole expected request sequence.
	 */
	private final List<Integer> pagesAsked = new ArrayList<Integer>();
	/**
	 * The adapter fills this very list, so the tests inspect it instead of querying the adapter.
	 */
	private final List<String> rows = new ArrayList<String>();
	private PullRefreshAdapter<String> adapter;

	@Before
	public void setUp() {
		ViewFrameLayoutPullRefreshListView frame = new ViewFrameLayoutPullRefreshListView(RuntimeEnvironment.getApplication());
		adapter = new PullRefreshAdapter<String>(frame, rows) {
			@Override
			public void loadingPageData(int currentPage, int pageSize) {
				pagesAsked.add(currentPage);
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// `super.getView` keeps the adapter's own per-position handling, which the first
				// test expects to ask for the next page at the last row.
				super.getView(position, convertView, parent);
				return new View(parent.getContext());
			}
		};
		// With page size 2, a two-row reply leaves more to load and a one-row reply is short.
		adapter.setPageSize(2);
		frame.setPullRefreshAdapter(adapter);
	}

	private void showRow(int position) {
		adapter.getView(position, null, new android.widget.FrameLayout(RuntimeEnvironment.getApplication()));
	}

	/** Showing the last row asks for the next page once; a short page is the last one. */
	@Test
	public void lastRowAsksForNextPageUntilAShortPage() {
		adapter.initializingData();
		adapter.onLoadingSuccess(Arrays.asList("a", "b"));
		// Row 1 is the last of two; showing it twice must still add only one request, giving [1,
		// 2] where 1 came from `initializingData`.
		showRow(1);
		showRow(1);
		assertEquals(Arrays.asList(1, 2), pagesAsked);

		// One row is under the page size of 2, so it is appended and no page 3 is asked for
		// afterwards, by scrolling or directly.
		adapter.onLoadingSuccess(Arrays.asList("c"));
		assertEquals(Arrays.asList("a", "b", "c"), rows);
		assertFalse(adapter.hasMoreData());
		showRow(2);
		adapter.loadingNextPageData();
		assertEquals(Arrays.asList(1, 2), pagesAsked);
	}

	/** Pull-down loads page 1 again, whose rows replace the ones held. */
	@Test
	public void firstPageReplacesRowsHeld() {
		adapter.initializingData();
		adapter.onLoadingSuccess(Arrays.asList("a", "b"));
		adapter.loadingNextPageData();
		adapter.onLoadingSuccess(Arrays.asList("c", "d"));
		// Page 1 is requested again, and its reply ["x"] must replace a, b, c, d rather than
		// append.
		adapter.reLoadingPageData();
		adapter.onLoadingSuccess(Arrays.asList("x"));
		assertEquals(Arrays.asList(1, 2, 1), pagesAsked);
		assertEquals(Arrays.asList("x"), rows);
	}
}
