/*
 * Shows the current user's party sign-ups as a paged pull-to-refresh list and routes a tap by
 * payment state. Paid sign-ups open the order detail screen. Unpaid ones open order confirmation
 * for a result that can trigger a reload in onPostResume. Pages flow from the adapter's
 * loadingPageData through PartyRequestAsync back to the adapter's success or failure handler.
 * listParty is the one list both the adapter and the click listener read. On creation, a pending
 * new-item tip for the "activity" key is cleared in the background.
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
import com.evsavia.appointment.model.SignupParty;
import com.evsavia.appointment.net.CleanNewtipAsyncTask;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestParty;
import com.evsavia.appointment.util.Util;
import com.evsavia.appointment.view.MyViewFrameLayoutPullRefreshListView;
import com.dalvoro.framework.view.PullRefreshAdapter;
import com.dalvoro.framework.view.ViewFrameLayoutPullRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class ActivityMySignupParty extends BaseActivity {

	ViewFrameLayoutPullRefreshListView mViewListViewPullRefresh;
	ListView mListView;
	PullRefreshAdapter mAdapter;

	List<SignupParty> listParty = new ArrayList<SignupParty>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initializingView();
		// Both calls rely on order: the adapter used by initializingData only exists once
		// initializingView has run.
		initializingData();
		// The clean-up task is started only when the tip flag for "activity" is set, and it
		// receives that key as its argument.
		if (getUtilUserShareProperty().hasNewtip("activity")) {
			executeAsyncTask(new CleanNewtipAsyncTask(this, null),"activity");
		}
	}

	@Override
	protected void initializingView() {
		setContentView(R.layout.activity_my_signup_party);
		mViewListViewPullRefresh = (MyViewFrameLayoutPullRefreshListView) findViewById(R.id.ViewListViewPullRefresh);

		mListView = mViewListViewPullRefresh.getRefreshableView();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position is used as an index into listParty, which backs the adapter, so the
				// tapped row and the item match.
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

	public void onClickPartyItem(SignupParty party) {
		if (party.isPayed()) {
			Bundle bundle = new Bundle();
			// The paid branch passes the order id, the unpaid branch the party id, both as an int.
			bundle.putInt("com.dalvoro.framework.common.ID", party.getOrderId());
			// The order detail screen receives a true BOOLEAN flag, a false PARAM_0 flag and the
			// party order type, alongside the order id.
			bundle.putBoolean("com.dalvoro.framework.common.BOOLEAN", true);
			bundle.putBoolean("com.dalvoro.framework.common.PARAM_0", false);
			bundle.putInt("com.dalvoro.framework.common.TYPE", ActivityPartyOrderDetail.TYPE_ORDER_PARTY);
			startActivity(ActivityPartyOrderDetail.class, bundle);
		} else{
			Bundle bundle = new Bundle();
			bundle.putInt("com.dalvoro.framework.common.ID", party.getId());
			bundle.putString("com.gmdate.appointment.common.PHONE", party.getConnecterPhone());
			// Confirmation is started for a result under 17428. RESULT_OK for that code makes
			// onActivityResult set resume code 257.
			startActivity(ActivityPartyOrderConfirm.class,17428, bundle);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK, or any other request code, is ignored.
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
		// onActivityResult runs before onResume, so a code set there is visible here and code 257
		// reloads the list.
		switch (resumeUpdateTypeCode()) {
		case 257:
			mAdapter.initializingData();
			break;
		}
	}

	class PartyRequestAsync extends RequestAsyncTask {

		/**
		 * Handed from the background thread to onPostExecute; null unless the response reported
		 * success.
		 */
		List<SignupParty> partys;

		public PartyRequestAsync(int currentPage, int pageSize) {
			super(currentPage, pageSize);
		}

		@Override
		protected HttpResponse doInBackground(String... params) {
			// The outer activity itself is passed as the context for the party request.
			RequestParty rp = new RequestParty(ActivityMySignupParty.this);
			HttpResponse response;
			try {
				// Uses the logged-in user's id with the page number and size given when the task
				// was created.
				response = rp.getMySignupParty(getAccount().getUserId(), getCurrentPage(), getPageSize());
				if (response.isSuccess()) {
					this.partys = getJSONSerializer().deSerialize(
							response.getJsonDataList(), SignupParty.class);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Exceptions from the request or from deserialization are wrapped into a response,
				// so the UI-thread handler reports them instead of the background thread failing.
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
			// Starts loading the next page when a row within the last four is drawn. With 12
			// items, positions 8 to 11 pass position > 7. The call repeats for each such getView.
			if (position > getCount() - 5) {
				loadingNextPageData();
			}

			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();

				// Inflated only for a fresh row; the looked-up children are kept in a ViewHolder
				// tag for later reuse.
				convertView = LayoutInflater.from(ActivityMySignupParty.this).inflate(
						R.layout.item_listview_party_mysignup, parent, false);

				viewHolder.image = (ImageView) convertView
						.findViewById(R.id.id_0);
				viewHolder.textTitle = (TextView) convertView
						.findViewById(R.id.id_1);
				viewHolder.textOrderId = (TextView) convertView
						.findViewById(R.id.id_2);
				viewHolder.textInfo = (TextView) convertView
						.findViewById(R.id.id_3);
				viewHolder.textStatus = (TextView) convertView
						.findViewById(R.id.id_4);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

	        SignupParty party = (SignupParty) getItem(position);

	        // The head image file name is first turned into a URL by Util.wrapImageUrlByFilename
	        // before loading.
	        getUtilImageLoader().displayImage(Util.wrapImageUrlByFilename(party.getHeadImageName()),viewHolder.image);
			viewHolder.textTitle.setText(getUtilTextSpan().genStyleSpan(party.getTitle(), party.getTitle(), Typeface.BOLD));

	        // The start time uses Formatter conversions on one argument via %<: four-digit year,
	        // two-digit month, unpadded day, 24-hour hours and minutes.
	        viewHolder.textInfo.setText(String.format("时间: %1$s", getUtilDate().formatDate("%1$TY.%<Tm.%<Te %<TH:%<TM",party.getDateTimeStart())));
			viewHolder.textOrderId.setText(String.format("编号: %1$s", party.getSignupOrderCode()));
			viewHolder.textStatus.setText(party.getSignupOrderPayStatus());

			// Selection mirrors the paid flag so layout styling bound to the selected state
			// distinguishes paid rows.
			viewHolder.textStatus.setSelected(party.isPayed());
			return convertView;
		}

		@Override
		public void loadingPageData(int currentPage, int pageSize) {
			// Invoked by the adapter per page; each invocation runs a fresh request task.
			executeAsyncTask(new PartyRequestAsync(currentPage, pageSize));
		}


		class ViewHolder {
			ImageView image,imageNew;
			TextView textTitle, textInfo, textOrderId, textStatus;
		}

	}

}
