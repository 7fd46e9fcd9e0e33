/*
 * Shows a paged, pull-to-refresh list of the lucky-money records fetched for the current account,
 * and opens a detail screen when a row is tapped. onCreate builds the views and then asks the
 * adapter to start loading. The adapter calls loadingPageData, which runs MyAsyncTask to fetch and
 * parse one page of "EARN" records, and the task hands them back through onLoadingSuccess or
 * onLoadingFail. Tapping a row fetches that record's order detail in the background, picking the
 * group or single endpoint by record type, and then starts the matching detail activity with the
 * parsed order in the extras.
 */
package com.evsavia.appointment.activity;

import android.os.Bundle;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsavia.appointment.R;
import com.evsavia.appointment.model.FellingSupport;
import com.evsavia.appointment.model.LuckyMoneyOrder;
import com.evsavia.appointment.model.LuckyMoneyRecorder;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestFelling;
import com.evsavia.appointment.net.RequestLuckyMoney;
import com.evsavia.appointment.view.MyFontButton;
import com.evsavia.appointment.view.MyViewFrameLayoutPullRefreshSwipeListView;
import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.dalvoro.framework.view.PullRefreshAdapter;
import com.dalvoro.framework.view.ViewFrameLayoutPullRefresh;
import com.dalvoro.frameworkxt.android.common.MyOnClickListener;
import com.dalvoro.frameworkxt.android.common.MyOnGlobalLayoutListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityLuckyMoneyReceived extends BaseActivity {

	MyViewFrameLayoutPullRefreshSwipeListView mListViewPullRefresh;
	/**
	 * Handed to the adapter when it is built, and also the list DeleteAsyncTask removes entries
	 * from.
	 */
	List<LuckyMoneyRecorder> listData = new ArrayList<LuckyMoneyRecorder>();
	MyAdapter mAdapter;
	SwipeListView mListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before initializingData, because the adapter that initializingData uses is
		// created in initializingView.
		initializingView();
		initializingData();
	}

	@Override
	protected void initializingView() {
		setContentView(R.layout.activity_luckymoney_received);

		mListViewPullRefresh = (MyViewFrameLayoutPullRefreshSwipeListView) findViewById(R.id.ViewListViewPullRefresh);
		mAdapter = new MyAdapter(mListViewPullRefresh, listData);
		mAdapter.setPageSize(50);

		mListView = mListViewPullRefresh.getRefreshableView();
		mListView.setSwipeCloseAllItemsWhenMoveList(true);
		mListView.setSwipeOpenOnLongPress(false);
		mListView.setAnimationTime(200);
		// Swipe mode is set to none, so rows are not opened by swiping, but tapping a front view
		// still closes any row that is open.
		mListView.setSwipeMode(SwipeListView.SWIPE_MODE_NONE);
		mListView.setSwipeListViewListener(new BaseSwipeListViewListener() {
			@Override
			public void onClickFrontView(int position) {
				mListView.closeOpenedItems();
			}
		});

		mListViewPullRefresh.setPullRefreshAdapter(mAdapter);
	}

	@Override
	protected void initializingData() {
		mAdapter.initializingData();
	}

	/**
	 * Called from every row button's global-layout callback, which can fire on each layout pass,
	 * so the list view is only updated when the value changes; the adapter's leftOffset keeps the
	 * last value set. Example: a 1080px-wide screen and a 200px-wide view give an offset of 880.
	 */
	void setListViewOffSetLeft(int leftOffset) {
		if (mAdapter.leftOffset != leftOffset) {
			mAdapter.leftOffset = leftOffset;

			SwipeListView listView = mListViewPullRefresh.getRefreshableView();
			listView.setOffsetLeft(leftOffset);
		}
	}

	class MyAdapter extends PullRefreshAdapter {
		int leftOffset;

		/**
		 * Read once when the adapter is built; its widthPixels is the screen width used in the
		 * offset calculation.
		 */
		DisplayMetrics dm = getResources().getDisplayMetrics();

		public MyAdapter(ViewFrameLayoutPullRefresh listView, List listData) {
			super(listView, listData);
		}

		@Override
		public void loadingPageData(int currentPage, int pageSize) {
			// Results come back later, on the UI thread, in MyAsyncTask.onPostExecute, which
			// reports success or failure to this adapter.
			executeAsyncTask(new MyAsyncTask(currentPage, pageSize));
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			super.getView(position, view, parent);

			CacheView cacheView;
			// Holder pattern: the child views are looked up and the listeners attached only when a
			// row is first inflated. Recycled rows reuse the CacheView stored in their tag and
			// only get new data in the bind step below.
			if (view == null) {
				cacheView = new CacheView();

				view = LayoutInflater.from(getBaseContext()).inflate(R.layout.item_listview_luckymoney_received, parent, false);
				cacheView.imageView = (ImageView) view.findViewById(R.id.id_1);
				cacheView.imageVIP = (ImageView) view.findViewById(R.id.id_2);
				cacheView.textName = (TextView) view.findViewById(R.id.id_3);
				cacheView.textDate = (TextView) view.findViewById(R.id.id_4);
				cacheView.textPrice = (TextView) view.findViewById(R.id.id_5);

				MyFontButton bt = (MyFontButton) view.findViewById(R.id.id_0);
				bt.getViewTreeObserver().addOnGlobalLayoutListener(new MyOnGlobalLayoutListener<View>(bt) {
					@Override
					public void onGlobalLayout() {
						// Runs after layout, once a width is known; the offset is the screen width
						// minus getInitParams(0).getWidth().
						setListViewOffSetLeft(dm.widthPixels - getInitParams(0).getWidth());
					}
				});
				bt.setOnClickListener(new MyOnClickListener<View>(view) {

					@Override
					public void onClick(View v) {
						mListView.closeOpenedItems();
					}
				});

				MyOnClickListener<View> itemListener = new MyOnClickListener<View>(view) {

					@Override
					public void onClick(View v) {
						mListView.closeOpenedItems();

						// The record is read from the row's R.id.id_value tag at click time, not
						// captured when the listener is made. A recycled row is re-tagged with its
						// current record on every bind, so the tap always acts on the record the
						// row now shows.
						final LuckyMoneyRecorder trend = (LuckyMoneyRecorder) getInitParams(0).getTag(R.id.id_value);

						executeAsyncTask(new RequestAsyncTask() {
							LuckyMoneyOrder luckyMoneyOrder;

							@Override
							protected HttpResponse doInBackground(String... params) {
								RequestLuckyMoney r = new RequestLuckyMoney(getActivity());
								HttpResponse groupOrderDetail;
								try {
									// A "group" type uses the group order endpoint. Any other
									// type, including null, uses the single order endpoint.
									if ("group".equals(trend.getType())) {
										groupOrderDetail = r.getGroupOrderDetail(getAccount().getUserId(), trend.getTargetId());
									} else {
										groupOrderDetail = r.getOrderDetail(getAccount().getUserId(), trend.getTargetId());
									}

									// The response is only parsed on success; otherwise
									// luckyMoneyOrder stays null and onPostExecute takes the
									// failure path.
									if (groupOrderDetail.isSuccess()) {
										luckyMoneyOrder = getJSONSerializer().deSerialize(groupOrderDetail.getJsonData(),
												LuckyMoneyOrder.class);
										JSONObject data = groupOrderDetail.getJsonData();

										// The sender, the single receiver and the receiver list
										// are each optional keys. Each one is deserialized on its
										// own and attached to the order only when the key is
										// present.
										if (luckyMoneyOrder != null && data.has("fromUserInfoVO")) {
											LuckyMoneyOrder.Person person = getJSONSerializer()
													.deSerialize(data.getJSONObject("fromUserInfoVO"), LuckyMoneyOrder.Person.class);
											luckyMoneyOrder.setPersonFrom(person);
										}
										if (luckyMoneyOrder != null && data.has("toUserInfoVO")) {
											LuckyMoneyOrder.Person person = getJSONSerializer().deSerialize(data.getJSONObject("toUserInfoVO"),
													LuckyMoneyOrder.Person.class);
											luckyMoneyOrder.setPersonTo(person);
										}
										if (luckyMoneyOrder != null && data.has("toUserInfoVOList")) {
											JSONArray array = data.getJSONArray("toUserInfoVOList");
											// Each list entry becomes a person appended to
											// getPersonsTo(), with its groupPacketVO attached when
											// that key exists.
											for (int i = 0; i < array.length(); i++) {
												JSONObject data1 = array.getJSONObject(i);

												LuckyMoneyOrder.Person person = getJSONSerializer().deSerialize(data1, LuckyMoneyOrder.Person.class);
												if (data1.has("groupPacketVO")) {
													LuckyMoneyOrder.GroupPacket groupPacket = getJSONSerializer().deSerialize(
															data1.getJSONObject("groupPacketVO"), LuckyMoneyOrder.GroupPacket.class);
													person.setGroupPacket(groupPacket);
												}
												luckyMoneyOrder.getPersonsTo().add(person);
											}
										}
									}
								} catch (Exception e) {
									// Any network or JSON exception becomes an exception response,
									// so onPostExecute shows a toast instead of opening a screen.
									groupOrderDetail = HttpResponse.createException(e);
								}

								return groupOrderDetail;
							}

							@Override
							protected void onPreExecute() {
								// The loading indicator stays up for the whole request; it is
								// dismissed first thing in onPostExecute, on both outcomes.
								showLoading(false);
							}

							@Override
							protected void onPostExecute(HttpResponse result) {
								dismissLoading();

								if (!result.isSuccess()) {
									alertToast(result);
								} else {
									// Uses the same type test as the request, so group orders open
									// the group detail screen and all others the single one. The
									// order travels as a serializable extra under the key both
									// detail screens read.
									if ("group".equals(trend.getType())) {
										Bundle extras = new Bundle();
										extras.putSerializable("com.dalvoro.framework.common.SERIALIZABLE", luckyMoneyOrder);
										startActivity(ActivityLuckyMoneyReceivedDetailGroup.class, extras);
									} else {
										Bundle extras = new Bundle();
										extras.putSerializable("com.dalvoro.framework.common.SERIALIZABLE", luckyMoneyOrder);
										startActivity(ActivityLuckyMoneyReceivedDetail.class, extras);
									}
								}
							}
						});
					}
				};
				view.findViewById(R.id.id_container).setOnClickListener(itemListener);
				view.setTag(cacheView);
			} else {
				cacheView = (CacheView) view.getTag();
			}

			// The bind step runs for new and recycled rows alike, and tags the row with its record
			// so the click handler finds the current item.
			LuckyMoneyRecorder lmr = (LuckyMoneyRecorder) getItem(position);
			view.setTag(R.id.id_value, lmr);

			cacheView.textName.setText(getName(lmr));
			cacheView.textDate.setText(getUtilDate().formatDateFunny(lmr.getDate()));
			// Formats the amount to two decimals with a leading plus sign, e.g. 5 becomes "+5.00".
			// Negative amounts are shown in black, and zero or positive amounts in red.
			cacheView.textPrice.setText(String.format("+%1$.2f", lmr.getMoney()));
			cacheView.textPrice.setTextColor(getResources().getColor(
					lmr.getMoney() < 0 ? R.color.color_text_black : R.color.color_text_red));

			return view;
		}

		/**
		 * Builds the row's name text; for group and other types alike it is the record's user
		 * name.
		 */
		SpannableString getName(LuckyMoneyRecorder trend) {
			if ("group".equals(trend.getType())) {
				return new SpannableString(trend.getUserName());
			} else {
				return new SpannableString(trend.getUserName());
			}
		}

		/**
		 * Holds one row's child views and is stored as the row view's default tag, so later binds
		 * can skip findViewById.
		 */
		class CacheView {
			ImageView imageView;
			ImageView imageVIP;
			TextView textName;
			TextView textDate;
			TextView textPrice;
		}
	}

	class MyAsyncTask extends RequestAsyncTask {
		/**
		 * Filled on the background thread and handed to the adapter on the UI thread, only when
		 * the request succeeds.
		 */
		List<LuckyMoneyRecorder> receiveds = new ArrayList<LuckyMoneyRecorder>();

		public MyAsyncTask(int currentPage, int pageSize) {
			super(currentPage, pageSize);
		}

		@Override
		protected HttpResponse doInBackground(String... params) {
			RequestLuckyMoney r = new RequestLuckyMoney(getActivity());
			HttpResponse hr;

			try {
				// Requests the "EARN" record kind for the page number and page size this task was
				// built with.
				hr = r.getLuckyMoneyRecorder(getAccount().getUserId(), "EARN", getCurrentPage(), getPageSize());

				if (hr.isSuccess()) {
					// Each JSON entry is deserialized into a record and appended in the order the
					// response lists them.
					for (int i = 0; i < hr.getJsonDataList().length(); i++) {
						JSONObject data = hr.getJsonDataList().getJSONObject(i);

						LuckyMoneyRecorder lmr = getJSONSerializer().deSerialize(data,
								LuckyMoneyRecorder.class);
						receiveds.add(lmr);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				hr = HttpResponse.createException(e);
			}

			return hr;
		}

		@Override
		protected void onPostExecute(HttpResponse hr) {

			// On failure the adapter gets the exception so it can end its loading state, and an
			// alert shows the error.
			if (hr.isSuccess()) {
				mAdapter.onLoadingSuccess(receiveds);
			} else {
				mAdapter.onLoadingFail(hr.getException());

				alert(hr);
			}
		}
	}

	@Deprecated
	class DeleteAsyncTask extends RequestAsyncTask {
		FellingSupport person;

		public DeleteAsyncTask(FellingSupport person) {
			this.person = person;
		}

		@Override
		protected HttpResponse doInBackground(String... params) {
			RequestFelling r = new RequestFelling(getActivity());
			HttpResponse response;

			try {
				response = r.deleteFellingSupport(person.getId(), person.getSupportType());
			} catch (Exception e) {
				e.printStackTrace();
				response = HttpResponse.createException(e);
			}

			return response;
		}

		@Override
		protected void onPostExecute(HttpResponse result) {

			if (!result.isSuccess()) {
				alert(result);
			} else {
				toast(result);

				// The list is only refreshed when the object was actually found and removed.
				if (listData.remove(person)) {
					mAdapter.notifyDataSetChanged();
				}
			}

		}
	}
}
