/*
 * Lets the user toggle any number of text labels in a grid and hands the current selection back to
 * the caller. onCreate copies the offered labels and the preselected ones from the intent, puts
 * the selection list into one result Intent, then builds the grid. Each tap flips the tapped label
 * in or out of that list, sets the result again and redraws; the adapter marks selected cells from
 * the same list. Leaving through the toolbar's forward button just finishes with whatever result
 * was last set.
 */
package com.evsavia.appointment.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.evsavia.appointment.R;
import com.evsavia.appointment.common.AppComponent;
import com.evsavia.appointment.model.Person;
import com.dalvoro.framework.util.UtilTextSpan;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class ActivitySelectorLabel extends BaseActivity
{ 
	String description;
	MyAdapter mMyAdapter;
	Person mPerson;

	@Inject
	UtilTextSpan mUtilTextSpan;
	Intent resultExtras = new Intent();
	ArrayList<String> selecteds = new ArrayList<>();
	List<String> listData = new ArrayList<>();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// read the labels and the current selection from the intent
		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			// Either list may be missing; each is copied only when present, and the list stays
			// empty otherwise.
			List<String> labels = extras.getStringArrayList("com.gmdate.appointment.common.ARRAYLIST_STRING");
			List<String> slabeld = extras.getStringArrayList("com.gmdate.appointment.common.SELECTED");
			if (labels != null)
			{
				listData.addAll(labels);
			}
			if (slabeld != null)
			{
				selecteds.addAll(slabeld);
			}
		}

		// The Intent is built once around the selecteds list itself; later taps change that list
		// and pass the same Intent to setResult again.
		resultExtras.putExtra("com.gmdate.appointment.common.SELECTED", selecteds);

		initializingView();
		initializingData();
	}

	@Override
	protected void inject(AppComponent appComponent)
	{
		super.inject(appComponent);
		appComponent.inject(this);
	}

	protected void initializingView()
	{
		setContentView(R.layout.activity_selector_label); 
		mGridView = (GridView) findViewById(R.id.GridView);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The tag is the label string written by getView, so the toggle matches by text,
				// not by position. If the same text appears twice in listData, both cells show the
				// same state.
				String label = (String) view.getTag(R.id.id_value);
				if (selecteds.contains(label))
				{
					selecteds.remove(label);
				} else
				{
					selecteds.add(label);
				}
				// setResult runs only here, so nothing is set until the first tap. After that the
				// caller gets the full selection, which may be empty once everything is untoggled.
				setResult(Activity.RESULT_OK, resultExtras);
				mAdapter.notifyDataSetChanged();
			}
		});

		mGridView.setAdapter(mAdapter = new MyAdapter(getBaseContext()));
	}

	@Override
	public void toolbarForwardOnclick(View v)
	{
		// No result is set here; the one from the last tap, if any, is what the caller receives.
		finish();
	}

	MyAdapter mAdapter;

	class MyAdapter extends BaseAdapter
	{
		Context mContext;
		AbsListView.LayoutParams mViewLayoutParams;

		public MyAdapter(Context context)
		{
			mContext = context;
			mViewLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
		}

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
				// Cells are recycled, so the tags, text and selected state below are reset on
				// every call.
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_gridview_label, parent, false);
			}
			convertView.setTag(R.id.id_value, getItem(position));
			convertView.setTag(R.id.id_position, position);

			TextView tv = (TextView) convertView.findViewById(R.id.id_0);
			tv.setText((String) getItem(position));
			// The cell is marked selected when its label is in selecteds, and cleared otherwise,
			// so a recycled cell never keeps a stale state.
			tv.setSelected(selecteds.contains(getItem(position)));
			return convertView;
		}

	}

	GridView mGridView;

}
