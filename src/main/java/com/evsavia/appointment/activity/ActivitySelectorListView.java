/*
 * Shows a titled single-choice list of strings and returns the tapped one. The strings and the
 * current choice come from the intent in onCreate. The choice is turned into a row index that the
 * adapter uses to check that row's toggle. A tap records the new choice, returns it with its
 * position and the full list, and closes the screen. All data comes from the intent, so
 * initializingData has nothing to load.
 */
package com.evsavia.appointment.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evsavia.appointment.R;
import com.dalvoro.framework.view.ViewToggleButton;

import java.util.ArrayList;

public class ActivitySelectorListView extends BaseActivity
{
	ListView mViewListViewPullRefresh;
	String title;
	/**
	 * One result Intent is shared by the constructor and the click handler.
	 */
	Intent resultParams = new Intent();
	String selected;
	int selectedPosition = -1;
	ArrayList<String> listData = new ArrayList<>();

	public ActivitySelectorListView()
	{
		// This runs before onCreate has filled listData. onCreate only adds to this same list
		// object and never replaces it.
		resultParams.putStringArrayListExtra("com.gmdate.appointment.common.ARRAYLIST_STRING", listData);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// get intent data
		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			// The default is used only when neither key is present. Callers give the title under
			// the framework's key or the app's own.
			title = extras.getString("com.dalvoro.framework.common.TITLE", extras.getString("com.gmdate.appointment.common.TITLE", "Plase Chose Item"));
			if (extras.containsKey("com.gmdate.appointment.common.ARRAYLIST_STRING"))
			{
				listData.addAll(extras.getStringArrayList("com.gmdate.appointment.common.ARRAYLIST_STRING"));
			}
			if (extras.containsKey("com.gmdate.appointment.common.SELECTED"))
			{
				selected = extras.getString("com.gmdate.appointment.common.SELECTED");
				// indexOf gives -1 when the preselected text is absent, so no row is checked; with
				// duplicates the first match wins.
				selectedPosition = listData.indexOf(selected);
			}
		}

		initializingView();
		initializingData();
	}

	protected void initializingView()
	{
		setContentView(R.layout.activity_selector_listview);
		TextView textView = (TextView) findViewById(R.id.view_model_toptoolbar_title_dalvoro);
		textView.setText(title);
		
		mListView = (ListView)findViewById(R.id.id_0);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The text comes from the row tag set in getView, which is the string at this
				// position.
				selected = (String) view.getTag(R.id.id_value);
				selectedPosition = position;
				mAdapter.notifyDataSetChanged();
				resultParams.putExtra("com.gmdate.appointment.common.SELECTED", selected);
				// The position goes out as a one-element Integer list, so tapping the third row
				// sends [2] alongside its text.
				resultParams.putIntegerArrayListExtra("com.gmdate.appointment.common.ARRAYLIST_INTEGER", new ArrayList<Integer>(java.util.Collections.singletonList(position)));
				setResult(Activity.RESULT_OK,resultParams);
				finish();
			}
		});
		mListView.setAdapter(mAdapter = new MyAdapter());
	}

	@Override
	protected void initializingData()
	{ 
	}

	ListView mListView;
	BaseAdapter mAdapter;

	class MyAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			return listData.size();
		}

		@Override
		public Object getItem(int position)
		{
			return listData.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if (null == convertView)
			{
				// A row is inflated only when no recycled view is passed in.
				convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.item_listview_selector_listview, parent, false);
			}
			String string = (String) getItem(position);
			convertView.setTag(R.id.id_value, string);

			ViewToggleButton viewToggleButton = (ViewToggleButton) convertView.findViewById(R.id.ViewToggleButton);
			// Only the row at selectedPosition shows as checked, and every recycled row is reset
			// here, so at most one toggle is on.
			viewToggleButton.setChecked(selectedPosition == position);

			TextView textView = (TextView) convertView.findViewById(R.id.id_0);
			textView.setText(string);

			return convertView;
		}
	}

}
