/*
 * Shows the current user's club party sign-ups as a paged pull-to-refresh list and opens a detail
 * screen for a tapped row. The adapter asks for pages through loadingPageData, which starts a
 * PartyRequestAsync; that task fetches and deserializes a page off the UI thread and then hands it
 * to the adapter's success or failure handler. listParty is shared by the adapter and the click
 * listener. A resume code set in onActivityResult makes onPostResume reload the list.
 */
package com.evsavia.appointment.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evsavia.appointment.R;
import com.evsavia.appointment.model.Party;
import com.evsavia.appointment.model.SignupPartyClub;
import com.evsavia.appointment.net.CleanNewtipAsyncTask;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestClub;
import com.evsavia.appointment.util.Util;
import com.evsavia.appointment.view.MyViewFrameLayoutPullRefreshListView;
import com.dalvoro.framework.view.PullRefreshAdapter;
import com.dalvoro.framework.view.ViewFrameLayoutPullRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class ActivityMySignupClub extends BaseActivity {

	ViewFrameLayoutPullRefreshListView mViewListViewPullRefresh;
	ListView mListView;
	PullRefreshAdapter mAdapter;

	List<SignupPartyClub> listParty = new ArrayList<SignupPartyClub>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initializingView must run first because it creates mAdapter, and initializingData
		// dereferences it.
		initializingView();
		initializingData();

		// When the stored user properties report a new-item tip under the "myClubSignUp" key, a
		// background task is started with that same key to clear it.
		if (getUtilUserShareProperty().hasNewtip("myClubSignUp")) {
			executeAsyncTask(new CleanNewtipAsyncTask(this, null),"myClubSignUp");
		}
	}

	@Override
	protected void initializingView() {
		setContentView(R.layout.activity_my_signup_party_club);
		mViewListViewPullRefresh = (MyViewFrameLayoutPullRefreshListView) findViewById(R.id.ViewListViewPullRefresh);

		mListView = mViewListViewPullRefresh.getRefreshableView();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes listParty directly, the same list handed to the adapter below,
				// so a tap resolves to the item that row displays.
				onClickPartyItem(listParty.get(position));
			}
		});

		mAdapter = new MyAdapter(mViewListViewPullRefresh, listParty);
		mViewListViewPullRefresh.setPullRefreshAdapter(mAdapter);
	}

	@Override
	protected void initializingData() {
		mAdapter.initializingData();
	}

	public void onClickPartyItem(SignupPartyClub party) {
		Bundle bundle = new Bundle();
		bundle.putInt("com.dalvoro.framework.common.ID", party.getId());
		startActivity(ActivityPartyClubDetail.class, bundle);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Android delivers onActivityResult before onResume, so the code set here is already in
		// place when onPostResume runs.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 17428:
				setResumeUpdateTypeCode(257);
				break;
			}
		}
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		// Only code 257 reloads the data through the adapter; any other code leaves the list
		// unchanged.
		switch (resumeUpdateTypeCode()) {
		case 257:
			mAdapter.initializingData();
			break;
		}
	}

	class PartyRequestAsync extends RequestAsyncTask {

		/**
		 * Set on the background thread and read in onPostExecute on the UI thread; it stays null
		 * when the response is not a success.
		 */
		List<SignupPartyClub> partys;

		public PartyRequestAsync(int currentPage, int pageSize) {
			super(currentPage, pageSize);
		}

		@Override
		protected HttpResponse doInBackground(String... params) {
			RequestClub rp = new RequestClub(getActivity());
			HttpResponse response;
			try {
				// Fetches the page number and page size this task was constructed with, for the
				// logged-in user's id.
				response = rp.getMySignupClub(getAccount().getUserId(), getCurrentPage(), getPageSize());
				if (response.isSuccess()) {
					this.partys = getJSONSerializer().deSerialize(
							response.getJsonDataList(), SignupPartyClub.class);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception, including one from deserialization, is wrapped into a response
				// instead of escaping the background thread, so onPostExecute still runs its
				// failure branch.
				response = HttpResponse.createException(e);
			}
			return response;
		}

		@Override
		protected void onPostExecute(HttpResponse result) {

			if (result.isSuccess()) {
				mAdapter.onLoadingSuccess(this.partys);
			} else {
				alert(result);
				mAdapter.onLoadingFail(result.getException());
			}
		}
	}

	class MyAdapter extends PullRefreshAdapter<Party> {

		public MyAdapter(ViewFrameLayoutPullRefreshListView listView,
				List listData) {
			super(listView, listData);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Prefetch: drawing any of the last four rows asks for the next page. With 20 items,
			// positions 16 to 19 pass the check position > 15. The check runs on every getView
			// call in that range.
			if (position > getCount() - 5) {
				loadingNextPageData();
			}

			ViewHolder viewHolder;
			// A row is inflated only when no recycled view is supplied. Its child views are looked
			// up once and stored in a ViewHolder set as the tag, which the else branch reads back.
			if (convertView == null) {
				viewHolder = new ViewHolder();

				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.item_listview_party_club_mysignup, parent,
						false);

				viewHolder.image = (ImageView) convertView
						.findViewById(R.id.id_0);
				viewHolder.textTitle = (TextView) convertView
						.findViewById(R.id.id_1);
				viewHolder.textOrderId = (TextView) convertView
						.findViewById(R.id.id_2);
				viewHolder.textDate = (TextView) convertView
						.findViewById(R.id.id_3);
				viewHolder.textPerson = (TextView) convertView
						.findViewById(R.id.id_4);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// The item is cast to SignupPartyClub, the element type of listParty.
			SignupPartyClub party = (SignupPartyClub) getItem(position);

			getUtilImageLoader().displayImage(
					Util.wrapImageUrlByFilename(party.getImageName()),
					viewHolder.image);
			viewHolder.textTitle.setText(getUtilTextSpan().genStyleSpan(
					party.getTitle(), party.getTitle(),
					Typeface.BOLD));

			// The pattern is java.util.Formatter syntax in which each %< reuses the one argument.
			// It gives a four-digit year, a two-digit month, an unpadded day, then 24-hour hours
			// and minutes.
			viewHolder.textDate.setText(String.format("时间: %1$s",
					getUtilDate().formatDate("%1$TY.%<Tm.%<Te %<TH:%<TM",party.getDate())));// "时间: "
			// The labels read "Number" for the order code and "Persons" for the head count. The
			// head count is formatted with %d, so it must be an integral value.
			viewHolder.textOrderId.setText(String.format("编号: %1$s",
					party.getSignupOrderCode()));
			viewHolder.textPerson.setText(String.format("人数: %1$d",
					party.getPerson()));

			return convertView;
		}

		@Override
		public void loadingPageData(int currentPage, int pageSize) {
			// The adapter calls this for each page it wants, and every call starts a new request
			// task.
			executeAsyncTask(new PartyRequestAsync(currentPage, pageSize));
		}

		class ViewHolder {
			ImageView image;
			TextView textTitle;
			TextView textOrderId;
			TextView textDate;
			TextView textPerson;
		}
	}

}
