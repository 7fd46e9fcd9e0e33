/*
 * Shows the user's tickets in two swipeable tabs, each a MyFragment that loads one ticket kind
 * from the server into a pull-refresh list. Page 0 lists COUPON_TICKET items and page 1 lists
 * ADMISSION_TICKET items, and that order ties the pages to the newtip keys "couponTicket" and
 * "admissionTicket". Once the tab strip is laid out, the activity reads both newtip flags off the
 * UI thread and shows or hides a badge on each tab. Selecting a tab clears that tab's flag. Bus
 * events naming either key trigger a fresh read, so the badges track changes made elsewhere.
 */
package com.evsavia.appointment.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.evsavia.appointment.R;
import com.evsavia.appointment.common.AppComponent;
import com.evsavia.appointment.common.MyUtilUseShareProperty;
import com.evsavia.appointment.model.Coupon;
import com.evsavia.appointment.net.CleanNewtipAsyncTask;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestParty;
import com.evsavia.appointment.util.UtilBus;
import com.evsavia.appointment.view.MyFontTextView;
import com.evsavia.appointment.view.MySmartTabLayout;
import com.evsavia.appointment.view.MyViewFrameLayoutPullRefreshPinnedSectionListView;
import com.squareup.otto.Subscribe;
import com.dalvoro.framework.util.view.inject.InjectId;
import com.dalvoro.framework.util.view.inject.Injector;
import com.dalvoro.framework.view.PullRefreshAdapter;
import com.dalvoro.framework.view.ViewFrameLayoutPullRefresh;
import com.dalvoro.framework.view.ViewListViewPinnedSection;
import com.dalvoro.frameworkxt.android.common.MyOnClickListener;
import com.dalvoro.frameworkxt.android.util.UtilColor;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class ActivityMyCoupon extends BaseActivity {
	ViewPager mViewPager;
	MySmartTabLayout mPagerSlidingTabStrip;
	MyPageAdapter mAdapter;
	/**
	 * Badge views inside tabs 0 and 1; they are only found in the first global layout callback,
	 * after the tab views exist.
	 */
	View textPageTip1;
	View textPageTip2;

	@Inject
	UtilBus mUtilBus;
	@Inject
	MyUtilUseShareProperty mUtilUseShareProperty;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The bus is registered after the views are built because onNewTipEvent posts through
		// mViewPager.
		initializingView();
		initializingData();
		mUtilBus.register(this);
	}

	@Override
	protected void initializingView() {
		setContentView(R.layout.activity_my_coupon);
		mViewPager = (ViewPager) findViewById(R.id.ViewPager);
		mPagerSlidingTabStrip = (MySmartTabLayout) findViewById(R.id.id_0);
		mViewPager = (ViewPager) findViewById(R.id.ViewPager);
		// Each tab is inflated from a layout holding the title text and a badge view with id
		// page_sliding_tab_tip, looked up below.
		mPagerSlidingTabStrip.setCustomTabView(
				R.layout.item_page_sliding_tab_strip_newtip_coupon,
				R.id.page_sliding_tab_text);
		// With two pages, a limit of 2 keeps both fragments alive, so neither list reloads while
		// swiping.
		mViewPager.setOffscreenPageLimit(2);
		mViewPager.setAdapter(mAdapter = new MyPageAdapter(
				getSupportFragmentManager()));
		// Tab views are only available once the strip has laid out, so the badge lookup waits for
		// a global layout, and the listener removes itself so this setup runs once.
		mPagerSlidingTabStrip.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						mPagerSlidingTabStrip.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
						textPageTip1 = mPagerSlidingTabStrip.getTabAt(0)
								.findViewById(R.id.page_sliding_tab_tip);
						textPageTip2 = mPagerSlidingTabStrip.getTabAt(1)
								.findViewById(R.id.page_sliding_tab_tip);
						executeAsyncTask(new NewTipAsyncTask());
						// The first page appears without an onPageSelected callback, so the coupon
						// flag for page 0 is cleared here after a 500 ms delay instead.
						postDelayed(new Runnable() {
							@Override
							public void run() {
								if (mUtilUseShareProperty
										.hasNewtip("couponTicket")) {
									executeAsyncTask(
											new CleanNewtipAsyncTask(getActivity(),
													mUtilBus),
											"couponTicket");
								}
							}
						}, 500);
					}
				});
		mPagerSlidingTabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Each case clears only the flag that belongs to its page, and only when it is
				// set, so no task starts when there is nothing to clear.
				switch (position) {
					case 0 :
						// 当前代金券，清理缓存的tip
						if (mUtilUseShareProperty
								.hasNewtip("couponTicket")) {
							executeAsyncTask(new CleanNewtipAsyncTask(getActivity(),
									mUtilBus),
									"couponTicket");
						} // end if
						break;
					case 1 :
						// 当前资格劵，清理缓存的tip
						if (mUtilUseShareProperty
								.hasNewtip("admissionTicket")) {
							executeAsyncTask(
									new CleanNewtipAsyncTask(getActivity(),
											mUtilBus),
									"admissionTicket");
						} // end if
						break;
				} // end switch
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// Binding the pager last means the adapter and the page listener are already in place when
		// the strip builds its tabs.
		mPagerSlidingTabStrip.setViewPager(mViewPager);
	}

	@Override
	protected void initializingData() {
	}

	@Override
	protected void inject(AppComponent appComponent) {
		super.inject(appComponent);
		appComponent.inject(this);
	}

	/**
	 * Opens the guide content screen with a fixed item id and title for the help button.
	 */
	@Override
	public void toolbarForwardOnclick(View view) {
		Bundle params = new Bundle();
		params.putInt(ActivityNewUserGuide.ITEM_ID, 25);
		params.putString(ActivityNewUserGuide.ITEM_TITLE, "活动使用劵说明");
		startActivity(ActivityNewUserGuideContent.class, params);
	}

	@Subscribe
	public void onNewTipEvent(UtilBus.EventNewTipChange event) {
		// Only events whose key matches one of this screen's two keys cause a badge refresh; the
		// read is posted through mViewPager rather than run inline.
		if (mUtilUseShareProperty.containNewtipKey("couponTicket|admissionTicket", event.key)) {
			post(mViewPager, new Runnable() {
				@Override
				public void run() {
					executeAsyncTask(new NewTipAsyncTask());
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in onCreate so the destroyed activity gets no more events.
		mUtilBus.unregister(this);
	}

	/**
	 * Reads both flags in the background and returns no response; onPostExecute ignores the result
	 * and uses GONE for a false flag, so a hidden badge takes no space.
	 */
	class NewTipAsyncTask extends RequestAsyncTask {
		boolean tip1, tip2;

		@Override
		protected HttpResponse doInBackground(String... params) {
			tip1 = mUtilUseShareProperty.hasNewtip("couponTicket");
			tip2 = mUtilUseShareProperty.hasNewtip("admissionTicket");
			return null;
		}

		@Override
		protected void onPostExecute(HttpResponse result) {
			textPageTip1.setVisibility(tip1 ? View.VISIBLE : View.GONE);
			textPageTip2.setVisibility(tip2 ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * One list of tickets; the TYPE argument decides which kind the server is asked for.
	 */
	public static class MyFragment extends Fragment {
		public static final String TAG = "MyFragment";
		public static final int TYPE_ADMISSION = 1;
		public static final int TYPE_COUPON = 2;
		ActivityMyCoupon activity;
		View rootView;
		List<Coupon> listData = new ArrayList<Coupon>();
		MyAdapter mAdapter;
		MyViewFrameLayoutPullRefreshPinnedSectionListView pullRefreshListView;
		Integer type;

		public static Fragment instance(Bundle bundle) {
			MyFragment fragment = new MyFragment();
			fragment.setArguments(bundle);
			return fragment;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			activity = (ActivityMyCoupon) getActivity();
			// The key must match the one MyPageAdapter.getItem writes, or the switch in
			// MyAsyncTask falls to default.
			type = getArguments().getInt("com.dalvoro.framework.common.TYPE");
		}

		@Nullable
		@Override
		public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
			// rootView outlives view destruction, so the list and its data survive paging; it is
			// detached from any old parent first because a view can have only one parent.
			if (rootView == null) {
				rootView = initializingView(inflater, container);
			}
			initializingData();
			ViewGroup view = (ViewGroup) rootView.getParent();
			if (view != null) {
				view.removeView(rootView);
			}
			return rootView;
		}

		private View initializingView(LayoutInflater inflater, ViewGroup container) {
			View view = inflater.inflate(R.layout.fragment_my_coupon, container, false);
			pullRefreshListView = (MyViewFrameLayoutPullRefreshPinnedSectionListView) view.findViewById(R.id.ViewListViewPullRefresh);
			mAdapter = new MyAdapter(pullRefreshListView, listData);
			// A page size of Integer.MAX_VALUE asks the server for every ticket in one request.
			mAdapter.setPageSize(Integer.MAX_VALUE);
			pullRefreshListView.setPullRefreshAdapter(mAdapter);
			return view;
		}

		private void initializingData() {
			// Loads only while the list is empty, so a recreated view reuses the coupons already
			// fetched.
			if (listData.isEmpty()) {
				mAdapter.initializingData();
			} // end if
		}

		class MyAdapter extends PullRefreshAdapter<Coupon>
				implements ViewListViewPinnedSection.PinnedSectionListAdapter {

			public MyAdapter(ViewFrameLayoutPullRefresh listView,
							 List<Coupon> listData) {
				super(listView, listData);
			}

			@Override
			public void loadingPageData(int currentPage, int pageSize) {
				// Called by PullRefreshAdapter for each page it wants; MyAsyncTask reports back
				// through onLoadingSuccess or onLoadingFail.
				activity.executeAsyncTask(new MyAsyncTask(currentPage, pageSize));
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				super.getView(position, convertView, parent);
				ViewHolder viewHolder;
				// New rows are inflated, their holder fields filled from @InjectId, and the click
				// listener attached once; recycled rows reuse the holder stored in the tag.
				if (convertView == null) {
					viewHolder = new ViewHolder();
					convertView = LayoutInflater.from(activity)
							.inflate(R.layout.item_listview_my_coupon, parent, false);
					Injector.injecting(viewHolder, convertView);
					convertView.setTag(viewHolder);
					viewHolder.textPositive.setOnClickListener(new MyOnClickListener<View>(convertView) {
						@Override
						public void onClick(View v) {
							// The coupon is read from the view's id_value tag at click time, which
							// getView rewrites on every bind, so a recycled row acts on its
							// current coupon.
							Coupon coupon = (Coupon) getInitParams(0).getTag(R.id.id_value);
							if ("ADMISSION_TICKET".equals(coupon.getType())) {
								Bundle params = new Bundle();
								params.putString("com.dalvoro.framework.common.PARAM_0", coupon.getLevel());
								activity.startActivity(ActivityMyCouponTicketParty.class, 17446, params);
							} // end if
						}
					});
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}
				Coupon coupon = getItem(position);
				// Stored under id_value so the click handler above sees the coupon bound last.
				convertView.setTag(R.id.id_value, coupon);
				viewHolder.textName.setText(getCouponName(coupon));
				viewHolder.textType.setText(coupon.getNameType());
				viewHolder.textTypeTip.setText("易劵");
				viewHolder.textContent.setText(coupon.getNode());
				// Only the one fixed status text gets the enabled button, bg_coupon_0 and the
				// orange tip; any other status shows its own text on a disabled button with grey
				// styling.
				if (coupon.getNameStatus().equals("未使用")) {
					viewHolder.textPositive.setText("立即使用");
					viewHolder.textPositive.setEnabled(true);
					viewHolder.rootView.setBackgroundResource(R.drawable.bg_coupon_0);
					viewHolder.textTypeTip.setBackgroundColor(UtilColor.parse("#ffaa03"));
				} else {
					viewHolder.textPositive.setText(coupon.getNameStatus());
					viewHolder.textPositive.setEnabled(false);
					viewHolder.rootView.setBackgroundResource(R.drawable.bg_coupon_1);
					viewHolder.textTypeTip.setBackgroundColor(UtilColor.parse("#CCCCCC"));
				}
				// 只有资格劵显示使用按钮
				viewHolder.textPositive.setVisibility("ADMISSION_TICKET".equals(coupon.getType()) ? View.VISIBLE : View.GONE);
				// Both dates are formatted as year.month.day and joined by a hyphen into one range
				// text.
				viewHolder.textDate.setText(String.format("%1$s-%2$s",
						activity.getUtilDateTime().formatDate("%1$tY.%<tm.%<td", coupon.getDateStart()),
						activity.getUtilDateTime().formatDate("%1$tY.%<tm.%<td", coupon.getDateDeal())
				));
				return convertView;
			}

			String getCouponName(Coupon coupon) {
				// Admission tickets show their level name; others show the price with no decimals
				// after "¥ ", so 50.0 gives "¥ 50" and 9.6 rounds to "¥ 10".
				return "ADMISSION_TICKET".equals(coupon.getType()) ? coupon.getNameLevel() : String.format("¥ %1$.0f", coupon.getPrice());
			}

			@Override
			public boolean isItemViewTypePinned(int viewType) {
				// No row type is pinned, so the list shows no sticky section headers.
				return false;
			}

			class ViewHolder {
				@InjectId(id = R.id.id_root)
				LinearLayout rootView;
				@InjectId(id = R.id.id_0)
				MyFontTextView textName;
				@InjectId(id = R.id.id_1)
				MyFontTextView textType;
				@InjectId(id = R.id.id_2)
				MyFontTextView textTypeTip;
				@InjectId(id = R.id.id_3)
				MyFontTextView textContent;
				@InjectId(id = R.id.id_4)
				MyFontTextView textPositive;
				@InjectId(id = R.id.id_5)
				MyFontTextView textDate;
			}

			class MyAsyncTask extends RequestAsyncTask {
				List<Coupon> coupons;

				public MyAsyncTask(int currentPage, int pageSize) {
					super(currentPage, pageSize);
				}

				@Override
				protected HttpResponse doInBackground(String... args) {
					HttpResponse hr = null;
					RequestParty w = new RequestParty(activity);
					try {
						// type picks the ticket kind string sent to getMyCoupon; coupons is set
						// only when the response succeeds and stays null otherwise.
						switch (type) {
							default:
								break;
							case TYPE_ADMISSION :
								hr = w.getMyCoupon(activity.getAccount().getUserId(), "ADMISSION_TICKET", getCurrentPage(),
										getPageSize());
								if (hr.isSuccess()) {
									coupons = activity.getJSONSerializer().deSerialize(
											hr.getJsonDataList(), Coupon.class);
								} // end if
								break;
							case TYPE_COUPON :
								hr = w.getMyCoupon(activity.getAccount().getUserId(), "COUPON_TICKET", getCurrentPage(),
										getPageSize());
								if (hr.isSuccess()) {
									coupons = activity.getJSONSerializer().deSerialize(
											hr.getJsonDataList(), Coupon.class);
								} // end if
								break;
						}
					} catch (Exception e) {
						e.printStackTrace();
						hr = HttpResponse.createException(e);
					} // end try
					return hr;
				}

				@Override
				protected void onPostExecute(HttpResponse result) {
					// Failure shows a toast and passes the exception to the adapter; success hands
					// the parsed list to the adapter.
					if (!result.isSuccess()) {
						activity.alertToast(result);
						MyAdapter.this.onLoadingFail(result.getException());
					} else {
						MyAdapter.this.onLoadingSuccess(coupons);
					} // end if
				}
			}
		}
	}

	class MyPageAdapter extends FragmentStatePagerAdapter {
		/**
		 * Keeps the latest fragment made for each position.
		 */
		SparseArray<Fragment> fragments = new SparseArray<Fragment>();

		public MyPageAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			switch (position) {
				case 0 : {
					Bundle params = new Bundle();
					// Page 0 must be the coupon list and page 1 the admission list to match the
					// keys cleared in onPageSelected and the badge indices.
					params.putInt("com.dalvoro.framework.common.TYPE", MyFragment.TYPE_COUPON);
					fragment = MyFragment.instance(params);
					break;
				}
				case 1 : {
					Bundle params = new Bundle();
					params.putInt("com.dalvoro.framework.common.TYPE", MyFragment.TYPE_ADMISSION);
					fragment = MyFragment.instance(params);
					break;
				}
			}
			this.fragments.append(position, fragment);
			return fragment;
		}

		@Override
		public int getCount() {
			// Two pages, matching the two cases in getItem and getPageTitle and the badges looked
			// up at tabs 0 and 1.
			return 2;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			String title = null;
			switch (position) {
				case 0 :
					title = "代金券";
					break;
				case 1 :
					title = "资格劵";
					break;
			}
			return title;
		}
	}
}
