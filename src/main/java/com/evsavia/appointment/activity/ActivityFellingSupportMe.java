/*
 * Shows one paged list whose kind comes from the "TYPE" extra: likes, gifts or topic likes
 * received, each loaded as FellingSupport, or friend trends, loaded as FriendTrends.
 * initializingView builds MyAdapter over whichever list matches the kind, and the pull-refresh
 * view then asks it for pages. MyAdapter.loadingPageData starts a MyAsyncTask, which fetches and
 * parses one page off the main thread and hands it back through onLoadingSuccess or onLoadingFail.
 * Row and item clicks open chat, party detail or ActivityFellingPersonMe, depending on the kind.
 * The toolbar forward button asks for confirmation, clears all entries of the current kind on the
 * server, then reloads.
 */
package com.evsavia.appointment.activity;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsavia.appointment.R;
import com.evsavia.appointment.model.FellingSupport;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestFelling;
import com.evsavia.appointment.util.Util;
import com.evsavia.appointment.view.MyFontButton;
import com.evsavia.appointment.view.MyFontTextView;
import com.evsavia.appointment.view.MyViewFrameLayoutPullRefreshSwipeListView;
import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.dalvoro.framework.control.DialogGenerator;
import com.dalvoro.framework.view.PullRefreshAdapter;
import com.dalvoro.framework.view.ViewFrameLayoutPullRefresh;
import com.dalvoro.frameworkxt.android.common.MyOnClickListener;
import com.dalvoro.frameworkxt.android.common.MyOnGlobalLayoutListener;
import com.dalvoro.frameworkxt.serializer.json.JSONEntity;
import com.dalvoro.frameworkxt.serializer.json.JSONField;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 点赞(或送礼物)我的、专题点赞及好友动态列表
 */
public class ActivityFellingSupportMe extends BaseActivity {

	/**
	 * These values are compared with the "TYPE" extra; the non-trend ones are also sent to the
	 * server as the support type when loading or clearing.
	 */
	public static final String SUPPORT = "GOOD";
	public static final String SUPPORT_GIFT = "GIFT";
	public static final String SUPPORT_SPECIAL = "TOPIC";

	public static final String SUPPORT_FRIEND_TRENDS = "TRENDS"; // 好友动态

	/**
	 * Stays null when the intent has no extras; then no title is set, isFriendTrends is false and
	 * the FellingSupport list is requested with a null type.
	 */
	String type;

	/**
	 * Only one of the two lists is bound to the adapter, chosen by isFriendTrends, and click
	 * handlers index into that same list by row position.
	 */
	List<FellingSupport> listData = new ArrayList<FellingSupport>();
	
	List<FriendTrends> listDataTrends = new ArrayList<FriendTrends>();

	MyAdapter mAdapter;

	MyViewFrameLayoutPullRefreshSwipeListView mListViewPullRefresh;

	SwipeListView mListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initializingView must run before initializingData, because mAdapter is created there and
		// initializingData calls into it.
		super.onCreate(savedInstanceState);
		final Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			this.type = bundle.getString("com.dalvoro.framework.common.TYPE");
		}
		this.initializingView();
		this.initializingData();
	}

	@Override
	protected void initializingView() {
		this.setContentView(R.layout.activity_felling_support_me);
		this.mListViewPullRefresh = (MyViewFrameLayoutPullRefreshSwipeListView) this.findViewById(R.id.ViewListViewPullRefresh);

		// The adapter holds the list object itself, so the click listener below can read rows from
		// the same field it was built over.
		if (isFriendTrends()) {
			this.mAdapter = new MyAdapter(this.mListViewPullRefresh, this.listDataTrends);
		} else {
			this.mAdapter = new MyAdapter(this.mListViewPullRefresh, this.listData);
		}

		// Each MyAsyncTask receives this page size through loadingPageData, so up to 50 entries
		// are requested per page.
		this.mAdapter.setPageSize(50);

		this.mListView = this.mListViewPullRefresh.getRefreshableView();
		this.mListView.setSwipeCloseAllItemsWhenMoveList(true);
		this.mListView.setSwipeOpenOnLongPress(false);
		this.mListView.setAnimationTime(200L);
		// With SWIPE_MODE_NONE rows are not opened by swiping, so row clicks reach
		// onClickFrontView.
		this.mListView.setSwipeMode(SwipeListView.SWIPE_MODE_NONE);
		this.mListView.setSwipeListViewListener(new BaseSwipeListViewListener() {
			@Override
			public void onClickFrontView(int position) {
				// Any opened row is closed before the click is acted on.
				ActivityFellingSupportMe.this.mListView.closeOpenedItems();
				if (ActivityFellingSupportMe.this.isFriendTrends()) {
					// The position is used directly as an index into listDataTrends.
					final FriendTrends p = ActivityFellingSupportMe.this.listDataTrends.get(position);
					final Bundle bundle = new Bundle();
					bundle.putInt("com.dalvoro.framework.common.ID", p.partyId);
					bundle.putInt("com.dalvoro.framework.common.TYPE", ActivityPartyDetail.TYPE_PARTY);
					ActivityFellingSupportMe.this.startActivity(ActivityPartyDetail.class, 17446, bundle);
				} else {
					final FellingSupport p = ActivityFellingSupportMe.this.listData.get(position);
					// Here the branch follows the activity's type; the item listener in getView
					// decides from the item's own flags instead.
					if (SUPPORT_GIFT.equals(ActivityFellingSupportMe.this.type)) {
						final Bundle bundle = new Bundle();
						bundle.putInt("com.dalvoro.framework.common.ID", p.getSupportUserId());
						ActivityFellingSupportMe.this.startActivity(ActivityChat.class, bundle);
					} else if (SUPPORT.equals(ActivityFellingSupportMe.this.type)) {
						ActivityFellingSupportMe.this.startActivity(ActivityFellingPersonMe.class);
					} else if (SUPPORT_SPECIAL.equals(ActivityFellingSupportMe.this.type)) {
						final Bundle bundle = new Bundle();
						bundle.putString("com.dalvoro.framework.common.TYPE", "Special");
						bundle.putInt("com.dalvoro.framework.common.PARAM_0", p.getSpecialId());
						ActivityFellingSupportMe.this.startActivity(ActivityFellingPersonMe.class, 17446, bundle);
					}
				}

			}
		});

		// The title follows the same type values; an unknown or null type leaves the layout's
		// default title.
		final MyFontTextView textTitle = (MyFontTextView) this.findViewById(R.id.view_model_toptoolbar_title_dalvoro);
		if (SUPPORT.equals(this.type)) {
			textTitle.setText("赞我的人");
		} else if (SUPPORT_GIFT.equals(this.type)) {
			textTitle.setText("收到礼物");
		} else if (SUPPORT_SPECIAL.equals(this.type)) {
			textTitle.setText("专题点赞");
		} else if (SUPPORT_FRIEND_TRENDS.equals(this.type)) {
			textTitle.setText("好友动态");
		}

		// Attached after the list view is configured, so the first page request goes through a
		// fully set-up adapter.
		this.mListViewPullRefresh.setPullRefreshAdapter(this.mAdapter);
	}

	@Override
	protected void initializingData() {
		// Loading starts in the adapter, which calls loadingPageData and in turn starts a
		// MyAsyncTask.
		this.mAdapter.initializingData();
	}

	@Override
	public void toolbarForwardOnclick(final View view) {
		// Confirming the dialog schedules a CleanAsyntTask; the negative button does nothing more.
		this.mListView.closeOpenedItems();
		this.confirmDialog(R.string.string_uyeo, R.string.string_confirm_clean, R.string.string_negative, R.string.string_positive, new DialogGenerator.DialogListenerConfirm() {
			@Override
			public boolean onClickConfirmNagetive(final View view) {
				return true;
			}

			@Override
			public boolean onClickConfirmPositive(final View view) {
				postDelayed(new Runnable() {
					@Override
					public void run() {
						executeAsyncTask(new CleanAsyntTask());
					}
				});
				return true;
			}
		});
	}

	boolean isFriendTrends() {
		return SUPPORT_FRIEND_TRENDS.equals(this.type);
	}

	/**
	 * JSON mapping for one friend-trend entry; the nested user object is not mapped by these
	 * annotations and is filled in by MyAsyncTask.
	 */
	@JSONEntity
	public static class FriendTrends {
		

		@JSONField(name = "id", type = JSONField.TYPE_INTEGER)
		Integer id;

		@JSONField(name = "messageContent")
		String content;

		@JSONField(name = "createTime", type = JSONField.TYPE_LONG)
		Long date;

		@JSONField(name = "activityId", type = JSONField.TYPE_INTEGER)
		Integer partyId;

		@JSONField(name = "type")
		String type;
		
		@JSONField(name = "userId", type = JSONField.TYPE_INTEGER)
		Integer userId;
		
		@JSONField(name = "subscribeStatus", type = JSONField.TYPE_INTEGER)
		Integer attentionType;
		
		@JSONField(name = "activityImageName")
		String imageName;

		/**
		 * Starts as an empty Person with name "", so p.person is never null when an entry has no
		 * nested user object.
		 */
		Person person = new Person();

		@JSONEntity
		public static class Person {
			
			@JSONField(name = "userName")
			String name = "";
			
			@JSONField(name = "userId", type = JSONField.TYPE_INTEGER)
			Integer userId;
			
			@JSONField(name = "imageName")
			String header;
			
			@JSONField(name = "vipLevelNum", type = JSONField.TYPE_INTEGER)
			Integer vipLevel;
			
			@JSONField(name = "isVip", type = JSONField.TYPE_BOOLEAN)
			Boolean isVip;
			
			@JSONField(name = "constellation")
			String constellation;
			
			@JSONField(name = "age", type = JSONField.TYPE_INTEGER)
			Integer age;
			
			@JSONField(name = "userCode")
			String number;
			
			@JSONField(name = "phone")
			String phone;
			
			@JSONField(name = "industry")
			String industry;
			
			@JSONField(name = "jobIsPass", type = JSONField.TYPE_INTEGER)
			Integer verifyJob;
			
			@JSONField(name = "idCardIsPass", type = JSONField.TYPE_INTEGER)
			Integer verifyIdCard;
		}

	}

	/**
	 * Loads one page for the current type; doInBackground fills either trends or supports, and
	 * onPostExecute passes the matching list to the adapter.
	 */
	class MyAsyncTask extends RequestAsyncTask {
		List<FellingSupport> supports;
		List<FriendTrends> trends; 

		public MyAsyncTask(final int currentPage, final int pageSize) {
			super(currentPage, pageSize);
		}

		@Override
		protected HttpResponse doInBackground(final String... params) {
			final RequestFelling r = new RequestFelling(ActivityFellingSupportMe.this.getActivity());
			HttpResponse hr;

			try {
				if (isFriendTrends()) {
					hr = r.getFriendTrends(getAccount().getUserId(), getCurrentPage(), getPageSize());
					if (hr.isSuccess()) {
						// A new list is built for each page; the adapter receives only that page's
						// entries.
						this.trends = new ArrayList<FriendTrends>();
						final JSONArray array = hr.getJsonDataList();
						for (int i = 0; i < array.length(); i++) {
							final JSONObject data = array.getJSONObject(i);
							final FriendTrends p = getJSONSerializer().deSerialize(data, FriendTrends.class);
							// the user info is nested in its own object
							if (data.has("simpleUserInfoVO")) {
								// Without the key, the default Person from the field initializer
								// is kept.
								p.person = getJSONSerializer().deSerialize(data.getJSONObject("simpleUserInfoVO"), FriendTrends.Person.class);
							}
							this.trends.add(p);
						}
					}
				} else {
					hr = r.getMyFellingSupport(ActivityFellingSupportMe.this.getAccount().getUserId(), 
							ActivityFellingSupportMe.this.type, getCurrentPage(), getPageSize());
					if (hr.isSuccess()) {
						this.supports = getJSONSerializer().deSerialize(hr.getJsonDataList(), FellingSupport.class);
					}
				}
			} catch (final Exception e) {
				e.printStackTrace();
				hr = HttpResponse.createException(e);
			}
			return hr;
		}

		@Override
		protected void onPostExecute(final HttpResponse result) {
			if (result.isSuccess()) {
				// The list is picked by the same isFriendTrends test used in doInBackground, so it
				// matches the list that was filled.
				ActivityFellingSupportMe.this.mAdapter.onLoadingSuccess(isFriendTrends() ? trends : supports);
			} else {
				ActivityFellingSupportMe.this.mAdapter.onLoadingFail(result.getException());
				ActivityFellingSupportMe.this.alert(result);
			}
		}
	}

	/**
	 * Deletes one FellingSupport by its id and support type; on success it shows a toast and drops
	 * the entry from listData.
	 */
	@Deprecated
	class DeleteAsyncTask extends RequestAsyncTask {

		FellingSupport person;

		public DeleteAsyncTask(final FellingSupport person) {
			this.person = person;
		}

		@Override
		protected HttpResponse doInBackground(final String... params) {
			final RequestFelling r = new RequestFelling(ActivityFellingSupportMe.this.getActivity());
			HttpResponse hr;
			try {
				hr = r.deleteFellingSupport(this.person.getId(), this.person.getSupportType());
			} catch (final Exception e) {
				e.printStackTrace();
				hr = HttpResponse.createException(e);
			}
			return hr;
		}

		@Override
		protected void onPostExecute(final HttpResponse result) {
			if (result.isSuccess()) {
				ActivityFellingSupportMe.this.toast(result);
				// remove returns false when the entry is no longer in listData, and then the
				// adapter is not notified.
				if (ActivityFellingSupportMe.this.listData.remove(this.person)) {
					ActivityFellingSupportMe.this.mAdapter.notifyDataSetChanged();
				}
			} else {
				ActivityFellingSupportMe.this.alert(result);
			}
		}
	}

	/**
	 * Clears every entry of the current type for the signed-in user; on success the adapter
	 * reloads, so the list shows what the server now holds.
	 */
	class CleanAsyntTask extends RequestAsyncTask {

		@Override
		protected HttpResponse doInBackground(final String... params) {
			final RequestFelling r = new RequestFelling(ActivityFellingSupportMe.this.getActivity());
			HttpResponse hr;
			try {
				hr = r.cleanFellingSupport(ActivityFellingSupportMe.this.getAccount().getUserId(), ActivityFellingSupportMe.this.type);
			} catch (final Exception e) {
				e.printStackTrace();
				hr = HttpResponse.createException(e);
			}
			return hr;
		}

		@Override
		protected void onPostExecute(final HttpResponse result) {
			if (result.isSuccess()) {
				ActivityFellingSupportMe.this.mAdapter.initializingData();
			} else {
				ActivityFellingSupportMe.this.alert(result);
			}
		}
	}

	/**
	 * T only types the list handed to the constructor; getView casts each item to FriendTrends or
	 * FellingSupport according to isFriendTrends.
	 */
	class MyAdapter<T> extends PullRefreshAdapter {

		/**
		 * Screen metrics used to compute the swipe offset from the button's width.
		 */
		DisplayMetrics dm = ActivityFellingSupportMe.this.getResources().getDisplayMetrics();

		public MyAdapter(final ViewFrameLayoutPullRefresh listView, final List<T> listData) {
			super(listView, listData);
		}

		@Override
		public void loadingPageData(final int currentPage, final int pageSize) {
			ActivityFellingSupportMe.this.executeAsyncTask(new MyAsyncTask(currentPage, pageSize));
		}

		@Override
		public View getView(final int position, final View convertView, final ViewGroup parent) {
			// The superclass result is discarded; this method inflates or reuses its own row.
			super.getView(position, convertView, parent);
			CacheView cacheView;
			View view;

			// Listeners are attached once per inflated row and read the current item from the
			// R.id.id_value tag, which is set again on every bind, so a recycled row acts on the
			// item it shows now.
			if (convertView == null) {
				cacheView = new CacheView();
				view = LayoutInflater.from(ActivityFellingSupportMe.this.getBaseContext()).inflate(R.layout.item_listview_person, parent, false);
				cacheView.imageView = (ImageView) view.findViewById(R.id.id_1);
				cacheView.imageVIP = (ImageView) view.findViewById(R.id.id_2);
				cacheView.textName = (TextView) view.findViewById(R.id.id_3);
				cacheView.textDate = (TextView) view.findViewById(R.id.id_4);
				cacheView.imageFelling = (ImageView) view.findViewById(R.id.id_5);

				final MyFontButton bt = (MyFontButton) view.findViewById(R.id.id_0);

				// the swipe offset leaves exactly the button width visible
				bt.getViewTreeObserver().addOnGlobalLayoutListener(new MyOnGlobalLayoutListener<View>(bt) {
					@Override
					public void onGlobalLayout() {
						// Offset is screen width minus button width; for example, 1080 px minus a
						// 200 px button gives 880, and setListViewOffSetLeft only applies it when
						// it differs from the last value.
						setListViewOffSetLeft(MyAdapter.this.dm.widthPixels - getInitParams(0).getWidth());
					}
				});

				bt.setOnClickListener(new MyOnClickListener<View>(view) {
					@Override
					public void onClick(final View v) {
						ActivityFellingSupportMe.this.mListView.closeOpenedItems();
						// Friend-trend rows have no delete action; the click only closes opened
						// rows.
						if (!isFriendTrends()) {
							final FellingSupport person = (FellingSupport) getInitParams(0).getTag(R.id.id_value);
							ActivityFellingSupportMe.this.executeAsyncTask(new ActivityFellingSupportMe.DeleteAsyncTask(person));
						}
					}
				});

				cacheView.imageView.setOnClickListener(new MyOnClickListener<View>(view) {
					@Override
					public void onClick(final View v) {
						ActivityFellingSupportMe.this.mListView.closeOpenedItems();
						if (isFriendTrends()) {
							final FriendTrends p = (FriendTrends) getInitParams(0).getTag(R.id.id_value);
							// Trend rows take the user id and VIP flag from the nested Person;
							// support rows take them from the FellingSupport getters.
							startActivityPersonInformation(p.person.userId, p.person.isVip, 17446, null);
						} else {
							final FellingSupport person = (FellingSupport) getInitParams(0).getTag(R.id.id_value);
							startActivityPersonInformation(person.getSupportUserId(), person.isVip(), 17446, null);
						}
					}
				});

				// One listener is shared by the felling image and the row container, so both open
				// the same target.
				final MyOnClickListener<View> itemListener = new MyOnClickListener<View>(view) {
					@Override
					public void onClick(final View view) {
						if (ActivityFellingSupportMe.this.isFriendTrends()) {
							final FriendTrends p = (FriendTrends) getInitParams(0).getTag(R.id.id_value);
							final Bundle bundle = new Bundle();
							bundle.putInt("com.dalvoro.framework.common.ID", p.partyId);
							bundle.putInt("com.dalvoro.framework.common.TYPE", ActivityPartyDetail.TYPE_PARTY);
							ActivityFellingSupportMe.this.startActivity(ActivityPartyDetail.class, 17446, bundle);
						} else {
							final FellingSupport person = (FellingSupport) getInitParams(0).getTag(R.id.id_value);
							// Gift entries open chat with the sender, like entries open
							// ActivityFellingPersonMe, and any other entry is treated as a topic,
							// which passes "Special" and its id.
							if (person.isGiftType()) {
								final Bundle bundle = new Bundle();
								bundle.putInt("com.dalvoro.framework.common.ID", person.getSupportUserId());
								ActivityFellingSupportMe.this.startActivity(ActivityChat.class, bundle);
							} else if (person.isSupportType()) {
								ActivityFellingSupportMe.this.startActivity(ActivityFellingPersonMe.class);
							} else {
								final Bundle bundle = new Bundle();
								bundle.putString("com.dalvoro.framework.common.TYPE", "Special");
								bundle.putInt("com.dalvoro.framework.common.PARAM_0", person.getSpecialId());
								ActivityFellingSupportMe.this.startActivity(ActivityFellingPersonMe.class, 17446, bundle);
							}

						}
					}
				};

				cacheView.imageFelling.setOnClickListener(itemListener);

				view.findViewById(R.id.id_container).setOnClickListener(itemListener);

				// The CacheView goes in the untagged slot; the item goes under R.id.id_value
				// below, so the two tags do not overwrite each other.
				view.setTag(cacheView);
			} else {
				view = convertView;
				cacheView = (CacheView) view.getTag();
			}

			if (ActivityFellingSupportMe.this.isFriendTrends()) {
				final FriendTrends p = (FriendTrends) this.getItem(position);
				
				// Refreshed on every bind so the listeners above act on this position's item.
				view.setTag(R.id.id_value, p);
				
				Util.setVipImage(p.person.vipLevel, cacheView.imageVIP);
				// Trend rows load the activity image into imageFelling, while support rows get it
				// from setUpTitle.
				ActivityFellingSupportMe.this.getUtilImageLoader().displayImageName(p.imageName, cacheView.imageFelling);
				ActivityFellingSupportMe.this.getUtilImageLoader().displayCornerImageName(p.person.header, cacheView.imageView, 
						R.dimen.dimen_image_header_meddle);
				cacheView.textDate.setText(getDate(p));
				cacheView.textName.setText(getFriendTrendsName(p));
				
			} else {
				final FellingSupport p = (FellingSupport) this.getItem(position);
				
				view.setTag(R.id.id_value, p);
				
				ActivityFellingSupportMe.this.getUtilImageLoader().displayCornerImageName(p.getUserHeader(), cacheView.imageView,
						R.dimen.dimen_image_header_meddle);

				Util.setVipImage(p.getVipLevel(), cacheView.imageVIP);

				cacheView.textDate.setText(getDate(p));
				setUpTitle(cacheView, p);
			}

			return view;
		}

		/**
		 * Builds "name + text", with the name coloured red by a span from 0 to the name's length;
		 * for example, name "Ann" and title " liked" colours characters 0 to 3. Likes and topic
		 * likes use getTitle and getImageName, gifts use getGiftName and getGiftImage, and any
		 * other type clears the text.
		 */
		void setUpTitle(final CacheView cacheView, final FellingSupport person) {
			SpannableString spannableString;
			ForegroundColorSpan sps;
			String text;
			if (SUPPORT.equals(ActivityFellingSupportMe.this.type)) {
				text = String.format("%1$s%2$s", person.getSupportUserName(), person.getTitle());
				spannableString = new SpannableString(text);
				sps = new ForegroundColorSpan(ActivityFellingSupportMe.this.getResources().getColor(R.color.color_text_red));
				spannableString.setSpan(sps, 0, person.getSupportUserName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				cacheView.textName.setText(spannableString);
				ActivityFellingSupportMe.this.getUtilImageLoader().displayCornerImageName(person.getImageName(), cacheView.imageFelling,
						R.dimen.dimen_image_corner);
			} else if (SUPPORT_SPECIAL.equals(ActivityFellingSupportMe.this.type)) {
				text = String.format("%1$s%2$s", person.getSupportUserName(), person.getTitle());
				spannableString = new SpannableString(text);
				sps = new ForegroundColorSpan(ActivityFellingSupportMe.this.getResources().getColor(R.color.color_text_red));
				spannableString.setSpan(sps, 0, person.getSupportUserName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				cacheView.textName.setText(spannableString);
				ActivityFellingSupportMe.this.getUtilImageLoader().displayCornerImageName(person.getImageName(), cacheView.imageFelling,
						R.dimen.dimen_image_corner);
			} else if (SUPPORT_GIFT.equals(ActivityFellingSupportMe.this.type)) {
				text = String.format("%1$s%2$s", person.getSupportUserName(), person.getGiftName());
				spannableString = new SpannableString(text);
				sps = new ForegroundColorSpan(ActivityFellingSupportMe.this.getResources().getColor(R.color.color_text_red));
				spannableString.setSpan(sps, 0, person.getSupportUserName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				cacheView.textName.setText(spannableString);
				ActivityFellingSupportMe.this.getUtilImageLoader().displayCornerImageName(person.getGiftImage(), cacheView.imageFelling,
						R.dimen.dimen_image_corner);
			} else {
				cacheView.textName.setText("");
			}
		}

		SpannableString getSupportName(final FellingSupport person) {
			String text;
			SpannableString spannableString;
			ForegroundColorSpan sps;
			text = String.format("%1$s赞了你的相片", person.getSupportUserName());
			spannableString = new SpannableString(text);
			sps = new ForegroundColorSpan(ActivityFellingSupportMe.this.getResources().getColor(R.color.color_text_red));
			spannableString.setSpan(sps, 0, text.length() - 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			return spannableString;
		}

		SpannableString getSupportGiftName(final FellingSupport person) {
			String text;
			SpannableString spannableString;
			ForegroundColorSpan sps;
			text = String.format("%1$s送了你%2$d礼物", person.getSupportUserName(), person.getSupportCount());
			spannableString = new SpannableString(text);
			sps = new ForegroundColorSpan(ActivityFellingSupportMe.this.getResources().getColor(R.color.color_text_red));
			spannableString.setSpan(sps, 0, text.indexOf("送了你"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			return spannableString;
		}
		
		/**
		 * Concatenates the user's name and the message content and colours the first name.length()
		 * characters red; name defaults to "" when no nested user object came back.
		 */
		SpannableString getFriendTrendsName(final FriendTrends person) {
			String text;
			SpannableString spannableString;
			ForegroundColorSpan sps;
			if ("LIKE".equals(person.type)) {
				text = String.format("%1$s%2$s", person.person.name, person.content);
				spannableString = new SpannableString(text);
				sps = new ForegroundColorSpan(ActivityFellingSupportMe.this.getResources().getColor(R.color.color_text_red));
				spannableString.setSpan(sps, 0, person.person.name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				text = String.format("%1$s%2$s", person.person.name, person.content);
				spannableString = new SpannableString(text);
				sps = new ForegroundColorSpan(ActivityFellingSupportMe.this.getResources().getColor(R.color.color_text_red));
				spannableString.setSpan(sps, 0, person.person.name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			return spannableString;
		}

		/**
		 * Formats the date as month-day hour:minute with a trailing space, using Formatter-style
		 * patterns, and returns an empty string when the date is null.
		 */
		String getDate(final FellingSupport person) {
			final StringBuffer sb = new StringBuffer();
			if (person.getDate() != null) {
				sb.append(ActivityFellingSupportMe.this.getUtilDate().formatDate("%1$Tm-%<Td %<TH:%<TM ", person.getDate()));
			}
			return sb.toString();
		}
		
		/**
		 * Same format as the FellingSupport overload, applied to the trend's createTime value.
		 */
		String getDate(final FriendTrends person) {
			final StringBuffer sb = new StringBuffer();
			if (person.date != null) {
				sb.append(ActivityFellingSupportMe.this.getUtilDate().formatDate("%1$Tm-%<Td %<TH:%<TM ", person.date));
			}
			return sb.toString();
		}

		/**
		 * Last offset sent to the list; it starts at 0, so the first non-zero measurement is
		 * always applied and later layouts with the same width do nothing.
		 */
		int leftOffset;

		void setListViewOffSetLeft(final int leftOffset) {
			if (this.leftOffset != leftOffset) {
				final SwipeListView listView = ActivityFellingSupportMe.this.mListViewPullRefresh.getRefreshableView();
				this.leftOffset = leftOffset;
				listView.setOffsetLeft(this.leftOffset);
			}
		}

		/**
		 * View holder kept in the row's tag so a recycled row skips the findViewById lookups.
		 */
		class CacheView {
			ImageView imageView;
			ImageView imageVIP;
			TextView textName;
			TextView textDate;
			ImageView imageFelling;
		}

	}

}
