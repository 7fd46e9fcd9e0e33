/*
 * Lists the industries under one parent profession and returns the picked one. onCreate reads the
 * title, the parent id and the catch-all flag before handing over to the parent-name selector it
 * extends. initializingData fetches the children off the main thread into listParentName. Back on
 * the main thread, it copies them into listName and shows them. A tap returns the chosen Industry
 * as a Serializable extra and closes the screen.
 */
package com.evsavia.appointment.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.evsavia.appointment.R;
import com.evsavia.appointment.model.Industry;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestCommon;

import java.util.List;

public class ActivitySelectorProfessionName extends ActivitySelectorProfessionParentName
{

	String professionId;
	String title;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{ 
		// The extras are read before super.onCreate, so the fields are set for any overridden
		// method the superclass's onCreate calls.
		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			title = extras.getString("com.dalvoro.framework.common.TITLE");
			professionId = extras.getString("com.gmdate.appointment.common.CODE");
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
				
				RequestCommon requestCommon = new RequestCommon(ActivitySelectorProfessionName.this); 
				HttpResponse response = null;
				
				try
				{
					
					// The id arrives as a string; a null or non-numeric value throws
					// NumberFormatException, which the catch turns into an exception response.
					response = requestCommon.getIndustryByParent(Integer.parseInt(professionId ));
					
					if (response.isSuccess())
					{
						List<Industry> industryList = mJSONSerializer.deSerialize(response.getJsonDataList(), Industry.class);
						for (int i = 0; industryList != null&&i < industryList.size(); i++)
						{
							Industry industry = industryList.get(i); 
							// Items are appended unsorted, in deserialized order, and
							// listParentName is not cleared first.
							listParentName.add(industry);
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
				// Unlike the city screen, a failure or an empty result leaves the screen open with
				// its current list and sets no result.
				if (response.isSuccess() && listParentName != null && listParentName.size() >= 1)
				{
					if (listName.size() > 0)
					{
						listName.clear();
					}
					// listName is cleared and refilled, so it ends up holding the same items as
					// listParentName.
					listName.addAll(listParentName); 
 
					if (mListView.getAdapter() == null)
					{
						mAdapter = new MyAdapter(ActivitySelectorProfessionName.this);
						mListView.setAdapter(mAdapter);
					} else
					{
						mAdapter.notifyDataSetChanged();
					}
				}
			}

		}, new String[] {});
	}
 
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		selectItemPosition = position;
		mAdapter.notifyDataSetChanged();
		// The Industry is taken by the tapped position from listName, the list the adapter was
		// filled from.
		Industry industry = listName.get(position);
		Intent data = new Intent();
		data.putExtra("com.dalvoro.framework.common.SERIALIZABLE",industry);
		setResult(Activity.RESULT_OK, data);
		finish();
	} 
	
}
