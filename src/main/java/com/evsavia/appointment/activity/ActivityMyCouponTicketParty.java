/*
 * Shows a pull-to-refresh list of parties for the level passed in the starting intent, and opens a
 * party's detail screen when a row is tapped. onCreate reads the level, builds the layout and
 * adapter, then has the adapter load only if the list is still empty. The adapter's
 * loadingPageData starts MyAsyncTask, which requests parties with that level in the background,
 * deserialises them and reports back through onLoadingSuccess or onLoadingFail. getView inflates
 * or reuses a row, tags it with its Party and fills it through ViewHolder, which also builds the
 * price label.
 */
package com.evsavia.appointment.activity;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evsavia.appointment.R;
import com.evsavia.appointment.model.Party;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestParty;
import com.evsavia.appointment.util.UtilBus;
import com.evsavia.appointment.view.MyFontTextView;
import com.evsavia.appointment.view.MyViewFrameLayoutPullRefreshPinnedSectionListView;
import com.dalvoro.framework.util.view.inject.InjectId;
import com.dalvoro.framework.util.view.inject.Injector;
import com.dalvoro.framework.view.PullRefreshAdapter;
import com.dalvoro.framework.view.ViewFrameLayoutPullRefresh;
import com.dalvoro.framework.view.ViewListViewPinnedSection;
import com.dalvoro.frameworkxt.android.common.MyRunnable;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class ActivityMyCouponTicketParty extends BaseActivity {

	MyViewFrameLayoutPullRefreshPinnedSectionListView pullRefreshListView;
	ImageView imageSearch;
	@Inject	JSONSerializer mJSONSerializer;
	@Inject	UtilBus mUtilBus;

	MyAdapter<Party> mAdapter;
	/**
	 * Given to the adapter at construction, and checked by initializingData to decide whether a
	 * first load is needed.
	 */
	List<Party> listParty = new ArrayList<Party>();

	String filterCity,level;
	View rootView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//从上一个activity传递过来的参数
		Bundle bundle = getIntent().getExtras();
		// With no extras, level stays null and the party request is sent with a null level.
		if(bundle!=null){
			level = bundle.getString("com.dalvoro.framework.common.PARAM_0");
		}
		
		initializingView();
		initializingData();
	}

	@Override
	public void initializingView() {
		setContentView(R.layout.activity_my_coupon_ticket_party);

		pullRefreshListView = (MyViewFrameLayoutPullRefreshPinnedSectionListView) findViewById(R.id.ViewListViewPullRefresh);
		mAdapter = new MyAdapter<Party>(pullRefreshListView, listParty);
		// With Integer.MAX_VALUE as the page size, a single page can hold every party returned.
		mAdapter.setPageSize(Integer.MAX_VALUE);
		pullRefreshListView.setPullRefreshAdapter(mAdapter);
	}

	@Override
	public void initializingData() {
		// Skipping the load when parties are already listed avoids fetching again what the adapter
		// already shows.
		if(listParty.isEmpty()) mAdapter.initializingData();// 启动下拉刷新
	}

	class MyAdapter<T> extends PullRefreshAdapter implements ViewListViewPinnedSection.PinnedSectionListAdapter {

		public MyAdapter(ViewFrameLayoutPullRefresh listView, List<T> listData) {
			super(listView, listData);
		}

		@Override
		public void loadingPageData(int currentPage, int pageSize) {
			// Each page load gets its own task, carrying the page number and size the adapter asks
			// for.
			executeAsyncTask(new MyAsyncTask(currentPage, pageSize));
		}

		@Override
		public boolean isItemViewTypePinned(int viewType) {
			// No view type is pinned, so the pinned-section list shows no sticky headers.
			return false;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup container) {
			super.getView(position, convertView, container);
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_fragment_home, container, false);
				Injector.injecting(viewHolder, convertView);
				convertView.setTag(viewHolder);

				// The listener is made once per inflated row and reads the Party from the row's
				// tag at click time; that tag is reset on every bind below, so a recycled row
				// opens the party it currently shows.
				View.OnClickListener clickListener = new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Party party = (Party) view.getTag(R.id.id_value);

						Bundle bundle = new Bundle();
						bundle.putInt("com.dalvoro.framework.common.ID", party.getId());
						bundle.putInt("com.dalvoro.framework.common.TYPE", ActivityPartyDetail.TYPE_PARTY);
						startActivity(ActivityPartyDetail.class, bundle);
					}
				};
				convertView.setOnClickListener(clickListener);

				// keep the image at a 16:9 ratio once its width is measured
				viewHolder.imageView.post(new MyRunnable<View>(viewHolder.imageView) {
					@Override
					public void run() {
						LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)getInitParams(0).getLayoutParams();
						int width = getInitParams(0).getMeasuredWidth();
						int height = width * 9 / 16;
						layoutParams.height = height;
						getInitParams(0).setLayoutParams(layoutParams);
					}
				});
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			Party party = (Party) getItem(position);
			convertView.setTag(R.id.id_value, party);
			viewHolder.setupData(party);

			return convertView;
		}

		class ViewHolder {
			@InjectId(id = R.id.id_0)	ImageView imageView;
			@InjectId(id = R.id.id_1)	MyFontTextView textTitle;
			@InjectId(id = R.id.id_2)	MyFontTextView textPrice;
			@InjectId(id = R.id.id_3)	MyFontTextView textDiscretion;
			@InjectId(id = R.id.id_4)	MyFontTextView textAddress;
			@InjectId(id = R.id.id_5)	MyFontTextView textStatusSign;
			@InjectId(id = R.id.id_6)	MyFontTextView textStatus;
			@InjectId(id = R.id.id_7)	MyFontTextView textVipName;
			
			void setupData(Party party) {
				// A null party leaves the row showing whatever it held before.
				if (party != null) {
					getUtilImageLoader().displayImageName(party.getImageName(), this.imageView, R.drawable.bg_image_loading);
					textTitle.setText(party.getTitle());
					textDiscretion.setText(party.getDescription());
					textAddress.setText(String.format(" %1$s ", party.getAddress()));
					// Null counts show as zero, e.g. count null and max 20 give " 已报名 (0/20)  ".
					textStatusSign.setText(String.format(" 已报名 (%1$d/%2$d)  ", getValue(party.getSignUpCount()), getValue(party.getSignUpMax())));

					StringBuffer status = new StringBuffer();
					// When present, the end date goes before the status with no separator; %tm and
					// %<td give two-digit month and day, with < reusing the same date argument.
					if (party.getDateTimeSignupEnd() != null) {
						status.append(getUtilDate().formatDate("%1$tm月%<td日", party.getDateTimeSignupEnd()));
					}
					status.append(String.format("%1$s", party.getStatus()));
					textStatus.setText(String.format(" %1$s ", status.toString()));

					textPrice.setText(getVipSignPrice(party));

					// A level of exactly "NORMAL" shows an empty label; any other level shows its
					// level name.
					textVipName.setText(party.getLevel().equals("NORMAL") ? "" : party.getLevelName());

					// Set on every bind, so a row's selection and visibility never depend on the
					// party it showed before.
					textAddress.setSelected(false);
					textStatusSign.setVisibility(View.VISIBLE);
					textStatus.setVisibility(View.VISIBLE);
					textPrice.setVisibility(View.VISIBLE);
				}
			}

			int getValue(Integer value) {
				return (value == null) ? 0 : value;
			}

			CharSequence getVipSignPrice(Party party) {
				String normalPrice = null;
				String vipPrice = null;
				if (party.getPrice() != null) normalPrice = String.format("会员%1$.0f元/人", party.getPrice());
				if (party.getPriceVip() != null) vipPrice = String.format("VIP%1$.0f元/人", party.getPriceVip());

				CharSequence signPrice = null;
				if (normalPrice != null && vipPrice != null) {
					SpannableString span = new SpannableString(normalPrice + "　" + vipPrice);
					signPrice = span;
					// The ordinary price comes first in the joined text, so its suffix ends at
					// normalPrice.length(); the second span, at the joined text's end, covers the
					// VIP suffix.
					span.setSpan(new RelativeSizeSpan(0.7f), normalPrice.length() - 3, normalPrice.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					span.setSpan(new RelativeSizeSpan(0.7f), span.length() - 3, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				} else if (normalPrice != null) {
					SpannableString span = new SpannableString(normalPrice);
					signPrice = span;
					span.setSpan(new RelativeSizeSpan(0.7f), span.length() - 3, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				} else if (vipPrice != null) {
					SpannableString span = new SpannableString(vipPrice);
					signPrice = span;
					span.setSpan(new RelativeSizeSpan(0.7f), span.length() - 3, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				} else {
					signPrice = "免费报名";
				}

				return signPrice;
			}
		}

		class MyAsyncTask extends RequestAsyncTask {
			/**
			 * Filled only when the response succeeds; onPostExecute reads it to hand the list to
			 * the adapter.
			 */
			List<Party> partys;

			public MyAsyncTask(int currentPage, int pageSize) {
				super(currentPage, pageSize);
			}

			@Override
			protected HttpResponse doInBackground(String... args) {
				RequestParty rp = new RequestParty(getActivity());
				HttpResponse response = null;
				try {
					response = rp.getAllParty(getAccount().getUserId(),
							"进行中", filterCity, null, level, false, getCurrentPage(), getPageSize());
					if (response.isSuccess()) partys = getJSONSerializer().deSerialize(response.getJsonDataList(), Party.class);
				} catch (Exception e) {
					e.printStackTrace();
					response = HttpResponse.createException(e);
				}

				return response;
			}

			@Override
			protected void onPostExecute(HttpResponse response) {
				// On failure the user sees a toast and the adapter is told the load failed, with
				// the cause.
				if (!response.isSuccess()) {
					alertToast(response);
					onLoadingFail(response.getException());
				} else {
					onLoadingSuccess(partys);
				}
			} // onPostExecute
		}
	}
}
