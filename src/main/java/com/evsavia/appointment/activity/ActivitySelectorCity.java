/*
 * Shows the cities of one province for picking and returns the chosen one to the caller. onCreate
 * reads the title, the province id and the flag for an extra catch-all row, then hands over to the
 * province selector it extends. initializingView and initializingData override that selector's
 * versions: the first titles the toolbar, and the second fetches the cities off the main thread,
 * upper-cases and sorts them by pinyin, and fills the inherited list. A tap sends the picked Are
 * back as a Serializable extra and closes the screen.
 */
package com.evsavia.appointment.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.evsavia.appointment.R;
import com.evsavia.appointment.model.Are;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestCommon;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class ActivitySelectorCity extends ActivitySelectorProvince
{

	String provinceId;
	String title;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{ 
		// The extras are read before super.onCreate, so the fields already hold their values if
		// the superclass's onCreate calls the overridden methods below.
		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			title = extras.getString("com.dalvoro.framework.common.TITLE");
			provinceId = extras.getString("com.gmdate.appointment.common.CODE");
			showAllSelectAble = extras.getBoolean("com.dalvoro.framework.common.BOOLEAN",false);
		}
		super.onCreate(savedInstanceState);
	}
	
	
	@Override
	protected void initializingView()
	{
		super.initializingView();
		TextView viewTitle = (TextView) findViewById(R.id.view_model_toptoolbar_title_dalvoro);
		viewTitle.setText(title);
	}



	@Override
	protected void initializingData()
	{
		executeAsyncTask(new RequestAsyncTask(this)
		{
			protected HttpResponse doInBackground(String... params)
			{
				
				RequestCommon common = new RequestCommon(ActivitySelectorCity.this); 
				HttpResponse response = null;
				
				try
				{
					
					// Runs on a worker thread. A failed request skips parsing and is returned as
					// is; a null response or any parse error lands in the catch and becomes an
					// exception response.
					response = common.getCityByProvince(provinceId);
					
					if (response.isSuccess())
					{
						List<Are> areList = mJSONSerializer.deSerialize(response.getJsonDataList(), Are.class);
						for (int i = 0; areList != null&&i < areList.size(); i++)
						{
							Are are = areList.get(i);
							// Upper-casing makes the sort ignore case. For example, "anshan" and
							// "Beijing" would otherwise order Beijing first ('B' before 'a'), but
							// as ANSHAN and BEIJING they sort alphabetically. A null pinyin throws
							// here and is turned into an exception response.
							are.setPingyin(are.getPingyin().toUpperCase(Locale.CHINA));
						}
						if (areList != null)
						{
							Collections.sort(areList, new Comparator<Are>()
							{ 
								@Override
								public int compare(Are lhs, Are rhs)
								{
									// String.compareTo orders by character code, so plain A–Z
									// pinyin sorts alphabetically.
									return lhs.getPingyin().compareTo(rhs.getPingyin());
								}
							});
							// The results are appended to the inherited listAre rather than
							// replacing its contents.
							listAre.addAll(areList);
						}
					}
				} catch (Exception e)
				{
					e.printStackTrace();
					response = HttpResponse.createException(e);
				}
				return response;
			}

			protected void onPostExecute(HttpResponse response)
			{
				super.onPostExecute(response);
				// Only a successful reply with at least one city refreshes the list; otherwise the
				// else branch closes the screen.
				if (response.isSuccess() && listAre != null && listAre.size() >= 1)
				{
					if (listData.size() > 0)
					{
						listData.clear();
					}
					listData.addAll(listAre);
					//add no limit
					if (showAllSelectAble)
					{
						// The catch-all row goes in at position 0 with id -1 and pinyin "#", so a
						// tap on the first row returns it instead of a real city.
						Are are = new Are();
						are.setName("不限");
						are.setPingyin("#");
						are.setId(-1);
						listData.add(0,are);
					}
 
					// The adapter is created on the first load and only notified afterwards.
					if (mListView.getAdapter() == null)
					{
						mAdapter = new MyAdapter(ActivitySelectorCity.this);
						mListView.setAdapter(mAdapter);
					} else
					{
						mAdapter.notifyDataSetChanged();
					}
				} else
				{
					// A failure or an empty province still returns RESULT_OK, but with no
					// Serializable extra, so the caller has to check for the missing extra.
					Intent data = new Intent();
					setResult(Activity.RESULT_OK, data);
					finish();
				}
			}

		}, new String[] {});
	}
 
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		selectItemPosition = position;
		mAdapter.notifyDataSetChanged();
		// The item is read from listData, so when the catch-all row is present, position 0 returns
		// the placeholder with id -1.
		Are are = listData.get(position);
		Intent data = new Intent();
		data.putExtra("com.dalvoro.framework.common.SERIALIZABLE",are);
		setResult(Activity.RESULT_OK, data);
		finish();
	}
	
}
