/*
 * Shows the signed-in user's discounts in three tabs: unused, used and expired. onCreate builds
 * the tabs and then starts one background request. The request sorts the returned discounts by
 * status into three local lists. On the main thread it appends them to the activity's lists and
 * asks each existing tab page to refresh. Each FragmentPage reads its list through the activity
 * getters, picked by the type number in its arguments. A page created after the data arrives reads
 * the filled lists when its view is first built.
 */
package com.evsavia.appointment.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evsavia.appointment.R;
import com.evsavia.appointment.model.Discount;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestMetting;
import com.dalvoro.framework.control.DialogGenerator;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ActivityMyDiscount extends BaseActivity {

	RadioGroup mRadioGroup;
	FragmentTabHost mTabHost;
	/**
	 * Created in onCreate before the request starts, and used on the background thread to turn the
	 * response's JSON list into Discount objects.
	 */
	JSONSerializer mJSONSerializer;
	RadioButton[] segment = new RadioButton[3];

	/**
	 * Filled on the main thread in onPostExecute from lists built in the background, so the pages
	 * never read them while they change. Nothing here clears these lists.
	 */
	List<Discount> listDescountUsed = new ArrayList<Discount>();
	List<Discount> listDescountUnUse = new ArrayList<Discount>();
	List<Discount> listDescountOutDate = new ArrayList<Discount>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mJSONSerializer = new JSONSerializer();
		// View setup must come first, because the request's result looks up the tab pages that
		// initializingView registers.
		initializingView();
		initializingData();
	}

	@Override
	protected void initializingView() {
		setContentView(R.layout.activity_my_discount);

		mRadioGroup = (RadioGroup) findViewById(R.id.id_0);
		segment[0] = (RadioButton) findViewById(R.id.id_1);
		segment[1] = (RadioButton) findViewById(R.id.id_2);
		segment[2] = (RadioButton) findViewById(R.id.id_3);

		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// setup must run before any addTab call; page fragments are placed in the standard
		// tabcontent container.
		mTabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);

		// All three tabs use the same FragmentPage class, and only the type stored under this key
		// tells a page which list to show. The tab tags also become the fragment tags that
		// onPostExecute looks up.
		Bundle argUnUse = new Bundle();
		argUnUse.putInt("com.gmdate.appointment.common.TYPE", FragmentPage.TYPE_UNUSED);
		mTabHost.addTab(mTabHost.newTabSpec("UnUse").setIndicator("UnUse"), FragmentPage.class, argUnUse);

		Bundle argUsed = new Bundle();
		argUsed.putInt("com.gmdate.appointment.common.TYPE", FragmentPage.TYPE_USED);
		mTabHost.addTab(mTabHost.newTabSpec("Used").setIndicator("Used"), FragmentPage.class, argUsed);

		Bundle argDateOut = new Bundle();
		argDateOut.putInt("com.gmdate.appointment.common.TYPE", FragmentPage.TYPE_DATEOUT);
		mTabHost.addTab(mTabHost.newTabSpec("DateOut").setIndicator("DateOut"), FragmentPage.class, argDateOut);

		// Tabs are added as UnUse, Used, DateOut, so they have indices 0, 1, 2, and the buttons
		// must follow that same order for the subtraction below to pick the right tab.
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// segment ids are consecutive, the first one maps to tab 0
				mTabHost.setCurrentTab(checkedId - 2131296351);
			}
		});
	}

	@Override
	protected void initializingData() {
		executeAsyncTask(new RequestAsyncTask(this) {
			// Filled only on the background thread and handed over in onPostExecute, so the
			// activity's own lists are only changed on the main thread.
			final List<Discount> unUse = new ArrayList<Discount>();
			final List<Discount> used = new ArrayList<Discount>();
			final List<Discount> outDate = new ArrayList<Discount>();

			@Override
			protected HttpResponse doInBackground(String... params) {
				RequestMetting r = new RequestMetting(ActivityMyDiscount.this);
				HttpResponse hr;
				try {
					// If this call or the deserialization throws, the catch replaces hr with an
					// exception response, so onPostExecute copies nothing.
					hr = r.getMettingComboDescount(getAccount().getUserId());
					List<Discount> des = mJSONSerializer.deSerialize(hr.getJsonDataList(), Discount.class);
					// A null result from the serializer skips the loop, leaving all three lists
					// empty. Each discount goes to at most one list by exact status text, and a
					// discount with any other status, or a null status, is dropped.
					for (int i = 0; des != null && i < des.size(); i++) {
						Discount d = des.get(i);
						if ("未用".equals(d.getStatus())) {
							unUse.add(d);
						} else if ("已用".equals(d.getStatus())) {
							used.add(d);
						} else if ("过期".equals(d.getStatus())) {
							outDate.add(d);
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
					hr = HttpResponse.createException(e);
				}
				return hr;
			}

			@Override
			protected void onPostExecute(HttpResponse result) {
				super.onPostExecute(result);
				// On failure the activity shows the message and closes once the user confirms;
				// finish is posted to the handler instead of being called inside the dialog
				// callback.
				if (!result.isSuccess()) {
					alert(result.getMessage(), new DialogGenerator.DialogListenerAlert() {

						@Override
						public boolean onClickAlterPositive(View view) {
							getHandler().post(new Runnable() {

								@Override
								public void run() {
									finish();
								}
							});
							return true;
						}
					});
				} else {
					listDescountUnUse.addAll(unUse);
					listDescountUsed.addAll(used);
					listDescountOutDate.addAll(outDate);
					// A page whose fragment has not been created yet returns null here and is
					// skipped; it picks up the lists when its view is first built.
					FragmentPage page1 = (FragmentPage) getSupportFragmentManager().findFragmentByTag("UnUse");
					FragmentPage page2 = (FragmentPage) getSupportFragmentManager().findFragmentByTag("Used");
					FragmentPage page3 = (FragmentPage) getSupportFragmentManager().findFragmentByTag("DateOut");

					if (page1 != null)
						page1.notifyDatasetChange();
					if (page2 != null)
						page2.notifyDatasetChange();
					if (page3 != null)
						page3.notifyDatasetChange();
				}
			}

		}, new String[0]);
	}

	public List<Discount> getListDescountUsed() {
		return listDescountUsed;
	}

	public List<Discount> getListDescountUnUse() {
		return listDescountUnUse;
	}

	public List<Discount> getListDescountOutDate() {
		return listDescountOutDate;
	}

	/**
	 * One tab page. It keeps its own copy of the rows in listData, rebuilt from the activity's
	 * list on each refresh, so the adapter never reads the activity list directly.
	 */
	public static class FragmentPage extends Fragment {
		public static final int TYPE_UNUSED = 1;
		public static final int TYPE_USED = 2;
		public static final int TYPE_DATEOUT = 3;

		ListView mListView;
		BaseAdapter mAdapter;
		View rootView;
		View viewEmpty;
		boolean isCancel;
		int type;
		List<Discount> listData = new ArrayList<Discount>();

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// A missing key reads as 0, which matches no type and leaves the page empty.
			type = getArguments().getInt("com.gmdate.appointment.common.TYPE");
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// The inflated view is kept across tab switches, so inflation and list setup happen
			// once per fragment instance, and later calls reuse rootView with its current rows.
			if (rootView == null) {
				rootView = inflater.inflate(R.layout.page_listview_cards_light, container, false);
				viewEmpty = rootView.findViewById(R.id.id_empty);
				mListView = (ListView) rootView.findViewById(R.id.ListView);

				mListView.setDivider(null);
				mListView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.dimen_10));
				mListView.setPadding(0, 0, 0, 0);
				mListView.setSelector(new ColorDrawable(getResources().getColor(android.R.color.transparent)));

				notifyDatasetChange();
			}

			// A reused rootView may still be attached to a previous container, and Android refuses
			// to add a view that already has a parent, so it is detached before being returned.
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
			return rootView;
		}

		/**
		 * Needs onCreateView to have run, since it uses mListView and viewEmpty. It replaces
		 * listData with the current contents of the activity list for this page's type. The first
		 * call installs the adapter, and later calls only report the change.
		 */
		void notifyDatasetChange() {
			listData.clear();
			List<Discount> data = null;
			ActivityMyDiscount activity = (ActivityMyDiscount) getActivity();
			switch (type) {
			case TYPE_UNUSED:
				data = activity.getListDescountUnUse();
				break;
			case TYPE_USED:
				data = activity.getListDescountUsed();
				break;
			case TYPE_DATEOUT:
				data = activity.getListDescountOutDate();
				break;
			}
			if (data != null)
				listData.addAll(data);

			if (mListView.getAdapter() == null) {
				mAdapter = new MyAdapter();
				mListView.setAdapter(mAdapter);
			} else {
				mAdapter.notifyDataSetChanged();
			}

			// With zero discounts of this status the empty view is shown instead of the list.
			if (listData.size() < 1) {
				if (viewEmpty.getVisibility() != View.VISIBLE)
					viewEmpty.setVisibility(View.VISIBLE);
			} else {
				if (viewEmpty.getVisibility() != View.GONE)
					viewEmpty.setVisibility(View.GONE);
			}
		}

		/**
		 * Item ids are plain positions, so they do not stay with a discount across refreshes.
		 */
		class MyAdapter extends BaseAdapter {

			@Override
			public int getCount() {
				return listData.size();
			}

			@Override
			public Object getItem(int position) {
				return listData.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				CacheView views;
				// New rows are inflated once and their child views are cached in a CacheView tag;
				// recycled rows reuse that tag.
				if (convertView == null) {
					views = new CacheView();
					convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_listview_my_discount, parent, false);
					views.root = convertView.findViewById(R.id.id_0);
					views.textMoney = (TextView) convertView.findViewById(R.id.id_1);
					views.textTitle = (TextView) convertView.findViewById(R.id.id_4);
					views.textDate = (TextView) convertView.findViewById(R.id.id_5);

					// Used and expired pages get a gray background and black text. Styling is set
					// only on inflate, which is enough because one adapter serves one page of a
					// fixed type, so recycled rows already carry the right colors.
					switch (type) {
					case TYPE_USED:
					case TYPE_DATEOUT:
						views.root.setBackgroundResource(R.color.color_backgroup_gray);
						views.textMoney.setTextColor(getResources().getColor(R.color.color_text_black));
						views.textTitle.setTextColor(getResources().getColor(R.color.color_text_black));
						views.textDate.setTextColor(getResources().getColor(R.color.color_text_black));
						break;
					}

					convertView.setTag(views);
				} else {
					views = (CacheView) convertView.getTag();
				}
				Discount descount = (Discount) getItem(position);
				// The price is rounded to no decimals, so 25.6 prints as ￥26. The title is the
				// node followed by the status in parentheses, and the date line joins the created
				// and expiry dates with a tilde.
				views.textMoney.setText(String.format("￥%1$.0f", descount.getPrice()));
				views.textTitle.setText(String.format("%1$s(%2$s)", descount.getNode(), descount.getStatus()));
				views.textDate.setText(String.format("%1$s~%2$s", getFormatDate(descount.getCreateDateTime()), getFormatDate(descount.getOutDateTime())));
				return convertView;
			}

			String getFormatDate(long date) {
				// Treats the long as milliseconds since the epoch and prints a four-digit year,
				// then a two-digit month and day, separated by dots.
				return String.format(Locale.CHINA, "%1$tY.%1$tm.%1$td", date);
			}

			class CacheView {
				View root; 
				TextView textDate; // 日期=
				TextView textMoney; // 价格=
				TextView textTitle; //标题=
			}
		}
	}
	
}
