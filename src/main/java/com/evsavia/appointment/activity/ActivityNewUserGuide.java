/*
 * Shows a pull-to-zoom help screen whose header shows the app version and whose body is a list of
 * guide titles loaded from the server. onCreate builds the views first and then starts MyAsycTasc,
 * which fills newUserGuideList on a background thread. On success its onPostExecute attaches
 * NewUserGuideAdapter to that list. Tapping a row opens ActivityNewUserGuideContent, passing the
 * row's id and title under ITEM_ID and ITEM_TITLE.
 */
package com.evsavia.appointment.activity;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ecloud.pulltozoomview.PullToZoomScrollViewEx;
import com.evsavia.appointment.R;
import com.evsavia.appointment.model.NewUserGuide;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAccount;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.view.MyFontTextView;
import com.evsavia.appointment.view.MyListView;
import com.dalvoro.frameworkxt.android.util.UtilEnvironment;
import com.dalvoro.frameworkxt.android.util.UtilSystemIntent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityNewUserGuide extends BaseActivity {

	/**
	 * Bundle keys shared with ActivityNewUserGuideContent, which reads them back to pick the page
	 * to load and the title to show.
	 */
	public static String ITEM_ID = "itemID";
	public static String ITEM_TITLE = "itemTitle";

	private PullToZoomScrollViewEx pullToZoomScrollViewEx;
	private MyListView contentLilstView;
	/**
	 * Filled by MyAsycTasc.doInBackground and read by the adapter and the row click listener only
	 * after onPostExecute attaches them.
	 */
	private List<NewUserGuide> newUserGuideList;

	// 适配器
	class NewUserGuideAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Returns the list size; the conditional gives the same value because a size is never
			// negative.
			return newUserGuideList.size() > 0 ? newUserGuideList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return newUserGuideList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a row only when no recycled view is given, and keeps its TextView in the
			// row's tag so recycled rows skip findViewById.
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(ActivityNewUserGuide.this)
						.inflate(R.layout.item_new_user_guide, null);
				holder.newUserGideItem = (TextView) convertView
						.findViewById(R.id.PullToZoomListView_guide_item);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			NewUserGuide newUserGuide = newUserGuideList.get(position);
			holder.newUserGideItem.setText(newUserGuide.getTitle());
			return convertView;
		}
	}

	/**
	 * Caches the title TextView of one row; stored as that row's tag in getView.
	 */
	class ViewHolder {
		public TextView newUserGideItem;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The view must be built first, because the task's onPostExecute sets the adapter on
		// contentLilstView.
		initializingView();
		initializingData();

	}

	@Override
	@TargetApi(Build.VERSION_CODES.M)
	protected void initializingView() {

		setContentView(R.layout.activity_activity_new_user_guide);

		pullToZoomScrollViewEx = (PullToZoomScrollViewEx) findViewById(R.id.PullToZoomListView_guide);

		LayoutInflater layoutInflater = LayoutInflater.from(this);
		View pullToZoomScrollViewExHeader = layoutInflater.inflate(
				R.layout.new_user_guide_header, null);
		View pullToZoomScrollViewExZoomView = layoutInflater.inflate(
				R.layout.new_user_guide_zoom, null);

		pullToZoomScrollViewEx.setZoomView(pullToZoomScrollViewExZoomView);
		pullToZoomScrollViewEx.setHeaderView(pullToZoomScrollViewExHeader);

		// The list is the scroll content below the zoom and header views.
		contentLilstView = new MyListView(this);

		pullToZoomScrollViewEx.setScrollContentView(contentLilstView);

		// The right toolbar button starts a phone dial through UtilSystemIntent.
		TextView textViewRight = (TextView) findViewById(R.id.view_model_toptoolbar_button_right_dalvoro);
		textViewRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UtilSystemIntent.dialing(getActivity(), "4000000000");
			}
		});

		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenHeight = dm.heightPixels;
		int screenWidth = dm.widthPixels;

		// Header height is 9/16 of the screen width: a 1080 px wide screen gives 9 × 67.5 = 607.5,
		// truncated to 607 px.
		LinearLayout.LayoutParams headerLayoutParams = new LinearLayout.LayoutParams(
				screenWidth, (int) (9.0F * (screenWidth / 16.0F)));
		pullToZoomScrollViewEx.setHeaderLayoutParams(headerLayoutParams);

		// Shows the current version name in the header.
		MyFontTextView textVersion = (MyFontTextView) pullToZoomScrollViewExHeader
				.findViewById(R.id.id_v);
		UtilEnvironment utilEnv = new UtilEnvironment();
		textVersion.setText(utilEnv.getCurrentVersionName(getResources()
				.getString(R.string.app_name)));

	}

	@Override
	protected void initializingData() {
		// Created before the task starts so doInBackground has a list to add to.
		newUserGuideList = new ArrayList<NewUserGuide>();
		executeAsyncTask(new MyAsycTasc());
	}

	class MyAsycTasc extends RequestAsyncTask {

		@Override
		protected HttpResponse doInBackground(String... params) {
			RequestAccount requestAccount = new RequestAccount(
					ActivityNewUserGuide.this);
			HttpResponse hr = null;

			try {
				// optString and optInt give "" and 0 when an element lacks "title" or "id".
				hr = requestAccount.getHelpGuid();
				JSONArray jsonArray = hr.getJsonDataList();
				// 循环遍历帮助GUID
				for (int index = 0; index < jsonArray.length(); index++) {
					NewUserGuide newUserGuide = new NewUserGuide();
					JSONObject jsonObject = jsonArray.getJSONObject(index);
					newUserGuide.setTitle(jsonObject.optString("title"));
					newUserGuide.setId(jsonObject.optInt("id"));
					newUserGuideList.add(newUserGuide);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception during the request or parsing becomes an error response, which
				// onPostExecute shows through alert.
				hr = HttpResponse.createException(e);
			}
			return hr;
		}

		@Override
		protected void onPostExecute(HttpResponse result) {
			dismissLoading();
			// Adapter and click listener are attached only on success; on failure the list stays
			// without an adapter.
			if (result.isSuccess()) {
				// 绘制UI列表
				/*
				 * 适配器
				 */
				NewUserGuideAdapter adapter = new NewUserGuideAdapter();
				contentLilstView.setAdapter(adapter);

				contentLilstView
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								// Guards against a click while the list holds no entries.
								if (!newUserGuideList.isEmpty()) {
									Bundle bundle = new Bundle();
									NewUserGuide newUserGuide = newUserGuideList
											.get(position);
									bundle.putInt(ITEM_ID,
											newUserGuide.getId());
									bundle.putString(ITEM_TITLE,
											newUserGuide.getTitle());

									startActivity(
											ActivityNewUserGuideContent.class,
											bundle);
								}
							}
						});
			} else {
				alert(result);
			}
		}

		@Override
		protected void onPreExecute() {
			showLoading(false);
		}
	}
}
