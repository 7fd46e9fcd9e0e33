/*
 * Shows the messaging screen's friend list as a pull-to-refresh swipe list whose first row is a
 * header view with entry groups and new-tip badges. onCreate injects dependencies, and the first
 * onCreateView inflates and wires the views once; later onCreateView calls reuse that root view
 * and refresh badges, loading data only when the list is empty. Each page load first publishes a
 * locally cached friend list, then fetches from the server, writes the server JSON back to the
 * cache and publishes again, with a header placeholder item at index 0. Badges follow
 * shared-preference changes, a logout broadcast empties the list, and onDestroy unregisters both
 * listeners.
 */
package com.evsavia.appointment.control;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evsavia.appointment.R;
import com.evsavia.appointment.activity.ActivityMain;
import com.evsavia.appointment.activity.ActivityMyAttention;
import com.evsavia.appointment.activity.ActivityPersonInformation;
import com.evsavia.appointment.common.Constants;
import com.evsavia.appointment.common.MyUtilUseShareProperty;
import com.evsavia.appointment.net.CleanNewtipAsyncTask;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestMessage;
import com.evsavia.appointment.service.BroadcastLogout;
import com.evsavia.appointment.util.Util;
import com.evsavia.appointment.util.UtilBus;
import com.evsavia.appointment.view.MyFontTextView;
import com.evsavia.appointment.view.MyViewFrameLayoutPullRefreshSwipeListView;
import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.dalvoro.framework.util.view.inject.InjectId;
import com.dalvoro.framework.util.view.inject.Injector;
import com.dalvoro.framework.view.PullRefreshAdapter;
import com.dalvoro.frameworkxt.android.common.MyOnClickListener;
import com.dalvoro.frameworkxt.serializer.json.JSONEntity;
import com.dalvoro.frameworkxt.serializer.json.JSONField;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * 消息 / 好友
 */
public class FragmentFriend extends Fragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    public static final String TAG = "FragmentFriend";
    ActivityMain activity;

    /**
     * Backing list shared with MyAdapter; click handlers index it by list position, and the logout
     * receiver and the delete task remove items from it.
     */
    List<Friend> listData = new ArrayList<Friend>();
    MyAdapter mAdapter;

    View rootView;
    View viewHeader;

    /**
     * Each group's first child is a ViewGroup whose second child is used as that group's badge;
     * group0 goes with the tip key "beFocus" and group1 with "topicSub".
     */
    @InjectId(id = R.id.id_0)
    ViewGroup group0;
    @InjectId(id = R.id.id_2)
    ViewGroup group1;
    @InjectId(id = R.id.id_4)
    ViewGroup group2;

    @InjectId(id = R.id.id_1)
    MyFontTextView textAttentionMy;
    @InjectId(id = R.id.id_3)
    MyFontTextView textAttentionMe;
    @InjectId(id = R.id.id_5)
    MyFontTextView textAttentionTogether;
    /**
     * Badge driven by the "friend" tip key.
     */
    @InjectId(id = R.id.id_new_tip)
    View tipFriend;
    @Inject
    MyUtilUseShareProperty mMyUtilUseShareProperty;
    @InjectId(id = R.id.ViewListViewPullRefresh)
    MyViewFrameLayoutPullRefreshSwipeListView mPullRefreshView;
    SwipeListView mSwipeListView;

    @Inject
    JSONSerializer mJSONSerializer;
    @Inject
    UtilBus mUtilBus;

    /**
     * Sentinel item placed at index 0 of loaded lists so the adapter renders viewHeader there; the
     * same instance is reused by every load, and its null id keeps row clicks on it from opening a
     * profile.
     */
    Friend headerHolder = new Friend();

    /**
     * Only this sentinel gets isHeaderHolder set; deserialized Friend objects keep the default
     * false.
     */
    public FragmentFriend() {
        super();
        this.headerHolder.isHeaderHolder = true;
    }

    public static Fragment instance(Bundle extras) {
        FragmentFriend frag = new FragmentFriend();
        frag.setArguments(extras);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be an ActivityMain or this cast throws; injection here fills the @Inject
        // fields before onCreateView uses them.
        this.activity = (ActivityMain) getActivity();
        Constants.getMyApplication(activity).getAppComponent().inject(this);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view is built once per fragment instance; on later view creations the existing
        // tree is reused and only initializingData runs.
        if (null == rootView) {
            rootView = initializingView(inflater);
        } else {
            initializingData();
        }
        // A reused root may still be attached to the previous container, and Android throws
        // IllegalStateException when a view that already has a parent is added again, so it is
        // detached first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (null != parent) parent.removeView(rootView);
        return rootView;
    }

    private View initializingView(LayoutInflater inflater) {
        // Passing a new LinearLayout as root attaches the inflated layout to it and returns that
        // LinearLayout; injection then runs over this tree and again over viewHeader.
        View view = inflater.inflate(R.layout.fragment_friend, new LinearLayout(activity));
        Injector.injecting(this, view);

        viewHeader = inflater.inflate(R.layout.item_fragment_friend_title, new LinearLayout(activity));
        Injector.injecting(this, viewHeader);

        group0.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                activity.postEnable(group0);
                // The key string passed to the task is the same tip key read for group0's badge,
                // so opening this entry clears that badge's tip.
                activity.executeAsyncTask(new CleanNewtipAsyncTask(activity, mUtilBus), "beFocus");
                Bundle bundle = new Bundle();
                activity.startActivity(ActivityMyAttention.class, bundle);
            }
        });
        group1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                activity.postEnable(group1);
                // Clears the "topicSub" tip shown on group1's badge.
                activity.executeAsyncTask(new CleanNewtipAsyncTask(activity, mUtilBus), "topicSub");
                Bundle bundle = new Bundle();
            }
        });
        group2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        mAdapter = new MyAdapter(mPullRefreshView, listData);
        // The page size reaches MyAsyncTask through loadingPageData, so each request asks for up
        // to Integer.MAX_VALUE items.
        mAdapter.setPageSize(Integer.MAX_VALUE);
        mPullRefreshView.setPullRefreshAdapter(mAdapter);
        mSwipeListView = mPullRefreshView.getRefreshableView();

        mSwipeListView.setSwipeListViewListener(new BaseSwipeListViewListener() {

            // position indexes listData directly; at position 0 the header sentinel has a null id,
            // so nothing opens. The profile is opened with userId, not id.
            @Override
            public void onClickFrontView(int position) {
                activity.postEnable(mSwipeListView);
                Friend friend = listData.get(position);
                if (null != friend.id) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("com.dalvoro.framework.common.ID", friend.userId);
                    activity.startActivity(ActivityPersonInformation.class, bundle);
                }
            }
        });

        // Registered once because initializingView runs once per instance; onDestroy removes both
        // registrations.
        mMyUtilUseShareProperty.registerOnSharedPreferenceChangeListener(this);
        activity.registerReceiver(mBroadcastLogout = new BroadcastLogout() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // Clears everything, including the header sentinel, so the list shows no rows
                // until the next load.
                listData.clear();
                mAdapter.notifyDataSetInvalidated();
            }
        }, BroadcastLogout.getFilter());
        return view;
    }

    /**
     * Non-null only after initializingView has registered the receiver; onDestroy uses this to
     * decide whether to unregister.
     */
    BroadcastLogout mBroadcastLogout;

    public void initializingData() {
        // A load starts only when the list is empty, so returning to the screen keeps already
        // loaded rows.
        if (listData.isEmpty())
            mAdapter.initializingData();
        activity.postDelayed(new Runnable() {

            @Override
            public void run() {
                activity.executeAsyncTask(new RequestAsyncTask() {
                    // These flags are written in doInBackground and read in onPostExecute on the
                    // main thread, so preference reads stay off the UI thread while visibility
                    // changes happen on it.
                    boolean hasTipFriend;
                    boolean attention;
                    boolean special;//特别关心的人

                    @Override
                    protected HttpResponse doInBackground(String... params) {
                        hasTipFriend = mMyUtilUseShareProperty.hasNewtip("friend");
                        attention = mMyUtilUseShareProperty.hasNewtip("beFocus");
                        special = mMyUtilUseShareProperty.hasNewtip("topicSub");
                        // No request is made; onPostExecute ignores the result.
                        return null;
                    }

                    @Override
                    protected void onPostExecute(HttpResponse result) {
                        tipFriend.setVisibility(hasTipFriend ? View.VISIBLE : View.INVISIBLE);
                        View view = ((ViewGroup) group0.getChildAt(0)).getChildAt(1);
                        view.setVisibility(attention ? View.VISIBLE : View.INVISIBLE);
                        view = ((ViewGroup) group1.getChildAt(0)).getChildAt(1);
                        view.setVisibility(special ? View.VISIBLE : View.INVISIBLE);
                    }
                });
            }
        });
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // The changed preference key is mapped through getChangedNewtip and compared with the
        // three tip names; only the matching badge is re-read and toggled, and other keys are
        // ignored.
        if ("friend".equals(mMyUtilUseShareProperty.getChangedNewtip(key))) {
            tipFriend.setVisibility(mMyUtilUseShareProperty.hasNewtip("friend")
                    ? View.VISIBLE : View.INVISIBLE);
        } else if ("beFocus".equals(mMyUtilUseShareProperty.getChangedNewtip(key))) {
            View view = ((ViewGroup) group0.getChildAt(0)).getChildAt(1);
            view.setVisibility(mMyUtilUseShareProperty.hasNewtip("beFocus")
                    ? View.VISIBLE : View.INVISIBLE);
        } else if ("topicSub".equals(mMyUtilUseShareProperty.getChangedNewtip(key))) {
            View view = ((ViewGroup) group1.getChildAt(0)).getChildAt(1);
            view.setVisibility(mMyUtilUseShareProperty.hasNewtip("topicSub")
                    ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The preference listener is unregistered inside the same check because both were
        // registered together in initializingView.
        if (null != mBroadcastLogout) {
            activity.unregisterReceiver(mBroadcastLogout);
            mMyUtilUseShareProperty.unregisterOnSharedPreferenceChangeListener(this);
        }
    }

    /**
     * Server record for one friend, filled by JSONSerializer from the listed JSON field names.
     */
    @JSONEntity
    public static class Friend {
        @JSONField(name = "id", type = JSONField.TYPE_INTEGER)
        Integer id;
        // 好友id
        @JSONField(name = "friendId", type = JSONField.TYPE_INTEGER)
        Integer userId;
        @JSONField(name = "friendUserName", type = JSONField.TYPE_STRING)
        String name = "";

        @JSONField(name = "friendUserFirstName", type = JSONField.TYPE_STRING)
        String pingyin = "#";

        @JSONField(name = "friendUserImg", type = JSONField.TYPE_STRING)
        String header;

        // 是否认证 idcard - friendUserIdCardStatus
        @JSONField(name = "friendUserIdCardStatus", type = JSONField.TYPE_INTEGER)
        Integer verifyed;

        @JSONField(name = "isVip", type = JSONField.TYPE_BOOLEAN)
        private Boolean isVip;

        /**
         * Not a JSON field; true only for the header sentinel.
         */
        boolean isHeaderHolder;

        public boolean isVerifyIdCard() {
            // Only the value 1 counts as verified: 1 gives true, while 0, 2 or null give false.
            return null != verifyed ? 1 == verifyed : false;
        }

        public boolean isVip() {
            // A missing isVip field counts as not VIP.
            return null == isVip ? false : isVip;
        }
    }

    /**
     * Adapter with two row kinds: the shared header view for the sentinel and an inflated friend
     * row for every other item.
     */
    class MyAdapter extends PullRefreshAdapter<Friend> {

        public MyAdapter(
                MyViewFrameLayoutPullRefreshSwipeListView pullRefreshView,
                List<Friend> listData) {
            super(pullRefreshView, listData);
        }

        /**
         * Read when the adapter is constructed, which requires the fragment to be attached; that
         * holds because the adapter is created during onCreateView.
         */
        DisplayMetrics dm = getResources().getDisplayMetrics();
        /**
         * Set on the background thread in MyAsyncTask and read in onProgressUpdate.
         */
        List<Friend> dbCachePersons;

        @Override
        public void loadingPageData(int pageIndex, int pageSize) {
            activity.executeAsyncTask(new MyAsyncTask(pageIndex, pageSize));
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            Friend item = getItem(position);
            // Type 0 is the header and type 1 is a friend, so a recycled friend row is never
            // handed to the header position or the reverse.
            return item.isHeaderHolder ? 0 : 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            switch (getItemViewType(position)) {
                case 0:
                    if (null == convertView) {
                        // The single viewHeader instance is used, never inflated per row.
                        convertView = viewHeader;
                    }
                    break;
                case 1:
                    if (null == convertView) {
                        convertView = LayoutInflater.from(activity)
                                .inflate(R.layout.item_fragment_friend, parent, false);
                        // Built once per inflated row; at click time the listener reads the Friend
                        // from the row's R.id.id_value tag, which every bind below updates, so a
                        // recycled row opens the friend it currently shows.
                        convertView.findViewById(R.id.id_root).setOnClickListener(new MyOnClickListener<View>(convertView) {

                            @Override
                            public void onClick(View v) {
                                mSwipeListView.closeOpenedItems();
                                Friend friend = (Friend) getInitParams(0).getTag(R.id.id_value);
                                if (null != friend.id) {
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("com.dalvoro.framework.common.ID", friend.userId);
                                    activity.startActivity(ActivityPersonInformation.class, bundle);
                                }
                            }
                        });
                    }
                    Friend friend = getItem(position);
                    convertView.setTag(R.id.id_value, friend);
                    ImageView imageHeader = (ImageView) convertView.findViewById(R.id.id_1);
                    MyFontTextView textName = (MyFontTextView) convertView.findViewById(R.id.id_2);
                    // The placeholder is set before the image request so a recycled row does not
                    // keep showing the previous friend's picture.
                    imageHeader.setImageResource(R.drawable.shape_color_image_loading);

                    activity.getUtilImageLoader()
                            .displayImage(
                                    Util.wrapHeaderUrlByFilename(friend.header, "男"),
                                    imageHeader, R.dimen.dimen_image_header_small
                            );
                    textName.setText(activity.getUtilTextSpan().genStyleSpan(friend.name, Typeface.BOLD));
                    // The verification icon goes in the right drawable slot; passing 0 clears it
                    // for unverified friends.
                    textName.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                            friend.isVerifyIdCard() ? R.drawable.status_verify_idcard : 0
                            , 0);
            }
            return convertView;
        }

        int leftOffset;

        void setListViewOffSetLeft(int leftOffset) {
            // The offset is cached so the swipe list is only updated when the value actually
            // changes.
            if (this.leftOffset != leftOffset) {
                this.leftOffset = leftOffset;
                mSwipeListView.setOffsetLeft(leftOffset);
            }
        }

        /**
         * Deletes one friend on the server behind a non-cancelable loading dialog and, on success,
         * removes that same object from listData; Friend does not override equals, so removal is
         * by identity.
         */
        class DeleteAsyncTask extends RequestAsyncTask {
            Friend friend;

            public DeleteAsyncTask(Friend friend) {
                this.friend = friend;
            }

            @Override
            protected HttpResponse doInBackground(String... params) {
                RequestMessage r = new RequestMessage(activity);
                try {
                    return r.deleteMessageFriend(activity.getAccount().getUserId(), friend.userId);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Exceptions become an error HttpResponse so onPostExecute handles them like a
                    // failed request.
                    return HttpResponse.createException(e);
                }
            }

            @Override
            protected void onPreExecute() {
                activity.showLoading(R.string.string_dialog_commiting, false);
            }

            @Override
            protected void onPostExecute(HttpResponse result) {
                activity.dismissLoading();
                if (!result.isSuccess()) {
                    activity.alert(result);
                } else {
                    if (listData.remove(friend))
                        mAdapter.notifyDataSetChanged();
                }
            }
        }

        class MyAsyncTask extends RequestAsyncTask {
            public MyAsyncTask(int currentPage, int pageSize) {
                super(currentPage, pageSize);
            }

            List<Friend> persons;

            @Override
            protected HttpResponse doInBackground(String... params) {
                RequestMessage r = new RequestMessage(activity);
                HttpResponse h = null;
                try {
                    // Cached data is read first; if it parses, the header is prepended and
                    // publishProgress shows it before the network request finishes.
                    h = r.getMessageFriendCache(activity.getAccount().getUserId(),
                            getCurrentPage(), getPageSize());
                    if (null != h) {
                        dbCachePersons = activity.getJSONSerializer().deSerialize(h.getJsonDataList(), Friend.class);
                        if (null != dbCachePersons) {
                            dbCachePersons.add(0, headerHolder);
                            publishProgress();
                        }
                    }
                    h = r.getMessageFriend(activity.getAccount().getUserId(),
                            getCurrentPage(), getPageSize());
                    // The cache is overwritten only after a successful response, keyed by user id,
                    // page and page size.
                    if (h.isSuccess()) {
                        persons = activity.getJSONSerializer().deSerialize(h.getJsonDataList(), Friend.class);
                        r.setMessageFriendCache(activity.getAccount().getUserId(),
                                getCurrentPage(), getPageSize(), h.getJsonResult().toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return HttpResponse.createException(e);
                } finally {
                    // Runs on success, failure and exception alike: on page 1 the header is always
                    // prepended, for example 3 friends become 4 items with the sentinel at 0;
                    // later pages get no header.
                    if (getCurrentPage() == 1) {
                        if (null == persons)
                            persons = new ArrayList<FragmentFriend.Friend>();
                        persons.add(0, headerHolder);
                    }
                }
                return h;
            }

            @Override
            protected void onProgressUpdate(Long... values) {
                // Hands the cached list to the adapter; onPostExecute hands over the server list
                // afterwards.
                mAdapter.onLoadingSuccess(dbCachePersons);
            }

            @Override
            protected void onPostExecute(HttpResponse result) {
                // On failure only a toast is shown and persons is not passed to the adapter.
                if (!result.isSuccess()) {
                    activity.alertToast(result);
                } else {
                    mAdapter.onLoadingSuccess(persons);
                }
            }
        }
    }
}
