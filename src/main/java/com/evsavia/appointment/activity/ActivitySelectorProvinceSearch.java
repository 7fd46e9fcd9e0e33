/*
 * Replaces the inherited data loading with a background request for the province list. Each
 * entry's pinyin is upper-cased, the list is sorted by pinyin, and an entry named "不限" is put in
 * front. On the main thread the result replaces listData, and the inherited list view's adapter is
 * created or refreshed.
 */
package com.evsavia.appointment.activity;

import com.evsavia.appointment.model.Are;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestCommon;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class ActivitySelectorProvinceSearch extends ActivitySelectorProvince {
	@Override
	protected void initializingData() {

		RequestAsyncTask task = new RequestAsyncTask(this) {
			@Override
			protected HttpResponse doInBackground(String... params) {
				HttpResponse hr = null;
				RequestCommon r = new RequestCommon(ActivitySelectorProvinceSearch.this);
				try {
					hr = r.getProvice();
					if (hr.isSuccess()) {
						List<Are> ares = mJSONSerializer.deSerialize(hr.getJsonDataList(), Are.class);
						for (int i = 0; ares != null && i < ares.size(); i++) {
							Are are = ares.get(i);
							// Upper-casing lets String.compareTo below sort entries alphabetically
							// whatever case the server used for the pinyin.
							are.setPingyin(are.getPingyin().toUpperCase(Locale.CHINA));
						}

						if (ares != null) {
							Collections.sort(ares, new Comparator<Are>() {
								@Override
								public int compare(Are lhs, Are rhs) {
									return lhs.getPingyin().compareTo(rhs.getPingyin());
								}
							});
							listAre.addAll(ares);
						}
						// 添加一个所有的地区
						Are are = new Are();
						// The "不限" entry is told apart from real provinces by its id of
						// Integer.MIN_VALUE; it is inserted at index 0 after sorting, so it stays
						// first whatever its pinyin.
						are.setId(Integer.MIN_VALUE);
						are.setName("不限");
						are.setPingyin("aa");
						listAre.add(0, are);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Failures become an error response, which onPostExecute shows as an alert.
					hr = HttpResponse.createException(e);
				}
				return hr;
			}

			@Override
			protected void onPostExecute(HttpResponse result) {
				super.onPostExecute(result);
				if (!result.isSuccess()) {
					ActivitySelectorProvinceSearch.this.alert(result);
				} else {
					// listData is emptied before refilling so earlier rows do not remain alongside
					// the new ones.
					if (ActivitySelectorProvinceSearch.this.listData.size() > 0) {
						ActivitySelectorProvinceSearch.this.listData.clear();
					}
					ActivitySelectorProvinceSearch.this.listData.addAll(listAre);
					// The first successful load creates the adapter; later loads only refresh it.
					if (mListView.getAdapter() == null) {
						mAdapter = new MyAdapter(ActivitySelectorProvinceSearch.this);
						mListView.setAdapter(mAdapter);
					} else {
						mAdapter.notifyDataSetChanged();
					}
				}
			}
		};

		executeAsyncTask(task);
	};
}
