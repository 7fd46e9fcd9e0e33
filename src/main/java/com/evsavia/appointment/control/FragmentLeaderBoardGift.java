/*
 * Shows a paged, pull-to-refresh leaderboard of gift receivers inside ActivityMain, and swaps it
 * for a login prompt while no account is signed in. The adapter's loadingPageData starts
 * MyAsyncTask, which parses each page into LeaderBoard entries and hands them back through
 * onLoadingSuccess or onLoadingFail. Each row binds rank, avatar, up to three photos and a follow
 * button, and its click handlers read the row's current item from view tags to open a profile or
 * photo page, or to run AttentionAsyncTask, which toggles following. ChatAsyncTask checks whether
 * a chat may start; when it may not, its nested PayAsyncTask sends a paid gift and then opens
 * ActivityChat. The fragment registers on the event bus in onCreate, unregisters in onDestroy, and
 * reloads when an update event targets it.
 */
package com.evsavia.appointment.control;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evsavia.appointment.R;
import com.evsavia.appointment.activity.ActivityChat;
import com.evsavia.appointment.activity.ActivityMain;
import com.evsavia.appointment.activity.ActivityRechargeDiamond;
import com.evsavia.appointment.common.Constants;
import com.evsavia.appointment.common.ExceptionAccount;
import com.evsavia.appointment.common.Mylog;
import com.evsavia.appointment.model.LeaderBoard;
import com.evsavia.appointment.model.VirtualGift;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestCommon;
import com.evsavia.appointment.net.RequestFelling;
import com.evsavia.appointment.net.RequestMessage;
import com.evsavia.appointment.net.RequestPerson;
import com.evsavia.appointment.util.MyToast;
import com.evsavia.appointment.util.Util;
import com.evsavia.appointment.util.UtilBus;
import com.evsavia.appointment.util.UtilZhugeSDK;
import com.evsavia.appointment.view.MyViewFrameLayoutPullRefreshListView;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.squareup.otto.Subscribe;
import com.dalvoro.framework.common.MyViewOnClickListener;
import com.dalvoro.framework.control.DialogCustom;
import com.dalvoro.framework.control.DialogGenerator;
import com.dalvoro.framework.control.DialogGeneratorFragment;
import com.dalvoro.framework.util.UtilTextSpan;
import com.dalvoro.framework.view.PullRefreshAdapter;
import com.dalvoro.framework.view.ViewFrameLayoutPullRefresh;
import com.dalvoro.frameworkxt.android.common.MyOnClickListener;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps its root view and adapter in fields across onCreateView calls, so list contents and scroll
 * data survive when the fragment's view is torn down and rebuilt.
 */
public class FragmentLeaderBoardGift extends Fragment {
    public static final String TAG = "FragmentLeaderBoardGift";
    /**
     * The injected fields stay null until onCreate runs the component injection, so no method may
     * touch them before that.
     */
    @Inject
    UtilBus mUtilBus;
    @Inject
    JSONSerializer mJSONSerializer;
    @Inject
    UtilTextSpan mUtilTextSpan;
    /**
     * Set in onCreate by casting the host, so this fragment can only be attached to an
     * ActivityMain; any other host fails with a ClassCastException.
     */
    ActivityMain activity;
    View rootView;
    FrameLayout groupLogin;
    MyViewFrameLayoutPullRefreshListView mListViewPullRefresh;
    /**
     * The list handed to the adapter. The follow button looks entries up here by the row's
     * position tag, and initializingData checks whether it is empty to decide if a first load is
     * needed.
     */
    List<LeaderBoard> listData = new ArrayList<>();
    MyAdapter mAdapter;
    PopupWindow rightMenuWindow;
    String sex;

    /**
     * Builds the fragment with the given arguments, creating an empty Bundle when none is passed,
     * so callers can add their own extras alongside the type.
     */
    public static Fragment instance(Bundle bundle, Integer type) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        // The Integer is unboxed for putInt, so a null type throws a NullPointerException here
        // rather than storing nothing.
        bundle.putInt("com.dalvoro.framework.common.TYPE", type);
        FragmentLeaderBoardGift f = new FragmentLeaderBoardGift();
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be known before injection, because the application component is reached
        // through it.
        activity = (ActivityMain) getActivity();
        // Injection has to come before the next line; registering with a still-null mUtilBus would
        // throw.
        Constants.getMyApplication(activity).getAppComponent().inject(this);
        mUtilBus.register(this);
        // Records a page-view tracking event once each time the fragment is created, not on every
        // view rebuild.
        UtilZhugeSDK.track(getActivity(), "首页-排行-收礼榜-页面");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // On the first call only the view is built, and no data is requested from here; on later
        // calls the cached view is reused and initializingData refreshes the visibility state and
        // loads data only if the list is still empty.
        if (rootView == null)
            rootView = initializingView(inflater, container, savedInstanceState);
        else
            initializingData();
        // A reused root view may still be attached to its old container, and Android refuses to
        // add a view that already has a parent, so it is detached before being returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();

        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    /**
     * Inflates the leaderboard layout, wires the login prompt to the host's login flow, and binds
     * a new MyAdapter over listData to the pull-refresh list. No page is requested here.
     */
    protected View initializingView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_leaderboard, container, false);
        mListViewPullRefresh = (MyViewFrameLayoutPullRefreshListView) root.findViewById(R.id.ViewListViewPullRefresh);

        groupLogin = (FrameLayout) root.findViewById(R.id.id_0);
        groupLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.postEnable(view);
                activity.loginAccount();
            }
        });
        mAdapter = new MyAdapter(mListViewPullRefresh, listData);
        // Asks the list widget to show its loading-finished state, which the adapter then drives
        // through onLoadingSuccess and onLoadingFail.
        mListViewPullRefresh.setShowLoadingFinished(true);
        mListViewPullRefresh.setPullRefreshAdapter(mAdapter);
        return root;
    }

    /**
     * Shows the list and hides the login prompt when an account is signed in, and does the reverse
     * otherwise. A load is started only when listData is empty, so returning to the fragment does
     * not refetch a list that is already filled.
     */
    public void initializingData() {
        if (activity.isLoginAccount()) {
            if (listData.isEmpty()) {
                mAdapter.initializingData();
            }
            // Each visibility change is guarded by a check of the current state, so repeated calls
            // set nothing that is already in place.
            if (groupLogin.getVisibility() != View.GONE) {
                groupLogin.setVisibility(View.GONE);
            }
            if (mListViewPullRefresh.getVisibility() != View.VISIBLE) {
                mListViewPullRefresh.setVisibility(View.VISIBLE);
            }
        } else {
            if (groupLogin.getVisibility() != View.VISIBLE) {
                groupLogin.setVisibility(View.VISIBLE);
            }
            if (mListViewPullRefresh.getVisibility() != View.GONE) {
                mListViewPullRefresh.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Same visibility switching as initializingData, but it always restarts loading from the
     * adapter even when listData already holds rows, which makes it the path for forcing a fresh
     * list.
     */
    public void initializingFitterData() {
        if (activity.isLoginAccount()) {
            mAdapter.initializingData();
            if (groupLogin.getVisibility() != View.GONE) {
                groupLogin.setVisibility(View.GONE);
            }
            if (mListViewPullRefresh.getVisibility() != View.VISIBLE) {
                mListViewPullRefresh.setVisibility(View.VISIBLE);
            }
        } else {
            if (groupLogin.getVisibility() != View.VISIBLE) {
                groupLogin.setVisibility(View.VISIBLE);
            }
            if (mListViewPullRefresh.getVisibility() != View.GONE) {
                mListViewPullRefresh.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Bus handler. It acts only when the event is meant for this fragment and the view has been
     * built; mListViewPullRefresh is null before the first onCreateView, and initializingData
     * would then fail on the missing views.
     */
    @Subscribe
    public void onEventFragmentDataUpdate(UtilBus.EventFragmentDataUpdate event) {
        if (UtilBus.isCurrentFragmentEvent(this, event) && mListViewPullRefresh != null) {
            // Posting through the list view defers the reload to that view's UI message queue
            // instead of running it inside the bus dispatch.
            activity.post(mListViewPullRefresh, new Runnable() {
                @Override
                public void run() {
                    initializingData();
                }
            });
        }
    }

    /**
     * Called by the host with forwarded results, not by the framework. Only a RESULT_OK reply with
     * request code 15 is handled; it opens ActivityChat for the user ID carried in the result. Any
     * other code or result is ignored.
     */
    public void myOnActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            Bundle extras = null;
            switch (requestCode) {
                case 15:
                    extras = new Bundle();
                    // The reply intent must be non-null here. A missing ID extra is passed on as
                    // -1, not rejected.
                    extras.putInt("com.dalvoro.framework.common.ID", data.getIntExtra("com.dalvoro.framework.common.ID", -1));
                    activity.startActivity(ActivityChat.class, extras);
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mUtilBus.unregister(this);
    }

    /**
     * Pull-to-refresh adapter over LeaderBoard rows. It loads pages through MyAsyncTask and owns
     * the per-row click handling and the follow and chat requests.
     */
    class MyAdapter extends PullRefreshAdapter<LeaderBoard> {
        public MyAdapter(ViewFrameLayoutPullRefresh listView, List<LeaderBoard> listData) {
            super(listView, listData);
        }

        @Override
        public void loadingPageData(int currentPage, int pageSize) {
            // The base adapter supplies the page number and size; the task reports back to
            // mAdapter when it finishes.
            activity.executeAsyncTask(new MyAsyncTask(currentPage, pageSize));
        }

        /**
         * Builds or recycles a row view. Listeners are created only when a row is first inflated,
         * so everything item-specific is stored in view tags on every bind and read back when a
         * click happens.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            super.getView(position, convertView, parent);
            final CacheView cacheView;

            // First inflation of a row: looks up every child view once into a CacheView holder and
            // attaches the listeners that will serve this row view for as long as it is recycled.
            if (convertView == null) {
                cacheView = new CacheView();
                convertView = LayoutInflater.from(activity)
                        .inflate(R.layout.item_listview_leader_board_gift, parent, false);
                cacheView.textLevel = (TextView) convertView.findViewById(R.id.id_0);
                cacheView.textName = (TextView) convertView.findViewById(R.id.id_1);
                cacheView.textCity = (TextView) convertView.findViewById(R.id.id_2);
                cacheView.textAttention = (TextView) convertView.findViewById(R.id.id_3);
                cacheView.textScoreLabel = (TextView) convertView.findViewById(R.id.id_5);
                cacheView.textScore = (TextView) convertView.findViewById(R.id.id_6);
                cacheView.imageHeader = (ImageView) convertView.findViewById(R.id.id_4);
                cacheView.imageVerifyIdCard = (ImageView) convertView.findViewById(R.id.id_a);
                cacheView.imageHeaderCover = (ImageView) convertView.findViewById(R.id.id_cover);
                cacheView.imageView[0] = (ImageView) convertView.findViewById(R.id.id_7);
                cacheView.imageView[1] = (ImageView) convertView.findViewById(R.id.id_8);
                cacheView.imageView[2] = (ImageView) convertView.findViewById(R.id.id_9);
                // Whole-row click. A signed-out user is sent to login; otherwise it opens the
                // person page for the LeaderBoard stored on the row view, which the listener was
                // built with.
                View.OnClickListener item = new MyOnClickListener<View>(convertView) {
                    @Override
                    public void onClick(View view) {
                        if (!activity.isLoginAccount()) {
                            activity.loginAccount();
                        } else {
                            UtilZhugeSDK.track(getActivity(), "首页-排行-收礼榜-图片列表点击");
                            // The item is read from the tag at click time, not captured when the
                            // listener is created, because a recycled row would otherwise act on
                            // the user it first showed.
                            LeaderBoard board = (LeaderBoard) getInitParams(0).getTag(R.id.id_value);
                            activity.startActivityPersonInformation(board.getUserId(), board.isVip(), 17446, null);
                        }
                    }
                };
                // Shared by all three photo slots. Unlike the row click, it opens the user's photo
                // page without checking login first.
                View.OnClickListener imageFelling = new MyOnClickListener<View>(convertView) {
                    @Override
                    public void onClick(View v) {
                        UtilZhugeSDK.track(getActivity(), "首页-排行-收礼榜-头像点击");
                        LeaderBoard board = (LeaderBoard) getInitParams(0).getTag(R.id.id_value);
                        activity.startActivityPersonFelling(board.getUserId(), 17446, null);
                    }
                };
                convertView.findViewById(R.id.id_root).setOnClickListener(item);
                // Follow button. It requires a signed-in account and then complete account info,
                // sending the user to whichever step is missing before any request is made.
                cacheView.textAttention.setOnClickListener(new MyOnClickListener<View>(convertView) {
                    @Override
                    public void onClick(View v) {
                        if (!activity.isLoginAccount()) {
                            activity.loginAccount();
                        } else if (!activity.isPerfectAccountInfo()) {
                            activity.perfectAccountInfo();
                        } else {
                            UtilZhugeSDK.track(getActivity(), "首页-排行-收礼榜-关注点击");
                            // The position tag is set on every bind, so it indexes the entry
                            // currently shown in listData; the clicked TextView is passed along so
                            // the task can relabel it after the request.
                            Integer position = (Integer)getInitParams(0).getTag(R.id.id_position);
                            activity.executeAsyncTask(new AttentionAsyncTask(listData.get(position), (TextView) v));
                        }
                    }
                });
                cacheView.imageView[0].setOnClickListener(imageFelling);
                cacheView.imageView[1].setOnClickListener(imageFelling);
                cacheView.imageView[2].setOnClickListener(imageFelling);
                // Stores the holder in the plain tag, while the item and position use keyed tags,
                // so the three never overwrite each other.
                convertView.setTag(cacheView);
            } else {
                cacheView = (CacheView) convertView.getTag();
            }

            LeaderBoard board = getItem(position);
            // Refreshed on every bind, including recycled rows; the click handlers above depend on
            // these two tags matching the current position.
            convertView.setTag(R.id.id_position, position);
            convertView.setTag(R.id.id_value, board);
            // The avatar loads with a gray oval placeholder, and the VIP frame is drawn over it
            // according to the vip level.
            activity.getUtilImageLoader().displayCornerImageName(board.getImageName(), cacheView.imageHeader, R.dimen.dimen_image_header_large, R.drawable.shape_oval_solidgray_image);
            Util.setVipImage(board.getVipLevel(), cacheView.imageHeaderCover);

            // Fills the three fixed photo slots from the entry's image list. For example, with two
            // images, slots 0 and 1 are shown and loaded, and slot 2 is made INVISIBLE; it keeps
            // its layout space but is reset to the gray placeholder.
            for (int i = 0; i < 3; i++) {
                if (i < board.getListImage().size()) {
                    ((View)cacheView.imageView[i].getParent()).setVisibility(View.VISIBLE);
                    String image = board.getListImage().get(i);
                    // A null or empty URL in the list still occupies a visible slot and shows the
                    // placeholder instead of loading.
                    if (image != null && !"".equals(image)) {
                        // Clears any drawable left from a previous binding of this recycled view
                        // before the loader is started.
                        cacheView.imageView[i].setImageDrawable(null);
                        activity.getUtilImageLoader().displayCornerImage(image, cacheView.imageView[i], R.dimen.dimen_5);
                    } else {
                        cacheView.imageView[i].setImageResource(R.drawable.shape_rectangle_corners_solidgray_image);
                    }
                } else {
                    ((View)cacheView.imageView[i].getParent()).setVisibility(View.INVISIBLE);
                    // Hidden slots are reset too, so a recycled row cannot keep a photo from an
                    // earlier user in a slot that later becomes visible.
                    cacheView.imageView[i].setImageResource(R.drawable.shape_rectangle_corners_solidgray_image);
                }
            }
            setText(cacheView.textLevel, board);
            // The follow button is hidden on the signed-in user's own row.
            cacheView.textAttention.setVisibility(activity.isCurrentAccountUserId(board.getUserId()) ? View.GONE : View.VISIBLE);
            cacheView.textName.setText(board.getName());
            cacheView.imageVerifyIdCard.setVisibility(board.isCheckIDCard() ? View.VISIBLE : View.GONE);
            cacheView.textCity.setText(board.getCity());
            cacheView.textScore.setText(String.valueOf(board.getScore()));

            // A status of exactly 0 renders the button unselected, and any other value, null
            // included, renders it selected. In both branches the label comes from
            // isAttentionPerson, so the selection state and the text are driven by different
            // fields.
            if (Integer.valueOf(0).equals(board.getStatusAttention())) {
                cacheView.textAttention.setSelected(false);
                cacheView.textAttention.setText(board.isAttentionPerson() ? "已关注" : "关注");
            } else {
                cacheView.textAttention.setSelected(true);
                cacheView.textAttention.setText(board.isAttentionPerson() ? "已关注" : "关注");
            }
            View rootView = convertView.findViewById(R.id.id_root);
            // Also tags the row root with the user ID under its own key.
            rootView.setTag(R.id.id, board.getUserId());
            return convertView;
        }

        /**
         * Renders the rank cell. Places 1 to 3 get a fixed title, gold text and a medal icon; any
         * other rank shows as "TOP." followed by the number in black without an icon.
         */
        void setText(TextView textLevel, LeaderBoard board) {
            // When either the rank or the score is missing, the cell is blanked and its icon
            // removed; its text color is left as set by the previous binding.
            if ((board.getOrderNumber() == null)
                    || (board.getScore() == null)) {
                textLevel.setText("");
                textLevel.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else {
                switch (board.getOrderNumber()) {
                    case 1:
                        textLevel.setText("冠军");
                        textLevel.setTextColor(getResources()
                                .getColor(R.color.color_text_gold));
                        textLevel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.status_leader_board_1, 0, 0, 0);
                        break;
                    case 2:
                        textLevel.setText("亚军");
                        textLevel.setTextColor(getResources()
                                .getColor(R.color.color_text_gold));
                        textLevel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.status_leader_board_2, 0, 0, 0);
                        break;
                    case 3:
                        textLevel.setText("季军");
                        textLevel.setTextColor(getResources()
                                .getColor(R.color.color_text_gold));
                        textLevel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.status_leader_board_3, 0, 0, 0);
                        break;
                    default:
                        // For example, an order number of 7 formats to "TOP.7".
                        textLevel.setText(String.format("TOP.%1$s", board.getOrderNumber()));
                        textLevel.setTextColor(getResources().getColor(R.color.color_text_black));
                        textLevel.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        break;
                }
            }
        }

        /**
         * Per-row view holder filled once at inflation. imageView always has exactly three slots,
         * matching the loop in getView.
         */
        class CacheView {
            TextView textLevel;
            TextView textName;
            TextView textAttention;
            TextView textScoreLabel;
            TextView textScore;
            TextView textCity;
            ImageView imageHeader;
            ImageView imageVerifyIdCard;
            ImageView imageHeaderCover;
            ImageView[] imageView = new ImageView[3];
        }

        /**
         * Fetches one leaderboard page in the background. It collects parsed rows in boards and
         * reports to mAdapter on the UI thread.
         */
        class MyAsyncTask extends RequestAsyncTask {
            String ranking;
            List<LeaderBoard> boards = new ArrayList<>();
            int pullRefreshType;

            public MyAsyncTask(int currentPage, int pageSize) {
                super(currentPage, pageSize);
            }

            @Override
            protected HttpResponse doInBackground(String... params) {
                new RequestPerson(activity);
                RequestCommon r = new RequestCommon(activity);
                Integer userId = null;
                String userToken = null;
                // The outer try turns any parsing or network exception into an exception response,
                // so onPostExecute always receives a non-null result.
                try {
                    try {
                        // A missing account is allowed: the request goes out with a null user ID,
                        // and the token stays null too because the exception is thrown before it
                        // is read.
                        userId = activity.getAccount().getUserId();
                        userToken = activity.getAccount().getToken();
                    } catch (ExceptionAccount exceptionAccount) {
                        userId = null;
                    }
                    // Requests the board type "EARN_DONEE" with the page and size given by the
                    // adapter; the two null arguments are passed as is.
                    HttpResponse hr = r.getLeaderBoard(userId, getCurrentPage(), getPageSize(), null, null, userToken, "EARN_DONEE");
                    if (hr.isSuccess()) {
                        JSONArray array = hr.getJsonDataList();
                        // Each JSON element becomes a LeaderBoard through the injected serializer.
                        // A malformed element throws and fails the whole page, not just that row.
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);
                            LeaderBoard board = mJSONSerializer.deSerialize(obj, LeaderBoard.class);
                            // The photo list is optional per entry. Each filename is expanded to a
                            // full URL before being appended to the entry's image list, which
                            // getView then shows in up to three slots.
                            if(obj.has("imgNameList")) {
                                JSONArray ja = obj.getJSONArray("imgNameList");
                                for(int j = 0; j < ja.length(); j ++) {
                                    board.getListImage().add(Util.wrapImageUrlByFilename((String)ja.get(j)));
                                }
                            }
                            boards.add(board);
                        }
                    }
                    // A failed response is returned unchanged with boards still empty, so the
                    // adapter gets the failure path rather than an empty page.
                    return hr;
                } catch (Exception e) {
                    e.printStackTrace();
                    return HttpResponse.createException(e);
                }
            }

            @Override
            protected void onPostExecute(HttpResponse result) {
                // Success hands the parsed rows to the adapter; failure reports the response's
                // exception to the adapter and shows a toast built from the response.
                if (result.isSuccess()) {
                    mAdapter.onLoadingSuccess(boards);
                } else {
                    mAdapter.onLoadingFail(result.getException());
                    MyToast.toast(activity, result);
                }
            }
        }

        /**
         * Toggles following for one LeaderBoard entry and relabels the clicked button. It holds
         * the item and the view given at click time, not a position.
         */
        class AttentionAsyncTask extends RequestAsyncTask {
            LeaderBoard board;
            TextView textView;

            public AttentionAsyncTask(LeaderBoard board, TextView textView) {
                this.board = board;
                this.textView = textView;
            }

            @Override
            protected HttpResponse doInBackground(String... params) {
                RequestPerson r = new RequestPerson(activity);
                try {
                    HttpResponse hr;
                    // The branch depends on the entry's current following flag: followed users are
                    // removed, the others are added. The status field is updated only after the
                    // server reports success.
                    if (board.isAttentionPerson()) {
                        hr = r.removeMyAttention(activity.getAccount().getUserId(), board.getUserId());
                        if (hr.isSuccess()) {
                            board.setStatusAttention(0);
                        }
                    } else {
                        hr = r.addToMyAttention(activity.getAccount().getUserId(), board.getUserId());
                        if (hr.isSuccess()) {
                            board.setStatusAttention(1);
                        }
                    }
                    return hr;
                } catch (Exception e) {
                    e.printStackTrace();
                    return HttpResponse.createException(e);
                }
            }

            @Override
            protected void onPreExecute() {
                // Shows a non-cancelable loading dialog for the length of the request;
                // onPostExecute always dismisses it.
                activity.showLoading(R.string.string_dialog_requesting, false);
            }

            @Override
            protected void onPostExecute(HttpResponse result) {
                activity.dismissLoading();
                if (!result.isSuccess()) {
                    MyToast.toast(getActivity(), result);
                } else {
                    // Only the clicked TextView is relabelled, not the whole list. Its selected
                    // state and text are both read from isAttentionPerson after the status change
                    // in doInBackground.
                    textView.setSelected(board.isAttentionPerson());
                    textView.setText(board.isAttentionPerson() ? "已关注" : "关注");
                }
            }
        }

        /**
         * Asks the server whether a chat with chatUserId may start. The answer is read into fields
         * in the background and acted on after a post to the UI thread.
         */
        class ChatAsyncTask extends RequestAsyncTask {
            Integer chatUserId;
            Double amount;
            Double userAmount;
            boolean isChatAble;
            public ChatAsyncTask(Integer chatUserId) {
                this.chatUserId = chatUserId;
            }

            @Override
            protected HttpResponse doInBackground(String... params) {
                RequestMessage rm = new RequestMessage(activity);
                HttpResponse hr;
                try {
                    // The three keys are optional. amount and myAmount are stored when present,
                    // and the flag is read into isChatAble.
                    hr = rm.isLaunchChatToPerson(activity.getAccount().getUserId(), chatUserId);
                    if(hr.isSuccess()) {
                        if(hr.getJsonResult().has("amount")) {
                            amount = hr.getJsonResult().getDouble("amount");
                        }
                        if(hr.getJsonResult().has("myAmount")) {
                            userAmount = hr.getJsonResult().getDouble("myAmount");
                        }
                        // A missing flag, a failed response or an exception all leave isChatAble
                        // false, which leads to the gift offer dialog rather than to the chat.
                        if(hr.getJsonResult().has("flag")) {
                            isChatAble = hr.getJsonResult().getBoolean("flag");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    hr = HttpResponse.createException(e);
                }
                return hr;
            }

            @Override
            protected void onPreExecute() {
                activity.showLoading(R.string.string_dialog_requesting, false);
            }

            @Override
            protected void onPostExecute(HttpResponse result) {
                activity.dismissLoading();
                // Runs whatever the response was; the choice depends only on isChatAble.
                activity.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(isChatAble) {
                            Bundle extras = new Bundle();
                            extras.putInt("com.dalvoro.framework.common.ID", chatUserId);
                            activity.startActivity(ActivityChat.class, extras);
                        } else {
                            // Builds a centered confirm dialog whose content view holds the
                            // message, the gift prompt and a cancel and a greet button.
                            DialogCustom dc = new DialogCustom(activity, R.style.styleDialog);
                            Window window = dc.getWindow();
                            WindowManager.LayoutParams lp = window.getAttributes();
                            lp.gravity = Gravity.CENTER;
                            dc.getWindow().setAttributes(lp);
                            View view = LayoutInflater.from(activity).inflate(R.layout.dialog_confirm, null);
                            ((TextView)view.findViewById(R.id.id_0)).setText(R.string.string_uyeo);
                            ((TextView)view.findViewById(R.id.id_1)).setText("送TA一支百合");

                            // The cancel button only dismisses the dialog, which its listener
                            // receives at construction.
                            view.findViewById(R.id.id_nagetive).setOnClickListener(new MyViewOnClickListener<Object>(dc) {
                                @Override
                                public void onClick(View view) {
                                    DialogCustom dc = (DialogCustom) getInitParams(0);
                                    dc.dismiss();
                                }
                            });
                            // The confirm button dismisses the dialog first and then posts the
                            // start of PayAsyncTask, so the payment request begins on a later turn
                            // of the UI message queue.
                            view.findViewById(R.id.id_positive).setOnClickListener(new MyViewOnClickListener<Object>(dc) {
                                @Override
                                public void onClick(View view) {
                                    DialogCustom dc = (DialogCustom) getInitParams(0);
                                    dc.dismiss();
                                    activity.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            activity.executeAsyncTask(new PayAsyncTask());
                                        }
                                    });
                                }
                            });
                            Button bt = (Button) view.findViewById(R.id.id_nagetive);
                            bt.setText("取消");
                            bt.setTextColor(getResources().getColor(R.color.color_text_gray));
                            Button bt1 = (Button) view.findViewById(R.id.id_positive);
                            bt1.setText("打招呼");
                            bt1.setTextColor(getResources().getColor(R.color.color_text_red));
                            dc.setContentView(view);
                            // Width is 80 percent of the screen width, truncated to an int; for
                            // example, 1080 pixels gives 864.
                            dc.setWidth((int) (getResources().getDisplayMetrics().widthPixels * 0.8));
                            // Shown under the CONFIRM tag through the host, whose method name
                            // indicates it shows only while the activity is active.
                            activity.showDialogIfActive("com.dalvoro.framework.common.CONFIRM", DialogGeneratorFragment.newInstance(dc));
                        }
                    }
                });
            }

            /**
             * Pays for a gift to chatUserId and sends a gift message over the EMClient chat
             * manager. On success it opens the chat; on a 1501 code it offers recharging.
             */
            class PayAsyncTask extends RequestAsyncTask {
                @Override
                protected HttpResponse doInBackground(String... params) {
                    try {
                        RequestFelling rc = new RequestFelling(activity);
                        // The gift request carries the current user and the chat target; on
                        // failure its result code is captured below.
                        HttpResponse response = rc.supportBaseFellingGiftByAmount(activity.getAccount().getUserId(), chatUserId);
                        if (response.isSuccess()) {
                            VirtualGift gift = mJSONSerializer.deSerialize(response.getJsonData(), VirtualGift.class);
                            // When the gift cannot be deserialized, the successful gift response
                            // is returned as is and no message is sent.
                            if (gift != null) {
                                // 发送环信消息
                                response = new RequestMessage(activity).getHuanXinIMAccount(chatUserId);
                                if (response.isSuccess()) {
                                    // JSONObject.getString throws when the key is absent, which
                                    // ends up in the catch below as an exception response.
                                    String toChatUsername = response.getJsonData().getString("userName");
                                    if (toChatUsername != null) {
                                        EMMessage message = EMMessage.createTxtSendMessage("gift message", toChatUsername);
                                        message.setAttribute("count", "1");
                                        message.setAttribute("ext_type", "gift");
                                        message.setAttribute("imgName", gift.getImage());
                                        // The info attribute is the gift name, a newline, then a
                                        // total line ending in the support count; %2$d requires an
                                        // integer, and any other type throws and is caught below.
                                        message.setAttribute("info", String.format("%1$s\n总易元+%2$d", gift.getName(), gift.getSupportCount()));
                                        message.setAttribute("name", gift.getName());
                                        message.setAttribute("price", String.valueOf(gift.getPrice()));
                                        message.setChatType(EMMessage.ChatType.Chat);
                                        EMClient.getInstance().chatManager().sendMessage(message);
                                    }
                                    // Marks the chat as allowed once the account lookup succeeds,
                                    // whether or not a message was sent.
                                    isChatAble = true;
                                }
                            }
                        } else {
                            // Keeps the server's code string from a failed gift request so
                            // onPostExecute can choose its handling.
                            if(response.getJsonResult().has("code")) {
                                payChatCode = response.getJsonResult().getString("code");
                            }
                        }
                        return response;
                    } catch (Exception e) {
                        Mylog.printStackTrace(e);
                        return HttpResponse.createException(e);
                    }
                }

                /**
                 * Written in doInBackground and read in onPostExecute. It stays null after
                 * exceptions and after failures other than the gift request, so those cases reach
                 * the generic alert.
                 */
                String payChatCode;

                @Override
                protected void onPreExecute() {
                    activity.showLoading(R.string.string_dialog_requesting, false);
                }

                @Override
                protected void onPostExecute(HttpResponse result) {
                    activity.dismissLoading();
                    // Success opens ActivityChat for chatUserId with the same ID extra that
                    // myOnActivityResult uses.
                    if (result.isSuccess()) {
                        Bundle extras = new Bundle();
                        extras.putInt("com.dalvoro.framework.common.ID", chatUserId);
                        activity.startActivity(ActivityChat.class, extras);
                    } else {
                        // Code 1501 shows a confirm dialog with the server's message. Its positive
                        // button posts the start of ActivityRechargeDiamond; both buttons return
                        // true.
                        if ("1501".equals(payChatCode)) {
                            activity.confirmDialog(R.string.string_uyeo, result.getMessage(), R.string.string_negative, R.string.string_positive,  new DialogGenerator.DialogListenerConfirm() {
                                @Override
                                public boolean onClickConfirmNagetive(View v) {
                                    return true;
                                }

                                @Override
                                public boolean onClickConfirmPositive(View v) {
                                    activity.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            activity.startActivity(ActivityRechargeDiamond.class);
                                        }
                                    });
                                    return true;
                                }
                            });
                        } else {
                            // Every other failure, including exceptions, is shown through the
                            // host's alert toast.
                            activity.alertToast(result);
                        }
                    }
                }
            }
        }

    }

}
