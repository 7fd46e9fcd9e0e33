/*
 * Shows the signed-in user's party signups in a pull-to-refresh list that loads pages from the
 * server in the background and opens an order screen when a row is tapped. onCreate must inject
 * the dependencies before anything uses them. It then clears the "activity" new-tip flag if one is
 * set, and registers on the event bus until onDestroy. The adapter asks for each page through
 * loadingPageData, which runs PartyRequestAsync, and the task hands the parsed page or the failure
 * back to the adapter. A data-update event aimed at this fragment starts the first load only while
 * listParty is still empty.
 */
package com.evsavia.appointment.control;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evsavia.appointment.R;
import com.evsavia.appointment.activity.ActivityMain;
import com.evsavia.appointment.activity.ActivityPartyOrderConfirm;
import com.evsavia.appointment.activity.ActivityPartyOrderDetail;
import com.evsavia.appointment.common.Constants;
import com.evsavia.appointment.common.MyUtilUseShareProperty;
import com.evsavia.appointment.model.Party;
import com.evsavia.appointment.model.SignupParty;
import com.evsavia.appointment.net.CleanNewtipAsyncTask;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestParty;
import com.evsavia.appointment.util.MyUtilDateTime;
import com.evsavia.appointment.util.MyUtilTextSpan;
import com.evsavia.appointment.util.Util;
import com.evsavia.appointment.util.UtilBus;
import com.evsavia.appointment.view.MyViewFrameLayoutPullRefreshListView;
import com.squareup.otto.Subscribe;
import com.dalvoro.framework.view.PullRefreshAdapter;
import com.dalvoro.framework.view.ViewFrameLayoutPullRefreshListView;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class FragmentParySignup extends Fragment {

	public static final String TAG = "FragmentParySignup";
	/**
	 * Builds the fragment with the extras attached as its arguments, which the framework restores
	 * when it recreates the fragment.
	 */
	public static Fragment instance(Bundle extras) {
		Fragment fragment = new FragmentParySignup();
		fragment.setArguments(extras);
		return fragment;
	}

	ActivityMain activity;
	View rootView;
	ViewFrameLayoutPullRefreshListView mViewListViewPullRefresh;
	ListView mListView;
	/**
	 * The same list instance goes to the adapter and is read by position in the click listener, so
	 * a row position maps directly to an entry here.
	 */
	List<SignupParty> listParty = new ArrayList<>();
	PullRefreshAdapter mAdapter;

	@Inject JSONSerializer mJSONSerializer;
	@Inject MyUtilUseShareProperty mUtilUseShareProperty;
	@Inject MyUtilTextSpan mUtilTextSpan;
	@Inject MyUtilDateTime mUtilDateTime;
	@Inject UtilBus mUtilBus;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (ActivityMain) getActivity();
		// Must run before the new-tip check and the bus registration below, because both use
		// injected fields that stay null until this call.
		Constants.getMyApplication(activity).getAppComponent().inject(this);

		//取消我的消息的活动推荐
		if(mUtilUseShareProperty.hasNewtip("activity")) {
			activity.executeAsyncTask(new CleanNewtipAsyncTask(activity, null), "activity");
		}

		// Paired with unregister in onDestroy; only between the two calls does
		// onEventFragmentDataParty receive events.
		mUtilBus.register(this);
	}

	@Nullable @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The view is inflated only once and reused when the fragment's view is recreated, so the
		// list, adapter and loaded rows are kept.
		if (rootView == null) {
			rootView = initializingView(inflater, container);
		}
		ViewGroup parent = (ViewGroup) rootView.getParent();
		// A reused view can still be attached to its previous container, and the framework throws
		// if it adds a child that already has a parent.
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	private View initializingView(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.fragment_party_signup, container, false);
		mViewListViewPullRefresh = (MyViewFrameLayoutPullRefreshListView) view.findViewById(R.id.ViewListViewPullRefresh);
		mListView = mViewListViewPullRefresh.getRefreshableView();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				FragmentParySignup.this.onClickPartyItem(listParty.get(position));
			}
		});
		mAdapter = new MyAdapter(mViewListViewPullRefresh, listParty);
		mViewListViewPullRefresh.setPullRefreshAdapter(mAdapter);

		return view;
	}

	protected void initializingData() {
		// Skips loading when rows already exist, so repeated update events do not reload a filled
		// list; initializingFitterData reloads regardless.
		if (listParty.isEmpty())
			mAdapter.initializingData();
	}

	/**
	 * 重新加载数据
	 */
	public void initializingFitterData() {
		mAdapter.initializingData();
	}


	public void onClickPartyItem(SignupParty party) {

		// A paid signup opens the order detail by its order id. An unpaid one opens confirmation
		// by its party id, passed as a string, with the contact phone, and starts it with a
		// request code.
		if(party.isPayed()) {
			Bundle bundle = new Bundle();
			bundle.putInt("com.dalvoro.framework.common.ID", party.getOrderId());
			bundle.putBoolean("com.dalvoro.framework.common.BOOLEAN", true);
			bundle.putInt("com.dalvoro.framework.common.TYPE", ActivityPartyOrderDetail.TYPE_ORDER_PARTY);
			activity.startActivity(ActivityPartyOrderDetail.class, bundle);
		} else {
			Bundle bundle = new Bundle();
			bundle.putString("com.dalvoro.framework.common.ID", String.valueOf(party.getId()));
			bundle.putString("com.gmdate.appointment.common.PHONE", party.getConnecterPhone());
			activity.startActivity(ActivityPartyOrderConfirm.class, 17428, bundle);
		}
	}



	@Subscribe
	public void onEventFragmentDataParty(UtilBus.EventFragmentDataUpdate event) {

		// Ignores events aimed at other fragments and events that arrive before onCreateView has
		// created the list view.
		if (UtilBus.isCurrentFragmentEvent(this, event) && mViewListViewPullRefresh != null) {
			activity.post(mViewListViewPullRefresh, new Runnable() {
				@Override
				public void run() {
					initializingData();
				}
			});
		}
	}


	/**
	 * Loads one page of signups; partys carries the parsed page from doInBackground to
	 * onPostExecute on the main thread.
	 */
	class PartyRequestAsync extends RequestAsyncTask {
		List<SignupParty> partys;

		public PartyRequestAsync(int currentPage, int pageSize) {
			super(currentPage, pageSize);
		}

		@Override
		protected HttpResponse doInBackground(String... params) {
			RequestParty rp = new RequestParty(activity);
			HttpResponse response;
			try {
				response = rp.getMySignupParty(activity.getAccount().getUserId(), getCurrentPage(), getPageSize());
				if (response.isSuccess()) {
					partys = mJSONSerializer.deSerialize(response.getJsonDataList(), SignupParty.class);
				}
			} catch (Exception e) {
				e.printStackTrace();
				response = HttpResponse.createException(e);
			}
			return response;
		}

		@Override
		protected void onPostExecute(HttpResponse result) {
			if (result.isSuccess()) {
				mAdapter.onLoadingSuccess(partys);
			} else {
				// The activity first gets the chance to react to a token error, and then the
				// adapter is told the load failed.
				activity.alertTokenError(result);
				mAdapter.onLoadingFail(result.getException());
			}
		}
	}

	class MyAdapter extends PullRefreshAdapter<Party> {

		public MyAdapter(ViewFrameLayoutPullRefreshListView listView, List listData) {
			super(listView, listData);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Prefetches the next page once one of the last four rows is drawn; with getCount() of
			// 20, positions 16 to 19 trigger it.
			if (position > getCount() - 5) {
				loadingNextPageData();
			}

			ViewHolder viewHolder;
			// A new row looks up its child views once and stores them in the tag; a recycled row
			// reads them back from that tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(activity).inflate(R.layout.item_listview_party_mysignup, parent, false);

				viewHolder.image = (ImageView) convertView.findViewById(R.id.id_0);// iamgeview显示头像
				viewHolder.textTitle = (TextView) convertView.findViewById(R.id.id_1);  // 标题
				viewHolder.textOrderId = (TextView) convertView.findViewById(R.id.id_2);
				viewHolder.textInfo = (TextView) convertView.findViewById(R.id.id_3);
				viewHolder.textStatus = (TextView) convertView.findViewById(R.id.id_4);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			SignupParty party = (SignupParty) getItem(position);
			activity.getUtilImageLoader().displayImage(Util.wrapImageUrlByFilename(party.getHeadImageName()), viewHolder.image);
			viewHolder.textTitle.setText(mUtilTextSpan.genStyleSpan(party.getTitle(), party.getTitle(), Typeface.BOLD));
			// The pattern prints the start time as four-digit year, two-digit month and day
			// without padding, separated by dots, then 24-hour hour and minute.
			viewHolder.textInfo.setText(String.format("时间: %1$s",
					mUtilDateTime.formatDate("%1$TY.%<Tm.%<Te %<TH:%<TM", party.getDateTimeStart())));
			viewHolder.textOrderId.setText(String.format("编号: %1$s", party.getSignupOrderCode()));
			viewHolder.textStatus.setText(party.getSignupOrderPayStatus());
			// Puts the status view in the selected state only for paid signups, which state-list
			// drawables and colours can react to.
			viewHolder.textStatus.setSelected(party.isPayed());

			return convertView;
		}

		@Override
		public void loadingPageData(int currentPage, int pageSize) {
			// The adapter calls this for each page it needs, and the result returns later through
			// PartyRequestAsync.onPostExecute.
			activity.executeAsyncTask(new PartyRequestAsync(currentPage, pageSize));
		}


		class ViewHolder {
			ImageView image;
			TextView textTitle;
			TextView textInfo;
			TextView textOrderId;
			TextView textStatus;

			ImageView imageNew;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mUtilBus.unregister(this);
	}
}
