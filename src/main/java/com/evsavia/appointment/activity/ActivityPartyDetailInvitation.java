/*
 * Builds a party-invitation screen: a list of recent chat partners whose rows toggle into a shared
 * selection, plus a friend picker and a searchable dialog over the full friend list. On first load
 * MyAsyncTask reads the chat SDK's conversations and then the server friend list, both off the
 * main thread. Conversation partners are handed to the adapter as rows behind a title row, and the
 * pinyin-sorted friend list is stored in listDataFriend for the picker and the dialog. Row taps,
 * picker results and dialog taps all edit the one selected list, and the main confirm button's
 * label and enabled state follow its size. Confirming maps the selected Friend objects to their
 * User records and opens the sending screen with the party id; when that screen reports success
 * the activity finishes.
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

public class ActivityPartyDetailInvitation extends BaseActivity {

    /**
     * Friends currently chosen for the invitation. Friend does not override equals, so contains
     * and remove match by object identity; entries must be the same instances the lists hold for
     * rows to show as selected.
     */
    ArrayList<Friend> selected = new ArrayList<Friend>();
    /**
     * Backing list handed to MyAdapter; getView reads rows from it by position and treats position
     * 0 as the title row.
     */
    List<Friend> listData = new ArrayList<Friend>();
    /**
     * Full friend list, sorted by pinyin with letter-led names first, rebuilt on each successful
     * MyAsyncTask run; the picker and the dialog both read it, and picker results are mapped back
     * onto its instances.
     */
    ArrayList<Friend> listDataFriend = new ArrayList<Friend>();
    MyAdapter mAdapter;
    MyViewFrameLayoutPullRefreshListView refreshListView;
    MyFontTextView textRight;
    /**
     * Party being invited to, read from the launch extras; it stays null when none were given, and
     * toolbarForwardOnclick unboxes it.
     */
    Integer partyId;

    /**
     * Reads the party id before building views, then starts the first load through the adapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getIntent().getExtras();
        if (b != null)
            partyId = b.getInt("com.dalvoro.framework.common.ID");
        initializingView();
        initializingData();
    }

    @Override
    protected void initializingView() {
        setContentView(R.layout.activity_party_detail_invitation);
        textRight = (MyFontTextView) findViewById(R.id.view_model_toptoolbar_button_right_dalvoro);
        refreshListView = (MyViewFrameLayoutPullRefreshListView) findViewById(R.id.ViewListViewPullRefresh);
        mAdapter = new MyAdapter(refreshListView, listData);
        // The page size is passed on to MyAsyncTask and from there to the friend-list request, so
        // Integer.MAX_VALUE asks for the whole list at once.
        mAdapter.setPageSize(Integer.MAX_VALUE);
        refreshListView.setPullRefreshAdapter(mAdapter);
        // Confirm starts disabled; MyAdapter.notifyDataSetChanged enables it once something is
        // selected.
        textRight.setEnabled(false);
    }

    @Override
    protected void initializingData() {
        mAdapter.initializingData();
    }

    /**
     * Opens the friend picker with the full list and the current selection; request code 17428
     * routes its answer back to onActivityResult. Before any friends have loaded, or when none
     * were returned, it only shows an alert.
     */
    public void onClickFriend(View v) {
        if (listDataFriend.isEmpty()) {
            alert("暂无可选好友.");
            return;
        }
        Bundle b = new Bundle();
        b.putParcelableArrayList("com.gmdate.appointment.common.PARCELABLE_ARRAYLIST", listDataFriend);
        b.putParcelableArrayList("com.dalvoro.framework.common.PARAM_0", selected);
        startActivity(ActivityPartyDetailInvitationFriend.class, 17428, b);// 选择群组朋友
    }

    /**
     * Confirm handler: turns each selected Friend into its User and opens the sending screen with
     * the party id under request code 17447. It is also called with a null view from the picker
     * result and from the dialog's confirm button, so it must not use v.
     */
    @Override
    public void toolbarForwardOnclick(View v) {
        // Nothing selected means nothing to send; the button is also disabled in that state.
        if (selected.isEmpty())
            return;
        ArrayList<User> users = new ArrayList<User>();
        for (Friend f : selected)
            users.add(f.user);
        Bundle b = new Bundle();
        // putInt unboxes partyId, so it must have been set in onCreate.
        b.putInt("com.dalvoro.framework.common.ID", partyId);
        b.putParcelableArrayList("com.gmdate.appointment.common.PARCELABLE_ARRAYLIST", users);
        startActivity(ActivityPartyDetailInvitationSended.class, 17447, b);
    }

    /**
     * Only RESULT_OK results are handled; cancelled or other results leave the selection as it
     * was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case 17428:// 选择群组朋友
                        // The field is cleared first, so the picker's returned list replaces the
                        // selection rather than adding to it; an empty or missing result just
                        // deselects everything and refreshes the rows.
                        selected.clear();
                        // This local shadows the field, which is why the loops below write
                        // this.selected for the activity's selection.
                        ArrayList<Friend> selected = data.getParcelableArrayListExtra("com.dalvoro.framework.common.ARRAYLIST_PARCELABLE");
                        if (selected == null || selected.isEmpty()) {
                            mAdapter.notifyDataSetChanged();
                            return;
                        }
                        // Returned friends are parcelled copies, so each is matched by user id to
                        // the instance in listDataFriend and that instance is stored, keeping
                        // identity-based contains checks in getView working. Ids already present
                        // are skipped and ids not in listDataFriend are dropped. Example: a result
                        // holding ids 5, 5 and 9, where only 5 is in listDataFriend, yields one
                        // entry, the listDataFriend object for 5.
                        for (Friend friend : selected) {
                            boolean isContains = false;
                            for (Friend f : this.selected)
                                if (f.user.userId.equals(friend.user.userId)) {
                                    isContains = true;
                                    break;
                                }
                            if (!isContains)
                                for (Friend f : listDataFriend)
                                    if (f.user.userId.equals(friend.user.userId)) {
                                        this.selected.add(f);
                                        break;
                                    }
                        }
                        mAdapter.notifyDataSetChanged();
                        // A non-null PARAM_0 string from the picker means confirm straight away;
                        // toolbarForwardOnclick is scheduled rather than called, so it runs after
                        // this callback returns.
                        if (data.getStringExtra("com.dalvoro.framework.common.PARAM_0") != null)
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    toolbarForwardOnclick(null);
                                }
                            });
                        break;
                    case 17447:// 发送邀请
                        // Finishing is posted rather than done inline so it runs after
                        // onActivityResult completes.
                        post(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        });
                        break;
                }
                break;
        }
    }

    // 邀请好友列表数据适配器
    class MyAdapter extends PullRefreshAdapter<Friend> {

        public MyAdapter(ViewFrameLayoutPullRefresh listView, List<Friend> listData) {
            super(listView, listData);
        }

        /**
         * Only the first load, while listData is still empty, goes to the network through
         * MyAsyncTask. Any later call copies the current rows into a new list on a background
         * thread, waits one second and hands that copy to onLoadingSuccess, so reloading never
         * refetches.
         */
        @Override
        public void loadingPageData(int currentPage, int pageSize) {
            if (listData.isEmpty()) {
                executeAsyncTask(new MyAsyncTask(currentPage, pageSize));
                return;
            }
            RequestAsyncTask myAsyncTask = new RequestAsyncTask() {
                List<Friend> friends = new ArrayList<Friend>();

                @Override
                protected HttpResponse doInBackground(String... params) {
                    for (Friend f : listData)
                        friends.add(f);
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(HttpResponse httpResponse) {
                    mAdapter.onLoadingSuccess(friends);
                }
            };
            executeAsyncTask(myAsyncTask);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            super.getView(position, convertView, parent);
            switch (getItemViewType(position)) {
                // Position 0 is the title row that matches the null placeholder at the head of the
                // list; it has no per-row binding.
                case 0:
                    if (convertView == null)
                        convertView = LayoutInflater.from(getBaseContext()).inflate(
                                R.layout.item_listview_group_sending_helper_luckymoney_title, parent, false);
                    break;
                case 1:
                    CacheView cacheView = null;
                    // The click listener is attached once per inflated view; it reads the Friend
                    // from the R.id.id_value tag that every bind below refreshes, so a recycled
                    // view toggles the friend it currently shows.
                    if (convertView == null) {
                        cacheView = new CacheView();
                        convertView = LayoutInflater.from(getBaseContext()).inflate(
                                R.layout.item_listview_group_sending_helper_luckymoney, parent, false);
                        cacheView.tb = (MyViewToggleButton) convertView.findViewById(R.id.id_0);
                        cacheView.imageHeader = (ImageView) convertView.findViewById(R.id.id_1);
                        cacheView.imageHeaderVip = (ImageView) convertView.findViewById(R.id.id_2);
                        cacheView.textName = (TextView) convertView.findViewById(R.id.id_3);
                        convertView.setTag(cacheView);
                        convertView.findViewById(R.id.id_root).setOnClickListener(new MyOnClickListener<View>(convertView) {
                            @Override
                            public void onClick(View view) {
                                Friend friend = (Friend) getInitParams(0).getTag(R.id.id_value);
                                if (selected.contains(friend))
                                    selected.remove(friend);
                                else {
                                    // Caps the selection at 20: with 20 already chosen, size 20 is
                                    // greater than 19, so a toast is shown and nothing is added.
                                    // Removing is always allowed.
                                    if (selected.size() > 19) {
                                        toast("一次最多只能邀请20个好友参加.");
                                        return;
                                    }
                                    selected.add(friend);
                                }
                                MyAdapter.this.notifyDataSetChanged();
                            }
                        });
                    } else
                        cacheView = (CacheView) convertView.getTag();
                    // Rebinding runs for new and recycled views alike; the tag must be refreshed
                    // here for the click handler above.
                    Friend friend = listData.get(position);
                    convertView.setTag(R.id.id_value, friend);
                    getUtilImageLoader().displayCornerImageName(friend.user.userHeader, cacheView.imageHeader, R.dimen.dimen_image_header_meddle);
                    // Toggle state is derived from selected on each bind and is never stored in
                    // the view.
                    cacheView.tb.setSelected(selected.contains(friend));
                    Util.setVipImage(friend.vipLevel, cacheView.imageHeaderVip);
                    cacheView.textName.setText(friend.user.userName);
                    cacheView.textName.setCompoundDrawablesWithIntrinsicBounds(0, 0, friend.user.isVerifyIdCard() ? R.drawable.status_verify_idcard : 0, 0);
                    break;
            }
            return convertView;
        }

        /**
         * View holder for friend rows, kept in the row's default tag; the Friend itself goes under
         * the R.id.id_value key so the two tags don't collide.
         */
        class CacheView {
            MyViewToggleButton tb;
            ImageView imageHeader, imageHeaderVip;
            TextView textName;
        }

        /**
         * Two view types, title and friend, so a recycled view is only reused for a row of the
         * same kind.
         */
        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? 0 : 1;
        }

        /**
         * Formats a record's date as month-day hour:minute followed by a space, using Java
         * Formatter conversions; a null date yields an empty string.
         */
        String getDate(DiamondRecord dr) {
            StringBuffer sb = new StringBuffer();
            if (dr.getDate() != null)
                sb.append(getUtilDate().formatDate("%1$Tm-%<Td %<TH:%<TM ", dr.getDate()));
            return sb.toString();
        }

        /**
         * Every data-change notification also refreshes the confirm button: disabled with the
         * plain label when nothing is selected, otherwise enabled with the count, so three chosen
         * friends give "确定(3)".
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
    }

    // 好友列表数据加载
    class MyAsyncTask extends RequestAsyncTask {

        /**
         * Rows for the main list: a null placeholder for the title row, followed by conversation
         * partners that resolved to a user.
         */
        List<Friend> friends;
        /**
         * Server friends whose pinyin starts with a letter; after sorting, the remaining friends
         * are appended and the whole list replaces listDataFriend.
         */
        List<Friend> friendList = new ArrayList<Friend>();
        UtilPatternMatcher matcher;

        public MyAsyncTask(int currentPage, int pageSize) {
            super(currentPage, pageSize);
            friends = new ArrayList<ActivityPartyDetailInvitation.Friend>();
            matcher = new UtilPatternMatcher();
        }

        /**
         * Runs in two stages: conversation partners first, then the server friend list, whose
         * entries reuse the conversation Friend with the same user id. Any exception, such as a
         * JSON error or a missing friendId, is caught and returned as an exception response.
         */
        @Override
        protected HttpResponse doInBackground(String... params) {
            try {
                List<EMConversation> listConversation = loadConversationList();
                // Placeholder for the title row; the id search below starts at index 1 to skip it.
                friends.add(null);
                if (listConversation != null && !listConversation.isEmpty()) {
                    RequestMessage request = new RequestMessage(getActivity());
                    List<String> conversationUsername = new ArrayList<String>();
                    for (int i = 0; i < listConversation.size(); i++) {
                        EMConversation conversation = listConversation.get(i);
                        conversationUsername.add(conversation.getUserName());
                    }
                    if (!conversationUsername.isEmpty()) {
                        // One request resolves all conversation user names; a failure is returned
                        // at once and the friend list is never fetched.
                        HttpResponse response = request.getHuanXinIMConversationUserNew(conversationUsername);
                        if (!response.isSuccess())
                            return response;
                        JSONArray jsonArray = response.getJsonDataList();
                        for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            if (jsonObject == null)
                                continue;
                            Friend friend = getJSONSerializer().deSerialize(jsonObject, Friend.class);
                            // Only entries of type "personal" that end up with a user object are
                            // kept, which is what lets the search below read user.userId without a
                            // null check.
                            if (friend == null || !friend.isChatMessage())
                                continue;
                            if (jsonObject.has("simpleUserInfoVO"))
                                friend.user = getJSONSerializer().deSerialize(jsonObject.getJSONObject("simpleUserInfoVO"), User.class);
                            if (friend.user != null)
                                friends.add(friend);
                        }
                    }
                }
                // Runs whether or not any conversations exist. A failed response is not returned,
                // so the load still completes, with friendList empty.
                HttpResponse hr = new RequestMessage(getActivity()).getMessageFriend(getAccount().getUserId(), getCurrentPage(), getPageSize());
                if (hr.isSuccess()) {
                    JSONArray array = hr.getJsonDataList();
                    if (array != null && array.length() > 0) {
                        Mylog.info("后台返回的人员数量: "+array.length());
                        List<Friend> f = new ArrayList<ActivityPartyDetailInvitation.Friend>();
                        for (int i = 0; i < array.length(); i++) {
                            Friend friend = null;
                            JSONObject data = array.getJSONObject(i);
                            // friendId is required; getInt throws when it is missing, which fails
                            // the whole load through the catch below.
                            Integer friendId = data.getInt("friendId");
                            // Linear search of the conversation partners by user id. A match is
                            // reused, so the row in the main list and the entry in listDataFriend
                            // are one object and a selection made in either place shows in both.
                            for (int j = 1;j < friends.size();j++){
                                if (friendId.equals(friends.get(j).user.userId)) {
                                    friend = friends.get(j);
                                    break;
                                }
                            }
                            if (friend == null)
                                friend = new Friend();
                            // The friend-list record replaces any user taken from the conversation
                            // lookup; the friend-prefixed keys then override name, photo, chat id,
                            // id-card status and pinyin when present.
                            User user = getJSONSerializer().deSerialize(data, User.class);
                            friend.type = "personal";
                            friend.user = user;
                            user.userId = data.getInt("friendId");
                            friend.userId = data.getInt("friendId");
                            if (data.has("friendUserName"))
                                user.userName = data.getString("friendUserName");
                            if (data.has("friendUserImg"))
                                user.userHeader = data.getString("friendUserImg");
                            if (data.has("conversationUserID"))
                                user.userNameEM = data.getString("conversationUserID");
                            if (data.has("friendUserIdCardStatus"))
                                user.idCardIsPass = data.getInt("friendUserIdCardStatus");
                            if (data.has("friendUserFirstName"))
                                user.pingyin = data.getString("friendUserFirstName");
                            if (user.pingyin != null) {
                                // Pinyin starting with a letter goes straight into friendList.
                                // The rest collect in f and are appended after both are sorted, so
                                // letter-led friends come first and others, such as "#"-led ones,
                                // end up at the bottom.
                                if (matcher.match("^[A-Za-z]+", user.pingyin))
                                    friendList.add(friend);
                                else
                                    f.add(friend);
                                continue;
                            }
                            // Reached only when no pinyin was supplied. The first character of the
                            // user name is converted with pinyin4j and its first reading taken; a
                            // name starting with a non-Chinese character gives null and lands in
                            // f. A null or empty userName throws here and fails the load.
                            String[] pingyins = PinyinHelper.toHanyuPinyinStringArray(user.userName.charAt(0)); //会返回多个拼音
                            if (pingyins != null)
                                user.pingyin = pingyins[0];
                            if (user.pingyin != null && matcher.match("^[A-Za-z]+", user.pingyin))
                                friendList.add(friend);
                            else
                                f.add(friend);
                        }
                        // Case-insensitive order by pinyin, e.g. "li" before "Wang". Every entry
                        // added to friendList here has a non-null pingyin.
                        Collections.sort(friendList, new Comparator<ActivityPartyDetailInvitation.Friend>() {
                            @Override
                            public int compare(Friend lhs, Friend rhs) {
                                return lhs.user.pingyin.toUpperCase().compareTo(rhs.user.pingyin.toUpperCase());
                            }
                        });
                        Collections.sort(f, new Comparator<ActivityPartyDetailInvitation.Friend>() {
                            @Override
                            public int compare(Friend lhs, Friend rhs) {
                                return lhs.user.pingyin.toUpperCase().compareTo(rhs.user.pingyin.toUpperCase());
                            }
                        });
                        Mylog.info(f);
                        friendList.addAll(f);
                        Mylog.info("返回数据排序后的数量: "+friendList.size());
                    }
                }
                // A fresh response is returned after both stages so onPostExecute can publish the
                // results.
                return new HttpResponse("success", "success");
            } catch (Exception e) {
                e.printStackTrace();
                return HttpResponse.createException(e);
            }
        }

        /**
         * Runs on the main thread. Success replaces listDataFriend with the sorted list and hands
         * the conversation rows to the adapter; failure passes the exception to the adapter and
         * shows an alert.
         */
        @Override
        protected void onPostExecute(HttpResponse httpResponse) {
            if (httpResponse.isSuccess()) {
                listDataFriend.clear();
                listDataFriend.addAll(friendList);
                mAdapter.onLoadingSuccess(friends);
            } else {
                mAdapter.onLoadingFail(httpResponse.getException());
                alert(httpResponse);
            }
        }

        /**
         * 获取会话列表
         */
        protected List<EMConversation> loadConversationList() {
            // 获取所有会话
            Map<String, EMConversation> conversations = EMClient.getInstance().chatManager().getAllConversations();
            // Pairs each conversation with its last message time so the sort makes no further SDK
            // calls.
            List<Pair<Long, EMConversation>> sortList = new ArrayList<Pair<Long, EMConversation>>();
            // Iteration holds the map's own lock. Conversations with no messages are skipped, so
            // getLastMessage is only called where messages exist.
            synchronized (conversations) {
                for (EMConversation conversation : conversations.values()) {
                    if (conversation.getAllMessages().size() != 0) {
                        sortList.add(new Pair<Long, EMConversation>(conversation.getLastMessage().getMsgTime(), conversation));
                    }
                }
            }
            try {
                // 按最后一条消息时间倒序
                Collections.sort(sortList, new Comparator<Pair<Long, EMConversation>>() {
                    @Override
                    public int compare(Pair<Long, EMConversation> con1, Pair<Long, EMConversation> con2) {
                        if (con1.first.longValue() == con2.first.longValue()) {
                            return 0;
                        } else if (con2.first > con1.first) {
                            return 1;
                        } else {
                            return -1;
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The pairs are unwrapped so the caller gets conversations only, newest first.
            List<EMConversation> list = new ArrayList<EMConversation>();
            for (Pair<Long, EMConversation> sortItem : sortList) {
                list.add(sortItem.second);
            }
            return list;
        }
    }

    /**
     * Dialog form of the picker: an alphabetically indexed list over listDataFriend with a search
     * box. Its mAdapter and textRight fields shadow the activity's, so inside it they mean the
     * dialog's own adapter and confirm button, while selection still edits the activity's selected
     * list.
     */
    class MyDialogCustom extends DialogCustom {

        MyViewFrameLayoutPullRefreshIndexableSwipeableListView mPullRefreshView;
        MyFontEditText editSearch;
        MyAdapter mAdapter;
        SwipeListView mSwipeListView;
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
            mSwipeListView.setSwipeMode(SwipeListView.SWIPE_MODE_NONE);
            textRight = (MyFontTextView) findViewById(R.id.view_model_toptoolbar_button_right_dalvoro);
            textRight.setTextColor(getUtilResource().getColorStateList(R.drawable.selector_color_while_disable_gray));
            textRight.setEnabled(false);
            mSwipeListView.setSwipeListViewListener(new BaseSwipeListViewListener() {

                // A front-view tap toggles the friend at that position in listDataFriend, the
                // dialog adapter's backing list, then refreshes the dialog's button and rows.
                @Override
                public void onClickFrontView(int position) {
                    Friend friend = listDataFriend.get(position);
                    if (selected.contains(friend))
                        selected.remove(friend);
                    else
                        selected.add(friend);
                    if (!selected.isEmpty()) {
                        textRight.setText(String.format("确定(%1$d)", selected.size()));
                        textRight.setEnabled(true);
                    } else {
                        textRight.setText("确定");
                        textRight.setEnabled(false);
                    }
                    mAdapter.notifyDataSetChanged();
                }
            });
            editSearch.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    String text = s.toString().trim();
                    if ("".equals(text))
                        return;
                    for (int i = 0; i < listDataFriend.size(); i++) {
                        Friend friend = listDataFriend.get(i);
                        if (friend.user.userName != null && friend.user.userName.contains(text)) {
                            mSwipeListView.smoothScrollToPosition(i);
                            break;
                        }
                        if (friend.user.pingyin != null && friend.user.pingyin.contains(text)) {
                            mSwipeListView.smoothScrollToPosition(i);
                            break;
                        }
                    }
                }
            });
            // Clears the title's click handler within the dialog.
            findViewById(R.id.view_model_toptoolbar_title_dalvoro).setOnClickListener(null);
            findViewById(R.id.view_model_toptoolbar_button_left_dalvoro).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            // Confirm disables itself against a second tap, closes the dialog and, 300 ms later,
            // runs the activity's confirm handler, which reads selected.
            findViewById(R.id.view_model_toptoolbar_button_right_dalvoro).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.setEnabled(false);
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            toolbarForwardOnclick(null);
                        }
                    }, 300);
                    dismiss();
                }
            });
            // Reflects a selection made before the dialog opened; with none, the button stays
            // disabled from above.
            if (!selected.isEmpty()) {
                textRight.setText(String.format("确定(%1$d)", selected.size()));
                textRight.setEnabled(true);
            }
            mAdapter.loadingPageData(0, 0);
        }

        class MyAdapter extends ViewFrameLayoutPullRefreshIndexableListView.PullRefreshAdapterIndexable<Friend> {

            /**
             * Last left offset applied to the swipe list, cached so repeated layout passes don't
             * reapply the same value.
             */
            int leftOffset;
            /**
             * Index letters A to Z, then "#" for everything else; a character's position here is
             * the section number getPositionForSection receives.
             */
            private String mSections = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#";
            DisplayMetrics dm = getResources().getDisplayMetrics();

            public MyAdapter(MyViewFrameLayoutPullRefreshIndexableSwipeableListView listView, List<Friend> listData) {
                super(listView, listData);
            }

            /**
             * Reloads by copying listDataFriend on a background thread, waiting one second and
             * passing the copy to onLoadingSuccess; nothing is fetched.
             */
            @Override
            public void loadingPageData(int currentPage, int pageSize) {
                RequestAsyncTask myAsyncTask = new RequestAsyncTask() {
                    List<Friend> friends = new ArrayList<Friend>();

                    @Override
                    protected HttpResponse doInBackground(String... params) {
                        try {
                            for (int i = 0; i < listDataFriend.size(); i++)
                                friends.add(listDataFriend.get(i));
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(HttpResponse httpResponse) {
                        mAdapter.onLoadingSuccess(friends);
                    }
                };
                executeAsyncTask(myAsyncTask);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                super.getView(position, convertView, parent);
                // Listeners are attached only when a row is inflated; they read the row's current
                // Friend from the R.id.id_value tag, which every bind below sets.
                if (convertView == null) {
                    convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_listview_group_sending_helper_luckymoney_dialog, parent, false);
                    MyFontButton bt = (MyFontButton) convertView.findViewById(R.id.id_0);
                    // Once the row button is laid out, the swipe offset becomes screen width minus
                    // button width, so an opened row shows exactly the button. Example: a
                    // 1080-pixel screen and a 240-pixel button give 840.
                    bt.getViewTreeObserver().addOnGlobalLayoutListener(new MyOnGlobalLayoutListener<View>(bt) {
                        @Override
                        public void onGlobalLayout() {
                            setListViewOffSetLeft(dm.widthPixels - getInitParams(0).getWidth());
                        }
                    });
                    convertView.findViewById(R.id.id_1).setOnClickListener(new MyOnClickListener<View>(convertView) {
                        @Override
                        public void onClick(View view) {
                            mSwipeListView.closeOpenedItems();
                            Friend friend = (Friend) getInitParams(0).getTag(R.id.id_value);
                            // A friend without a top-level userId opens no profile; otherwise the
                            // profile opens with the user's own id and VIP flag under request code
                            // 17446.
                            if (friend.userId == null)
                                return;
                            startActivityPersonInformation(friend.user.userId, friend.user.isVip(), 17446, null);
                        }
                    });
                    convertView.findViewById(R.id.id_f).setOnClickListener(new MyOnClickListener<View>(convertView) {
                        @Override
                        public void onClick(View view) {
                            Friend friend = (Friend) getInitParams(0).getTag(R.id.id_value);
                            if (selected.contains(friend))
                                selected.remove(friend);
                            else
                                selected.add(friend);
                            if (!selected.isEmpty()) {
                                textRight.setText(String.format("确定(%1$d)", selected.size()));
                                textRight.setEnabled(true);
                            } else {
                                textRight.setText("确定");
                                textRight.setEnabled(false);
                            }
                            mAdapter.notifyDataSetChanged();
                        }
                    });
                }
                // Child views are looked up on every bind because this adapter keeps no holder.
                Friend friend = getItem(position);
                convertView.setTag(R.id.id_value, friend);
                ImageView imageHeader = (ImageView) convertView.findViewById(R.id.id_1);
                ImageView imageHeaderVip = (ImageView) convertView.findViewById(R.id.id_2);
                MyFontTextView textName = (MyFontTextView) convertView.findViewById(R.id.id_3);
                MyViewToggleButton vtb = (MyViewToggleButton) convertView.findViewById(R.id.id_4);
                getUtilImageLoader().displayCornerImageName(friend.user.userHeader, imageHeader, R.dimen.dimen_image_header_small, R.drawable.head_default_male);
                // The VIP badge here uses user.vipLevel, while the main list uses the Friend's own
                // vipLevel.
                Util.setVipImage(friend.user.vipLevel, imageHeaderVip);
                textName.setText(friend.user.userName);
                textName.setCompoundDrawablesWithIntrinsicBounds(0, 0, friend.user.isVerifyIdCard() ? R.drawable.status_verify_idcard : 0, 0);
                vtb.setSelected(selected.contains(friend));
                return convertView;
            }

            /**
             * Skips the swipe list call when the offset is unchanged.
             */
            void setListViewOffSetLeft(int offSet) {
                if (leftOffset == offSet)
                    return;
                leftOffset = offSet;
                mSwipeListView.setOffsetLeft(offSet);
            }

            /**
             * Maps an index letter to the first row whose upper-cased pinyin initial match accepts
             * against that letter. If no row does, it falls back letter by letter toward "A" and
             * returns 0 when nothing matches; tapping "C" with no C names tries "B", then "A".
             * Meeting a null row at any point also returns 0.
             */
            @Override
            public int getPositionForSection(int section) {
                Mylog.info(section);
                for (int i = section; i >= 0; i--) {
                    for (int j = 0; j < getCount(); j++) {
                        Friend friend = getItem(j);
                        if (friend == null)
                            return 0;
                        if (match(String.valueOf(friend.user.pingyin.charAt(0)).toUpperCase(), String.valueOf(mSections.charAt(i))))
                            return j;
                    }
                }
                return 0;
            }

            @Override
            public Object[] getSections() {
                // One single-character string per index letter, 27 in all.
                String[] sections = new String[mSections.length()];
                for (int i = 0; i < mSections.length(); i++)
                    sections[i] = String.valueOf(mSections.charAt(i));
                return sections;
            }
        }
    }

    /**
     * JSON and Parcelable carrier for one entry from the conversation or friend lists. Its
     * annotation keeps user out of serialisation; MyAsyncTask fills it in separately.
     */
    @JSONEntity
    public static class Friend implements Parcelable {
        @JSONField(name = "groupId", type = JSONField.TYPE_STRING)
        String groupId;
        @JSONField(name = "userCode", type = JSONField.TYPE_STRING)
        String userCode;
        @JSONField(name = "userId", type = JSONField.TYPE_INTEGER)
        Integer userId;
        @JSONField(name = "type", type = JSONField.TYPE_STRING)
        String type;
        @JSONField(name = "status", type = JSONField.TYPE_INTEGER)
        Integer status;
        @JSONField(serialize = false)
        User user;
        @JSONField(name = "vipLevelNum", type = JSONField.TYPE_INTEGER)
        Integer vipLevel;

        /**
         * Only type "personal" passes; MyAsyncTask filters conversation results with this and sets
         * that type on friend-list entries.
         */
        boolean isChatMessage() {
            return "personal".equals(type);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Field order must match the Parcel constructor exactly. A null Integer is written as
         * Integer.MIN_VALUE, so a real value equal to MIN_VALUE would come back as null.
         */
        @Override
        public void writeToParcel(Parcel parcel, int flag) {
            parcel.writeString(groupId);
            parcel.writeString(userCode);
            parcel.writeInt(userId == null ? Integer.MIN_VALUE : userId);
            parcel.writeString(type);
            parcel.writeInt(status == null ? Integer.MIN_VALUE : status);
            parcel.writeParcelable(user, flag);
            parcel.writeInt(vipLevel == null ? Integer.MIN_VALUE : vipLevel);
        }

        /**
         * Used to rebuild Friend objects from parcels, such as the lists passed to and returned by
         * the picker.
         */
        public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

            @Override
            public Friend createFromParcel(Parcel in) {
                return new Friend(in);
            }

            @Override
            public Friend[] newArray(int size) {
                return new Friend[size];
            }

        };

        /**
         * Reads in the order writeToParcel wrote, then turns each Integer.MIN_VALUE back into
         * null, so a Friend parcelled with status null reads back with status null.
         */
        public Friend(Parcel parcel) {
            groupId = parcel.readString();
            userCode = parcel.readString();
            userId = parcel.readInt();
            type = parcel.readString();
            status = parcel.readInt();
            user = parcel.readParcelable(User.class.getClassLoader());
            vipLevel = parcel.readInt();
            if (userId == Integer.MIN_VALUE)
                userId = null;
            if (status == Integer.MIN_VALUE)
                status = null;
            if (vipLevel == Integer.MIN_VALUE)
                vipLevel = null;
        }

        public Friend() {

        }

    }

    /**
     * JSON and Parcelable record for one user; pingyin starts as "#" until a value is set.
     */
    @JSONEntity
    public static class User implements Parcelable {
        @JSONField(name = "userId", type = JSONField.TYPE_INTEGER)
        Integer userId;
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
        @JSONField(name = "friendUserFirstName", type = JSONField.TYPE_STRING)
        String pingyin = "#";
        @JSONField(name = "vipLevelNum", type = JSONField.TYPE_INTEGER)
        Integer vipLevel;

        /**
         * Only an idCardIsPass of exactly 1 counts as verified; null or any other value does not.
         */
        public boolean isVerifyIdCard() {
            return idCardIsPass != null && idCardIsPass == 1;
        }

        /**
         * Female default photo when sex is "女", the male one otherwise, including when sex is
         * null.
         */
        public int getDefaultHeader() {
            return sex != null && "女".equals(sex) ? R.drawable.head_default_female : R.drawable.head_default_male;
        }

        /**
         * A null flag counts as not VIP.
         */
        public boolean isVip() {
            return isVip == null ? false : isVip;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            // userId is written unboxed and must be non-null when parcelled. A null isVip travels
            // as false; idCardIsPass and vipLevel use the MIN_VALUE null marker.
            parcel.writeInt(userId);
            parcel.writeString(userName);
            parcel.writeString(userHeader);
            parcel.writeString(userNameEM);
            parcel.writeString(sex);
            parcel.writeInt(idCardIsPass == null ? Integer.MIN_VALUE : idCardIsPass);
            parcel.writeInt(isVip != null && isVip ? 1 : 0);
            parcel.writeString(pingyin);
            parcel.writeInt(vipLevel == null ? Integer.MIN_VALUE : vipLevel);
        }

        public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
            @Override
            public User createFromParcel(Parcel in) {
                return new User(in);
            }

            @Override
            public User[] newArray(int size) {
                return new User[size];
            }
        };

        public User() {

        }

        /**
         * Mirrors writeToParcel's order. isVip always comes back non-null: 1 reads as true and
         * anything else as false, so a null written earlier becomes false.
         */
        public User(Parcel parcel) {
            userId = parcel.readInt();
            userName = parcel.readString();
            userHeader = parcel.readString();
            userNameEM = parcel.readString();
            sex = parcel.readString();
            idCardIsPass = parcel.readInt();
            if (idCardIsPass == Integer.MIN_VALUE)
                idCardIsPass = null;
            isVip = parcel.readInt() == 1;
            pingyin = parcel.readString();
            vipLevel = parcel.readInt();
            if (vipLevel == Integer.MIN_VALUE)
                vipLevel = null;
        }
    }
}
