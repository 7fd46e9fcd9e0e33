/*
 * Shows a pull-to-refresh, letter-indexed list of friends to invite to a party, and lets the user
 * tick up to twenty of them. onCreate reads the full friend list and any friends already chosen
 * from the launching intent, then builds the views. The adapter then reloads the list on a
 * background task. Every tap on a row toggles that friend in the shared selected list, updates the
 * confirm button's count and enabled state, and redraws the rows so each toggle shows its state.
 * The left button, the right button and Back all return selected as an activity result; only the
 * right button adds a marker value.
 */
package com.evsavia.appointment.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evsavia.appointment.R;
import com.evsavia.appointment.common.Mylog;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.util.Util;
import com.evsavia.appointment.view.MyFontButton;
import com.evsavia.appointment.view.MyFontEditText;
import com.evsavia.appointment.view.MyFontTextView;
import com.evsavia.appointment.view.MyViewFrameLayoutPullRefreshIndexableSwipeableListView;
import com.evsavia.appointment.view.MyViewToggleButton;
import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.dalvoro.framework.view.ViewFrameLayoutPullRefreshIndexableListView;
import com.dalvoro.frameworkxt.android.common.MyOnClickListener;
import com.dalvoro.frameworkxt.android.common.MyOnGlobalLayoutListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 邀请好友界面
 */
public class ActivityPartyDetailInvitationFriend extends BaseActivity {

    MyViewFrameLayoutPullRefreshIndexableSwipeableListView mPullRefreshView;

    /**
     * Full friend list from the intent. It backs the adapter, the search scan and the position
     * lookup in onClickFrontView.
     */
    ArrayList<ActivityPartyDetailInvitation.Friend> listDataFriend;
    MyAdapter mAdapter;
    SwipeListView mSwipeListView;

    MyFontEditText editSearch;
    MyFontTextView textRight;

    /**
     * Friends the user has ticked. Both tap handlers, getView's toggle state and all three result
     * paths share this list. Its entries are objects taken from listDataFriend.
     */
    ArrayList<ActivityPartyDetailInvitation.Friend> selected = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle b = getIntent().getExtras();
        if (b != null) {
            listDataFriend = b
                    .getParcelableArrayList("com.gmdate.appointment.common.PARCELABLE_ARRAYLIST");

            // Friends chosen on an earlier visit, passed back in so their ticks survive reopening
            // this screen.
            ArrayList<ActivityPartyDetailInvitation.Friend> preselectedFriends = b.getParcelableArrayList("com.dalvoro.framework.common.PARAM_0");
            if (preselectedFriends != null && !preselectedFriends.isEmpty()) {
                for (ActivityPartyDetailInvitation.Friend selected : preselectedFriends) {
                    for (ActivityPartyDetailInvitation.Friend friend : listDataFriend) {
                        // Matches on userId and stores the entry from listDataFriend, not the
                        // passed-in copy, so selected holds the same objects the adapter shows. A
                        // userId present twice in listDataFriend is added once per match.
                        if (selected.user.userId.equals(friend.user.userId)) {
                            this.selected.add(friend);
                        }
                    }
                }
            }
        }

        initializingView();
        initializingData();

    }

    @Override
    protected void initializingView() {
        setContentView(R.layout.activity_party_detail_invitation_friend);

        mPullRefreshView = (MyViewFrameLayoutPullRefreshIndexableSwipeableListView) findViewById(R.id.ViewListViewPullRefresh);

        editSearch = (MyFontEditText) findViewById(R.id.id_0);

        mAdapter = new MyAdapter(mPullRefreshView, listDataFriend);
        //设置分页大小
        mAdapter.setPageSize(Integer.MAX_VALUE);
        mPullRefreshView.setPullRefreshAdapter(mAdapter);

        /*swipe*/
        mSwipeListView = mPullRefreshView
                .getRefreshableView();
        mSwipeListView.setSwipeCloseAllItemsWhenMoveList(true);
        mSwipeListView.setSwipeOpenOnLongPress(false);
        mSwipeListView.setAnimationTime(200); // Animation time
        // Swipe mode NONE keeps rows from being swiped open.
        mSwipeListView.setSwipeMode(SwipeListView.SWIPE_MODE_NONE);

        textRight = (MyFontTextView)this.findViewById(R.id.view_model_toptoolbar_button_right_dalvoro);
        // Confirm starts disabled and uses the grey-when-disabled colour list. It is enabled
        // further down when preselected friends exist.
        textRight.setTextColor(getUtilResource().getColorStateList(R.drawable.selector_color_while_disable_gray));
        textRight.setEnabled(false);

        mSwipeListView.setSwipeListViewListener(new BaseSwipeListViewListener() {

            @Override
            public void onClickFrontView(int position) {

                // The same 20-friend limit as the id_f row handler applies here.
                ActivityPartyDetailInvitation.Friend friend = listDataFriend.get(position);
                // With 20 friends already chosen, size() is 20 > 19, so tapping a 21st friend
                // shows the toast and returns before the label or rows change. Tapping a friend
                // who is already chosen still removes them.
                if(selected.contains(friend)){
                    selected.remove(friend);
                } else {
                    if(selected.size() > 19){
                        toast("一次最多只能邀请20个好友参加.");
                        return;
                    }
                    selected.add(friend);
                }
                // The label carries the count, for example three chosen gives 确定(3). With none
                // chosen it falls back to plain text and is disabled, so an empty selection cannot
                // be confirmed.
                if(!selected.isEmpty()){
                    textRight.setText(String.format("确定(%1$d)", selected.size()));
                    textRight.setEnabled(true);
                } else {
                    textRight.setText("确定");
                    textRight.setEnabled(false);
                }
                mAdapter.notifyDataSetChanged();
            }
        });

        /*搜索*/
        editSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The trimmed text is looked for in each friend's userName, then pingyin, in list
                // order. The list scrolls to the first hit, placed 20 pixels below the top. Blank
                // text, or no hit, leaves the scroll position as it is. contains is
                // case-sensitive.
                String trim = s.toString().trim();
                if (!"".equals(trim)) {

                    for(int i=0;i<listDataFriend.size();i++){
                        ActivityPartyDetailInvitation.Friend friend = listDataFriend.get(i);
                        if(friend.user.userName != null && friend.user.userName.contains(trim)){
                            mSwipeListView.smoothScrollToPositionFromTop(i, 20);
                            return;
                        } else if(friend.user.pingyin != null && friend.user.pingyin.contains(trim)){
                            mSwipeListView.smoothScrollToPositionFromTop(i, 20);
                            return;
                        }
                    }

                }
            }
        });

        findViewById(R.id.view_model_toptoolbar_title_dalvoro).setOnClickListener(null);

        findViewById(R.id.view_model_toptoolbar_button_left_dalvoro).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The left button returns the selection without the PARAM_0 marker, the
                        // same as Back.
                        Intent intent = new Intent();
                        intent.putParcelableArrayListExtra("com.dalvoro.framework.common.ARRAYLIST_PARCELABLE", selected);
                        setResult(RESULT_OK, intent);

                        finish();
                    }
                });

        findViewById(R.id.view_model_toptoolbar_button_right_dalvoro).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Disabling the button at once keeps a second tap from repeating the
                        // result and the scheduled call.
                        view.setEnabled(false);

                        // toolbarForwardOnclick runs 300 ms later, after finish() below has
                        // already been called.
                        ActivityPartyDetailInvitationFriend.this.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ActivityPartyDetailInvitationFriend.this.toolbarForwardOnclick(null);
                            }
                        }, 300);

                        Intent intent = new Intent();
                        intent.putParcelableArrayListExtra("com.dalvoro.framework.common.ARRAYLIST_PARCELABLE", selected);
                        // This marker sets the confirm result apart from the Back and left-button
                        // results, which carry no PARAM_0.
                        intent.putExtra("com.dalvoro.framework.common.PARAM_0", "nextActivity");
                        setResult(RESULT_OK, intent);

                        finish();
                    }
                });

        // Applies the preselected count to the label on first display, because no tap handler has
        // run yet.
        if(!selected.isEmpty()){
            textRight.setText(String.format("确定(%1$d)", selected.size()));
            textRight.setEnabled(true);
        }

        // Starts the first load. loadingPageData below ignores both arguments.
        mAdapter.loadingPageData(0, 0);
    }

    @Override
    public void onBackPressed() {
        // Back also returns the current selection with RESULT_OK, so leaving this way keeps any
        // changes made.
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("com.dalvoro.framework.common.ARRAYLIST_PARCELABLE", selected);
        setResult(RESULT_OK, intent);

        super.onBackPressed();
    }

    class MyAdapter extends ViewFrameLayoutPullRefreshIndexableListView.PullRefreshAdapterIndexable<ActivityPartyDetailInvitation.Friend> {

        /**
         * 27 index letters, A to Z then #. getSections and getPositionForSection both index into
         * this string.
         */
        private String mSections = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#";
        DisplayMetrics dm;

        public MyAdapter(MyViewFrameLayoutPullRefreshIndexableSwipeableListView refreshableListView, List<ActivityPartyDetailInvitation.Friend> listData) {
            super(refreshableListView, listData);

            //获取屏幕分辨率
            dm = getResources().getDisplayMetrics();
        }

        @Override
        public void loadingPageData(int currentPage, int pageSize) {

            // The task copies listDataFriend into its own list on the background thread and waits
            // about a second. onPostExecute then hands the copy to onLoadingSuccess on the main
            // thread. The null HttpResponse is not read.
            executeAsyncTask(new RequestAsyncTask() {

                List<ActivityPartyDetailInvitation.Friend> friends = new ArrayList<>();

                @Override
                protected HttpResponse doInBackground(String... params) {

                    try {

                        for(int i=0;i<listDataFriend.size();i++){

                            friends.add(listDataFriend.get(i));

                        }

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
            }, new String[0]);

        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            super.getView(position, convertView, parent);

            // Listeners are attached only when a row view is first inflated. Each one reads its
            // friend from the R.id.id_value tag, which is reset on every bind below, so a recycled
            // row acts on the friend it currently shows.
            if (convertView == null) {

                convertView = LayoutInflater
                        .from(getActivity())
                        .inflate(
                                R.layout.item_listview_group_sending_helper_luckymoney_dialog,
                                parent, false);

                MyFontButton bt = (MyFontButton) convertView.findViewById(R.id.id_0);
                bt.getViewTreeObserver().addOnGlobalLayoutListener(new MyOnGlobalLayoutListener<View>(bt) {
                    @Override
                    public void onGlobalLayout() {

                        // The offset is the screen width minus the button's width. This listener
                        // runs on every layout pass, so setListViewOffSetLeft skips the call when
                        // the value has not changed.
                        MyAdapter.this.setListViewOffSetLeft(dm.widthPixels - getInitParams(0).getWidth());
                    }
                });

                convertView.findViewById(R.id.id_1).setOnClickListener(new MyOnClickListener<View>(convertView) {
                    @Override
                    public void onClick(View v) {
                        //关闭已打开项
                        mSwipeListView.closeOpenedItems();

                        ActivityPartyDetailInvitation.Friend mData = (ActivityPartyDetailInvitation.Friend) getInitParams(0).getTag(R.id.id_value);

                        if(mData.userId != null){
                            startActivityPersonInformation(mData.user.userId, mData.user.isVip(), 17446, null);
                        }
                    }
                });

                convertView.findViewById(R.id.id_f).setOnClickListener(new MyOnClickListener<View>(convertView) {
                    @Override
                    public void onClick(View v) {

                        // Same toggle and 20-friend cap as onClickFrontView, but the friend comes
                        // from the row's tag rather than from a list position.
                        ActivityPartyDetailInvitation.Friend friend = (ActivityPartyDetailInvitation.Friend) getInitParams(0).getTag(R.id.id_value);
                        if(selected.contains(friend)){
                            selected.remove(friend);
                        } else {
                            if(selected.size() > 19){
                              toast("一次最多只能邀请20个好友参加.");
                                return;
                            } else {
                                selected.add(friend);
                            }
                        }
                        if(!selected.isEmpty()){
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

            ActivityPartyDetailInvitation.Friend mData = getItem(position);
            // The tag is set on every bind, whether the view is new or recycled, so the click
            // listeners above always see the current item.
            convertView.setTag(R.id.id_value, mData);

            //设置头像
            ImageView imageHeader = (ImageView) convertView.findViewById(R.id.id_1);

            ImageView imageHeaderVip = (ImageView) convertView.findViewById(R.id.id_2);

            MyFontTextView textName = (MyFontTextView) convertView.findViewById(R.id.id_3);

            MyViewToggleButton vtb = (MyViewToggleButton) convertView.findViewById(R.id.id_4);

            getUtilImageLoader().displayCornerImageName(mData.user.userHeader, imageHeader, R.dimen.dimen_image_header_small, R.drawable.head_default_male);
            Util.setVipImage(mData.user.vipLevel, imageHeaderVip);


            textName.setText(mData.user.userName);
            textName.setCompoundDrawablesWithIntrinsicBounds(0, 0, mData.user.isVerifyIdCard() ? R.drawable.status_verify_idcard : 0, 0);

            // The toggle shows whether this friend is in selected. notifyDataSetChanged after each
            // tap re-runs this for the visible rows.
            vtb.setSelected(selected.contains(mData));

            return convertView;
        }


        @Override
        public int getPositionForSection(int section) {

            Mylog.info(section);
            // Starts at the requested letter and walks back toward A, returning the first position
            // whose pingyin initial, in upper case, is accepted by match. For example, section 3
            // ('D') with no D names and a C name at position 5 returns 5. A null item, or no match
            // at all, gives 0.
            for (int i = section; i >= 0; i--) {
                for (int j = 0; j < getCount(); j++) {
                    ActivityPartyDetailInvitation.Friend friend = getItem(j);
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
            // One single-letter string per character of mSections, so 27 sections in A to Z, #
            // order.
            String[] sections = new String[mSections.length()];
            for (int i = 0; i < mSections.length(); i++)
                sections[i] = String.valueOf(mSections.charAt(i));
            return sections;
        }

        int leftOffset;

        void setListViewOffSetLeft(int leftOffset) {

            // leftOffset starts at 0, so a computed offset of 0 never reaches setOffsetLeft.
            if (this.leftOffset != leftOffset) {
                mSwipeListView.setOffsetLeft(this.leftOffset = leftOffset);
            }
        }
    }

}
