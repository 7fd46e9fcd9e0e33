/* Stand-in for fortysevendeg SwipeListView (not served): the callbacks of a SwipeListView; positions are adapter data positions (header rows not counted). */
package com.fortysevendeg.swipelistview;

public interface SwipeListViewListener {
	void onOpened(int position, boolean toRight);

	void onClosed(int position, boolean fromRight);

	void onClickFrontView(int position);

	void onClickBackView(int position);
}
