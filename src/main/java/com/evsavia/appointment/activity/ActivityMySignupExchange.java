/*
 * Lists the current user's exchange sign-ups in a paged pull-to-refresh list and routes a tapped
 * row by payment state. A paid entry opens a detail screen. An unpaid one opens the order
 * confirmation screen for a result under request code 17428. A successful result there sets resume
 * code 257, and onPostResume then reloads the list through the adapter. Pages come from
 * PartyRequestAsync, which calls the exchange request off the UI thread and passes the
 * deserialized list to the adapter.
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
import com.evsavia.appointment.model.ExchangeSignup;
import com.evsavia.appointment.model.SignupParty;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestExchange;
import com.evsavia.appointment.view.MyViewFrameLayoutPullRefreshListView;
import com.dalvoro.framework.view.PullRefreshAdapter;
import com.dalvoro.framework.view.ViewFrameLayoutPullRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class ActivityMySignupExchange extends BaseActivity {

	ViewFrameLayoutPullRefreshListView mViewListViewPullRefresh;
	ListView mListView;
	PullRefreshAdapter mAdapter;

	List<ExchangeSignup> listParty = new ArrayList<ExchangeSignup>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initializingView();
		// The view has to be built before initializingData, which uses the adapter created there.
		initializingData();
	}

	@Override
	protected void initializingView() {
		setContentView(R.layout.activity_my_signup_exchange);
		mViewListViewPullRefresh = (MyViewFrameLayoutPullRefreshListView) findViewById(R.id.ViewListViewPullRefresh);

		mListView = mViewListViewPullRefresh.getRefreshableView();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tapped position reads listParty, the same list object the adapter displays.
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
		// Paid entries only need viewing, so the detail screen is given the id and TYPE 1 and no
		// result is awaited.
		if (party.isPayed()) {
			Bundle bundle = new Bundle();
			bundle.putInt("com.dalvoro.framework.common.ID", party.getId());
			bundle.putInt("com.dalvoro.framework.common.TYPE", 1);
			startActivity(ActivityPartyDetail.class, bundle);
		} else{
			Bundle bundle = new Bundle();
			bundle.putInt("com.dalvoro.framework.common.ID", party.getId());
			bundle.putString("com.gmdate.appointment.common.PHONE", party.getConnecterPhone());
			// Unpaid entries go to order confirmation with the contact phone. Request code 17428
			// ties its RESULT_OK to the reload path in onActivityResult and onPostResume.
			startActivity(ActivityPartyOrderConfirm.class,17428, bundle);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed confirmations arrive without RESULT_OK and leave the resume code
		// untouched, so the list is not reloaded.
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
		// Runs after onActivityResult on a return from confirmation, so code 257 refreshes payment
		// states shown in the rows.
		switch (resumeUpdateTypeCode()) {
		case 257:
			mAdapter.initializingData();
			break;
		}
	}

	class PartyRequestAsync extends RequestAsyncTask {

		/**
		 * Carries the deserialized page from doInBackground to onPostExecute; it is left null
		 * unless the response succeeded.
		 */
		List<ExchangeSignup> exchanges;

		public PartyRequestAsync(int currentPage, int pageSize) {
			super(currentPage, pageSize);
		}

		@Override
		protected HttpResponse doInBackground(String... params) {
			RequestExchange rp = new RequestExchange(getActivity());
			HttpResponse response;
			try {
				// Page number and size are the values the adapter passed to loadingPageData.
				response = rp.getMySignupExchange(getAccount().getUserId(), getCurrentPage(), getPageSize());
				if (response.isSuccess()) {
					this.exchanges = getJSONSerializer().deSerialize(
							response.getJsonDataList(), ExchangeSignup.class);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// A thrown exception becomes a failure response here, so onPostExecute alerts the
				// user and reports it to the adapter.
				response = HttpResponse.createException(e);
			}
			return response;
		}

		@Override
		protected void onPostExecute(HttpResponse result) {

			if (result.isSuccess()) {
				mAdapter.onLoadingSuccess(this.exchanges);
			} else {
				alert(result);
				mAdapter.onLoadingFail(result.getException());
			}

		}
	}

	class MyAdapter extends PullRefreshAdapter<ExchangeSignup> {

		public MyAdapter(ViewFrameLayoutPullRefreshListView listView,
				List listData) {
			super(listView, listData);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Requests the next page once a row among the last four is drawn. For a count of 10,
			// positions 6 to 9 qualify because each exceeds 5.
			if (position > getCount() - 5) {
				loadingNextPageData();
			}

			ViewHolder viewHolder;
			// Recycled rows reuse the ViewHolder stored in their tag. Only new rows pay for
			// inflation and the findViewById lookups.
			if (convertView == null) {
				viewHolder = new ViewHolder();

				convertView = LayoutInflater.from(getActivity()).inflate(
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

	        // Here the head image is shown by file name through displayImageName rather than by a
	        // URL built first.
	        getUtilImageLoader().displayImageName(party.getHeadImageName(),viewHolder.image);
			viewHolder.textTitle.setText(getUtilTextSpan().genStyleSpan(party.getTitle(), party.getTitle(), Typeface.BOLD));

	        // In the date pattern each %< reuses the same argument: four-digit year, two-digit
	        // month, unpadded day, then 24-hour hours and minutes. The label reads "Time".
	        viewHolder.textInfo.setText(String.format("时间: %1$s", getUtilDate().formatDate("%1$TY.%<Tm.%<Te %<TH:%<TM",party.getDateTimeStart())));
			viewHolder.textOrderId.setText(String.format("编号: %1$s", party.getSignupOrderCode()));
			// The status text comes straight from the model, and its selected state is set from
			// the paid flag on the next line.
			viewHolder.textStatus.setText(party.getSignupOrderPayStatus());

			// The selected state follows isPayed, so styling in the row layout that depends on
			// selection can tell paid rows from unpaid ones.
			viewHolder.textStatus.setSelected(party.isPayed());
			return convertView;
		}

		@Override
		public void loadingPageData(int currentPage, int pageSize) {
			// Each page request from the adapter starts a separate task.
			executeAsyncTask(new PartyRequestAsync(currentPage, pageSize));
		}


		class ViewHolder {
			ImageView image,imageNew;
			TextView textTitle, textInfo, textOrderId, textStatus;
		}

	}

}
