/*
 * Shows a list of hotels passed in by the caller and returns the tapped hotel as the activity
 * result. Hotels of type "普通" are grouped ahead of all others. onCreate reads the list from the
 * intent extras. initializingView builds the adapter over the still-empty listHotel, and
 * initializingData then fills that same list before attaching the adapter, so this call order
 * matters. The adapter uses the count of leading "普通" hotels as its single section boundary for
 * sticky headers. selectItemPosition is shared with the adapter and marks the tapped row with a
 * tick before the result is sent.
 */
package com.evsavia.appointment.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.evsavia.appointment.R;
import com.evsavia.appointment.model.Hotel;
import com.dalvoro.framework.view.ViewListViewPullRefresh;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class ActivitySelectorHotel extends BaseActivity implements AdapterView.OnItemClickListener {
	ViewListViewPullRefresh mViewListViewPullRefresh;
	ListView mListView;
	/**
	 * Display order of hotels; the adapter holds this same list object, so rows added here later
	 * are the rows it shows.
	 */
	ArrayList<Hotel> listHotel = new ArrayList<Hotel>();
	MyAdapter mAdapter;
	/**
	 * Hotels as passed in by the caller; stays an empty list when the intent has no extras.
	 */
	ArrayList<Hotel> hotels = new ArrayList<Hotel>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle data = getIntent().getExtras();
		if (data != null) {
			hotels = data.getParcelableArrayList("com.gmdate.appointment.common.ARRAYLIST");
		}

		initializingView();
		initializingData();
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void initializingView() {
		setContentView(R.layout.activity_selector_hotel);

		mViewListViewPullRefresh = (ViewListViewPullRefresh) findViewById(R.id.id_0);
		mListView = mViewListViewPullRefresh.getRefreshableView();

		// The adapter is created before the data is grouped; it is attached to the list view only
		// in initializingData, once listHotel is filled.
		mAdapter = new MyAdapter(this, listHotel);

		mViewListViewPullRefresh.setPullTopToRefreshEnabled(false);
		mViewListViewPullRefresh.setPullBottomToRefreshEnabled(false);
		mListView.setOnItemClickListener(this);
	}

	@Override
	protected void initializingData() {
		// 酒店分组
		int indexLush = 0;
		// Inserting each "普通" hotel at indexLush keeps those hotels in input order ahead of every
		// other hotel, which are appended; for types [X, 普通, Y, 普通] the list becomes [普通, 普通, X,
		// Y] and indexLush ends at 2.
		for (int i = 0; i < hotels.size(); i++) {
			Hotel hotel = hotels.get(i);
			if ("普通".equals(hotel.getType())) {
				listHotel.add(indexLush++, hotel);
			} else {
				listHotel.add(hotel);
			}
		}

		// indexLush is the position of the first hotel not of type "普通", and the adapter uses it
		// as the header boundary.
		mAdapter.setIndexLush(indexLush);
		mListView.setAdapter(mAdapter);
	}

	/**
	 * Row of the tapped hotel, read by the adapter to draw the tick; -1 means no row is selected.
	 */
	int selectItemPosition = -1;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		selectItemPosition = position;

		// Redraws the rows so the tapped one shows the tick.
		mAdapter.notifyDataSetChanged();
		Handler handler = getHandler();
		// The result is set and the activity finished from a posted runnable, which runs only
		// after this click callback has returned.
		handler.post(new Runnable() {
			@Override
			public void run() {
				Hotel hotel = listHotel.get(selectItemPosition);
				Intent data = new Intent();
				// The hotel goes back under the SERIALIZABLE key, so the cast needs Hotel to
				// implement Serializable.
				data.putExtra("com.gmdate.appointment.common.SERIALIZABLE", (Serializable) hotel);
				setResult(Activity.RESULT_OK, data);
				finish();
			}
		});
	}

	public class MyAdapter extends BaseAdapter implements StickyListHeadersAdapter, SectionIndexer {
		Context mContext;
		LayoutInflater mInflater;
		/**
		 * Start positions of sections; setIndexLush replaces it with a single boundary.
		 */
		int[] mSectionIndices = {};
		String[] mSectionLetters = { "普通酒店", "奢华酒店" };
		List<Hotel> listHotel;

		public MyAdapter(Context context, List<Hotel> listHotel) {
			this.mContext = context;

			this.listHotel = listHotel;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return listHotel.size();
		}

		@Override
		public Object getItem(int position) {
			return listHotel.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getBaseContext()).inflate(
						R.layout.item_listview_selector_hotel, parent, false);
			}
			ImageView ic = (ImageView) convertView.findViewById(R.id.id_0);
			TextView description = (TextView) convertView.findViewById(R.id.id_1);

			Hotel hotel = (Hotel) getItem(position);
			// Only the row at selectItemPosition gets the tick at its right; every other row
			// clears it, because a recycled view may still carry the tick.
			if (selectItemPosition == position) {
				description.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.status_tick_blue, 0);
			} else {
				description.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}
			description.setText(hotel.getName());
			return convertView;
		}

		@Override
		public View getHeaderView(int position, View convertView, ViewGroup parent) {
			// Each header is a newly built full-width gray divider that is dimen_1 tall;
			// convertView is never reused.
			View view = new View(getBaseContext());
			android.widget.FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.dimen_1));
			view.setLayoutParams(params);
			view.setBackgroundResource(R.color.color_line_gray);
			return view;
		}

		@Override
		public long getHeaderId(int position) {
			// getSectionForPosition returns -1 for rows before the boundary and 0 from the
			// boundary on. With a boundary of 2, rows 0 and 1 get header id 0 and rows 2 onward
			// get id 2, and a sticky header appears where the id changes.
			int result = getSectionForPosition(position);
			if (result < 0) {
				return 0;
			} else {
				return mSectionIndices[result];
			}
		}

		@Override
		public int getPositionForSection(int sectionIndex) {
			// Clamps the index into the array's range; with the single boundary, every section
			// maps to the first hotel not of type "普通".
			if (sectionIndex >= mSectionIndices.length) {
				sectionIndex = mSectionIndices.length - 1;
			} else if (sectionIndex < 0) {
				sectionIndex = 0;
			}
			return mSectionIndices[sectionIndex];
		}

		public int getSectionForPosition(int position) {
			// Returns the index of the last boundary at or below position, so a position before
			// the first boundary yields -1.
			for (int i = 0; i < mSectionIndices.length; i++) {
				if (position < mSectionIndices[i]) {
					return i - 1;
				}
			}
			return mSectionIndices.length - 1;
		}

		@Override
		public Object[] getSections() {
			return mSectionLetters;
		}

		public void setIndexLush(int lush) {
			// Drops any earlier boundaries and keeps only this one.
			mSectionIndices = new int[1];
			mSectionIndices[0] = lush;
		}
	}

}
