/*
 * Lists the users the current account has blacklisted, in a pull-to-refresh list loaded in pages
 * of 50. The PullRefreshAdapter asks for each page through loadingPageData, which runs
 * MyAsyncTask, and that task reports the result back through onLoadingSuccess or onLoadingFail.
 * Each row opens the user's profile when its avatar is tapped, and offers a remove button that
 * asks for confirmation and then runs RemoveBlackList. A successful removal reloads the list from
 * the start through initializingData.
 */
package com.evsavia.appointment.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsavia.appointment.R;
import com.evsavia.appointment.common.AppComponent;
import com.evsavia.appointment.model.Blacklist;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestBlacklist;
import com.evsavia.appointment.util.Util;
import com.evsavia.appointment.util.UtilTextView;
import com.evsavia.appointment.view.MyViewFrameLayoutPullRefreshListView;
import com.dalvoro.framework.control.DialogGenerator;
import com.dalvoro.framework.util.UtilToastBroadcast;
import com.dalvoro.framework.view.PullRefreshAdapter;
import com.dalvoro.framework.view.ViewFrameLayoutPullRefresh;
import com.dalvoro.frameworkxt.android.common.MyOnClickListener;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/*
 * [Activity]黑名单
 */
public class ActivityPersonBlackList extends BaseActivity {

	/**
	 * Read from the launch extras, but the page requests use the logged-in account's user id.
	 */
	Integer personUserId;

	List<Blacklist> listData = new ArrayList<Blacklist>();

	MyViewFrameLayoutPullRefreshListView mListViewPullRefresh;

	MyAdapter mAdapter;

	@Inject
	JSONSerializer mJSONSerializer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		if ((extras != null)
				&& (extras.containsKey("com.dalvoro.framework.common.ID"))) {
			personUserId = extras.getInt("com.dalvoro.framework.common.ID");
		}

		initializingView();
		initializingData();
	}

	@Override
	protected void inject(AppComponent appComponent) {
		super.inject(appComponent);
		appComponent.inject(this);
	}

	@Override
	protected void initializingView() {
		setContentView(R.layout.activity_person_blacklist);
		mListViewPullRefresh = (MyViewFrameLayoutPullRefreshListView) findViewById(R.id.ViewListViewPullRefresh);
		mAdapter = new MyAdapter(mListViewPullRefresh, listData);
		// Each request therefore asks the server for at most 50 entries.
		mAdapter.setPageSize(50);
		mListViewPullRefresh.setPullRefreshAdapter(mAdapter);

	}

	@Override
	protected void initializingData() {
		mAdapter.initializingData();
	}

	class MyAdapter extends PullRefreshAdapter<Blacklist> {

		public MyAdapter(ViewFrameLayoutPullRefresh mListView,
				List<Blacklist> listData) {
			super(mListView, listData);
		}

		@Override
		public void loadingPageData(int currentPage, int pageSize) {
			executeAsyncTask(new MyAsyncTask(currentPage, pageSize));
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			super.getView(position, convertView, parent);

			CacheView cacheView;

			// Inflation and listener binding happen only for new rows, and recycled rows reuse the
			// CacheView stored as the view's plain tag.
			if (convertView == null) {
				cacheView = new CacheView();
				convertView = LayoutInflater.from(getBaseContext()).inflate(
						R.layout.item_listview_person_blacklist, parent, false);

				cacheView.imageView = (ImageView) convertView
						.findViewById(R.id.id_1);
				cacheView.imageVIP = (ImageView) convertView
						.findViewById(R.id.id_2);
				cacheView.textName = (TextView) convertView
						.findViewById(R.id.id_3);
				cacheView.textInfo = (TextView) convertView
						.findViewById(R.id.id_4);

				cacheView.imageView
						.setOnClickListener(new MyOnClickListener<View>(
								convertView) {

							@Override
							public void onClick(View v) {
								// Reads the row's current entry from the view tag at click time,
								// so a recycled row opens the user it now shows.
								Blacklist person = (Blacklist) getInitParams(
										0).getTag(R.id.id_value);
								Bundle extras = new Bundle();
								extras.putInt("com.dalvoro.framework.common.ID",
										person.getUserId());
								startActivity(ActivityPersonInformation.class,
										extras);

							}
						});

				convertView
						.findViewById(R.id.id_5)
						.setOnClickListener(
								new MyOnClickListener<View>(convertView) {

									@Override
									public void onClick(View v) {
										confirmDialog(R.string.string_uyeo,
												R.string.string_dialog_confirm_blacklist_remove,
												R.string.string_negative,
												R.string.string_positive,
												new DialogGenerator.DialogListenerConfirm() {

													@Override
													public boolean onClickConfirmPositive(
															View view) {
														// As with the avatar, the entry is read when the
														// dialog is confirmed, so the removal targets the
														// row's current item.
														Blacklist person = (Blacklist) getInitParams(
																0).getTag(
																R.id.id_value);
														executeAsyncTask(new RemoveBlackList(
																person), new String[0]);
														return true;
													}

													@Override
													public boolean onClickConfirmNagetive(
															View view) {
														return true;
													}
												});
									}
								});

				convertView.setTag(cacheView);
			} else {
				cacheView = (CacheView) convertView.getTag();
			}

			Blacklist p = getItem(position);
			// Must be set on every bind, because the click listeners set up once per inflated view
			// read the entry from this tag.
			convertView.setTag(R.id.id_value, p);

			cacheView.textName.setText(getUtilTextSpan().genStyleSpan(
					p.getSexCall(), Typeface.BOLD));
			// Prints a four-digit year, month and day separated by dots, then the 24-hour hour and
			// minute, all taken from the one date argument because %< reuses it; getDate must
			// return a type that Formatter accepts as a date or time.
			cacheView.textInfo.setText(String.format("%1$TY.%<Tm.%<Td %<TH:%<TM", p.getDate()));
			getUtilImageLoader().displayCornerImage(
					Util.wrapImageUrlByFilename(p.getHeader()),
					cacheView.imageView, R.dimen.dimen_image_header_meddle);

			// 设置VIP标识
			UtilTextView.setVipImageView(p.getLevel(), cacheView.imageVIP);

			return convertView;
		}

		class CacheView {
			ImageView imageView, imageVIP;
			TextView textName, textInfo;
		}

	}

	class MyAsyncTask extends RequestAsyncTask {

		/**
		 * Stays null unless the request succeeds, and it is passed on only in that case.
		 */
		List<Blacklist> persons;

		public MyAsyncTask(int currentPage, int pageSize) {
			super(currentPage, pageSize);
		}

		@Override
		protected HttpResponse doInBackground(String... params) {
			RequestBlacklist r = new RequestBlacklist(getActivity());
			HttpResponse hr;
			try {
				hr = r.getAllBlacklist(getAccount().getUserId(),
						getCurrentPage(), getPageSize());
				if (hr.isSuccess()) {
					persons = mJSONSerializer.deSerialize(hr.getJsonDataList(),
							Blacklist.class);
				}
			} catch (Exception e) {
				e.printStackTrace();
				hr = HttpResponse.createException(e);
			}
			return hr;
		}

		@Override
		protected void onPostExecute(HttpResponse result) {
			if (result.isSuccess()) {
				// Hands the page to the adapter, which decides whether to append it or replace the
				// list.
				mAdapter.onLoadingSuccess(persons);
			} else {
				// The adapter gets the exception so it can end its loading state, and the user
				// also sees an alert.
				mAdapter.onLoadingFail(result.getException());
				alert(result);
			}
		}

	}

	class RemoveBlackList extends RequestAsyncTask {

		Blacklist blackList;

		public RemoveBlackList(Blacklist blackList) {
			super();
			this.blackList = blackList;
		}

		@Override
		protected HttpResponse doInBackground(String... params) {
			RequestBlacklist requestBlacklist = new RequestBlacklist(
					getActivity());
			HttpResponse hr;
			try {
				// Deletes by the blacklist entry's own id, while the profile link uses the
				// blacklisted user's id.
				hr = requestBlacklist.deleteBlacklistByid(blackList.getId());
			} catch (Exception e) {
				e.printStackTrace();
				hr = HttpResponse.createException(e);
			}
			return hr;
		}

		@Override
		protected void onPostExecute(HttpResponse result) {
			dismissLoading();
			// The server message is shown for both success and failure whenever one is present.
			if (result.getMessage() != null) {
				UtilToastBroadcast.sendPublicToast(getActivity(),
						result.getMessage());
			}
			if (result.isSuccess()) {
				// A successful removal reloads all pages through the adapter rather than dropping
				// the row locally.
				initializingData();
			}
		}

		@Override
		protected void onPreExecute() {
			showLoading(R.string.string_dialog_requesting, false);
		}
	}

}
