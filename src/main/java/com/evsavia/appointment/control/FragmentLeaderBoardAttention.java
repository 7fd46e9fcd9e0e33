/*
 * Shows a ranked list of LeaderBoard rows inside ActivityMain, loaded in one request for the
 * signed-in user, and shows a login prompt in place of the list when no account is signed in.
 * MyAsyncTask fetches and parses the rows, MyAdapter binds each row to a recycled item view and
 * wires its clicks, and AttentionAsyncTask toggles the follow state on the same LeaderBoard object
 * the list holds. ChatAsyncTask and its nested PayAsyncTask check whether a chat may start, offer
 * a confirm dialog that sends a gift when it may not, and open ActivityChat on success. Reloads
 * come from initializingData, from bus events and from activity results the host forwards.
 * onCreate must inject dependencies before the bus registration that uses them.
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
 * Everything here calls through the host, so it works only inside an ActivityMain.
 */
public class FragmentLeaderBoardAttention extends Fragment {

    public static final String TAG = "FragmentLeaderBoardAttention";

    /**
     * Set in onCreate by casting the host, so any other host activity fails there with a
     * ClassCastException.
     */
    ActivityMain activity;

    MyAdapter mAdapter;
    String sex;
    /**
     * Backs the adapter. initializingData tests it for emptiness, and the follow click reads rows
     * from it by position.
     */
    List<LeaderBoard> listData = new ArrayList<LeaderBoard>();

    @Inject JSONSerializer mJSONSerializer;
    @Inject UtilTextSpan mUtilTextSpan;
    @Inject UtilBus mUtilBus;

    FrameLayout groupLogin;
    MyViewFrameLayoutPullRefreshListView mListViewPullRefresh;
    /**
     * Declared but not assigned anywhere in this class.
     */
    PopupWindow rightMenuWindow;

    /**
     * Writes the type into the caller's bundle when one is given, or into a new bundle otherwise,
     * and sets it as the fragment arguments. The Integer is unboxed for putInt, so a null type
     * throws a NullPointerException.
     */
    public static Fragment instance(final Bundle bundle, final Integer type) {
        Bundle arguments;
        if (bundle == null) {
            arguments = new Bundle();
        } else {
            arguments = bundle;
        }
        arguments.putInt("com.dalvoro.framework.common.TYPE", type);

        Fragment fragment = new FragmentLeaderBoardAttention();
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The injected fields below are null until inject runs, so it must come before
        // mUtilBus.register, which needs mUtilBus to exist.
        activity = (ActivityMain) getActivity();
        Constants.getMyApplication(activity).getAppComponent().inject(this);
        // Paired with unregister in onDestroy, so the bus never holds a destroyed fragment.
        mUtilBus.register(this);

        UtilZhugeSDK.track(getActivity(), "首页-排行-人气榜-页面");

    }

    @Override
    public View onCreateView(
        final LayoutInflater inflater,
        final @Nullable ViewGroup container,
        final @Nullable Bundle savedInstanceState
    ) {
        // The inflated view is built once and kept for the fragment's life, so scroll position and
        // loaded rows survive when the view is recreated.
        if (rootView == null) {
            rootView = initializingView(inflater, container, savedInstanceState);
        }
        // An Android view can have only one parent, so the kept view is detached from its old
        // container before it is returned again. Without this, the fragment manager's addView
        // would throw an IllegalStateException.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }


    View rootView;

    protected View initializingView(
            final LayoutInflater inflater,
            final @Nullable ViewGroup container,
            final @Nullable Bundle savedInstanceState
    ) {

            final View root = inflater.inflate(R.layout.fragment_leaderboard_attention, container, false);
        mListViewPullRefresh = (MyViewFrameLayoutPullRefreshListView) root.findViewById(R.id.ViewListViewPullRefresh);
            // The login prompt. Tapping it starts the host's login flow, and initializingData
            // decides whether it or the list is visible.
            groupLogin = (FrameLayout) root.findViewById(R.id.id_0);
            groupLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.postEnable(v);
                    activity.loginAccount();
                }
            });


            // The adapter gets the fragment's own listData, and MyAdapter.loadingPageData sends
            // every page load to MyAsyncTask.
            mAdapter = new MyAdapter(mListViewPullRefresh, listData);
            // MyAsyncTask ignores currentPage and pageSize and fetches the whole board at once, so
            // the page size is set to the largest int to match.
            mAdapter.setPageSize(Integer.MAX_VALUE);
            mListViewPullRefresh.setShowLoadingFinished(true);
            mListViewPullRefresh.setPullRefreshAdapter(mAdapter);
            return root;
    }

    /**
     * Switches between the list and the login prompt based on login state. It only starts a load
     * when listData is empty, so coming back to the tab does not fetch again.
     */
    public void initializingData() {

        if (activity.isLoginAccount()) {
            if (listData.isEmpty()) {
                mAdapter.initializingData();
            }
            // Visibility is only written when it differs from the current value, which avoids
            // extra layout passes on repeated calls.
            if (groupLogin.getVisibility() !=  View.GONE) {
                groupLogin.setVisibility(View.GONE);
            }

            if (mListViewPullRefresh.getVisibility() !=  View.VISIBLE) {
            mListViewPullRefresh.setVisibility(View.VISIBLE);
            }
        } else {
            if (groupLogin.getVisibility() !=  View.VISIBLE) {
                groupLogin.setVisibility(View.VISIBLE);
            }

            if (mListViewPullRefresh.getVisibility() !=  View.GONE) {
                mListViewPullRefresh.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Forces a reload whether or not rows are already loaded, unlike initializingData.
     */
    public void initializingFitterData() {
        mAdapter.initializingData();
    }

    @Subscribe
    public void onEventFragmentDataUpdate(final UtilBus.EventFragmentDataUpdate event) {
        // mListViewPullRefresh is null until onCreateView has run, so an event that arrives
        // earlier is dropped. The work is posted through the host instead of running inside the
        // bus callback.
        if (UtilBus.isCurrentFragmentEvent(this, event) && mListViewPullRefresh != null) {
            activity.post(mListViewPullRefresh, new Runnable() {
                @Override
                public void run() {
                    FragmentLeaderBoardAttention.this.initializingData();
                }
            });

        }
    }

    /**
     * Only a RESULT_OK result with request code 15 does anything: it opens ActivityChat for the ID
     * carried in the result intent. The ID falls back to -1 when the extra is missing. data must
     * be non-null for that request code, or getIntExtra throws.
     */
    public void myOnActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 15 : {
                    Bundle extras = new Bundle();
                    extras.putInt("com.dalvoro.framework.common.ID", data.getIntExtra("com.dalvoro.framework.common.ID", -1));
                    activity.startActivity(ActivityChat.class, extras);
                    break;
                }
                default:{
                    break;
                }
            }
        }
    }

    public void onDestroy() {
        super.onDestroy();
        mUtilBus.unregister(this);
    }


    /**
     * Loads the full board in the background and hands the parsed rows to the adapter on the main
     * thread.
     */
    class MyAsyncTask extends RequestAsyncTask {
        int pullRefreshType;
        String ranking;
        /**
         * Filled only in doInBackground and read only in onPostExecute, so the adapter never sees
         * a half-built list while parsing runs.
         */
        List<LeaderBoard> boards = new ArrayList<LeaderBoard>();

        public MyAsyncTask(final int currentPage, final int pageSize) {
            super(currentPage, pageSize);
        }

        @Override
        protected HttpResponse doInBackground(String... strings) {

            RequestPerson mRequestPerson = new RequestPerson(activity);
            RequestCommon r = new  RequestCommon(activity);

            try {
                // Needs a signed-in account. initializingData only starts a load when
                // isLoginAccount is true.
                HttpResponse hr = r.getLeaderBoardAttention(activity.getAccount().getUserId());
                // A failed response adds no rows and is returned as is, so onPostExecute takes the
                // failure branch.
                if (hr.isSuccess()) {
                    JSONArray array = hr.getJsonDataList();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        LeaderBoard board = mJSONSerializer.deSerialize(obj, LeaderBoard.class);
                        // When present, imgNameList holds file names. Each one is turned into a
                        // full image URL and appended to the row's image list, which getView shows
                        // in up to three thumbnails.
                        if (obj.has("imgNameList")) {
                            JSONArray ja = obj.getJSONArray("imgNameList");
                            for (int j = 0; j < ja.length(); j++) {
                                // A non-string entry throws a ClassCastException here, which the
                                // catch below turns into an exception response.
                                board.getListImage().add(Util.wrapImageUrlByFilename((String) ja.get(j)));
                            }
                        }
                        boards.add(board);
                    }
                }

                return hr;
            } catch (Exception e) {
                e.printStackTrace();
                return HttpResponse.createException(e);
            }
        }

        @Override
        protected void onPostExecute(HttpResponse result) {

            // The adapter's success or failure callback is what ends the pull-refresh loading
            // state.
            if (result.isSuccess()) {
                mAdapter.onLoadingSuccess(boards);
            } else {
                mAdapter.onLoadingFail(result.getException());
            }
        }
    }

    /**
     * Binds LeaderBoard rows into pull-refresh list items. Click listeners are created once per
     * inflated row and read the row's current tags when clicked, so they stay correct after the
     * view is recycled.
     */
    class MyAdapter extends PullRefreshAdapter<LeaderBoard> {
        public MyAdapter(final ViewFrameLayoutPullRefresh listView, final List<LeaderBoard> listData) {
            super(listView, listData);
        }

        /**
         * View holder stored as the row's plain tag, so recycled rows skip the findViewById
         * lookups.
         */
        class CacheView {
            TextView textLevel;
            TextView textName;
            TextView textCity;
            TextView textAttention;
            TextView textScoreLabel;
            TextView textScore;
            ImageView imageHeader;
            ImageView imageVerifyIdCard;
            ImageView imageHeaderCover;
            /**
             * The three thumbnail slots filled from LeaderBoard.getListImage.
             */
            ImageView[] imageView = new ImageView[3];
        }

        @Override
        public void loadingPageData(int currentPage, int pageSize) {
            activity.executeAsyncTask(new MyAsyncTask(currentPage, pageSize));
        }
        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            // The base adapter's getView is called first and its return value is ignored. This
            // adapter builds its own row.
            super.getView(position, convertView, parent);
            View convertViewVar = convertView;
            final CacheView cacheView;
            if (convertViewVar == null) {
                cacheView = new CacheView();
                convertViewVar = LayoutInflater.from(activity).inflate(R.layout.item_listview_leader_board_attention, parent, false);

                cacheView.textLevel = (TextView) convertViewVar.findViewById(R.id.id_0);
                cacheView.textName = (TextView) convertViewVar.findViewById(R.id.id_1);
                cacheView.textCity = (TextView) convertViewVar.findViewById(R.id.id_2);
                cacheView.textAttention = (TextView) convertViewVar.findViewById(R.id.id_3);
                cacheView.textScoreLabel = (TextView) convertViewVar.findViewById(R.id.id_5);
                cacheView.textScore = (TextView) convertViewVar.findViewById(R.id.id_6);


                cacheView.imageHeader = (ImageView) convertViewVar.findViewById(R.id.id_4);
                cacheView.imageVerifyIdCard = (ImageView) convertViewVar.findViewById(R.id.id_a);
                cacheView.imageHeaderCover = (ImageView) convertViewVar.findViewById(R.id.id_cover);
                cacheView.imageView[0] = (ImageView) convertViewVar.findViewById(R.id.id_7);
                cacheView.imageView[1] = (ImageView) convertViewVar.findViewById(R.id.id_8);
                cacheView.imageView[2] = (ImageView) convertViewVar.findViewById(R.id.id_9);

                // MyOnClickListener keeps the row view as init param 0. Reading the id_value tag
                // at click time gives the board currently bound to this recycled row, not the one
                // it was created for.
                View.OnClickListener item = new MyOnClickListener<View>(convertViewVar) {
                    @Override
                    public void onClick(final View v) {
                        // Without a signed-in account, tapping a row starts login instead of
                        // opening the profile.
                        if (!activity.isLoginAccount()) {
                            activity.loginAccount();
                        } else {
                            UtilZhugeSDK.track(getActivity(), "首页-排行-人气榜-图片列表点击");
                            LeaderBoard board = (LeaderBoard) getInitParams(0).getTag(R.id.id_value);
                            activity.startActivityPersonInformation(board.getUserId(), board.isVip(), 17446, null);
                        }
                    }
                };

                // The thumbnail click opens the tapped user's Felling screen without any login
                // check, unlike the row and follow clicks.
                View.OnClickListener imageFelling = new MyOnClickListener<View>(convertViewVar) {
					@Override
					public void onClick(View v) {
                        UtilZhugeSDK.track(getActivity(), "首页-排行-人气榜-头像点击");
						LeaderBoard board = (LeaderBoard) getInitParams(0).getTag(R.id.id_value);
						activity.startActivityPersonFelling(board.getUserId(), 17446, null);
					}
                };

                convertViewVar.findViewById(R.id.id_root).setOnClickListener(item);

                cacheView.textAttention.setOnClickListener(new MyOnClickListener<View>(convertViewVar) {
                    @Override
                    public void onClick(final View v) {
                        // Requires a signed-in account, then a completed profile, before the
                        // follow request is sent. Each missing step starts its own flow and stops
                        // here.
                        if (!activity.isLoginAccount()) {
                            activity.loginAccount();
                            return;
                        }

                        if (!activity.isPerfectAccountInfo()) {
                            activity.perfectAccountInfo();
                            return;
                        }

                        UtilZhugeSDK.track(getActivity(), "首页-排行-人气榜-关注点击");
                        // The position tag is rewritten on every bind, so it points at the row
                        // currently shown in this recycled view.
                        Integer position = (Integer) getInitParams(0).getTag(R.id.id_position);
                        // The tapped TextView is passed along so the task can update its label
                        // directly once the request succeeds.
                        activity.executeAsyncTask(new AttentionAsyncTask(listData.get(position), (TextView) v));
                    }
                });

                cacheView.imageView[0].setOnClickListener(imageFelling);
                cacheView.imageView[1].setOnClickListener(imageFelling);
                cacheView.imageView[2].setOnClickListener(imageFelling);

                // The holder becomes the untagged view tag, while the keyed tags id_position and
                // id_value carry per-bind data.
                convertViewVar.setTag(cacheView);
            } else {
                cacheView = (CacheView) convertViewVar.getTag();
            }

            LeaderBoard board = getItem(position);
            // These tags must be updated before any click can happen, because every listener above
            // reads them instead of capturing the board.
            convertViewVar.setTag(R.id.id_position, position);
            convertViewVar.setTag(R.id.id_value, board);

            activity.getUtilImageLoader().displayCornerImageName(board.getImageName(), cacheView.imageHeader, R.dimen.dimen_image_header_large, R.drawable.shape_oval_solidgray_image);
            Util.setVipImage(board.getVipLevel(), cacheView.imageHeaderCover);


            // For a board with two images, slots 0 and 1 are shown and slot 2's parent becomes
            // INVISIBLE, which keeps its space in the layout. A null or empty name in a slot shows
            // the gray placeholder instead of loading.
            for (int i = 0; i < 3; i++) {
                if (i < board.getListImage().size()) {
                    ((View) cacheView.imageView[i].getParent()).setVisibility(View.VISIBLE);
                    String image = board.getListImage().get(i);
                    if (image == null || "".equals(image)) {
                        cacheView.imageView[i].setImageResource(R.drawable.shape_rectangle_corners_solidgray_image);
                    } else {
                        // Clears the image a recycled row may still show before the loader sets
                        // the new one.
                        cacheView.imageView[i].setImageDrawable(null);
                        activity.getUtilImageLoader().displayCornerImage(image, cacheView.imageView[i], R.dimen.dimen_5);
                    }
                } else {
                    ((View) cacheView.imageView[i].getParent()).setVisibility(View.INVISIBLE);
                    // Hidden slots are reset to the placeholder so a stale image is not shown if
                    // the slot becomes visible again.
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

            // Integer.valueOf(0).equals is null-safe: a null status falls into the else branch and
            // marks the button selected. In both branches the label comes from isAttentionPerson.
            if (Integer.valueOf(0).equals(board.getStatusAttention())) {
                cacheView.textAttention.setSelected(false);
                cacheView.textAttention.setText(board.isAttentionPerson() ? "已关注" : "关注");
            } else {
                cacheView.textAttention.setSelected(true);
                cacheView.textAttention.setText(board.isAttentionPerson() ? "已关注" : "关注");
            }
            View rootView = convertViewVar.findViewById(R.id.id_root);
            // Also stores the user ID on the clickable root under id. None of the listeners here
            // read this tag.
            rootView.setTag(R.id.id, board.getUserId());

            return convertViewVar;
        }

        /**
         * Fills the rank label. A null order number or null score clears the text and icon. Ranks
         * 1 to 3 get fixed gold labels with their medal drawables, and any other rank is
         * formatted, so rank 7 gives "TOP.7" in black with no icon.
         */
        void setText(TextView textLevel, LeaderBoard board) {
            if (board.getOrderNumber() == null || board.getScore() == null) {
                textLevel.setText("");
                textLevel.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else {
                switch (board.getOrderNumber()) {
                    case 1: {
                        textLevel.setText("冠军");
                        textLevel.setTextColor(getResources().getColor(R.color.color_text_gold));
                        textLevel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.status_leader_board_1, 0, 0, 0);
                        break;
                    }
                    case 2: {
                        textLevel.setText("亚军");
                        textLevel.setTextColor(getResources().getColor(R.color.color_text_gold));
                        textLevel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.status_leader_board_2, 0, 0, 0);
                        break;
                    }
                    case 3: {
                        textLevel.setText("季军");
                        textLevel.setTextColor(getResources().getColor(R.color.color_text_gold));
                        textLevel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.status_leader_board_3, 0, 0, 0);

                        break;
                    }
                    default: {
                        textLevel.setText(String.format("TOP.%1$s", board.getOrderNumber()));
                        textLevel.setTextColor(getResources().getColor(R.color.color_text_black));
                        textLevel.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

                        break;
                    }
                }
            }
        }

        /**
         * Sends a follow or unfollow request for one board depending on its current state, then
         * updates the tapped label on success.
         */
        class AttentionAsyncTask extends RequestAsyncTask {

            LeaderBoard board;
            TextView textView;

            public AttentionAsyncTask(final LeaderBoard board, final TextView textView) {
                this.board = board;
                this.textView = textView;
            }

            @Override
            protected HttpResponse doInBackground(String... strings) {

                RequestPerson r = new RequestPerson(activity);
                try {
                    HttpResponse hr;
                    // The branch is picked from the state at the time of the tap. On success the
                    // status written to the board is 0 after removing and 1 after adding, and
                    // later rebinds of this row read it from the same object.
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
            protected void onPostExecute(HttpResponse result) {
                // The loading dialog shown in onPreExecute is dismissed on both outcomes. A
                // failure leaves the button unchanged and shows a toast instead.
                activity.dismissLoading();
                if (!result.isSuccess()) {
                    MyToast.toast(getActivity(), result);
                } else {
                    // Updates the TextView passed in at creation, reading the state from the board
                    // after doInBackground changed it.
                    textView.setSelected(board.isAttentionPerson());
                    textView.setText(board.isAttentionPerson() ? "已关注" : "关注");
                }
            }

            @Override
            protected void onPreExecute() {
                activity.showLoading(R.string.string_dialog_requesting, false);
            }
        }

        /**
         * Asks the server whether the signed-in user may start a chat with chatUserId. If allowed
         * it opens the chat, and if not it offers to send a gift first through PayAsyncTask.
         */
        class ChatAsyncTask extends RequestAsyncTask {
            Integer chatUserId;
            Double amount;
            Double userAmount;
            /**
             * Starts false. Only a success response carrying a "flag" value changes it, and
             * PayAsyncTask sets it to true after a gift is sent.
             */
            boolean isChatAble;

            public ChatAsyncTask(final Integer chatUserId) {
                this.chatUserId = chatUserId;
            }

            @Override
            protected HttpResponse doInBackground(String... strings) {
                RequestMessage rm = new RequestMessage(activity);
                HttpResponse hr;
                try {
                    hr = rm.isLaunchChatToPerson(activity.getAccount().getUserId(), chatUserId);
                    if (hr.isSuccess()) {
                        // Each field is read only when its key is present, so a missing key leaves
                        // amount or userAmount null and isChatAble false.
                        if (hr.getJsonResult().has("amount")) {
                            this.amount = hr.getJsonResult().getDouble("amount");
                        }

                        if (hr.getJsonResult().has("myAmount")) {
                            this.userAmount = hr.getJsonResult().getDouble("myAmount");
                        }

                        if (hr.getJsonResult().has("flag")) {
                            this.isChatAble = hr.getJsonResult().getBoolean("flag");
                        }
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                    hr = HttpResponse.createException(e);
                }

                return hr;
            }

            @Override
            protected void onPostExecute(final HttpResponse result) {
                activity.dismissLoading();
                // The follow-up is scheduled through the host after the loading dialog is
                // dismissed rather than run inline.
                activity.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A failed request leaves isChatAble false, so errors also fall through to
                        // the gift confirm dialog instead of showing the error.
                        if (isChatAble) {
                            Bundle extras = new Bundle();
                            extras.putInt("com.dalvoro.framework.common.ID", chatUserId);
                            activity.startActivity(ActivityChat.class, extras);
                        } else {
                            DialogCustom dc = new DialogCustom(activity, R.style.styleDialog);
                            Window window = dc.getWindow();
                            // Centers the dialog window before content is set.
                            WindowManager.LayoutParams layoutParams = window.getAttributes();
                            layoutParams.gravity = Gravity.CENTER;
                            dc.getWindow().setAttributes(layoutParams);

                            View view = LayoutInflater.from(activity).inflate(R.layout.dialog_confirm, null);
                            ((TextView) view.findViewById(R.id.id_0)).setText(R.string.string_uyeo);
                            ((TextView) view.findViewById(R.id.id_1)).setText("送TA一支百合");
                            // Both buttons receive the dialog as init param 0 and dismiss it
                            // through getInitParams.
                            view.findViewById(R.id.id_nagetive).setOnClickListener(new MyViewOnClickListener<Object>(dc) {
                                @Override
                                public void onClick(View v) {
                                    DialogCustom dc = (DialogCustom) getInitParams(0);
                                    dc.dismiss();
                                }
                            });
                            view.findViewById(R.id.id_positive).setOnClickListener(new MyViewOnClickListener<Object>(dc) {
                                @Override
                                public void onClick(View v) {
                                    DialogCustom dc = (DialogCustom) getInitParams(0);
                                    dc.dismiss();
                                    // PayAsyncTask is started in a posted runnable, after the
                                    // dismiss has been handled.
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
                            // The dialog takes 80% of the screen width, so a 1080 px wide screen
                            // gives an 864 px dialog.
                            dc.setWidth((int) (getResources().getDisplayMetrics().widthPixels * 0.8)); // 设置宽度
                            // Shown through the host's showDialogIfActive with a fixed tag,
                            // wrapped in a DialogGeneratorFragment.
                            activity.showDialogIfActive("com.dalvoro.framework.common.CONFIRM", DialogGeneratorFragment.newInstance(dc));
                        }
                    }
                });
            }

            @Override
            protected void onPreExecute() {
                activity.showLoading(R.string.string_dialog_requesting, false);
            }

            /**
             * Sends a gift to chatUserId, posts it as a chat message through the Hyphenate
             * EMClient, and opens the chat. A failure with code "1501" offers the diamond recharge
             * screen instead.
             */
            class PayAsyncTask extends RequestAsyncTask{
                /**
                 * Set only from a failed gift response that has a "code" key, and checked against
                 * "1501" in onPostExecute.
                 */
                String payChatCode;

                @Override
                protected HttpResponse doInBackground(String... params) {
                    HttpResponse response;
                    try {
                        RequestFelling rc = new RequestFelling(activity);
                        response = rc.supportBaseFellingGiftByAmount(activity.getAccount().getUserId(), chatUserId);
                        if (!response.isSuccess()) {
                            if (response.getJsonResult().has("code")) {
                                payChatCode = response.getJsonResult().getString("code");
                            }
                        }

                        // After a successful gift request, response is replaced by the IM account
                        // lookup, so onPostExecute's success check reflects that lookup. If the
                        // gift deserializes to null, the gift response stays and the chat still
                        // opens.
                        if (response.isSuccess()) {
                            VirtualGift gift = mJSONSerializer.deSerialize(response.getJsonData(), VirtualGift.class);

                            if (gift != null) {
                                response = new RequestMessage(activity).getHuanXinIMAccount(chatUserId);
                                if(response.isSuccess()){
                                // getString throws when "userName" is missing, and the catch turns
                                // that into an exception response.
                                String toChatUsername = response.getJsonData().getString("userName");
                                    if(toChatUsername != null) {
                                        //创建一条文本消息
                                        EMMessage message = EMMessage.createTxtSendMessage("gift message", toChatUsername);
                                        message.setAttribute("count", "1");
                                        message.setAttribute("ext_type", "gift");
                                        message.setAttribute("imgName", gift.getImage());
                                        // The info attribute is the gift name, a newline, then the
                                        // gift's support count added as a signed number. A count
                                        // of 5 gives "+5" after the fixed label.
                                        message.setAttribute("info", String.format("%1$s\n总易元+%2$d", gift.getName(), gift.getSupportCount()));
                                        message.setAttribute("name", gift.getName());
                                        message.setAttribute("price", String.valueOf(gift.getPrice()));
                                        message.setChatType(EMMessage.ChatType.Chat);
                                        //发送消息
                                        EMClient.getInstance().chatManager().sendMessage(message);
                                    }

                                    // isChatAble is set once the IM lookup succeeds, even when no
                                    // message was sent because the user name was null.
                                    isChatAble = true;
                                }

                            }
                        }
                    } catch (Exception e) {
                        Mylog.printStackTrace(e);
                        response = HttpResponse.createException(e);
                    }
                    return response;
                }

                @Override
                protected void onPostExecute(HttpResponse result) {
                    activity.dismissLoading();
                    // Success opens ActivityChat for the same chatUserId that the gift targeted.
                    if (result.isSuccess()) {
                        Bundle extras = new Bundle();
                        extras.putInt("com.dalvoro.framework.common.ID", chatUserId);

                        activity.startActivity(ActivityChat.class, extras);
                    } else if ("1501".equals(payChatCode)) {
                        // The confirm dialog shows the server's message. Its positive button posts
                        // the start of ActivityRechargeDiamond, and both buttons return true.
                        activity.confirmDialog(R.string.string_uyeo, result.getMessage(), R.string.string_negative, R.string.string_positive, new DialogGenerator.DialogListenerConfirm() {
                            @Override
                            public boolean onClickConfirmNagetive(View viewFrom) {
                                return true;
                            }

                            @Override
                            public boolean onClickConfirmPositive(View viewFrom) {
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
                        // Any other failure, including exceptions from doInBackground, is shown
                        // with the host's alertToast.
                        activity.alertToast(result);
                    }
                }

                @Override
                protected void onPreExecute() {
                    activity.showLoading(R.string.string_dialog_requesting, false);
                }
            }
        }
    }

}
