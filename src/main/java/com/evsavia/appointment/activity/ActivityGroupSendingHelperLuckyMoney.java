/*
 * Lets the user pick several chat contacts and hand them to ActivityChatLuckyMoneyAskMultiple.
 * MyAsyncTask first loads recent personal conversations from the Hyphenate client, then the
 * server's friend list. The conversation partners fill the main list, which starts with a header
 * row. All friends go into an alphabetically sorted list that backs a full-screen picker dialog.
 * Both lists toggle entries in the shared selected list, and every toggle updates the confirm
 * label and its enabled state. Confirming sends the selected users to the next screen with request
 * code 17447, and a successful result closes this one.
 */
package com.evsavia.appointment.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsavia.appointment.R;
import com.evsavia.appointment.common.Mylog;
import com.evsavia.appointment.model.DiamondRecord;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestMessage;
import com.evsavia.appointment.util.Util;
import com.evsavia.appointment.view.MyFontButton;
import com.evsavia.appointment.view.MyFontEditText;
import com.evsavia.appointment.view.MyFontTextView;
import com.evsavia.appointment.view.MyViewFrameLayoutPullRefreshIndexableSwipeableListView;
import com.evsavia.appointment.view.MyViewFrameLayoutPullRefreshListView;
import com.evsavia.appointment.view.MyViewToggleButton;
import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.dalvoro.framework.control.DialogCustom;
import com.dalvoro.framework.control.DialogGeneratorFragment;
import com.dalvoro.framework.view.PullRefreshAdapter;
import com.dalvoro.framework.view.ViewFrameLayoutPullRefresh;
import com.dalvoro.framework.view.ViewFrameLayoutPullRefreshIndexableListView;
import com.dalvoro.frameworkxt.android.common.MyOnClickListener;
import com.dalvoro.frameworkxt.android.common.MyOnGlobalLayoutListener;
import com.dalvoro.frameworkxt.serializer.json.JSONEntity;
import com.dalvoro.frameworkxt.serializer.json.JSONField;
import com.dalvoro.frameworkxt.util.UtilPatternMatcher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import net.sourceforge.pinyin4j.PinyinHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityGroupSendingHelperLuckyMoney extends BaseActivity {

	MyViewFrameLayoutPullRefreshListView refreshListView;
	MyAdapter mAdapter;
	MyFontTextView textRight;

	/**
	 * Friends picked in either list. Friend does not override equals here, so contains and remove
	 * compare object identity. That is why MyAsyncTask reuses the same Friend object for a person
	 * found both in conversations and in the friend list, so a tick in the dialog also shows in
	 * the main list.
	 */
	List<Friend> selected = new ArrayList<Friend>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initializingView must run first, because it creates the adapter that initializingData
		// drives.
		initializingView();
		initializingData();
	}

	@Override
	protected void initializingView() {
		setContentView(R.layout.activity_group_sending_helper_luckymoney);
		textRight = (MyFontTextView) findViewById(R.id.view_model_toptoolbar_button_right_dalvoro);
		refreshListView = (MyViewFrameLayoutPullRefreshListView) findViewById(R.id.ViewListViewPullRefresh);
		mAdapter = new MyAdapter(refreshListView, listData);
		// A page size of Integer.MAX_VALUE makes the whole list load as a single page.
		mAdapter.setPageSize(Integer.MAX_VALUE);
		refreshListView.setPullRefreshAdapter(mAdapter);

		// Stays disabled until something is selected; MyAdapter.notifyDataSetChanged re-enables
		// it.
		textRight.setEnabled(false);
	}

	@Override
	protected void initializingData() {
		mAdapter.initializingData();
	}

	/**
	 * Backing list of the main adapter. Position 0 is drawn as the header row, which matches the
	 * null placeholder MyAsyncTask puts first in its result.
	 */
	List<Friend> listData = new ArrayList<Friend>();

	public void onClickFriend(View view) {
		// The dialog starts loading its own list from its constructor, so it fills itself once
		// shown.
		DialogCustom mDialog = new MyDialogCustom(this, R.style.styleDialog);
		mDialog.setDialogId(R.id.id_dialog_input_custom);
		mDialog.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		mDialog.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		showDialogIfActive("com.dalvoro.framework.common.DIALOG", DialogGeneratorFragment.newInstance(mDialog));
	}

	@Override
	public void toolbarForwardOnclick(View view) {
		// An empty selection does nothing. Otherwise only the User of each Friend is passed on,
		// since User is Parcelable and Friend is not.
		if (!selected.isEmpty()) {
			ArrayList<User> users = new ArrayList<User>();
			for (Friend f : selected) {
				users.add(f.user);
			}
			Bundle extras = new Bundle();
			extras.putParcelableArrayList("com.gmdate.appointment.common.PARCELABLE_ARRAYLIST", users);
			// 17447 is the request code onActivityResult waits for to close this screen.
			startActivity(ActivityChatLuckyMoneyAskMultiple.class, 17447, extras);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result for 17447 closes the screen; a cancelled result keeps the screen and
		// the current selection.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
					case 17447:
					// finish is queued through post instead of being called inside the result
					// callback.
					post(new Runnable() {
						@Override
						public void run() {
							finish();
						}
					});
					break;
			}
		}
	}

	/**
	 * Adapter for the main list. The outer notifyDataSetChanged override also keeps the toolbar
	 * confirm label in step with selected.
	 */
	class MyAdapter extends PullRefreshAdapter<Friend> {

		public MyAdapter(ViewFrameLayoutPullRefresh listView, List<Friend> listData) {
			super(listView, listData);
		}

		@Override
		public void loadingPageData(int currentPage, int pageSize) {
			// The first load fetches from the network. Later refreshes only replay the entries
			// already in listData, after a one-second pause, and make no request.
			if (ActivityGroupSendingHelperLuckyMoney.this.listData.isEmpty()) {
				executeAsyncTask(new MyAsyncTask(currentPage, pageSize));
			} else {
				executeAsyncTask(new RequestAsyncTask() {

					List<Friend> friends = new ArrayList<Friend>();

					@Override
					protected HttpResponse doInBackground(String... params) {
						for (Friend f : ActivityGroupSendingHelperLuckyMoney.this.listData) {
							friends.add(f);
						}
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// onPostExecute ignores the result, so returning null has no effect on
						// delivery.
						return null;
					}

					@Override
					protected void onPostExecute(HttpResponse result) {
						mAdapter.onLoadingSuccess(friends);
					}
				});
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			super.getView(position, convertView, parent);
			CacheView cacheView;
			// Type 0 is only position 0 (the header); every other position is a friend row.
			switch (getItemViewType(position)) {
				case 0:

					// The header row has no holder and no listeners, and it is only inflated when
					// not recycled.
					if (convertView == null) {
						convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.item_listview_group_sending_helper_luckymoney_title, parent, false);
					}
					break;
				case 1:
					if (convertView == null) {
						cacheView = new CacheView();
						convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.item_listview_group_sending_helper_luckymoney, parent, false);
						cacheView.tb = (MyViewToggleButton) convertView.findViewById(R.id.id_0);
						cacheView.imageHeader = (ImageView) convertView.findViewById(R.id.id_1);
						cacheView.imageHeaderVip = (ImageView) convertView.findViewById(R.id.id_2);
						cacheView.textName = (TextView) convertView.findViewById(R.id.id_3);
						convertView.setTag(cacheView);

						// The listener is attached once, when the row is inflated. It reads the
						// Friend from the row tag at click time, so a recycled row toggles
						// whichever friend it currently shows.
						convertView.findViewById(R.id.id_root).setOnClickListener(new MyOnClickListener<View>(convertView) {
							@Override
							public void onClick(View view) {
								Friend friend = (Friend) getInitParams(0).getTag(R.id.id_value);
								if (selected.contains(friend)) {
									selected.remove(friend);
								} else {
									selected.add(friend);
								}
								// Routed through the override below, so the confirm label and its
								// enabled state change together with the row ticks.
								MyAdapter.this.notifyDataSetChanged();
							}
						});
					} else {
						cacheView = (CacheView) convertView.getTag();
					}
					// Reads listData directly by adapter position, which relies on index 0 being
					// the header placeholder.
					Friend friend = ActivityGroupSendingHelperLuckyMoney.this.listData.get(position);
					convertView.setTag(R.id.id_value, friend);
					getUtilImageLoader().displayCornerImageName(friend.user.userHeader, cacheView.imageHeader, R.dimen.dimen_image_header_meddle);
					cacheView.tb.setSelected(selected.contains(friend));
					Util.setVipImage(friend.vipLevel, cacheView.imageHeaderVip);
					cacheView.textName.setText(friend.user.userName);
					// The right-hand drawable shows the ID-verified badge only when isVerifyIdCard
					// holds; 0 clears it.
					cacheView.textName.setCompoundDrawablesWithIntrinsicBounds(0, 0, friend.user.isVerifyIdCard() ? R.drawable.status_verify_idcard : 0, 0);
					break;
			}
			return convertView;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return position == 0 ? 0 : 1;
		}

		/**
		 * Formats the record time as zero-padded month-day hour:minute followed by a space. A null
		 * date gives an empty string.
		 */
		String getDate(DiamondRecord dr) {
			StringBuffer sb = new StringBuffer();

			if (dr.getDate() != null) {
				sb.append(getUtilDate().formatDate("%1$Tm-%<Td %<TH:%<TM ", dr.getDate()));
			}

			return sb.toString();
		}

		/**
		 * Example: with three friends selected the label becomes 确定(3) and is enabled; with none
		 * it is the plain 确定 and disabled.
		 */
		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			if (selected.isEmpty()) {
				textRight.setText("确定");
				textRight.setEnabled(false);
			} else {
				textRight.setEnabled(true);
				textRight.setText(String.format("确定(%1$d)", selected.size()));
			}
		}

		/**
		 * View holder for friend rows, stored as the row's plain tag; the bound Friend goes under
		 * R.id.id_value instead.
		 */
		class CacheView {
			MyViewToggleButton tb;
			ImageView imageHeader, imageHeaderVip;
			TextView textName;
		}
	}

	/**
	 * User data built by the JSON serializer, and Parcelable so that a list of them can travel in
	 * a Bundle.
	 */
	@JSONEntity
	public static class User implements Parcelable {

		@JSONField(name = "userName", type = JSONField.TYPE_STRING)
		String userName;

		@JSONField(name = "headPhotoName", type = JSONField.TYPE_STRING)
		String userHeader;

		@JSONField(name = "imUserName", type = JSONField.TYPE_STRING)
		String userNameEM;

		@JSONField(name = "sex", type = JSONField.TYPE_STRING)
		String sex;

		@JSONField(name = "idCardIsPass", type = JSONField.TYPE_INTEGER)
		Integer idCardIsPass;

		@JSONField(name = "isVip", type = JSONField.TYPE_BOOLEAN)
		Boolean isVip;

		@JSONField(name = "vipLevelNum", type = JSONField.TYPE_INTEGER)
		Integer vipLevel;

		@JSONField(name = "userId", type = JSONField.TYPE_INTEGER)
		Integer userId;

		/**
		 * Sort and index key. Its first character picks the alphabet section in the dialog, and
		 * "#" is the default before any data sets it.
		 */
		@JSONField(name = "friendUserFirstName", type = JSONField.TYPE_STRING)
		String pingyin = "#";

		public boolean isVerifyIdCard() {
			// Only the value 1 counts as verified; null or any other number does not.
			return idCardIsPass != null && idCardIsPass == 1;
		}

		public int getDefaultHeader() {
			// Picks the female default drawable only when sex equals "女"; null or any other value
			// gives the male one.
			return sex != null && "女".equals(sex) ? R.drawable.head_default_female : R.drawable.head_default_male;
		}

		@SuppressWarnings("ConstantConditions")
		public boolean isVip() {
			// A null isVip reads as false.
			return isVip == null ? false : isVip.booleanValue();
		}

		public User() {
		}

		/**
		 * The reads must follow exactly the order writeToParcel writes; changing one side without
		 * the other shifts every later field.
		 */
		public User(Parcel dest) {
			userId = dest.readInt();
			// Integer.MIN_VALUE is the null marker for the boxed Integer fields, so a real value
			// of Integer.MIN_VALUE also comes back as null.
			if (userId == Integer.MIN_VALUE) {
				userId = null;
			}
			userName = dest.readString();
			userHeader = dest.readString();
			userNameEM = dest.readString();
			sex = dest.readString();
			idCardIsPass = dest.readInt();
			if (idCardIsPass == Integer.MIN_VALUE) {
				idCardIsPass = null;
			}
			// isVip is sent as 1 or 0, so a null isVip arrives as false, never null.
			isVip = dest.readInt() == 1;
			pingyin = dest.readString();
			vipLevel = dest.readInt();
			if (vipLevel == Integer.MIN_VALUE) {
				vipLevel = null;
			}
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel parcel, int i) {
			// Example: userId null is written as Integer.MIN_VALUE and read back as null; userId
			// 42 round-trips as 42.
			parcel.writeInt(userId == null ? Integer.MIN_VALUE : userId.intValue());
			parcel.writeString(userName);
			parcel.writeString(userHeader);
			parcel.writeString(userNameEM);
			parcel.writeString(sex);
			parcel.writeInt(idCardIsPass == null ? Integer.MIN_VALUE : idCardIsPass.intValue());
			parcel.writeInt(isVip() ? 1 : 0);
			parcel.writeString(pingyin);
			parcel.writeInt(vipLevel == null ? Integer.MIN_VALUE : vipLevel.intValue());
		}

		/**
		 * Required by Parcel to rebuild User objects from the extras list sent in
		 * toolbarForwardOnclick.
		 */
		public static final Creator CREATOR = new Creator() {
			@Override
			public User createFromParcel(Parcel in) {
				return new User(in);
			}

			@Override
			public User[] newArray(int size) {
				return new User[size];
			}
		};
	}

	/**
	 * A conversation or friend-list entry. Only the user part is displayed and forwarded.
	 */
	@JSONEntity
	public static class Friend {
		@JSONField(name = "groupId", type = JSONField.TYPE_STRING)
		String groupId;

		@JSONField(name = "status", type = JSONField.TYPE_INTEGER)
		Integer status;

		@JSONField(name = "type", type = JSONField.TYPE_STRING)
		String type;

		@JSONField(name = "userId", type = JSONField.TYPE_INTEGER)
		Integer userId;

		@JSONField(name = "userCode", type = JSONField.TYPE_STRING)
		String userCode;

		@JSONField(name = "vipLevelNum", type = JSONField.TYPE_INTEGER)
		Integer vipLevel;

		/**
		 * Left out of serialization and filled separately, from simpleUserInfoVO or from a
		 * friend-list row.
		 */
		@JSONField(serialize = false)
		User user;

		boolean isChatMessage() {
			// Only entries whose type is "personal" are kept by MyAsyncTask.
			return "personal".equals(type);
		}
	}

	/**
	 * All friends from the server, sorted with letter keys first. MyAsyncTask appends to it, and
	 * the dialog adapter reads it and indexes by position.
	 */
	List<Friend> listDataFriend = new ArrayList<Friend>();

	/**
	 * Background load for the main list. It returns conversation partners through friends and
	 * fills listDataFriend as a side effect for the dialog.
	 */
	class MyAsyncTask extends RequestAsyncTask {

		List<Friend> friends = new ArrayList<Friend>();

		UtilPatternMatcher matcher = new UtilPatternMatcher();

		public MyAsyncTask(int currentPage, int pageSize) {
			super(currentPage, pageSize);
		}

		@Override
		protected HttpResponse doInBackground(String... params) {
			try {
				List<EMConversation> listConversation = loadConversationList();
				// Placeholder for the header row at index 0; later loops start at index 1 to skip
				// it.
				friends.add(null);
				if (listConversation != null && !listConversation.isEmpty()) {
					RequestMessage r = new RequestMessage(getActivity());
					List<String> conversationUsername = new ArrayList<String>();
					for (int i = 0; i < listConversation.size(); i++) {
						EMConversation conversation = listConversation.get(i);
						conversationUsername.add(conversation.getUserName());
					}
					if (!conversationUsername.isEmpty()) {
						// A single request covers every conversation user name at once.
						HttpResponse hr = r.getHuanXinIMConversationUserNew(conversationUsername);
						if (hr.isSuccess()) {
							JSONArray array = hr.getJsonDataList();

							for (int i = 0; array != null && i < array.length(); i++) {
								JSONObject data = array.getJSONObject(i);
								if (data != null) {
									Friend friend = getJSONSerializer().deSerialize(data, Friend.class);
									// Entries that are not personal, or that lack user details,
									// are dropped.
									if (friend != null && friend.isChatMessage()) {
										if (data.has("simpleUserInfoVO")) {
											friend.user = getJSONSerializer().deSerialize(data.getJSONObject("simpleUserInfoVO"), User.class);
										}
										if (friend.user != null) {
											friends.add(friend);
										}
									}
								}
							}
						} else {
							// A failed conversation lookup aborts the whole load, so onPostExecute
							// reports the failure.
							return hr;
						}
					}
				}

				// Second request: the account's friend list, requested with the task's page values
				// (here one unlimited page).
				HttpResponse hr = new RequestMessage(getActivity()).getMessageFriend(getAccount().getUserId(), getCurrentPage(), getPageSize());
				if (hr.isSuccess()) {
					JSONArray array = hr.getJsonDataList();
					if (array != null && array.length() > 0) {
						Mylog.info("后台返回的人员数量: " + array.length());
						List<Friend> f = new ArrayList<Friend>();
						for (int i = 0; i < array.length(); i++) {
							Friend friend = null;
							JSONObject data = array.getJSONObject(i);

							Integer friendId = data.getInt("friendId");
							// Reuses the Friend already built from a conversation when the ids
							// match, so both lists share one object and one selection state.
							for (int j = 1; j < friends.size(); j++) {
								if (friendId.equals(friends.get(j).user.userId)) {
									friend = friends.get(j);
									break;
								}
							}

							if (friend == null) {
								friend = new Friend();
							}

							// User starts from the row's own fields; the friend* fields below then
							// override name, image, chat id, verification and pinyin when present.
							User user = getJSONSerializer().deSerialize(data, User.class);
							friend.type = "personal";
							friend.user = user;
							user.userId = data.getInt("friendId");
							friend.userId = data.getInt("friendId");
							if (data.has("friendUserName")) {
								user.userName = data.getString("friendUserName");
							}
							if (data.has("friendUserImg")) {
								user.userHeader = data.getString("friendUserImg");
							}
							if (data.has("conversationUserID")) {
								user.userNameEM = data.getString("conversationUserID");
							}
							if (data.has("friendUserIdCardStatus")) {
								user.idCardIsPass = data.getInt("friendUserIdCardStatus");
							}
							if (data.has("friendUserFirstName")) {
								user.pingyin = data.getString("friendUserFirstName");
							}

							// Splits the friends into a letters group (pinyin accepted by the
							// pattern ^[A-Za-z]+) and an other group, e.g. "zhang" versus "#".
							if (user.pingyin != null) {
								if (matcher.match("^[A-Za-z]+", user.pingyin)) {
									listDataFriend.add(friend);
								} else {
									f.add(friend);
								}
							} else {
								// With no pinyin, it is derived from the first character of the
								// user name, taking the first reading PinyinHelper gives. Where
								// PinyinHelper returns null, the pinyin stays null and the friend
								// goes to the other group.
								String[] pingyins = PinyinHelper.toHanyuPinyinStringArray(user.userName.charAt(0));
								if (pingyins != null) {
									user.pingyin = pingyins[0];
								}

								if (user.pingyin != null && matcher.match("^[A-Za-z]+", user.pingyin)) {
									listDataFriend.add(friend);
								} else {
									f.add(friend);
								}
							}
						}

						// Both groups are sorted by upper-cased pinyin, e.g. "li", "Zhang", "an"
						// become an, li, Zhang.
						Collections.sort(listDataFriend, new Comparator<Friend>() {
							@Override
							public int compare(Friend lhs, Friend rhs) {
								return lhs.user.pingyin.toUpperCase().compareTo(rhs.user.pingyin.toUpperCase());
							}
						});

						Collections.sort(f, new Comparator<Friend>() {
							@Override
							public int compare(Friend lhs, Friend rhs) {
								return lhs.user.pingyin.toUpperCase().compareTo(rhs.user.pingyin.toUpperCase());
							}
						});

						Mylog.info(f);
						// The other group goes after the letters group, matching "#" as the last
						// index section.
						listDataFriend.addAll(f);
						Mylog.info("返回数据排序后的数量: " + listDataFriend.size());
					}
				}

				// Reaching this point reports success with whatever conversation friends were
				// collected.
				return new HttpResponse("success", "success");
			} catch (Exception e) {
				e.printStackTrace();
				return HttpResponse.createException(e);
			}
		}

		@Override
		protected void onPostExecute(HttpResponse result) {
			// On success the friends, header placeholder included, go to the main adapter;
			// otherwise the adapter is told of the failure and an alert is shown.
			if (result.isSuccess()) {
				mAdapter.onLoadingSuccess(friends);
			} else {
				mAdapter.onLoadingFail(result.getException());
				alert(result);
			}
		}

		/**
		 * Returns conversations that have at least one message, newest last-message first.
		 */
		protected List<EMConversation> loadConversationList() {
			// 获取所有会话，包括陌生人
			Map<String, EMConversation> conversations = EMClient.getInstance().chatManager().getAllConversations();
			// 过滤掉messages size为0的conversation
			/**
			 * 如果在排序过程中有新消息收到，lastMsgTime会发生变化
			 * 影响排序过程，Collection.sort会产生异常
			 * 保证Conversation在Sort过程中最后一条消息的时间不变
			 * 避免并发问题
			 */
			List<Pair<Long, EMConversation>> sortList = new ArrayList<Pair<Long, EMConversation>>();
			// The map is locked only while taking the time snapshot, so the sort works on a fixed
			// copy.
			synchronized (conversations) {
				for (EMConversation conversation : conversations.values()) {
					if (conversation.getAllMessages().size() != 0) {
						sortList.add(new Pair<Long, EMConversation>(conversation.getLastMessage().getMsgTime(), conversation));
					}
				}
			}
			try {
				Collections.sort(sortList, new Comparator<Pair<Long, EMConversation>>() {
					@Override
					public int compare(Pair<Long, EMConversation> con1, Pair<Long, EMConversation> con2) {

						// Descending order: times 300, 100 and 200 come out as 300, 200, 100.
						if (con1.first.longValue() == con2.first.longValue()) {
							return 0;
						} else if (con2.first.longValue() > con1.first.longValue()) {
							return 1;
						} else {
							return -1;
						}
					}

				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			List<EMConversation> list = new ArrayList<EMConversation>();
			for (Pair<Long, EMConversation> sortItem : sortList) {
				list.add(sortItem.second);
			}
			return list;
		}

	}

	/**
	 * Full-screen picker over every friend, with an A–Z index and name search. It shares selected
	 * with the activity and refreshes both lists on every toggle.
	 */
	class MyDialogCustom extends DialogCustom {

		MyViewFrameLayoutPullRefreshIndexableSwipeableListView mPullRefreshView;
		/**
		 * This MyAdapter is the dialog's own nested class and hides the activity's. Code here that
		 * must refresh the main list uses ActivityGroupSendingHelperLuckyMoney.this.mAdapter.
		 */
		MyAdapter mAdapter;

		SwipeListView mSwipeListView;

		MyFontEditText editSearch;

		/**
		 * The dialog's own confirm button, separate from the activity's textRight although the
		 * view id is the same.
		 */
		MyFontTextView textRight;

		public MyDialogCustom(Context context, int theme) {
			super(context, theme);
			setContentView(R.layout.dialog_group_sending_helper_luckymoney);

			mPullRefreshView = (MyViewFrameLayoutPullRefreshIndexableSwipeableListView) findViewById(R.id.ViewListViewPullRefresh);
			editSearch = (MyFontEditText) findViewById(R.id.id_0);

			mAdapter = new MyAdapter(mPullRefreshView, listDataFriend);
			mAdapter.setPageSize(Integer.MAX_VALUE);
			mPullRefreshView.setPullRefreshAdapter(mAdapter);

			mSwipeListView = mPullRefreshView.getRefreshableView();
			mSwipeListView.setSwipeCloseAllItemsWhenMoveList(true);
			mSwipeListView.setSwipeOpenOnLongPress(false);
			mSwipeListView.setAnimationTime(200);
			// Swiping is turned off, so row taps arrive through onClickFrontView.
			mSwipeListView.setSwipeMode(SwipeListView.SWIPE_MODE_NONE);

			textRight = (MyFontTextView) findViewById(R.id.view_model_toptoolbar_button_right_dalvoro);
			textRight.setTextColor(getUtilResource().getColorStateList(R.drawable.selector_color_while_disable_gray));
			textRight.setEnabled(false);

			mSwipeListView.setSwipeListViewListener(new BaseSwipeListViewListener() {
				@Override
				public void onClickFrontView(int position) {
					// The position indexes listDataFriend directly, which has no header row,
					// unlike the main list.
					Friend friend = listDataFriend.get(position);
					if (selected.contains(friend)) {
						selected.remove(friend);
					} else {
						selected.add(friend);
					}
					if (!selected.isEmpty()) {
						textRight.setText(String.format("确定(%1$d)", selected.size()));
						textRight.setEnabled(true);
					} else {
						textRight.setText("确定");
						textRight.setEnabled(false);
					}
                    mAdapter.notifyDataSetChanged();
					// The main list is refreshed too, so its ticks and its own confirm label match
					// the dialog.
					ActivityGroupSendingHelperLuckyMoney.this.mAdapter.notifyDataSetChanged();
				}

			});

			editSearch.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable editable) {
					String text = editable.toString().trim();
					// An empty or blank query does nothing and leaves the scroll position as it
					// is.
					if ("".equals(text)) {
						return;
					} else {
						// Scrolls to the first friend whose name or pinyin contains the query;
						// e.g. "li" stops at the first entry whose pinyin includes li.
						for (int i = 0; i < listDataFriend.size(); i++) {
							Friend friend = listDataFriend.get(i);
							if (friend.user.userName != null && friend.user.userName.contains(text)) {
								mSwipeListView.smoothScrollToPosition(i);
								break;
							} else if (friend.user.pingyin != null && friend.user.pingyin.contains(text)) {
								mSwipeListView.smoothScrollToPosition(i);
								break;
							}
						}
					}
				}
			});

			// Clears any click handler on the title.
			findViewById(R.id.view_model_toptoolbar_title_dalvoro).setOnClickListener(null);
			findViewById(R.id.view_model_toptoolbar_button_left_dalvoro).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dismiss();
				}
			});
			findViewById(R.id.view_model_toptoolbar_button_right_dalvoro).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Disabled at once against a second tap. The dialog closes immediately, and
					// the forward step runs 300 ms later through toolbarForwardOnclick, which
					// reads the shared selection.
					view.setEnabled(false);
					postDelayed(new Runnable() {
						@Override
						public void run() {
							toolbarForwardOnclick(null);
						}
					}, 300);
					dismiss();
				}
			});

			// Reopening the dialog shows the count of friends already picked.
			if (!selected.isEmpty()) {
				textRight.setText(String.format("确定(%1$d)", selected.size()));
				textRight.setEnabled(true);
			}

			// Starts the load right away; the page arguments are not used by this adapter.
			mAdapter.loadingPageData(0, 0);
		}

		class MyAdapter extends ViewFrameLayoutPullRefreshIndexableListView.PullRefreshAdapterIndexable<Friend> {
			/**
			 * Index sections A to Z then "#"; getPositionForSection uses a position in this
			 * string.
			 */
			private String mSections = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#";

			DisplayMetrics dm = getResources().getDisplayMetrics();

			public MyAdapter(MyViewFrameLayoutPullRefreshIndexableSwipeableListView listView, List<Friend> listData) {
				super(listView, listData);
			}

			@Override
			public void loadingPageData(int currentPage, int pageSize) {
				// Copies listDataFriend after a one-second pause; no network request is made, so
				// the dialog shows only what MyAsyncTask already loaded.
				executeAsyncTask(new RequestAsyncTask() {

					List<Friend> friends = new ArrayList<Friend>();

					@Override
					protected HttpResponse doInBackground(String... params) {
						for (int i = 0; i < listDataFriend.size(); i++) {
							friends.add(listDataFriend.get(i));
						}
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						return null;
					}

					@Override
					protected void onPostExecute(HttpResponse result) {
						mAdapter.onLoadingSuccess(friends);
					}
				});
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				super.getView(position, convertView, parent);

				if (convertView == null) {
					convertView = LayoutInflater.from(ActivityGroupSendingHelperLuckyMoney.this.getActivity()).inflate(R.layout.item_listview_group_sending_helper_luckymoney_dialog, parent, false);
					MyFontButton b = (MyFontButton) convertView.findViewById(R.id.id_0);
					// Once the button is laid out, the list's left offset is set to screen width
					// minus button width, so an opened row would reveal exactly that button.
					b.getViewTreeObserver().addOnGlobalLayoutListener(new MyOnGlobalLayoutListener<View>(b) {
						@Override
						public void onGlobalLayout() {
							MyAdapter.this.setListViewOffSetLeft(dm.widthPixels - getInitParams(0).getWidth());
						}
					});
					convertView.findViewById(R.id.id_1).setOnClickListener(new MyOnClickListener<View>(convertView) {
						@Override
						public void onClick(View v) {
							mSwipeListView.closeOpenedItems();
							Friend friend = (Friend) getInitParams(0).getTag(R.id.id_value);
							// Opens the profile with request code 17446 only when the friend has
							// an id.
							if (friend.userId != null) {
								startActivityPersonInformation(friend.user.userId, friend.user.isVip(), 17446, null);
							}
						}
					});
					convertView.findViewById(R.id.id_f).setOnClickListener(new MyOnClickListener<View>(convertView) {
						@Override
						public void onClick(View view) {
							Friend friend = (Friend) getInitParams(0).getTag(R.id.id_value);
							if (selected.contains(friend)) {
								selected.remove(friend);
							} else {
								selected.add(friend);
							}
							if (!selected.isEmpty()) {
								textRight.setText(String.format("确定(%1$d)", selected.size()));
								textRight.setEnabled(true);
							} else {
								textRight.setText("确定");
								textRight.setEnabled(false);
							}
							mAdapter.notifyDataSetChanged();
							ActivityGroupSendingHelperLuckyMoney.this.mAdapter.notifyDataSetChanged();
						}
					});
				}

				// Uses getItem, which has no header offset, unlike the main list.
				Friend friend = getItem(position);
				convertView.setTag(R.id.id_value, friend);

				ImageView imageHeader, imageHeaderVip;
				MyFontTextView textName;
				MyViewToggleButton vtb;

				// The views are looked up on every bind, since this adapter keeps no holder.
				imageHeader = (ImageView) convertView.findViewById(R.id.id_1);
				imageHeaderVip = (ImageView) convertView.findViewById(R.id.id_2);
				textName = (MyFontTextView) convertView.findViewById(R.id.id_3);
				vtb = (MyViewToggleButton) convertView.findViewById(R.id.id_4);

				getUtilImageLoader().displayCornerImageName(friend.user.userHeader, imageHeader, R.dimen.dimen_image_header_small, R.drawable.head_default_male);
				Util.setVipImage(friend.user.vipLevel, imageHeaderVip);
				textName.setText(friend.user.userName);
				textName.setCompoundDrawablesWithIntrinsicBounds(0, 0, friend.user.isVerifyIdCard() ? R.drawable.status_verify_idcard : 0, 0);
				vtb.setSelected(selected.contains(friend));
				return convertView;
			}

			@Override
			public int getPositionForSection(int section) {
				Mylog.info(section);
				// Walks from the requested section back toward A and returns the first row whose
				// pinyin initial matches. E.g. asking for C with no C names but B names starting
				// at row 4 returns 4. Nothing found gives 0.
				for (int i = section; i >= 0; i--) {
					for (int j = 0; j < getCount(); j++) {
						Friend friend = getItem(j);
						// A null item ends the search at row 0.
						if (friend == null) {
							return 0;
						}
						if (match(String.valueOf(friend.user.pingyin.charAt(0)).toUpperCase(), String.valueOf(mSections.charAt(i)))) {
							return j;
						}
					}
				}
				return 0;
			}

			@Override
			public Object[] getSections() {
				// One single-letter string per character of mSections, in the same order that
				// getPositionForSection uses.
				String[] sections = new String[mSections.length()];
				for (int i = 0; i < mSections.length(); i++) {
					sections[i] = String.valueOf(mSections.charAt(i));
				}
				return sections;
			}

			int leftOffset;

			/**
			 * Only changes the offset when it differs, since the global-layout callback can fire
			 * repeatedly with the same width.
			 */
			void setListViewOffSetLeft(int leftOffset) {
				if (this.leftOffset != leftOffset) {
					mSwipeListView.setOffsetLeft(this.leftOffset = leftOffset);
				}
			}
		}

	}
}
