/* Stand-in for the Baidu map search SDK (not served; it needs native libraries, a key and Baidu's server): what the app implements to get search results. */
package com.baidu.mapapi.search.poi;

public interface OnGetPoiSearchResultListener {
	void onGetPoiResult(PoiResult result);

	void onGetPoiDetailResult(PoiDetailResult result);
}
