/*
 * Lets the user pick friends from an alphabetically sorted, swipeable list, enter a group name,
 * and create a chat group through Hyphenate's EMClient, then opens ActivityChatGroup with the new
 * group's id. onCreate builds the views and starts the adapter's first load, which runs
 * MyAsyncTask. That task fetches the current Person if it is missing, shows the cached friend list
 * first, and then replaces it with the server list. listDataSelected is the shared selection
 * state: row taps toggle it, getView reads it to draw check marks, and toolbarForwardOnclick reads
 * it to build the member list.
 */
package com.evsavia.appointment.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evsavia.appointment.R;
import com.evsavia.appointment.common.AppComponent;
import com.evsavia.appointment.common.MyUtilUseShareProperty;
import com.evsavia.appointment.model.Person;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestMessage;
import com.evsavia.appointment.net.RequestPerson;
import com.evsavia.appointment.util.Util;
import com.evsavia.appointment.util.UtilBus;
import com.evsavia.appointment.view.MyFontButton;
import com.evsavia.appointment.view.MyFontEditText;
import com.evsavia.appointment.view.MyFontTextView;
import com.evsavia.appointment.view.MyViewFrameLayoutPullRefreshIndexableSwipeableListView;
import com.evsavia.appointment.view.MyViewToggleButton;
import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMGroupManager;
import com.hyphenate.exceptions.HyphenateException;
import com.dalvoro.framework.view.ViewFrameLayoutPullRefreshIndexableListView;
import com.dalvoro.frameworkxt.android.common.MyOnClickListener;
import com.dalvoro.frameworkxt.android.common.MyOnGlobalLayoutListener;
import com.dalvoro.frameworkxt.serializer.json.JSONEntity;
import com.dalvoro.frameworkxt.serializer.json.JSONField;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.inject.Inject;

public class ActivityCreateChatGroup extends BaseActivity {

    View rootView;
    @Inject JSONSerializer mJSONSerializer;
    @Inject MyUtilUseShareProperty mMyUtilUseShareProperty;
    @Inject UtilBus mUtilBus;

    SwipeListView mSwipeListView;
    MyViewFrameLayoutPullRefreshIndexableSwipeableListView mPullRefreshView;
    MyFontEditText editName;

    /**
     * Rows shown by the adapter; the same list instance is handed to MyAdapter, so the adapter's
     * loads and DeleteAsyncTask's removal all act on it.
     */
    List<Friend> listData = new ArrayList<>();
    /**
     * Chosen members, tested with contains and remove; Friend defines no equals, so matching is by
     * object identity, and a reload produces new Friend objects.
     */
    List<Friend> listDataSelected = new ArrayList<Friend>();
    /**
     * Current user, set by MyAsyncTask on a background thread; while it is null,
     * toolbarForwardOnclick ignores taps.
     */
    Person mPerson;

    MyAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initializingView();
        initializingData();
    }

    @Override
    protected void inject(AppComponent appComponent) {
        super.inject(appComponent);
        appComponent.inject(this);
    }

    @Override
    protected void initializingView() {
        setContentView(R.layout.activity_create_chat_group);

        editName = (MyFontEditText) findViewById(R.id.id_0);

        mPullRefreshView = (MyViewFrameLayoutPullRefreshIndexableSwipeableListView) findViewById(R.id.ViewListViewPullRefresh);

        mAdapter = new MyAdapter(mPullRefreshView, listData);
        // Integer.MAX_VALUE is passed as pageSize to both friend requests in MyAsyncTask.
        mAdapter.setPageSize(Integer.MAX_VALUE);

        mPullRefreshView.setPullRefreshAdapter(mAdapter);

        mSwipeListView = mPullRefreshView.getRefreshableView();
        // Opened rows close when the list scrolls, a long press does not open a row, and swipe
        // animations take 200 ms.
        mSwipeListView.setSwipeCloseAllItemsWhenMoveList(true);
        mSwipeListView.setSwipeOpenOnLongPress(false);
        mSwipeListView.setAnimationTime(200);
        mSwipeListView.setSwipeListViewListener(new BaseSwipeListViewListener(){
            @Override
            public void onClickFrontView(int position) {
                Friend friend = listData.get(position);
                // Rows with a null id cannot be selected; each tap toggles the friend in
                // listDataSelected and redraws, so the row's toggle button follows.
                if (friend.id != null) {
                    if (listDataSelected.contains(friend)) {
                        listDataSelected.remove(friend);
                    } else {
                        listDataSelected.add(friend);
                    }
                    mAdapter.notifyDataSetChanged();
                }

            }
        });
    }

    @Override
    protected void initializingData() {
        // Loads only while nothing is shown, so calling this again after data has arrived does not
        // fetch again.
        if (listData.isEmpty()) {
            mAdapter.initializingData();
        }
    }

    @Override
    public void toolbarForwardOnclick(View v) {
        // Nothing happens until MyAsyncTask has loaded mPerson, whose name is passed to
        // createGroup.
        if (mPerson != null) {
            hideKeyboard(editName);

            String name = editName.getText().toString().trim();
            if ("".equals(name)) {
                alert("请输入群名字");
                return;
            } else if (name.length() < 5 ||name.length() > 10) {
                alert("请输入5~10个中文的群名字");
                return;
            }

            postEnable(v);

            // Members are the conversationUserID of each selected friend, in selection order; with
            // nothing selected, an empty array is sent.
            String[] members = new String[listDataSelected.size()];
            for (int i = 0; i < listDataSelected.size(); i++) {
                Friend friend = listDataSelected.get(i);
                members[i] = friend.conversationUserID;
            }

            // The group is created off the UI thread, behind the loading dialog.
            executeAsyncTask(new AsyncTask<Void, Void, EMGroup>() {
                @Override
                protected void onPreExecute() {
                    showLoading(R.string.string_dialog_commiting, false);
                }

                @Override
                protected EMGroup doInBackground(Void... params) {
                    try {
                        EMGroupManager.EMGroupOptions emGroupOptions = new EMGroupManager.EMGroupOptions();
                        // Groups are created with room for up to 500 users, in the public
                        // open-join style.
                        emGroupOptions.maxUsers = 500;
                        emGroupOptions.style = EMGroupManager.EMGroupStyle.EMGroupStylePublicOpenJoin;
                        return EMClient.getInstance().groupManager().createGroup(name, "这个一个聊天群", members, mPerson.getName(), emGroupOptions);
                    } catch (HyphenateException hte) {
                        hte.printStackTrace();
                        return null;
                    }
                }

                @Override
                protected void onPostExecute(EMGroup group) {
                    dismissLoading();
                    // On a failure or a null result the screen stays open so the user can retry.
                    if (group == null) {
                        alert("创建群失败 请重试.");
                        return;
                    }

                    Bundle data = new Bundle();
                    data.putString("com.dalvoro.framework.common.ID", group.getGroupId());
                    startActivity(ActivityChatGroup.class, data);

                    // This screen finishes 200 ms after the chat group screen is started, not in
                    // the same call.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 200L);
                }
            });
        }
    }

    /**
     * JSON-mapped friend row; name defaults to empty and pingyin to "#" for when the serializer
     * leaves them unset, and sorting, section lookup and display use both.
     */
    @JSONEntity
    public static class Friend {

        @JSONField(name = "id", type = JSONField.TYPE_INTEGER)
        Integer id;

        @JSONField(name = "vipLevelNum", type = JSONField.TYPE_INTEGER)
        Integer vipLevel;

        @JSONField(name = "isVip", type = JSONField.TYPE_BOOLEAN)
        Boolean isVip;

        @JSONField(name = "friendUserIdCardStatus", type = JSONField.TYPE_INTEGER)
        Integer verifyed;

        @JSONField(name = "friendId", type = JSONField.TYPE_INTEGER)
        Integer userId;

        @JSONField(name = "friendUserName", type = JSONField.TYPE_STRING)
        String name = "";

        @JSONField(name = "conversationUserID", type = JSONField.TYPE_STRING)
        String conversationUserID;

        @JSONField(name = "friendUserImg", type = JSONField.TYPE_STRING)
        String header;

        @JSONField(name = "friendUserFirstName", type = JSONField.TYPE_STRING)
        String pingyin = "#";

        /**
         * Not mapped from JSON; when true, getItemViewType returns view type 0 for the row.
         */
        boolean isHeaderHolder;

        /**
         * Only a status of exactly 1 counts as verified; null or any other value gives false.
         */
        public boolean isVerifyIdCard() {
            return verifyed != null ? verifyed == 1 : false;
        }

        boolean isVip() {
            return isVip == null ? false : isVip;
        }

    }

    /**
     * Supplies row views, the letter index and the background loads; load results go to the base
     * adapter's onLoadingSuccess and onLoadingFail.
     */
    class MyAdapter extends ViewFrameLayoutPullRefreshIndexableListView.PullRefreshAdapterIndexable<Friend> {

        /**
         * Index letters; index 0, '#', is matched in getPositionForSection against a leading digit
         * rather than '#'.
         */
        private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        DisplayMetrics dm = getResources().getDisplayMetrics();
        /**
         * Last offset passed to the swipe list, kept so that setOffsetLeft runs only when the
         * value changes.
         */
        int leftOffset;
        /**
         * Friends read from the local cache, shown through onProgressUpdate before the server
         * result arrives.
         */
        List<Friend> dbCachePersons;

        public MyAdapter(MyViewFrameLayoutPullRefreshIndexableSwipeableListView refreshableView, List<Friend> dataList) {
            super(refreshableView, dataList);
        }

        @Override
        public void loadingPageData(int currentPage, int pageSize) {
            executeAsyncTask(new MyAsyncTask(currentPage, pageSize));
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            Friend friend = getItem(position);
            return friend.isHeaderHolder ? 0 : 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Listeners are attached once per inflated row and read the Friend from the row tag
            // set below, so a recycled row acts on the friend it now shows.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.item_create_chat_group, parent, false);

                final MyFontButton bt = (MyFontButton) convertView.findViewById(R.id.id_0);
                bt.getViewTreeObserver().addOnGlobalLayoutListener(new MyOnGlobalLayoutListener<View>(bt) {
                    @Override
                    public void onGlobalLayout() {
                        // The offset is screen width minus the button's laid-out width, e.g. 1080
                        // px minus 240 px gives 840; it is worked out on every layout but applied
                        // only when it changes.
                        setListViewOffSetLeft(dm.widthPixels - getInitParams(0).getWidth());
                    }
                });

                bt.setOnClickListener(new MyOnClickListener<View>(convertView) {
                    @Override
                    public void onClick(View v) {
                        mSwipeListView.closeOpenedItems();
                        Friend friend = (Friend) getInitParams(0).getTag(R.id.id_value);
                        // Deletes the friend on the server; the row leaves listData only if that
                        // request succeeds.
                        executeAsyncTask(new DeleteAsyncTask(friend));
                    }
                });

                convertView.findViewById(R.id.id_1).setOnClickListener(new MyOnClickListener<View>(convertView) {
                    @Override
                    public void onClick(View v) {
                        mSwipeListView.closeOpenedItems();
                        Friend friend = (Friend) getInitParams(0).getTag(R.id.id_value);
                        if (friend.id != null) {
                            startActivityPersonInformation(friend.userId, friend.isVip(), 0x4426, null);
                        }
                    }
                });

                // Tapping the row body toggles selection the same way as onClickFrontView.
                convertView.findViewById(R.id.id_root).setOnClickListener(new MyOnClickListener<View>(convertView) {
                    @Override
                    public void onClick(View v) {
                        mSwipeListView.closeOpenedItems();
                        Friend friend = (Friend) getInitParams(0).getTag(R.id.id_value);
                        if (friend.id != null) {
                            if (listDataSelected.contains(friend)) {
                                listDataSelected.remove(friend);
                            } else {
                                listDataSelected.add(friend);
                            }
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }

            Friend friend = getItem(position);
            convertView.setTag(R.id.id_value, friend);

            ImageView imageHeader = (ImageView) convertView.findViewById(R.id.id_1);
            ImageView imageHeaderVip = (ImageView) convertView.findViewById(R.id.id_2);
            MyFontTextView textName = (MyFontTextView) convertView.findViewById(R.id.id_3);
            MyViewToggleButton vtb = (MyViewToggleButton) convertView.findViewById(R.id.id_4);

            getUtilImageLoader().displayCornerImageName(friend.header, imageHeader,
                    R.dimen.dimen_image_header_small, R.drawable.head_default_male);
            Util.setVipImage(friend.vipLevel, imageHeaderVip);

            textName.setText(friend.name);
            textName.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    friend.isVerifyIdCard() ? R.drawable.status_verify_idcard : 0, 0);
            // The checked state is set from listDataSelected on every bind, so a recycled row
            // never keeps an old check.
            vtb.setChecked(listDataSelected.contains(friend));
            return convertView;
        }

        /**
         * Returns the first row whose pingyin starts with the section's letter and falls back to
         * earlier sections when none match; section 0 matches a leading digit 0 to 9. For section
         * 3 ('C') with no C names but some B names, i goes 3 then 2 and the first B row is
         * returned; if nothing matches, the result is 0.
         */
        @Override
        public int getPositionForSection(int section) {
            for (int i = section; i >= 0; i--) {
                for (int j = 0; j < getCount(); j++) {
                    Friend friend = getItem(j);
                    // A null item ends the search at position 0.
                    if (friend == null) {
                        return 0;
                    }

                    if (i == 0) {
                        for (int k = 0; k <= 9; k++) {
                            if (match(String.valueOf(friend.pingyin.charAt(0)), String.valueOf(k)))
                                return j;
                        }
                    } else {
                        if (match(String.valueOf(friend.pingyin.charAt(0)), String.valueOf(mSections.charAt(i))))
                            return j;
                    }
                }
            }
            return 0;
        }

        @Override
        public int getSectionForPosition(int position) {
            return 0;
        }

        @Override
        public Object[] getSections() {
            String[] sections = new String[mSections.length()];
            for (int i = 0; i < mSections.length(); i++) {
                sections[i] = String.valueOf(mSections.charAt(i));
            }
            return sections;
        }

        /**
         * Tells whether key occurs as a contiguous run in str: it scans for key's first char and
         * then needs the rest to follow directly, and it stops instead of retrying after a partial
         * match fails, so match("AAB","AB") is false. Here both arguments are single characters,
         * so it amounts to an equality test.
         */
        @Override
        public boolean match(String str, String key) {
            // Null arguments, or a key longer than str, never match.
            if (str == null || key == null || key.length() > str.length()) {
                return false;
            }

            int i = 0;
            int j = 0;
            do {
                if (key.charAt(j) == str.charAt(i)) {
                    i++;
                    j++;
                } else {
                    if (j > 0) {
                        break;
                    }
                    i++;
                }
            } while (i < str.length() && j < key.length());

            return j == key.length();
        }

        void setListViewOffSetLeft(int leftOffset) {
            if (this.leftOffset != leftOffset) {
                mSwipeListView.setOffsetLeft(this.leftOffset = leftOffset);
            }
        }

        /**
         * Loads in two stages: cached friends go through publishProgress so onProgressUpdate shows
         * them, then onPostExecute replaces them with the server list, which is also written back
         * to the cache.
         */
        class MyAsyncTask extends RequestAsyncTask {

            List<Friend> persons;

            public MyAsyncTask(int currentPage, int pageSize) {
                super(currentPage, pageSize);
            }

            @Override
            protected HttpResponse doInBackground(String... params) {
                RequestMessage r = new RequestMessage(getActivity());
                HttpResponse response;
                try {
                    // The current person is fetched once; if that request fails, mPerson stays
                    // null and group creation stays inactive.
                    if (mPerson == null) {
                        HttpResponse hr = new RequestPerson(getActivity()).getCurrentPerson(getAccount().getUserId());
                        if (hr.isSuccess()) {
                            mPerson = mJSONSerializer.deSerialize(hr.getJsonData().getJSONObject("userInfo"), Person.class);
                        }
                    }

                    HttpResponse h = r.getMessageFriendCache(getAccount().getUserId(), getCurrentPage(), getPageSize());
                    // A null cache response skips the early display.
                    if (h != null) {
                        dbCachePersons = mJSONSerializer.deSerialize(h.getJsonDataList(), Friend.class);
                        // Sorted by pingyin with String.compareTo, i.e. by UTF-16 code, so the "#"
                        // default sorts before digits and letters.
                        Collections.sort(dbCachePersons, new Comparator<Friend>() {
                            @Override
                            public int compare(Friend lhs, Friend rhs) {
                                return lhs.pingyin.compareTo(rhs.pingyin);
                            }
                        });
                        publishProgress();
                    }

                    response = r.getMessageFriend(getAccount().getUserId(), getCurrentPage(), getPageSize());
                    if (response.isSuccess()) {
                        persons = mJSONSerializer.deSerialize(response.getJsonDataList(), Friend.class);
                        Collections.sort(persons, new Comparator<Friend>() {
                            @Override
                            public int compare(Friend lhs, Friend rhs) {
                                return lhs.pingyin.compareTo(rhs.pingyin);
                            }
                        });
                        // The raw server JSON is stored so the next load can show it from the
                        // cache.
                        r.setMessageFriendCache(getAccount().getUserId(), getCurrentPage(), getPageSize(), response.getJsonResult().toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // An exception at any step, including the person or cache requests, becomes a
                    // failed response that onPostExecute reports.
                    response = HttpResponse.createException(e);
                }
                return response;
            }

            @Override
            protected void onPostExecute(HttpResponse result) {
                if (!result.isSuccess()) {
                    alertToast(result);
                    mAdapter.onLoadingFail(result.getException());
                } else {
                    // Selections point at the old Friend objects, so they are cleared before the
                    // new list is shown.
                    listDataSelected.clear();
                    mAdapter.onLoadingSuccess(persons);
                }
            }

            @Override
            protected void onProgressUpdate(Long... progress) {
                mAdapter.onLoadingSuccess(dbCachePersons);
            }

        }

        /**
         * Deletes one friend on the server, then removes that same object from listData once the
         * request succeeds.
         */
        class DeleteAsyncTask extends RequestAsyncTask {

            Friend friend;
            public DeleteAsyncTask(Friend friend) {
                this.friend = friend;
            }

            @Override
            protected HttpResponse doInBackground(String... params) {
                RequestMessage r = new RequestMessage(getActivity());
                HttpResponse response;
                try {
                    response = r.deleteMessageFriend(getAccount().getUserId(), friend.userId);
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
                    // Redraws only when the friend was still in the list.
                    if (listData.remove(friend)) {
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }

        }
    }

}
