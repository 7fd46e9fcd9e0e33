/*
 * Fills the inherited city list with only the cities returned for one meeting combo, sorted by
 * pinyin. The combo id comes from the launching intent. The background request uppercases each
 * city's pinyin, sorts on it and appends the cities to listAre. onPostExecute then copies listAre
 * into listData for the adapter. If the request fails or returns no cities, the screen finishes
 * with RESULT_OK and an empty intent.
 */
package com.evsavia.appointment.activity;

import android.content.Intent;
import android.os.Bundle;

import com.evsavia.appointment.model.Are;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestCommon;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * 功能:城市选取界面
 */
public class ActivitySelectorCityMettingDetail extends ActivitySelectorCity {
	
	String meetingComboId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The id is read before super.onCreate so meetingComboId is already set for anything that
		// call triggers. It stays null if the extra is missing.
		final Bundle bundle = getIntent().getExtras();
		if(bundle != null) 
			if(bundle.containsKey("com.gmdate.appointment.common.ID"))
				meetingComboId = bundle.getString("com.gmdate.appointment.common.ID");
		
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void initializingData() {
		executeAsyncTask(new RequestAsyncTask(this) {
			@Override
			protected HttpResponse doInBackground(String... params) {
				
				RequestCommon request = new RequestCommon(ActivitySelectorCityMettingDetail.this);
				HttpResponse response;
				try {
					response = request.getCityByMeetingCombo(meetingComboId);
					if(response.isSuccess()) {
						final List<Are> list = mJSONSerializer.deSerialize(response.getJsonDataList(), Are.class);
						// 拼音转为大写
						for(int i = 0; list != null && i < list.size(); i++) {
							final Are are = list.get(i);
							are.setPingyin(are.getPingyin().toUpperCase(Locale.CHINA));
						}
						
						if(list != null) {
							Collections.sort(list, new Comparator<Are>() {
								@Override
								public int compare(Are lhs, Are rhs) {
									return lhs.getPingyin().compareTo(rhs.getPingyin());
								}
							});
							
							listAre.addAll(list);
						}
					}
				}catch(Exception e) {
					e.printStackTrace();
					response = HttpResponse.createException(e);
				}
				
				return response;
			}
			@Override
			protected void onPostExecute(HttpResponse result) {
				super.onPostExecute(result);
				
				
				if(!result.isSuccess() || listAre == null || listAre.size() < 1) {
					// 无法获取城市信息,返回上一页面
					Intent intent = new Intent();
					setResult(RESULT_OK,intent);
					finish();
				} else {
					// listData is cleared and refilled from listAre. The adapter is created on the
					// first fill and only notified after that.
					if(listData.size() > 0)
						listData.clear();
					listData.addAll(listAre);
					if(mListView.getAdapter() == null) {
						mAdapter = new MyAdapter(ActivitySelectorCityMettingDetail.this);
						mListView.setAdapter(mAdapter);
					} else
						mAdapter.notifyDataSetChanged();
				}
			}
		});
	}
}
