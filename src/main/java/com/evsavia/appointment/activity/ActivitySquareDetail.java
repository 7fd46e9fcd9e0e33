/*
 * Shows a paged list of square moments with one tab per type title, filtered by the selected tab.
 * selectTab records the tab and sets typeFilter. Each MyAsyncTask copies typeFilter when it is
 * created, fetches one page through RequestFelling, and builds each Felling together with its
 * photo list. On the UI thread the page goes to the adapter, unless the user has switched tabs in
 * the meantime. initializingView must run before initializingData, because it creates mAdapter and
 * applies the first tab's filter.
 */
package com.evsavia.appointment.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsavia.appointment.R;
import com.evsavia.appointment.common.ExceptionAccount;
import com.evsavia.appointment.model.Felling;
import com.evsavia.appointment.model.FellingImage;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestFelling;
import com.evsavia.appointment.view.MyViewFrameLayoutPullRefreshListView;
import com.dalvoro.framework.view.PullRefreshAdapter;
import com.dalvoro.framework.view.ViewFrameLayoutPullRefresh;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The square's moments by type. Extras: ARRAYLIST_STRING, the type titles with "全部" (all types)
 * last, and POSITION, the tab shown first. A moment opens its comment page.
 */
public class ActivitySquareDetail extends BaseActivity {

	/**
	 * Tab labels, one tab view per entry. The list stays empty when the extras lack it, and then
	 * no tabs are built.
	 */
	ArrayList<String> titles = new ArrayList<String>();
	int position;
	/** The type sent to moment/getAllMoments; null for "全部". */
	String typeFilter;

	/**
	 * Child i is the tab for titles.get(i). selectTab relies on this shared order when it marks
	 * the selected tab.
	 */
	ViewGroup groupTabs;
	MyViewFrameLayoutPullRefreshListView pullRefreshListView;
	/**
	 * Backing list handed to the adapter, which fills it with the loaded pages.
	 */
	List<Felling> listData = new ArrayList<Felling>();
	MyAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// getInt gives 0 when the key is absent, so the first tab opens by default.
			position = extras.getInt("com.dalvoro.framework.common.POSITION");
			ArrayList<String> list = extras.getStringArrayList("com.gmdate.appointment.common.ARRAYLIST_STRING");
			if (list != null) {
				titles.addAll(list);
			}
		}
		// The view goes first because initializingData uses the mAdapter created there.
		initializingView();
		initializingData();
	}

	@Override
	protected void initializingView() {
		setContentView(R.layout.activity_square_detail);
		((TextView) findViewById(R.id.view_model_toptoolbar_title_dalvoro)).setText("广场");
		groupTabs = (ViewGroup) findViewById(R.id.id_0);
		for (int i = 0; i < titles.size(); i++) {
			final int index = i;
			// Inflated with attachToRoot false so the layout params come from groupTabs; the tab
			// is added explicitly below.
			TextView tab = (TextView) LayoutInflater.from(this).inflate(R.layout.item_square_detail_tab, groupTabs, false);
			tab.setText(titles.get(i));
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The filter is changed before the reload so that the new task copies the new
					// typeFilter.
					selectTab(index);
					mAdapter.reLoadingData();
				}
			});
			groupTabs.addView(tab);
		}
		pullRefreshListView = (MyViewFrameLayoutPullRefreshListView) findViewById(R.id.ViewListViewPullRefresh);
		mAdapter = new MyAdapter(pullRefreshListView, listData);
		pullRefreshListView.setPullRefreshAdapter(mAdapter);
		pullRefreshListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Felling felling = (Felling) parent.getItemAtPosition(position);
				// Taps on positions with no Felling item are ignored.
				if (felling != null) {
					Bundle extras = new Bundle();
					extras.putInt("com.dalvoro.framework.common.ID", felling.getUserId());
					extras.putLong("com.dalvoro.framework.common.PARAM_0", felling.getDate());
					startActivity(ActivityFellingComment.class, 17446, extras);
				}
			}
		});
		// Sets the starting filter and highlight before the first load, so page one is already
		// filtered.
		selectTab(position);
	}

	/**
	 * With titles ["运动","旅行","全部"], index 1 gives "旅行" and index 2 gives null. With no titles,
	 * size-1 is -1, so index 0 also gives null.
	 */
	void selectTab(int index) {
		position = index;
		// "全部" is the last title and filters nothing.
		typeFilter = index < titles.size() - 1 ? titles.get(index) : null;
		for (int i = 0; i < groupTabs.getChildCount(); i++) {
			groupTabs.getChildAt(i).setSelected(i == index);
		}
	}

	@Override
	protected void initializingData() {
		mAdapter.initializingData();
	}

	class MyAdapter extends PullRefreshAdapter<Felling> {

		MyAdapter(ViewFrameLayoutPullRefresh listView, List<Felling> data) {
			super(listView, data);
		}

		@Override
		public void loadingPageData(int currentPage, int pageSize) {
			// Each page runs as its own task, which captures the current filter when it is
			// constructed.
			executeAsyncTask(new MyAsyncTask(currentPage, pageSize));
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			super.getView(position, convertView, parent);
			// Rows are recycled; a new layout is inflated only when none is given.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_square_detail, parent, false);
			}
			Felling felling = getItem(position);
			ImageView imageView = (ImageView) convertView.findViewById(R.id.id_0);
			List<FellingImage> images = felling.getListImage();
			if (images.isEmpty()) {
				// Cleared so that a recycled row does not keep the previous moment's picture.
				imageView.setImageDrawable(null);
			} else {
				getUtilImageLoader().displayImageName(images.get(0).getNameThumbnail(), imageView);
			}
			((TextView) convertView.findViewById(R.id.id_1)).setText(felling.getUserName());
			((TextView) convertView.findViewById(R.id.id_2)).setText(felling.getContent());
			return convertView;
		}

		class MyAsyncTask extends RequestAsyncTask {
			List<Felling> fellings = new ArrayList<Felling>();
			/**
			 * Snapshot taken on the UI thread when the task is created. onPostExecute compares it
			 * with the live filter.
			 */
			String type = typeFilter;

			MyAsyncTask(int currentPage, int pageSize) {
				super(currentPage, pageSize);
			}

			@Override
			protected HttpResponse doInBackground(String... params) {
				HttpResponse response;
				try {
					// Both stay null when no account is available.
					Integer userId = null;
					String token = null;
					try {
						userId = getAccount().getUserId();
						token = getAccount().getToken();
					} catch (ExceptionAccount e) {
						// 未登录时不带用户信息请求
					}
					response = new RequestFelling(getActivity()).getAllFelling(userId, null, getCurrentPage(), getPageSize(),
							null, null, type, token);
					// On a failed reply, fellings stays empty and the response is passed on
					// unchanged.
					if (response.isSuccess()) {
						JSONArray array = response.getJsonDataList();
						for (int i = 0; i < array.length(); i++) {
							JSONObject object = array.getJSONObject(i);
							Felling felling = getJSONSerializer().deSerialize(object, Felling.class);
							// Photos arrive as a separate array and are appended to the moment's
							// own image list.
							if (object.has("momentPhotoList")) {
								List<FellingImage> images = getJSONSerializer().deSerialize(object.getJSONArray("momentPhotoList"), FellingImage.class);
								if (images != null) {
									felling.getListImage().addAll(images);
								}
							}
							fellings.add(felling);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any network or JSON error becomes an exception response, so onPostExecute
					// reports a failure.
					response = HttpResponse.createException(e);
				}
				return response;
			}

			@Override
			protected void onPostExecute(HttpResponse result) {
				// A page of a tab left meanwhile is dropped.
				if (type == null ? typeFilter != null : !type.equals(typeFilter)) {
					return;
				}
				// Success hands over the page, which may be empty; failure passes the stored
				// exception.
				if (result.isSuccess()) {
					mAdapter.onLoadingSuccess(fellings);
				} else {
					mAdapter.onLoadingFail(result.getException());
				}
			}
		}
	}
}
