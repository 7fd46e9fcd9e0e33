/*
 * Stand-in for the Baidu map search SDK (not served; it needs native libraries, a key and Baidu's
 * server). searchNearby reports, on the main thread as the real one does, through the listener:
 * the places in the setting stub.poi ("name|address;name|address..."), at most pageCapacity of
 * them, or RESULT_NOT_FOUND when the setting is empty.
 */
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

public class PoiSearch {
	private OnGetPoiSearchResultListener listener;
	private boolean destroyed;

	private PoiSearch() {
	}

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		this.listener = listener;
	}

	public boolean searchNearby(PoiNearbySearchOption option) {
		final PoiResult result = new PoiResult();
		String setting = System.getProperty("stub.poi", "");
		for (String entry : setting.split(";")) {
			if (entry.trim().length() == 0 || result.getAllPoi().size() >= option.pageCapacity) {
				continue;
			}
			String[] parts = entry.split("\\|", 2);
			PoiInfo info = new PoiInfo();
			info.name = parts[0].trim();
			info.address = parts.length > 1 ? parts[1].trim() : null;
			result.getAllPoi().add(info);
		}
		if (result.getAllPoi().isEmpty()) {
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!destroyed && listener != null) {
					listener.onGetPoiResult(result);
				}
			}
		});
		return true;
	}

	public void destroy() {
		destroyed = true;
	}
}
