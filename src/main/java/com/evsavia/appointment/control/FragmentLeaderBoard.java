/*
 * Shows one page-by-page leaderboard list (weekly, monthly or seasonal, chosen by an integer type
 * in the fragment arguments) and lets the user follow or unfollow listed people and open their
 * profiles. The pull-refresh adapter asks for pages through loadingPageData, which runs
 * MyAsyncTask; that task fetches and parses rows off the UI thread and hands them back to the
 * adapter, which appends them to the shared listData. getView binds each row and wires click
 * handlers that read the row's current item from view tags. Login, logout and data-update events
 * arriving on the bus clear or reload listData, so injection and bus registration in onCreate must
 * happen before any of them.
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
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evsavia.appointment.R;
import com.evsavia.appointment.activity.ActivityChat;
import com.evsavia.appointment.activity.BaseActivity;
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
import com.evsavia.appointment.util.UtilVolleyImageLoader;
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

public class FragmentLeaderBoard extends Fragment {
    public static final String TAG = "FragmentLeaderBoard";
    BaseActivity activity;
    @Inject
    UtilBus mUtilBus;
    @Inject
    UtilTextSpan mUtilTextSpan;
    @Inject
    JSONSerializer mJSONSerializer;
    @Inject
    UtilVolleyImageLoader imageLoader;

    /**
     * Builds the fragment with its leaderboard type stored in the arguments under the TYPE key; a
     * null bundle is replaced by a new one, and type must be non-null because putInt unboxes it.
     */
    public static Fragment instance(Bundle bundle, Integer type) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putInt("com.dalvoro.framework.common.TYPE", type);
        Fragment f = new FragmentLeaderBoard();
        f.setArguments(bundle);
        return f;
    }

    View rootView;
    PopupWindow rightMenuWindow;
    /**
     * Defaults to 0 but is overwritten in onCreate from the arguments, and can later be changed by
     * setType; MyAsyncTask reads it at request time.
     */
    int type = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a BaseActivity, since the cast is unchecked and every request, dialog
        // and navigation call goes through it.
        activity = (BaseActivity) getActivity();
        type = getArguments().getInt("com.dalvoro.framework.common.TYPE");
        // Injection must come before the register call below, because mUtilBus and the other
        // injected fields are null until then.
        Constants.getMyApplication(activity).getAppComponent().inject(this);
        mUtilBus.register(this);

        UtilZhugeSDK.track(getActivity(), "首页-排行-点赞榜-页面");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept across view re-creation, so a returning fragment reuses its
        // list and only loads data if listData is still empty.
        if (rootView == null) {
            rootView = initializingView(inflater, container, savedInstanceState);
        } else {
            initializingData();
        }

        // A kept rootView may still be attached to its old container; detaching it here avoids the
        // error from adding a view that already has a parent.
        ViewGroup viewGroup = (ViewGroup) rootView.getParent();
        if (viewGroup != null) {
            viewGroup.removeView(rootView);
        }

        return rootView;
    }

    MyAdapter mAdapter;
    MyViewFrameLayoutPullRefreshListView mListViewPullRefresh;

    protected View initializingView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_leaderboard, container, false);

        mListViewPullRefresh = (MyViewFrameLayoutPullRefreshListView) root.findViewById(R.id.ViewListViewPullRefresh);
        // The adapter is given listData itself, so clearing listData in the bus handlers empties
        // what the adapter shows.
        mAdapter = new MyAdapter(mListViewPullRefresh, listData);
        // Configures the list to show its loading-finished state and attaches the adapter that
        // drives paging.
        mListViewPullRefresh.setShowLoadingFinished(true);
        mListViewPullRefresh.setPullRefreshAdapter(mAdapter);

        return root;
    }

    /**
     * Loads the first page only when nothing is cached, so switching back to the fragment does not
     * refetch; initializingFitterData below reloads unconditionally.
     */
    public void initializingData() {
        if (listData.isEmpty()) {
            mAdapter.initializingData();
        }
    }

    public void initializingFitterData() {
        mAdapter.initializingData();
    }

    List<LeaderBoard> listData = new ArrayList<>();
    String sex;

    /**
     * Expected to be forwarded by the host activity; on an OK result with request code 15 it opens
     * the chat screen for the id returned in the intent, passing -1 if the extra is absent.
     */
    public void myOnActivityResult(int requestCode, int resultCode, Intent data) {
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case 15:
                    Bundle bundle = new Bundle();
                    bundle.putInt("com.dalvoro.framework.common.ID", data.getIntExtra("com.dalvoro.framework.common.ID", -1));
                    activity.startActivity(ActivityChat.class, bundle);
                    break;
            }
        }
    }

    /**
     * Bridges the pull-refresh list and the network: the base adapter decides page index and size,
     * and results come back through onLoadingSuccess or onLoadingFail in MyAsyncTask.
     */
    class MyAdapter extends PullRefreshAdapter<LeaderBoard> {

        public MyAdapter(ViewFrameLayoutPullRefresh listView, List<LeaderBoard> listData) {
            super(listView, listData);
        }

        @Override
        public void loadingPageData(int pageIndex, int pageSize) {
            // Runs asynchronously through the activity; the adapter learns the outcome only when
            // MyAsyncTask's onPostExecute calls back.
            activity.executeAsyncTask(new MyAsyncTask(pageIndex, pageSize));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            super.getView(position, convertView, parent);
            CacheView cacheView;
            // A new row gets its child views cached in a CacheView and its click listeners
            // attached once; recycled rows reuse both, so listeners must not capture the item
            // being bound.
            if (null == convertView) {
                cacheView = new CacheView();
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_listview_leader_board, parent, false);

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


                // Each listener is built with the row view and reads the row's R.id.id_value tag
                // when clicked, which getView rewrites on every bind, so a recycled row opens the
                // person it currently shows.
                View.OnClickListener item = new MyOnClickListener<View>(convertView) {
                    @Override
                    public void onClick(View v) {
                        // Guests are sent to login instead of the profile screen.
                        if (!activity.isLoginAccount()) {
                            activity.loginAccount();
                        } else {
                            UtilZhugeSDK.track(getActivity(), "首页-排行-点赞榜-图片列表点击");
                            LeaderBoard board = (LeaderBoard) getInitParams(0).getTag(R.id.id_value);
                            activity.startActivityPersonInformation(board.getUserId(), board.isVip(), 17446, null);
                        }
                    }
                };
                // Thumbnail clicks open the person's posts screen without a login check, unlike
                // the row and follow clicks.
                View.OnClickListener imageFelling = new MyOnClickListener<View>(convertView) {
                    @Override
                    public void onClick(View v) {
                        UtilZhugeSDK.track(getActivity(), "首页-排行-点赞榜-头像点击");
                        LeaderBoard board = (LeaderBoard) getInitParams(0).getTag(R.id.id_value);
                        activity.startActivityPersonFelling(board.getUserId(), 17446, null);
                    }
                };

                convertView.findViewById(R.id.id_root).setOnClickListener(item);
                cacheView.textAttention.setOnClickListener(new MyOnClickListener<View>(convertView) {
                    @Override
                    public void onClick(View v) {
                        // Following needs both a logged-in account and completed account info;
                        // each missing step is prompted in that order before any request is sent.
                        if (!activity.isLoginAccount()) {
                            activity.loginAccount();
                        } else if (!activity.isPerfectAccountInfo()) {
                            activity.perfectAccountInfo();
                        } else {
                            UtilZhugeSDK.track(getActivity(), "首页-排行-点赞榜-关注点击");
                            // The position tag is set on each bind, so the request acts on the
                            // item at the row's current position in listData.
                            Integer position = (Integer) getInitParams(0).getTag(R.id.id_position);
                            activity.executeAsyncTask(new AttentionAsyncTask(listData.get(position), (TextView) v));
                        }
                    }
                });

                cacheView.imageView[0].setOnClickListener(imageFelling);
                cacheView.imageView[1].setOnClickListener(imageFelling);
                cacheView.imageView[2].setOnClickListener(imageFelling);
                convertView.setTag(cacheView);

            } else {
                cacheView = (CacheView) convertView.getTag();
            }

            LeaderBoard board = getItem(position);

            // These tags are what the click listeners read, so they must be set on every bind, not
            // only when the row is first created.
            convertView.setTag(R.id.id_position, position);
            convertView.setTag(R.id.id_value, board);

            activity.getUtilImageLoader().displayCornerImageName(board.getImageName(), cacheView.imageHeader, R.dimen.dimen_image_header_large, R.drawable.shape_oval_solidgray_image);
            Util.setVipImage(board.getVipLevel(), cacheView.imageHeaderCover);

            // There are always three thumbnail slots; for example a board with two images shows
            // slots 0 and 1 and hides slot 2.
            for (int i = 0; i < 3; i++) {
                if (i < board.getListImage().size()) {
                    ((View) cacheView.imageView[i].getParent()).setVisibility(View.VISIBLE);
                    String image = board.getListImage().get(i);
                    // A null or empty name gets the gray placeholder instead of a load request.
                    if (image == null || "".equals(image)) {
                        cacheView.imageView[i].setImageResource(R.drawable.shape_rectangle_corners_solidgray_image);
                    } else {
                        activity.getUtilImageLoader().displayCornerImage(image, cacheView.imageView[i], R.dimen.dimen_5, R.drawable.shape_rectangle_corners_solidgray_image);
                    }
                } else {
                    ((View) cacheView.imageView[i].getParent()).setVisibility(View.INVISIBLE);
                    // Resetting the drawable stops a recycled row from showing a previous person's
                    // picture in a hidden slot.
                    cacheView.imageView[i].setImageResource(R.drawable.shape_rectangle_corners_solidgray_image);
                }
            }

            setText(cacheView.textLevel, board);
            // The follow button is hidden on the current user's own row.
            cacheView.textAttention.setVisibility(activity.isCurrentAccountUserId(board.getUserId()) ? View.GONE : View.VISIBLE);
            cacheView.textName.setText(board.getName());
            cacheView.imageVerifyIdCard.setVisibility(board.isCheckIDCard() ? View.VISIBLE : View.GONE);

            cacheView.textCity.setText(board.getCity());
            cacheView.textScore.setText(String.valueOf(board.getScore()));
            // The selected state follows whether statusAttention equals 0, while the label comes
            // from isAttentionPerson in both branches.
            if (Integer.valueOf(0).equals(board.getStatusAttention())) {
                cacheView.textAttention.setSelected(false);
                cacheView.textAttention.setText(board.isAttentionPerson() ? "已关注" : "关注");
            } else {
                cacheView.textAttention.setSelected(true);
                cacheView.textAttention.setText(board.isAttentionPerson() ? "已关注" : "关注");
            }

            View rootView = convertView.findViewById(R.id.id_root);
            // Stores the user id on the clickable root under R.id.id, separate from the position
            // and item tags on the row view.
            rootView.setTag(R.id.id, board.getUserId());

            return convertView;
        }

        /**
         * Fills the rank label: ranks 1 to 3 get their own label, gold text and a rank drawable,
         * and any other rank shows as TOP followed by the number, for example rank 7 gives TOP.7
         * in black with no drawable.
         */
        void setText(TextView textLevel, LeaderBoard board) {
            // A missing rank or missing score clears the text and drawable.
            if (board.getOrderNumber() == null || board.getScore() == null) {
                textLevel.setText("");
                textLevel.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else {
                switch (board.getOrderNumber()) {
                    case 1:
                        textLevel.setText("冠军");
                        textLevel.setTextColor(getResources().getColor(R.color.color_text_gold));
                        textLevel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.status_leader_board_1, 0, 0, 0);
                        break;
                    case 2:
                        textLevel.setText("亚军");
                        textLevel.setTextColor(getResources().getColor(R.color.color_text_gold));
                        textLevel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.status_leader_board_2, 0, 0, 0);
                        break;
                    case 3:
                        textLevel.setText("季军");
                        textLevel.setTextColor(getResources().getColor(R.color.color_text_gold));
                        textLevel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.status_leader_board_3, 0, 0, 0);
                        break;
                    default:
                        textLevel.setText(String.format("TOP.%1$s", board.getOrderNumber()));
                        textLevel.setTextColor(getResources().getColor(R.color.color_text_black));
                        textLevel.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        break;

                }

            }
        }

        /**
         * Holds the row's child views so a recycled row is bound without repeated findViewById
         * calls.
         */
        class CacheView {
            TextView textLevel;
            ImageView imageHeader, imageHeaderCover, imageVerifyIdCard;
            TextView textName, textAttention, textCity;

            TextView textScoreLabel, textScore;

            /**
             * Thumbnail slots, filled in order from the board's image list.
             */
            ImageView[] imageView = new ImageView[3];
        }

        /**
         * Toggles following for one board: it removes the follow if the person is followed,
         * otherwise adds it, then refreshes the tapped button.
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
                HttpResponse hr;
                try {
                    // The branch depends on the board's state at the time the request runs, so a
                    // second tap before the first finishes acts on the same state.
                    if (board.isAttentionPerson()) {
                        hr = r.removeMyAttention(activity.getAccount().getUserId(), board.getUserId());
                        if (hr.isSuccess()) {
                            // Updating the shared LeaderBoard object keeps the new state when the
                            // row is rebound, since listData holds the same instance; on failure
                            // the state is left as it was.
                            board.setStatusAttention(0);
                        }
                    } else {
                        hr = r.addToMyAttention(activity.getAccount().getUserId(), board.getUserId());
                        if (hr.isSuccess()) {
                            board.setStatusAttention(1);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure is wrapped in an exception response so onPostExecute always gets
                    // a result to report.
                    hr = HttpResponse.createException(e);
                }
                return hr;
            }

            @Override
            protected void onPostExecute(HttpResponse result) {
                // Pairs with the loading dialog shown in onPreExecute.
                activity.dismissLoading();
                if (!result.isSuccess()) {
                    MyToast.toast(getActivity(), result);
                } else {
                    // Both selected state and label are read from the board after the update, so
                    // they show the new state.
                    textView.setSelected(board.isAttentionPerson());
                    textView.setText(board.isAttentionPerson() ? "已关注" : "关注");
                }
            }

            @Override
            protected void onPreExecute() {
                // The loading dialog is shown as not cancelable while the request is in flight.
                activity.showLoading(R.string.string_dialog_requesting, false);
            }
        }

        /**
         * Asks the server whether the current user may chat with chatUserId; if allowed it opens
         * chat, otherwise it offers a confirm dialog whose positive button runs PayAsyncTask.
         */
        class ChatAsyncTask extends RequestAsyncTask {
            Integer chatUserId;
            Double amount;
            Double userAmount;
            /**
             * Stays false when the request fails or the response has no flag, which leads to the
             * confirm dialog.
             */
            boolean isChatAble;

            public ChatAsyncTask(Integer chatUserId) {
                this.chatUserId = chatUserId;
            }

            @Override
            protected HttpResponse doInBackground(String... params) {
                RequestMessage rm = new RequestMessage(activity);
                HttpResponse hr;
                try {
                    hr = rm.isLaunchChatToPerson(activity.getAccount().getUserId(), chatUserId);
                    if (hr.isSuccess()) {
                        // Each value is read only if its key is present, so amount and userAmount
                        // remain null when the server leaves them out.
                        if (hr.getJsonResult().has("amount")) {
                            amount = hr.getJsonResult().getDouble("amount");
                        }
                        if (hr.getJsonResult().has("myAmount")) {
                            userAmount = hr.getJsonResult().getDouble("myAmount");
                        }
                        if (hr.getJsonResult().has("flag")) {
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
            protected void onPostExecute(HttpResponse result) {
                activity.dismissLoading();
                // The branch depends only on isChatAble, not on whether the request succeeded, and
                // runs later through the activity's delayed post.
                activity.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isChatAble) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("com.dalvoro.framework.common.ID", chatUserId);
                            activity.startActivity(ActivityChat.class, bundle);
                        } else {
                            // Builds a centered confirm dialog whose content comes from the
                            // dialog_confirm layout.
                            DialogCustom dc = new DialogCustom(activity, R.style.styleDialog);
                            Window window = dc.getWindow();
                            WindowManager.LayoutParams lp = window.getAttributes();
                            lp.gravity = Gravity.CENTER;
                            dc.getWindow().setAttributes(lp);

                            View dcContentView = LayoutInflater.from(activity).inflate(R.layout.dialog_confirm, null);
                            ((TextView) dcContentView.findViewById(R.id.id_0)).setText(R.string.string_uyeo);
                            ((TextView) dcContentView.findViewById(R.id.id_1)).setText("送TA一支百合");
                            // The negative button only dismisses the dialog handed to the
                            // listener.
                            dcContentView.findViewById(R.id.id_nagetive).setOnClickListener(new MyViewOnClickListener<Object>(dc) {
                                @Override
                                public void onClick(View v) {
                                    DialogCustom dc = (DialogCustom) getInitParams(0);
                                    dc.dismiss();
                                }
                            });
                            // The positive button dismisses first and then queues the payment task
                            // with a post, so the task starts after the click handling returns.
                            dcContentView.findViewById(R.id.id_positive).setOnClickListener(new MyViewOnClickListener<Object>(dc) {
                                @Override
                                public void onClick(View v) {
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
                            Button bt = (Button) dcContentView.findViewById(R.id.id_nagetive);
                            bt.setText("取消");
                            bt.setTextColor(getResources().getColor(R.color.color_text_gray));

                            Button bt1 = (Button) dcContentView.findViewById(R.id.id_positive);
                            bt1.setText("打招呼");
                            bt1.setTextColor(getResources().getColor(R.color.color_text_red));

                            dc.setContentView(dcContentView);
                            // The dialog takes 80 percent of the screen width, for example 864
                            // pixels on a 1080-pixel-wide screen.
                            dc.setWidth((int) (getResources().getDisplayMetrics().widthPixels * 0.8));
                            // Shown through a dialog fragment under the CONFIRM tag, only if the
                            // activity is still active.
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
             * Sends a gift to chatUserId and, on success, a gift message over the chat SDK before
             * opening chat; as an inner class it reads chatUserId and sets isChatAble of the
             * enclosing task.
             */
            class PayAsyncTask extends RequestAsyncTask {
                String payChatCode;

                @Override
                protected HttpResponse doInBackground(String... params) {
                    HttpResponse hr;
                    try {
                        RequestFelling rc = new RequestFelling(activity);
                        hr = rc.supportBaseFellingGiftByAmount(activity.getAccount().getUserId(), chatUserId);
                        // On failure, the server code is kept for onPostExecute, which treats code
                        // 1501 specially.
                        if (!hr.isSuccess()) {
                            if (hr.getJsonResult().has("code")) {
                                payChatCode = hr.getJsonResult().getString("code");
                            }
                        } else {
                            // On success the response data is turned into a VirtualGift; if that
                            // gives null, hr stays the successful gift response and no message is
                            // sent.
                            VirtualGift gift = mJSONSerializer.deSerialize(hr.getJsonData(), VirtualGift.class);
                            if (gift != null) {
                                // hr is replaced by the chat-account lookup, so from here the
                                // task's overall success depends on that second request.
                                hr = new RequestMessage(activity).getHuanXinIMAccount(chatUserId);
                                if (hr.isSuccess()) {
                                    // The peer's chat user name from the lookup addresses the gift
                                    // message.
                                    String toChatUsername = hr.getJsonData().getString("userName");
                                    if (toChatUsername != null) {
                                        // The message carries the gift's name, image, price and
                                        // support count as attributes, with count fixed at 1 and
                                        // ext_type set to gift.
                                        EMMessage message = EMMessage.createTxtSendMessage("gift message", toChatUsername);
                                        message.setAttribute("count", "1");
                                        message.setAttribute("ext_type", "gift");
                                        message.setAttribute("imgName", gift.getImage());
                                        // The %2$d format needs an integer support count, for
                                        // example a gift with count 5 gives its name, a line break
                                        // and +5 after the label.
                                        message.setAttribute("info", String.format("%1$s\n总易元+%2$d", gift.getName(), gift.getSupportCount()));
                                        message.setAttribute("name", gift.getName());
                                        message.setAttribute("price", String.valueOf(gift.getPrice()));
                                        message.setChatType(EMMessage.ChatType.Chat);
                                        EMClient.getInstance().chatManager().sendMessage(message);
                                    }
                                    // Set once the account lookup succeeds, whether or not a user
                                    // name was found.
                                    isChatAble = true;
                                }

                            }
                        }
                    } catch (Exception e) {
                        Mylog.printStackTrace(e);
                        hr = HttpResponse.createException(e);
                    }
                    return hr;
                }

                @Override
                protected void onPostExecute(HttpResponse result) {
                    activity.dismissLoading();

                    // Success opens chat with the same id bundle the chat check uses.
                    if (result.isSuccess()) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("com.dalvoro.framework.common.ID", chatUserId);
                        activity.startActivity(ActivityChat.class, bundle);
                    } else if ("1501".equals(payChatCode)) {
                        activity.confirmDialog(R.string.string_uyeo, result.getMessage(), R.string.string_negative, R.string.string_positive, new DialogGenerator.DialogListenerConfirm() {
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
                        // Any other failure, including exceptions, is shown as a toast through the
                        // activity.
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

    /**
     * Login and logout both drop the cached rows and invalidate the list; because listData is then
     * empty, the next initializingData call loads page one again.
     */
    @Subscribe
    public void onAccountLogin(UtilBus.EventLogin event) {
        listData.clear();
        mAdapter.notifyDataSetInvalidated();
    }

    @Subscribe
    public void onAccountLogout(UtilBus.EvenLogout event) {
        listData.clear();
        mAdapter.notifyDataSetInvalidated();
    }

    @Subscribe
    public void onEventFragmentDataUpdate(UtilBus.EventFragmentDataUpdate event) {
        // Only acts when the event targets this fragment and the list view exists, that is after
        // onCreateView has run.
        if (UtilBus.isCurrentFragmentEvent(this, event) && mListViewPullRefresh != null) {
            // Posting onto the list view delays the reload until the view's message queue runs it.
            activity.post(mListViewPullRefresh, new Runnable() {
                @Override
                public void run() {
                    initializingData();
                }
            });
        }
    }

    /**
     * Only changes which period the next request asks for; rows already in listData are not
     * cleared.
     */
    public void setType(int type) {
        this.type = type;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the register call in onCreate so the bus no longer delivers events to this
        // destroyed fragment.
        mUtilBus.unregister(this);
    }

    /**
     * Fetches one leaderboard page off the UI thread and turns the JSON rows into LeaderBoard
     * objects, collected in boards and passed to the adapter only on success.
     */
    class MyAsyncTask extends RequestAsyncTask {
        int pullRefreshType;
        String ranking;
        List<LeaderBoard> boards = new ArrayList<>();

        public MyAsyncTask(int currentPage, int pageSize) {
            super(currentPage, pageSize);
        }

        @Override
        protected HttpResponse doInBackground(String... params) {
            RequestPerson rPerson = new RequestPerson(activity);
            RequestCommon r = new RequestCommon(activity);

            HttpResponse hr;

            try {
                Integer userId;
                String token = null;

                // When the account lookup throws ExceptionAccount the request goes out with null
                // user id and token, so guests still see the board.
                try {
                    userId = activity.getAccount().getUserId();
                    token = activity.getAccount().getToken();
                } catch (ExceptionAccount e) {
                    userId = null;
                }
                // Page index and size come from the constructor arguments the adapter supplied;
                // the period name comes from getTypeName.
                hr = r.getLeaderBoard(userId, getCurrentPage(), getPageSize(), null, getTypeName(), token, null);
                if (hr.isSuccess()) {
                    JSONArray array = hr.getJsonDataList();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        LeaderBoard board = mJSONSerializer.deSerialize(obj, LeaderBoard.class);
                        // Each file name in imgNameList is turned into an image URL and appended
                        // to the board's image list, which getView shows in up to three slots.
                        if (obj.has("imgNameList")) {
                            JSONArray ja = obj.getJSONArray("imgNameList");
                            for (int j = 0; j < ja.length(); j++) {
                                board.getListImage().add(Util.wrapImageUrlByFilename((String) ja.get(j)));
                            }
                        }
                        boards.add(board);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // An error partway through leaves boards partly filled, but the exception response
                // makes onPostExecute take the failure path, so those rows are never shown.
                hr = HttpResponse.createException(e);
            }
            return hr;
        }

        @Override
        protected void onPostExecute(HttpResponse result) {
            if (result.isSuccess()) {
                // The adapter appends the page; an empty page still goes through onLoadingSuccess.
                mAdapter.onLoadingSuccess(boards);
            } else {
                // The failure is passed to the adapter so it can update its loading state, and
                // also shown as a toast.
                mAdapter.onLoadingFail(result.getException());
                MyToast.toast(activity, result);
            }
        }

        /**
         * Maps type 0, 1 and 2 to week, month and season; any other value leaves the name null,
         * and null is sent as the period.
         */
        String getTypeName() {
            String orderName = null;

            switch (type) {
                case 0:
                    orderName = "week";
                    break;
                case 1:
                    orderName = "month";
                    break;
                case 2:
                    orderName = "season";
                    break;
            }

            return orderName;
        }
    }
}
