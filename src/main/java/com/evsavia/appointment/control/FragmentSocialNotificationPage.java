/*
 * Shows one paged, pull-to-refresh list of social notifications, picking its mode from the TYPE
 * string in the fragment arguments. The mode decides four things: which backing list the adapter
 * wraps, which server request MyAsyncTask makes, how getView binds a row, and where onClickItem
 * navigates. Paging runs from the adapter's loadingPageData into MyAsyncTask, whose parsed page
 * goes back through onLoadingSuccess or onLoadingFail. Event-bus subscribers reload the list when
 * an event matches the current mode. The bus registration made in onCreate is undone in onDestroy.
 */
package com.evsavia.appointment.control;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsavia.appointment.R;
import com.evsavia.appointment.activity.ActivityChat;
import com.evsavia.appointment.activity.ActivityFellingComment;
import com.evsavia.appointment.activity.ActivityFellingPersonMe;
import com.evsavia.appointment.activity.ActivityMain;
import com.evsavia.appointment.activity.ActivityPartyDetail;
import com.evsavia.appointment.common.Constants;
import com.evsavia.appointment.common.MyUtilUseShareProperty;
import com.evsavia.appointment.model.Comment;
import com.evsavia.appointment.model.FellingSupport;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestComment;
import com.evsavia.appointment.net.RequestFelling;
import com.evsavia.appointment.net.RequestMessage;
import com.evsavia.appointment.util.MyUtilDateTime;
import com.evsavia.appointment.util.Util;
import com.evsavia.appointment.util.UtilBus;
import com.evsavia.appointment.util.UtilImageLoader;
import com.evsavia.appointment.view.MyFontButton;
import com.evsavia.appointment.view.MyViewFrameLayoutPullRefreshSwipeListView;
import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.squareup.otto.Subscribe;
import com.dalvoro.framework.view.PullRefreshAdapter;
import com.dalvoro.framework.view.ViewFrameLayoutPullRefresh;
import com.dalvoro.frameworkxt.android.common.MyOnClickListener;
import com.dalvoro.frameworkxt.android.common.MyOnGlobalLayoutListener;
import com.dalvoro.frameworkxt.serializer.json.JSONEntity;
import com.dalvoro.frameworkxt.serializer.json.JSONField;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentSocialNotificationPage extends Fragment {

	static final String TAG = FragmentSocialNotificationPage.class.getSimpleName();

	/**
	 * Mode keys compared against the TYPE argument. For the support modes (GOOD, GIFT, TOPIC, or
	 * any unmatched key), the same string is also sent to getMyFellingSupport as the server-side
	 * type filter.
	 */
	public static final String SUPPORT_FRIEND_TRENDS = "TRENDS"; // 朋友动态
	public static final String FRIEND_COMMENT = "COMMENT"; // 评论我的
	public static final String FRIEND_VISITOR = "VISITOR"; // 访客
	public static final String SUPPORT = "GOOD"; // 点赞
	public static final String SUPPORT_GIFT = "GIFT"; // 送礼
	public static final String SUPPORT_SPECIAL = "TOPIC"; // 专题点赞

	/**
	 * Host activity, cast once in onCreate, so hosting this fragment in any other activity throws
	 * ClassCastException there; it runs the tasks, starts screens and shows alerts.
	 */
	ActivityMain activity;

	/**
	 * Fixed for the fragment's life; every branch below keys off it, so it must be set before
	 * initializingView and before any bus event arrives.
	 */
	String type;
	View rootView;
	MyViewFrameLayoutPullRefreshSwipeListView mListViewPullRefresh;

	/**
	 * Factory that attaches the arguments; onCreate reads TYPE from them, so the bundle must not
	 * be null.
	 */
	public static Fragment instance(Bundle bundle) {
		Fragment fragment = new FragmentSocialNotificationPage();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Inject
	JSONSerializer mJSONSerializer;
	@Inject
	MyUtilUseShareProperty mUtilUseShareProperty;
	@Inject
	MyUtilDateTime mUtilDateTime;//时间工具
	@Inject
	UtilBus mUtilBus;
	@Inject
	UtilImageLoader mUtilImageLoader;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cast before injection, because the app component is reached through this activity.
		activity = (ActivityMain) getActivity();
		type = getArguments().getString("com.dalvoro.framework.common.TYPE");
		// Injection must come before register, otherwise mUtilBus is still null and the
		// subscribers below would never be attached.
		Constants.getMyApplication(activity).getAppComponent().inject(this);
		mUtilBus.register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		// The view is built only once and reused when the fragment's view is recreated, so the
		// adapter and the loaded rows survive.
		if (rootView == null) {
			rootView = initializingView(inflater, container);
		}

		// A reused view may still be attached to its previous container, and adding a view that
		// already has a parent throws IllegalStateException, so it is detached first.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	/**
	 * Inflates the layout, then wires an adapter over the list that matches the mode. Each list is
	 * a field owned by the fragment, so the adapter's loaded data lives as long as the fragment.
	 */
	View initializingView(LayoutInflater inflater, @Nullable ViewGroup container) {
		View view = inflater.inflate(R.layout.fragment_social_notification_page, container, false);
		mListViewPullRefresh = (MyViewFrameLayoutPullRefreshSwipeListView) view.findViewById(R.id.ViewListViewPullRefresh);

		// Any unmatched type falls through to listData of FellingSupport, the same default that
		// getView, onClickItem and MyAsyncTask use, so all four stay consistent.
		if (SUPPORT_FRIEND_TRENDS.equals(type)) {
			mAdapter = new MyAdapter<>(mListViewPullRefresh, listDataTrends);
		} else if (FRIEND_VISITOR.equals(type)) {
			mAdapter = new MyAdapter<>(mListViewPullRefresh, listDataFriends);
		} else if (FRIEND_COMMENT.equals(type)) {
			mAdapter = new MyAdapter<>(mListViewPullRefresh, listDataComment);
		} else {
			mAdapter = new MyAdapter<>(mListViewPullRefresh, listData);
		}
		// Page size passed back into loadingPageData, and from there to the server request.
		mAdapter.setPageSize(50);
		mListView = mListViewPullRefresh.getRefreshableView();
		mListView.setSwipeCloseAllItemsWhenMoveList(true);
		mListView.setSwipeOpenOnLongPress(false);
		mListView.setAnimationTime(200); // Animation time
		mListView.setSwipeMode(SwipeListView.SWIPE_MODE_NONE);

		// Closing any swiped-open row before handling the tap stops a half-open row from staying
		// open after navigation.
		mListView.setSwipeListViewListener(new BaseSwipeListViewListener() {
			@Override
			public void onClickFrontView(int position) {
				mListView.closeOpenedItems();
				onClickItem(position);
			}
		});
		mListViewPullRefresh.setPullRefreshAdapter(mAdapter);

		return view;
	}

	com.fortysevendeg.swipelistview.SwipeListView mListView;
	MyAdapter mAdapter;

	/**
	 * Starts the adapter's first load, but only while listData, the support-mode list, is empty;
	 * the other modes' lists are not checked here.
	 */
	void initializingData() {
		if (listData.isEmpty()) {
			mAdapter.initializingData();
		}
	}

	/**
	 * Pull-refresh adapter shared by every mode. It asks for pages through MyAsyncTask and binds
	 * each row according to the fragment's type.
	 */
	class MyAdapter<T> extends PullRefreshAdapter {
		/**
		 * Screen metrics used to work out the swipe offset from the row button's width.
		 */
		DisplayMetrics dm = getResources().getDisplayMetrics();

		public MyAdapter(ViewFrameLayoutPullRefresh listView, List<T> listData) {
			super(listView, listData);
		}

		/**
		 * Each page request becomes a new task handed to the activity; results come back through
		 * onLoadingSuccess or onLoadingFail in MyAsyncTask.onPostExecute.
		 */
		@Override
		public void loadingPageData(int currentPage, int pageSize) {
			activity.executeAsyncTask(new MyAsyncTask(currentPage, pageSize));
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			super.getView(position, convertView, parent);
			CacheView cacheView;
			// View-holder pattern: a new row is inflated and its listeners attached once, and
			// recycled rows reuse the CacheView kept in their tag.
			if (convertView == null) {
				cacheView = new CacheView();
				convertView = LayoutInflater.from(activity).inflate(R.layout.item_listview_person, parent, false);
				cacheView.imageView = (ImageView) convertView.findViewById(R.id.id_1);
				cacheView.imageVIP = (ImageView) convertView.findViewById(R.id.id_2);
				cacheView.textName = (TextView) convertView.findViewById(R.id.id_3);
				cacheView.textDate = (TextView) convertView.findViewById(R.id.id_4);
				cacheView.imageFelling = (ImageView) convertView.findViewById(R.id.id_5);

				MyFontButton bt = (MyFontButton) convertView.findViewById(R.id.id_0);
				// Runs on every layout pass of the button; setListViewOffSetLeft ignores repeats,
				// so only a change in width touches the list.
				bt.getViewTreeObserver().addOnGlobalLayoutListener(new MyOnGlobalLayoutListener<View>(bt) {
					@Override
					public void onGlobalLayout() {
						// The left offset leaves exactly the button's width exposed. For example,
						// a 1080 px screen and a 200 px button give 880.
						setListViewOffSetLeft(dm.widthPixels - getInitParams(0).getWidth());
					}
				});
				bt.setOnClickListener(new MyOnClickListener<View>(convertView) {
					@Override
					public void onClick(View v) {
						mListView.closeOpenedItems();
					}
				});

				// One listener shared by the image and the container. It is created once per
				// inflated row, so it reads the position from the row's tag instead of capturing
				// it.
				MyOnClickListener<View> itemListener = new MyOnClickListener<View>(convertView) {

					@Override
					public void onClick(View v) {
						// Reads the tag that is refreshed on every bind below, so a recycled row
						// opens the item it currently shows, not the one it was first built for.
						int p = (Integer) getInitParams(0).getTag(R.id.id_position);
						onClickItem(p);
					}
				};
				cacheView.imageFelling.setOnClickListener(itemListener);
				convertView.findViewById(R.id.id_container).setOnClickListener(itemListener);
				convertView.setTag(cacheView);
			} else {
				cacheView = (CacheView) convertView.getTag();
			}

			// Must run on every call, including recycled rows, because the click listener above
			// depends on it.
			convertView.setTag(R.id.id_position, position);

			// Item types match the mode's list: FriendTrends, Person, Comment, or FellingSupport
			// by default. A mismatch throws ClassCastException here.
			if (SUPPORT_FRIEND_TRENDS.equals(type)) {
				FriendTrends p = (FriendTrends) getItem(position);
				convertView.setTag(R.id.id_value, p);
				Util.setVipImage(p.person.vipLevel, cacheView.imageVIP);
				mUtilImageLoader.displayImageName(p.imageName, cacheView.imageFelling);
				mUtilImageLoader.displayCornerImageName(p.person.header, cacheView.imageView, R.dimen.dimen_image_header_meddle);
				cacheView.textDate.setText(getDate(p));
				cacheView.textName.setText(getFriendTrendsName(p));
			} else if (FRIEND_VISITOR.equals(type)) {
				Person p = (Person) getItem(position);
				convertView.setTag(R.id.id_value, p);
				cacheView.textName.setText(p.name);
				Util.setVipImage(p.vipLevel, cacheView.imageVIP);
				mUtilImageLoader.displayCornerImageName(p.header, cacheView.imageView, R.dimen.dimen_image_header_meddle);
				cacheView.textDate.setText(getDate(p));
				// INVISIBLE rather than GONE keeps the row's layout the same as in the other
				// modes; rows are only ever reused within one mode.
				cacheView.imageFelling.setVisibility(View.INVISIBLE);
			} else if (FRIEND_COMMENT.equals(type)) {
				Comment p = (Comment) getItem(position);
				convertView.setTag(R.id.id_value, p);
				Util.setVipImage(p.getVipLevel(), cacheView.imageVIP);
				mUtilImageLoader.displayCornerImageName(p.getUserHeaderFrom(), cacheView.imageView, R.dimen.dimen_image_header_meddle);
				// In comment mode the date field shows the comment text instead of a time.
				cacheView.textDate.setText(p.getContent());
				cacheView.textName.setText(p.getUserNameFrom());
				mUtilImageLoader.displayCornerImageName(p.getCommentImage(), cacheView.imageFelling, R.dimen.dimen_image_corner);
			} else {
				FellingSupport p = (FellingSupport) getItem(position);
				convertView.setTag(R.id.id_value, p);
				Util.setVipImage(p.getVipLevel(), cacheView.imageVIP);
				mUtilImageLoader.displayCornerImageName(p.getUserHeader(), cacheView.imageView, R.dimen.dimen_image_header_meddle);
				cacheView.textDate.setText(getDate(p));
				setUpTitle(cacheView, p);
			}

			return convertView;
		}

		/**
		 * Builds "name + title" (or "name + gift name" for GIFT) with the supporter's name
		 * coloured red. For name "Ann" and title "liked", the text is "Annliked" and the span
		 * covers 0..3. Modes other than the three support keys get an empty title.
		 */
		void setUpTitle(CacheView cacheView, FellingSupport person) {
			if (SUPPORT.equals(type)) {
				String text = String.format("%1$s%2$s", person.getSupportUserName(), person.getTitle());
				SpannableString spannableString = new SpannableString(text);
				ForegroundColorSpan sps = new ForegroundColorSpan(getResources().getColor(R.color.color_text_red));
				spannableString.setSpan(sps, 0, person.getSupportUserName().length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
				cacheView.textName.setText(spannableString);
				mUtilImageLoader.displayCornerImageName(person.getImageName(), cacheView.imageFelling, R.dimen.dimen_image_corner);
			} else if (SUPPORT_SPECIAL.equals(type)) {
				String text = String.format("%1$s%2$s", person.getSupportUserName(), person.getTitle());
				SpannableString spannableString = new SpannableString(text);
				ForegroundColorSpan sps = new ForegroundColorSpan(getResources().getColor(R.color.color_text_red));
				spannableString.setSpan(sps, 0, person.getSupportUserName().length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
				cacheView.textName.setText(spannableString);
				mUtilImageLoader.displayCornerImageName(person.getImageName(), cacheView.imageFelling, R.dimen.dimen_image_corner);
			} else if (SUPPORT_GIFT.equals(type)) {
				String text = String.format("%1$s%2$s", person.getSupportUserName(), person.getGiftName());
				SpannableString spannableString = new SpannableString(text);

				ForegroundColorSpan sps = new ForegroundColorSpan(getResources().getColor(R.color.color_text_red));
				spannableString.setSpan(sps, 0, person.getSupportUserName().length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
				cacheView.textName.setText(spannableString);
				mUtilImageLoader.displayCornerImageName(person.getGiftImage(), cacheView.imageFelling, R.dimen.dimen_image_corner);
			} else {
				cacheView.textName.setText("");
			}
		}

		/**
		 * The fixed suffix after the name is six characters, so a span from 0 to length minus 6
		 * covers exactly the name. For a three-letter name the text is 9 characters long and the
		 * span is 0..3.
		 */
		SpannableString getSupportName(FellingSupport person) {
			String text = String.format("%1$s赞了你的相片", person.getSupportUserName());
			SpannableString spannableString = new SpannableString(text);
			ForegroundColorSpan sps = new ForegroundColorSpan(getResources().getColor(R.color.color_text_red));
			spannableString.setSpan(sps, 0, text.length() - 6, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
			return spannableString;
		}

		/**
		 * The red span ends where "送了你" first appears, which is right after the name.
		 */
		SpannableString getSupportGiftName(FellingSupport person) {
			String text = String.format("%1$s送了你%2$d礼物", person.getSupportUserName(), person.getSupportCount());
			SpannableString spannableString = new SpannableString(text);
			ForegroundColorSpan sps = new ForegroundColorSpan(getResources().getColor(R.color.color_text_red));
			spannableString.setSpan(sps, 0, text.indexOf("送了你"), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
			return spannableString;
		}

		/**
		 * Colours the poster's name red in front of the trend content. The name defaults to an
		 * empty string, so a trend without user info gets an empty span instead of failing on
		 * length().
		 */
		SpannableString getFriendTrendsName(FriendTrends trend) {
			SpannableString spannableString;
			if ("LIKE".equals(trend.type)) {
				String text = String.format("%1$s%2$s", trend.person.name, trend.content);
				spannableString = new SpannableString(text);
				ForegroundColorSpan sps = new ForegroundColorSpan(getResources().getColor(R.color.color_text_red));
				spannableString.setSpan(sps, 0, trend.person.name.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				String text = String.format("%1$s%2$s", trend.person.name, trend.content);
				spannableString = new SpannableString(text);
				ForegroundColorSpan sps = new ForegroundColorSpan(getResources().getColor(R.color.color_text_red));
				spannableString.setSpan(sps, 0, trend.person.name.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			return spannableString;
		}

		/**
		 * Gives an empty string when there is no date. Otherwise the Formatter-style pattern
		 * yields month-day hour:minute followed by a space.
		 */
		String getDate(FellingSupport person) {
			StringBuffer sb = new StringBuffer();
			if (person.getDate() != null) {
				sb.append(mUtilDateTime.formatDate("%1$Tm-%<Td %<TH:%<TM ", person.getDate()));
			}
			return sb.toString();
		}

		String getDate(FriendTrends trend) {
			StringBuffer sb = new StringBuffer();
			if (trend.date != null) {
				sb.append(mUtilDateTime.formatDate("%1$Tm-%<Td %<TH:%<TM ", trend.date));
			}
			return sb.toString();
		}

		String getDate(Person person) {
			StringBuffer sb = new StringBuffer();
			if (person.date != null) {
				sb.append(mUtilDateTime.formatDate("%1$Tm-%<Td %<TH:%<TM ", person.date));
			}
			return sb.toString();
		}

		/**
		 * Last offset applied, so unchanged widths from repeated layout passes skip the call into
		 * the list.
		 */
		int leftOffset;

		void setListViewOffSetLeft(int leftOffset) {
			if (this.leftOffset != leftOffset) {
				com.fortysevendeg.swipelistview.SwipeListView listView = mListViewPullRefresh.getRefreshableView();
				this.leftOffset = leftOffset;
				listView.setOffsetLeft(leftOffset);
			}
		}

		/**
		 * Holds the row's child views so findViewById runs once per inflated row.
		 */
		class CacheView {
			ImageView imageView;
			ImageView imageVIP;
			TextView textName;
			TextView textDate;
			ImageView imageFelling;
		}
	}

	/**
	 * Navigates according to the mode, using the position in the mode's own list. Trends open the
	 * party detail, visitors the person's profile, and comments the comment screen. Gifts open a
	 * chat with the sender, likes open the user's own page, and topic likes open that page in
	 * Special mode with the topic id. An unmatched support type does nothing.
	 */
	public void onClickItem(int position) {
		if (SUPPORT_FRIEND_TRENDS.equals(type)) {
			FriendTrends trend = listDataTrends.get(position);
			Bundle bundle = new Bundle();
			bundle.putInt("com.dalvoro.framework.common.ID", trend.partyId);
			bundle.putInt("com.dalvoro.framework.common.TYPE", ActivityPartyDetail.TYPE_PARTY);
			// Started with the same request code as the visitor and topic routes.
			activity.startActivity(ActivityPartyDetail.class, 17446, bundle);
		} else if (FRIEND_VISITOR.equals(type)) {
			Person person = listDataFriends.get(position);
			activity.startActivityPersonInformation(person.userId, person.isVip(), 17446, null);
		} else if (FRIEND_COMMENT.equals(type)) {
			Comment comment = listDataComment.get(position);
			Bundle b = new Bundle();
			b.putInt("com.dalvoro.framework.common.ID", comment.getUserIdFrom());
			// The current time is passed as PARAM_0 alongside the sender's id.
			b.putLong("com.dalvoro.framework.common.PARAM_0", System.currentTimeMillis());
			activity.startActivity(ActivityFellingComment.class, b);
		} else {
			FellingSupport person = listData.get(position);
			if (SUPPORT_GIFT.equals(type)) {
				Bundle bundle = new Bundle();
				bundle.putInt("com.dalvoro.framework.common.ID", person.getSupportUserId());
				activity.startActivity(ActivityChat.class, bundle);
			} else if (SUPPORT.equals(type)) {
				activity.startActivity(ActivityFellingPersonMe.class);
			} else if (SUPPORT_SPECIAL.equals(type)) {
				Bundle bundle = new Bundle();
				bundle.putString("com.dalvoro.framework.common.TYPE", "Special");
				bundle.putInt("com.dalvoro.framework.common.PARAM_0", person.getSpecialId());
				activity.startActivity(ActivityFellingPersonMe.class, 17446, bundle);
			}
		}
	}

	/* 请求网络，加载数据，更新列表 */
	class MyAsyncTask extends RequestAsyncTask {
		/**
		 * Only the field for the current mode is filled, and only on a successful response.
		 * onPostExecute reads the same field, so the two branches must stay in step.
		 */
		List<Person> persons;
		List<FriendTrends> trends;
		List<FellingSupport> supports;
		List<Comment> comments;

		public MyAsyncTask(int currentPage, int pageSize) {
			super(currentPage, pageSize);
		}

		/**
		 * Makes the request for the current mode and page and parses the JSON list into model
		 * objects. Any exception, including a JSONException from a missing key, is turned into an
		 * exception response instead of escaping.
		 */
		@Override
		protected HttpResponse doInBackground(String... param) {
			RequestFelling r = new RequestFelling(activity);
			RequestMessage rm = new RequestMessage(activity);
			HttpResponse hr = null;
			try {
				if (SUPPORT_FRIEND_TRENDS.equals(type)) {
					hr = r.getFriendTrends(activity.getAccount().getUserId(), getCurrentPage(), getPageSize());
					if (hr.isSuccess()) {
						trends = new ArrayList<>();
						FriendTrends.Person person;
						FriendTrends trend;
						JSONArray array = hr.getJsonDataList();
						for (int i = 0; i < array.length(); i++) {
							JSONObject data = array.getJSONObject(i);
							// The nested user info is parsed separately. When simpleUserInfoVO is
							// absent, the trend keeps its default empty Person, so row binding
							// still has a non-null person and name.
							trend = mJSONSerializer.deSerialize(data, FriendTrends.class);
							if(data.has("simpleUserInfoVO")) {
								person = mJSONSerializer.deSerialize(data.getJSONObject("simpleUserInfoVO"), FriendTrends.Person.class);
								trend.person = person;
							}
							trends.add(trend);
						}
					}
				} else if (FRIEND_VISITOR.equals(type)) {
					hr = rm.getVisitor(activity.getAccount().getUserId(), getCurrentPage(), getPageSize());
					if (hr.isSuccess()) {
						persons = new ArrayList<>();
						for (int i = 0; i < hr.getJsonDataList().length(); i++) {
							JSONObject data = hr.getJsonDataList().getJSONObject(i);
							Person person = mJSONSerializer.deSerialize(data, Person.class);
							// Unlike the trends branch, simpleUserInfoVO is required here, and so
							// are userId, imageName, userName and isVip. A missing one throws and
							// fails the whole page. Only vipLevelNum is optional.
							JSONObject json = data.getJSONObject("simpleUserInfoVO");
							person.userId = json.getInt("userId");
							person.header = json.getString("imageName");
							person.name = json.getString("userName");
							person.isVip = json.getBoolean("isVip");
							if (json.has("vipLevelNum")) {
								person.vipLevel = json.getInt("vipLevelNum");
							}
							persons.add(person);
						}
					}
				} else if (FRIEND_COMMENT.equals(type)) {
					RequestComment rc = new RequestComment(activity);
					hr = rc.getAllMyComment(activity.getAccount().getUserId(), getCurrentPage(), getPageSize());
					if (hr.isSuccess()) {
						// Comment and support pages deserialize the whole array at once, without
						// any nested user object.
						comments = mJSONSerializer.deSerialize(hr.getJsonDataList(), Comment.class);
					}

				} else {
					hr = r.getMyFellingSupport(activity.getAccount().getUserId(), type, getCurrentPage(), getPageSize());
					if (hr.isSuccess()) {
						supports = mJSONSerializer.deSerialize(hr.getJsonDataList(), FellingSupport.class);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Wraps the error so onPostExecute sees a failed result and reports it, rather
				// than the task crashing.
				hr = HttpResponse.createException(e);
			}
			return hr;
		}

		/**
		 * Hands the mode's parsed page to the adapter on success. On failure it tells the adapter
		 * the load failed and shows the response to the user.
		 */
		@Override
		protected void onPostExecute(HttpResponse result) {
			if (result.isSuccess()) {
				if (SUPPORT_FRIEND_TRENDS.equals(type)) {
					mAdapter.onLoadingSuccess(trends);
				} else if (FRIEND_VISITOR.equals(type)) {
					mAdapter.onLoadingSuccess(persons);
				} else if (FRIEND_COMMENT.equals(type)) {
					mAdapter.onLoadingSuccess(comments);
				} else {
					mAdapter.onLoadingSuccess(supports);
				}
			} else {
				mAdapter.onLoadingFail(result.getException());
				activity.alert(result);
			}
		}
	}

	/**
	 * Deletes one support record on the server, then removes it from listData and refreshes the
	 * rows.
	 */
	@Deprecated
	class DeleteAsyncTask extends RequestAsyncTask {

		FellingSupport person;

		public DeleteAsyncTask(FellingSupport person) {
			this.person = person;
		}

		@Override
		protected HttpResponse doInBackground(String... param) {
			RequestFelling r = new RequestFelling(activity);
			HttpResponse hr = null;
			try {

				hr = r.deleteFellingSupport(person.getId(), person.getSupportType());
			} catch (Exception e) {
				e.printStackTrace();
				hr = HttpResponse.createException(e);
			}
			return hr;
		}

		@Override
		protected void onPostExecute(HttpResponse result) {
			if (!result.isSuccess()) {
				activity.alert(result);
			} else {
				activity.toast(result);
				// Removal relies on equals, and the view is only refreshed when an element was
				// actually removed.
				if (listData.remove(person)) {
					mAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Backing lists, one per mode family; only the one chosen in initializingView is ever filled
	 * for a given fragment.
	 */
	List<Person> listDataFriends = new ArrayList<>();
	List<FellingSupport> listData = new ArrayList<>();
	List<FriendTrends> listDataTrends = new ArrayList<>();
	List<Comment> listDataComment = new ArrayList<>();

	/**
	 * A friend's activity item, mapped from JSON fields by name. The type field picks the branch
	 * in getFriendTrendsName, and partyId is what a click opens.
	 */
	@JSONEntity
	public static class FriendTrends {
		@JSONField(name = "id", type = JSONField.TYPE_INTEGER)
		Integer id;
		@JSONField(name = "type")
		String type;
		@JSONField(name = "userId", type = JSONField.TYPE_INTEGER)
		Integer userId;
		@JSONField(name = "messageContent")
		String content;
		@JSONField(name = "createTime", type = JSONField.TYPE_LONG)
		Long date;
		@JSONField(name = "subscribeStatus", type = JSONField.TYPE_INTEGER)
		Integer attentionType;
		@JSONField(name = "activityId", type = JSONField.TYPE_INTEGER)
		Integer partyId;
		@JSONField(name = "activityImageName")
		String imageName;

		/**
		 * Starts non-null, so rows can bind even when the server sends no nested user info.
		 */
		Person person = new Person();

		@JSONEntity
		public static class Person {
			@JSONField(name = "userId", type = JSONField.TYPE_INTEGER)
			Integer userId;
			@JSONField(name = "userCode")
			String number;
			@JSONField(name = "imageName")
			String header;
			@JSONField(name = "userName")
			String name = "";
			@JSONField(name = "industry")
			String industry;
			@JSONField(name = "age", type = JSONField.TYPE_INTEGER)
			Integer age;
			@JSONField(name = "constellation")
			String constellation;
			@JSONField(name = "vipLevelNum", type = JSONField.TYPE_INTEGER)
			Integer vipLevel;
			@JSONField(name = "isVip", type = JSONField.TYPE_BOOLEAN)
			Boolean isVip;
			@JSONField(name = "phone")
			String phone;
			@JSONField(name = "jobIsPass", type = JSONField.TYPE_INTEGER)
			Integer verifyJob;
			@JSONField(name = "idCardIsPass", type = JSONField.TYPE_INTEGER)
			Integer verifyIdCard;
		}
	}

	/**
	 * A profile visitor. The JSON mapping gives the visit time, and MyAsyncTask fills the user
	 * fields by hand from simpleUserInfoVO.
	 */
	@JSONEntity
	public static class Person {
		@JSONField(name = "userId", type = JSONField.TYPE_INTEGER)
		Integer userId;
		@JSONField(name = "userName")
		String name = "";
		@JSONField(name = "imageName")
		String header;
		@JSONField(name = "vipLevelNum", type = JSONField.TYPE_INTEGER)
		Integer vipLevel;
		@JSONField(name = "isVip", type = JSONField.TYPE_BOOLEAN)
		Boolean isVip;

		@JSONField(name = "updateTime", type = JSONField.TYPE_LONG)
		Long date;

		/**
		 * Treats a missing isVip flag as false, so the unboxing passed to the profile screen
		 * cannot throw.
		 */
		boolean isVip() {
			return isVip == null ? false : isVip;
		}

	}

	/**
	 * Event handlers reload the list only when the event matches this fragment's mode, so one post
	 * reaches every page but refreshes just the relevant one.
	 */
	@Subscribe
	public void onEventDataUpdateSupport(EventSupport event) {
		if (type.equals(SUPPORT)) {
			initializingData();
		}
	}

	@Subscribe
	public void onEventDataUpdateGift(EventGift event) {
		if (type.equals(SUPPORT_GIFT)) {
			initializingData();
		}
	}

	@Subscribe
	public void onEventDataUpdateSpecial(EventSpecial event) {
		if (type.equals(SUPPORT_SPECIAL)) {
			initializingData();
		}
	}


	@Subscribe
	public void onEventDataUpdateVisitor(EventVisitor event) {
		if (type.equals(FRIEND_VISITOR)) {
			initializingData();
		}
	}

	@Subscribe
	public void onEventDataUpdateComment(EventComment event) {
		if (type.equals(FRIEND_COMMENT)) {
			initializingData();
		}
	}

	public static class EventSupport {
	}

	public static class EventGift {
	}

	public static class EventSpecial {
	}

	public static class EventFriend {
	}

	public static class EventVisitor {
	}

	public static class EventComment {
	}



	/**
	 * Balances the registration in onCreate, so the bus drops its reference to this fragment.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		mUtilBus.unregister(this);
	}
}
