/*
 * Shows the signed-in account's friends in a pull-to-refresh list that can be indexed by initial
 * letter and swiped to reveal a delete button. The adapter loads everything as one page. A
 * background task first decodes and shows a cached copy of the friend list, then fetches it from
 * the server, sorts it, shows it and writes it back to the cache. Rows and the swipe listener both
 * read the shared listData. Tapping a row opens the friend's profile, and a delete task removes
 * the friend on the server and then from the list.
 */
package com.evsavia.appointment.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evsavia.appointment.R;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestMessage;
import com.evsavia.appointment.util.Util;
import com.evsavia.appointment.view.MyFontButton;
import com.evsavia.appointment.view.MyFontTextView;
import com.evsavia.appointment.view.MyViewFrameLayoutPullRefreshIndexableSwipeableListView;
import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.dalvoro.framework.view.ViewFrameLayoutPullRefreshIndexableListView;
import com.dalvoro.frameworkxt.android.common.MyOnClickListener;
import com.dalvoro.frameworkxt.android.common.MyOnGlobalLayoutListener;
import com.dalvoro.frameworkxt.serializer.json.JSONEntity;
import com.dalvoro.frameworkxt.serializer.json.JSONField;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ActivityFriend extends BaseActivity {

    MyViewFrameLayoutPullRefreshIndexableSwipeableListView mPullRefreshView;
    SwipeListView mSwipeListView;

    /**
     * Shared with the adapter, which receives it in its constructor, and with the swipe listener
     * and the delete task; the swipe listener indexes it directly with the clicked position.
     */
    List<Friend> listData = new ArrayList<>();
    MyAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initializingView();
        initializingData();
    }

    @Override
    public void initializingView() {
        setContentView(R.layout.activity_friend);

        mPullRefreshView = (MyViewFrameLayoutPullRefreshIndexableSwipeableListView) findViewById(R.id.ViewListViewPullRefresh);

        mAdapter = new MyAdapter(mPullRefreshView, listData);
        // Integer.MAX_VALUE makes the whole friend list a single page; the same size is passed to
        // both cache calls and to the request.
        mAdapter.setPageSize(Integer.MAX_VALUE);
        mPullRefreshView.setPullRefreshAdapter(mAdapter);

        mSwipeListView = mPullRefreshView.getRefreshableView();

        // Any opened row closes when the list scrolls, a long press does not open a row, and swipe
        // animations take 200 ms.
        mSwipeListView.setSwipeCloseAllItemsWhenMoveList(true);
        mSwipeListView.setSwipeOpenOnLongPress(false);
        mSwipeListView.setAnimationTime(200);
        mSwipeListView.setSwipeListViewListener(new BaseSwipeListViewListener() {

            @Override
            public void onClickFrontView(int position) {
                // Rows with a null id are ignored; the profile is opened by the friend's userId,
                // not by the row id.
                Friend item = listData.get(position);
                if (item.id != null) {
                    startActivityPersonInformation(item.userId, item.isVip(), 17446, null);
                }
            }
        });
    }

    @Override
    public void initializingData() {
        // Starts a load only when no rows are held yet, so a repeat call does not reload over
        // existing data.
        if (listData.isEmpty()) {
            mAdapter.initializingData();
        }
    }

    /**
     * One friend row, filled by the JSON serializer from the server's field names; the initial
     * values below apply unless the serializer overwrites them.
     */
    @JSONEntity
    public static class Friend {
        @JSONField(name = "id", type = JSONField.TYPE_INTEGER)
        Integer id;

        @JSONField(name = "friendUserImg", type = JSONField.TYPE_STRING)
        String header;

        @JSONField(name = "friendId", type = JSONField.TYPE_INTEGER)
        Integer userId;
        @JSONField(name = "friendUserName", type = JSONField.TYPE_STRING)
        String name = "";

        /**
         * Defaults to "#"; its first character is the sort key in MyAsyncTask and the key
         * getPositionForSection matches against the section letters.
         */
        @JSONField(name = "friendUserFirstName", type = JSONField.TYPE_STRING)
        String pingyin = "#";

        @JSONField(name = "vipLevelNum", type = JSONField.TYPE_INTEGER)
        Integer vipLevel;
        @JSONField(name = "isVip", type = JSONField.TYPE_BOOLEAN)
        Boolean isVip;

        @JSONField(name = "friendUserIdCardStatus", type = JSONField.TYPE_INTEGER)
        Integer verifyed;

        /**
         * Not mapped from JSON and false unless set elsewhere; it alone chooses the view type in
         * getItemViewType.
         */
        boolean isHeaderHolder;

        public boolean isVerifyIdCard() {
            // Only a status of exactly 1 counts as verified; null and any other value give false.
            return verifyed != null ? verifyed == 1 : false;
        }

        boolean isVip() {
            return isVip == null ? false : isVip.booleanValue();
        }
    }

    /**
     * Feeds listData to the indexable pull-refresh list, answers section lookups for the letter
     * index, and owns the load and delete tasks.
     */
    class MyAdapter extends ViewFrameLayoutPullRefreshIndexableListView.PullRefreshAdapterIndexable<Friend> {
        /**
         * Written in doInBackground just before publishProgress and handed to the adapter from
         * onProgressUpdate.
         */
        List<Friend> dbCachePersons;

        /**
         * Index 0 is the "#" section for digits and indices 1 to 26 are A to Z; getSections turns
         * each character into one section label.
         */
        private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

        public MyAdapter(MyViewFrameLayoutPullRefreshIndexableSwipeableListView listView, List<Friend> listData) {
            super(listView, listData);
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
            return getItem(position).isHeaderHolder ? 0 : 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Listeners are attached only when a row is first inflated; recycled rows keep them
            // and read their current friend from the tag set below.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_fragment_friend, parent, false);

                MyFontButton bt = convertView.findViewById(R.id.id_0);
                bt.getViewTreeObserver().addOnGlobalLayoutListener(new MyOnGlobalLayoutListener<View>(bt) {
                    @Override
                    public void onGlobalLayout() {
                        // Once the delete button is laid out, the swipe offset becomes the screen
                        // width minus the button's width, so a swipe slides the front view just
                        // far enough to uncover it; e.g. a 1080 px screen and a 240 px button give
                        // 840.
                        setListViewOffSetLeft(dm.widthPixels - getInitParams(0).getWidth());
                    }
                });
                bt.setOnClickListener(new MyOnClickListener<View>(convertView) {
                    @Override
                    public void onClick(View v) {
                        // Closes the swiped row before deleting the friend read from the row's
                        // tag.
                        mSwipeListView.closeOpenedItems();
                        Friend item = (Friend) getInitParams(0).getTag(R.id.id_value);
                        executeAsyncTask(new DeleteAsyncTask(item));
                    }
                });

                convertView.findViewById(R.id.id_root).setOnClickListener(new MyOnClickListener<View>(convertView) {
                    @Override
                    public void onClick(View v) {
                        mSwipeListView.closeOpenedItems();
                        Friend item = (Friend) getInitParams(0).getTag(R.id.id_value);
                        if (item.id != null) {
                            startActivityPersonInformation(item.userId, item.isVip(), 17446, null);
                        }
                    }
                });
            }

            Friend friend = getItem(position);
            // Rebinding the tag on every call keeps a recycled row's click listeners pointing at
            // the friend it now shows.
            convertView.setTag(R.id.id_value, friend);

            ImageView imageHeader = convertView.findViewById(R.id.id_1);
            ImageView imageHeaderVip = convertView.findViewById(R.id.id_2);
            MyFontTextView textName = convertView.findViewById(R.id.id_3);

            getUtilImageLoader().displayCornerImageName(friend.header, imageHeader, R.dimen.dimen_image_header_small, R.drawable.head_default_male);
            Util.setVipImage(friend.vipLevel, imageHeaderVip);
            textName.setText(getUtilTextSpan().genStyleSpan(friend.name, Typeface.BOLD));
            // Passing 0 clears the verified badge, so a recycled row that showed it for a verified
            // friend does not keep it.
            textName.setCompoundDrawablesWithIntrinsicBounds(0, 0, friend.isVerifyIdCard() ? R.drawable.status_verify_idcard : 0, 0);
            return convertView;
        }

        @Override
        public int getPositionForSection(int section) {
            // Scans from the requested section downwards and returns the first row whose initial
            // matches; an empty section falls back to the nearest earlier one. E.g. asking for "C"
            // (3) with no C names but a B name at row 5 returns 5, and 0 is returned when nothing
            // matches at all.
            for (int i = section; i >= 0; i--) {
                for (int j = 0; j < getCount(); j++) {
                    Friend info = getItem(j);
                    // A missing item ends the search at row 0.
                    if (info == null)
                        return 0;
                    if (i == 0) {
                        // the "#" section collects names starting with a digit
                        for (int k = 0; k <= 9; k++) {
                            if (match(String.valueOf(info.pingyin.charAt(0)), String.valueOf(k)))
                                return j;
                        }
                        // Without continue the row would also be tested against
                        // mSections.charAt(0), the "#" character itself.
                        continue;
                    }
                    if (match(String.valueOf(info.pingyin.charAt(0)), String.valueOf(mSections.charAt(i))))
                        return j;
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
            for (int i = 0; i < mSections.length(); i++)
                sections[i] = String.valueOf(mSections.charAt(i));
            return sections;
        }

        @Override
        public boolean match(String value, String keyword) {
            if (value == null || keyword == null) {
                return false;
            }
            if (keyword.length() > value.length()) {
                return false;
            }
            int i = 0;
            int j = 0;
            do {
                if (keyword.charAt(j) == value.charAt(i)) {
                    j++;
                    i++;
                } else if (j > 0) {
                    break;
                } else {
                    i++;
                }
            } while (i < value.length() && j < keyword.length());
            return j == keyword.length();
        }

        class MyAsyncTask extends RequestAsyncTask {
            List<Friend> persons;

            public MyAsyncTask(int currentPage, int pageSize) {
                super(currentPage, pageSize);
            }

            @Override
            protected HttpResponse doInBackground(String... params) {
                RequestMessage request = new RequestMessage(getActivity());

                HttpResponse response;
                try {
                    // The cached copy is decoded, sorted like fresh data and pushed to the list
                    // before the network call. An exception while reading it lands in the catch
                    // below and skips the request entirely.
                    HttpResponse responseCache = request.getMessageFriendCache(getAccount().getUserId(), getCurrentPage(), getPageSize());
                    if (responseCache != null) {
                        dbCachePersons = getJSONSerializer().deSerialize(responseCache.getJsonDataList(), Friend.class);
                        // String.compareTo orders by character code, so the default "#" sorts
                        // before digits, and digits sort before uppercase letters.
                        Collections.sort(dbCachePersons, new Comparator<Friend>() {
                            @Override
                            public int compare(Friend lhs, Friend rhs) {
                                return lhs.pingyin.compareTo(rhs.pingyin);
                            }
                        });

                        publishProgress();
                    }

                    // If this fails, persons stays null and onPostExecute takes the failure
                    // branch, even when cached rows were already shown.
                    response = request.getMessageFriend(getAccount().getUserId(), getCurrentPage(), getPageSize());
                    if (response.isSuccess()) {
                        persons = getJSONSerializer().deSerialize(response.getJsonDataList(), Friend.class);
                        Collections.sort(persons, new Comparator<Friend>() {
                            @Override
                            public int compare(Friend lhs, Friend rhs) {
                                return lhs.pingyin.compareTo(rhs.pingyin);
                            }
                        });

                        // Only a successful response is saved, as the whole JSON result string
                        // under the same user, page and size used to read it.
                        request.setMessageFriendCache(getAccount().getUserId(), getCurrentPage(), getPageSize(), response.getJsonResult().toString());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    response = HttpResponse.createException(e);
                }

                return response;
            }

            @Override
            protected void onProgressUpdate(Long... values) {
                // Hands the cached rows to the adapter; onPostExecute later delivers the network
                // result through the same call.
                mAdapter.onLoadingSuccess(dbCachePersons);
            }

            @Override
            protected void onPostExecute(HttpResponse result) {
                if (!result.isSuccess()) {
                    alertToast(result);
                    mAdapter.onLoadingFail(result.getException());
                } else {
                    mAdapter.onLoadingSuccess(persons);
                }
            }
        }

        class DeleteAsyncTask extends RequestAsyncTask {

            Friend friend;

            public DeleteAsyncTask(Friend item) {
                friend = item;
            }

            @Override
            protected HttpResponse doInBackground(String... params) {
                RequestMessage request = new RequestMessage(getActivity());

                HttpResponse response;
                try {
                    // Deletes by the friend's userId, the same id used to open the profile.
                    response = request.deleteMessageFriend(getAccount().getUserId(), friend.userId);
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
                    // remove compares by identity because Friend does not override equals, so the
                    // list is refreshed only when this exact object is still held.
                    if (listData.remove(friend)) {
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        }

        int leftOffset;

        void setListViewOffSetLeft(int leftOffset) {
            // Skips setOffsetLeft when the value is unchanged, since the global layout listener
            // runs on every layout pass.
            if (this.leftOffset != leftOffset) {
                mSwipeListView.setOffsetLeft(this.leftOffset = leftOffset);
            }
        }

        /**
         * Read once when the adapter is constructed; the offset calculation uses its screen width
         * in pixels.
         */
        DisplayMetrics dm = getResources().getDisplayMetrics();

    }
}
