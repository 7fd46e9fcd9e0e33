/*
 * Shows a paged, pull-to-refresh leaderboard for one special, identified by the id in the fragment
 * arguments, and lets the user open a ranked person's profile, open their image feed, or follow
 * and unfollow them. The fragment owns listData and hands that same list to MyAdapter. MyAdapter
 * binds the rows, and its loadingPageData starts MyAsyncTask, whose background step fetches and
 * parses one page and whose onPostExecute passes the boards or the failure back to the adapter.
 * Tapping the follow label runs AttentionAsyncTask, which changes the LeaderBoard object held in
 * listData, so later binds show the new state. onCreate must run before the view is built, because
 * it sets specialId, the host activity and the injected serializer that the rows and tasks use.
 */
package com.evsavia.appointment.control;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsavia.appointment.R;
import com.evsavia.appointment.activity.ActivitySpecialDetail;
import com.evsavia.appointment.common.Constants;
import com.evsavia.appointment.model.LeaderBoard;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestPerson;
import com.evsavia.appointment.net.RequestSpecial;
import com.evsavia.appointment.util.MyToast;
import com.evsavia.appointment.util.Util;
import com.evsavia.appointment.view.MyViewFrameLayoutPullRefreshListView;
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

public class FragmentSpecialDetailLeaderBoard extends Fragment {
    public final static String TAG = "FragmentSpecialDetailLeaderBoard";

    View rootView;//视图实例
    /**
     * Host activity, cast in onCreate; it serves requests, login and profile checks, the loading
     * dialog, the image loader and navigation.
     */
    ActivitySpecialDetail activity;
    /**
     * Null until initializingView runs, so initializingData and initializingFitterData need
     * onCreateView to have run first.
     */
    MyAdapter mAdapter;
    MyViewFrameLayoutPullRefreshListView mListViewPullRefresh;

    @Inject
    JSONSerializer mJSONSerializer;
    @Inject
    UtilTextSpan mUtilTextSpan;

    /**
     * Same list object the adapter is built with, so isEmpty here reflects the rows loaded so far,
     * and the follow task's changes to an item show up on the next bind.
     */
    List<LeaderBoard> listData = new ArrayList<>();
    /**
     * Sent with every page request and with image-feed taps; it is 0 when the argument key is
     * missing.
     */
    Integer specialId;
    String sex;

    /**
     * Use this factory rather than the constructor so getArguments() in onCreate is not null. The
     * bundle should carry the special id under "com.dalvoro.framework.common.ID"; getInt yields 0
     * when the key is absent.
     */
    public static FragmentSpecialDetailLeaderBoard instance(Bundle params) {
        FragmentSpecialDetailLeaderBoard fragment = new FragmentSpecialDetailLeaderBoard();
        fragment.setArguments(params);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is null when the fragment was built with the constructor instead of
        // instance(), and this line would then throw.
        specialId = getArguments().getInt("com.dalvoro.framework.common.ID");
        // The host must be an ActivitySpecialDetail, otherwise this cast throws
        // ClassCastException.
        activity = (ActivitySpecialDetail) getActivity();
        // Injection happens here, before any view or task exists, so mJSONSerializer is set by the
        // time MyAsyncTask parses a page.
        Constants.getMyApplication(activity).getAppComponent().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is built once per fragment instance and reused when the view is created again,
        // so the list, adapter and scroll content survive.
        if (rootView == null) {
            rootView = initializingView(inflater, container, savedInstanceState);
        }
        // A reused view may still be attached to its previous container, and Android throws
        // IllegalStateException when a view that already has a parent is added again, so it is
        // detached first.
        ViewGroup p = (ViewGroup) rootView.getParent();
        if (p != null) {
            p.removeView(rootView);
        }
        return rootView;
    }

    protected View initializingView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false: the container only supplies layout params, and the fragment
        // framework attaches the returned view itself.
        View rootView = inflater.inflate(R.layout.fragment_speaical_detail_leaderboard, container, false);
        mListViewPullRefresh = (MyViewFrameLayoutPullRefreshListView) rootView.findViewById(R.id.ViewListViewPullRefresh);
        mAdapter = new MyAdapter(mListViewPullRefresh, listData);
        mListViewPullRefresh.setShowLoadingFinished(true);
        mListViewPullRefresh.setPullRefreshAdapter(mAdapter);
        return rootView;
    }

    /**
     * Loads only when nothing has been loaded yet, so repeated calls do not refetch rows that are
     * already shown.
     */
    public void initializingData() {
        if (listData.isEmpty()) {
            mAdapter.initializingData();
        }
    }

    /**
     * Unlike initializingData, this always asks the adapter to reload, whatever rows are already
     * present.
     */
    public void initializingFitterData() {
        mAdapter.initializingData();
    }

    /**
     * 加载排行榜
     */
    class MyAsyncTask extends RequestAsyncTask {
        /**
         * Holds the parsed items of this one page; they reach the adapter only when the response
         * succeeded.
         */
        List<LeaderBoard> boards = new ArrayList<LeaderBoard>();
        String ranking;
        int pullRefreshType;

        /**
         * The page number and size are kept by the base task and read back through getCurrentPage
         * and getPageSize in doInBackground.
         */
        public MyAsyncTask(int currentPage, int pageSize) {
            super(currentPage, pageSize);
        }

        @Override
        protected HttpResponse doInBackground(String... params) {
            RequestPerson request = new RequestPerson(activity);
            RequestSpecial r = new RequestSpecial(activity);
            HttpResponse hr;
            try {
                hr = r.getSpecialLeaderBoard(activity.getAccount().getUserId(), specialId, getCurrentPage(), getPageSize());
                // On an unsuccessful response nothing is parsed, boards stays empty, and
                // onPostExecute takes the failure branch.
                if (hr.isSuccess()) {
                    JSONArray array = hr.getJsonDataList();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        LeaderBoard leaderBoard = mJSONSerializer.deSerialize(obj, LeaderBoard.class);
                        //加载图片
                        if (obj.has("imgNameList")) {
                            JSONArray ja = obj.getJSONArray("imgNameList");
                            for (int j = 0; j < ja.length(); j++) {
                                // A non-string entry makes this cast throw, and the catch below
                                // then fails the whole page, not just this item.
                                leaderBoard.getListImage().add(Util.wrapImageUrlByFilename((String) ja.get(j)));
                            }
                        }
                        boards.add(leaderBoard);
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
            // Success hands the whole parsed page to the adapter. Failure gives the adapter the
            // exception and also shows a toast built from the response.
            if (result.isSuccess()) {
                mAdapter.onLoadingSuccess(boards);
            } else {
                mAdapter.onLoadingFail(result.getException());
                MyToast.toast(activity, result);
            }
        }

    }

    /**
     * Binds LeaderBoard rows from listData; each page load it is asked for runs through a new
     * MyAsyncTask.
     */
    class MyAdapter extends PullRefreshAdapter<LeaderBoard> {

        public MyAdapter(ViewFrameLayoutPullRefresh listView, List<LeaderBoard> listData) {
            super(listView, listData);
        }

        @Override
        public void loadingPageData(int currentPage, int pageSize) {
            // A new task is needed for each page because a task instance carries its own page
            // number, size and result list.
            activity.executeAsyncTask(new MyAsyncTask(currentPage, pageSize));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The base class's returned view is ignored; the row built or recycled below is what
            // this method returns.
            super.getView(position, convertView, parent);
            CacheView cacheView;
            // Only a new row is inflated, has its child views looked up and gets its listeners; a
            // recycled row reuses the holder stored in its tag.
            if (convertView == null) {
                cacheView = new CacheView();
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_listview_leader_board, parent, false);

                //内容区域
                cacheView.textLevel = (TextView) convertView.findViewById(R.id.id_0);
                cacheView.textName = (TextView) convertView.findViewById(R.id.id_1);
                cacheView.textCity = (TextView) convertView.findViewById(R.id.id_2);
                cacheView.textAttention = (TextView) convertView.findViewById(R.id.id_3);

                cacheView.imageHeader = (ImageView) convertView.findViewById(R.id.id_4);
                cacheView.imageHeaderVip = (ImageView) convertView.findViewById(R.id.id_cover);


                cacheView.textScoreLabel = (TextView) convertView.findViewById(R.id.id_5);
                cacheView.textScore = (TextView) convertView.findViewById(R.id.id_6);

                //图片区域
                cacheView.imageView[0] = (ImageView) convertView.findViewById(R.id.id_7);
                cacheView.imageView[1] = (ImageView) convertView.findViewById(R.id.id_8);
                cacheView.imageView[2] = (ImageView) convertView.findViewById(R.id.id_9);

                //绑定事件
                View.OnClickListener leaderBoardPerson = new MyOnClickListener<View>(convertView) {
                    @Override
                    public void onClick(View v) {
                        // A user who is not logged in is sent to login instead of the profile.
                        if (!activity.isLoginAccount()) {//没有登录
                            activity.loginAccount();
                        } else {
                            // The item is read from the row's tag when the click happens, not
                            // captured when the listener is built, because recycled rows show
                            // different items and getView refreshes that tag on every bind.
                            LeaderBoard leaderBoard = (LeaderBoard) getInitParams(0).getTag(R.id.id_value);
                            activity.startActivityPersonInformation(leaderBoard.getUserId(), leaderBoard.isVip(), 17446, null);
                        }
                    }
                };

                View.OnClickListener leaderBoardAttention = new MyOnClickListener<View>(convertView) {
                    @Override
                    public void onClick(View view) {
                        // Following needs both a login and a complete profile, checked in that
                        // order; each missing step is started instead of the request.
                        if (!activity.isLoginAccount()) {//没有登录
                            activity.loginAccount();
                        } else if (!activity.isPerfectAccountInfo()) {//账号资料不完善
                            activity.perfectAccountInfo();
                        } else {
                            // The position tag indexes listData, the same list the adapter shows,
                            // so it names the item bound to this row right now.
                            Integer position = (Integer) getInitParams(0).getTag(R.id.id_position);
                            // The tapped label is passed along so the task can update it directly
                            // once the request succeeds.
                            activity.executeAsyncTask(new AttentionAsyncTask(listData.get(position), (TextView) view));
                        }
                    }
                };

                View.OnClickListener imageFeeling = new MyOnClickListener<View>(convertView) {
                    @Override
                    public void onClick(View v) {
                        // Unlike the other two listeners, opening the image feed needs no login
                        // check.
                        Bundle bundle = new Bundle();
                        bundle.putInt("com.dalvoro.framework.common.PARAM_0", specialId);
                        bundle.putString("com.dalvoro.framework.common.TYPE", "Special");

                        LeaderBoard leaderBoard = (LeaderBoard) getInitParams(0).getTag(R.id.id_value);
                        activity.startActivityPersonFelling(leaderBoard.getUserId(), 17446, bundle);
                    }
                };

                // The whole row opens the profile, while the follow label and the three thumbnails
                // have their own listeners.
                convertView.findViewById(R.id.id_root).setOnClickListener(leaderBoardPerson);
                cacheView.textAttention.setOnClickListener(leaderBoardAttention);
                cacheView.imageView[0].setOnClickListener(imageFeeling);
                cacheView.imageView[1].setOnClickListener(imageFeeling);
                cacheView.imageView[2].setOnClickListener(imageFeeling);

                // The holder goes in the unkeyed tag; position and item use keyed tags, so the two
                // never overwrite each other.
                convertView.setTag(cacheView);
            } else {
                cacheView = (CacheView) convertView.getTag();
            }
            // Position and item tags are set on every bind, not only on inflate, because the click
            // listeners read them.
            LeaderBoard leaderBoard = getItem(position);
            convertView.setTag(R.id.id_position, position);
            convertView.setTag(R.id.id_value, leaderBoard);

            //绑定内容
            cacheView.imageHeader.setImageDrawable(null);
            cacheView.imageHeader.setTag(R.id.id_0, leaderBoard.getOrderNumber());
            Util.setVipImage(leaderBoard.getVipLevel(), cacheView.imageHeaderVip);
            activity.getUtilImageLoader().displayCornerImageName(leaderBoard.getImageName(),
                    cacheView.imageHeader, R.dimen.dimen_image_header_large, R.drawable.shape_oval_solidgray_image);

            //图片
            for (int i = 0; i < 3; i++) {
                // There are three fixed thumbnail slots. With one image, slot 0 shows it, and
                // slots 1 and 2 are hidden with a placeholder; a fourth image or later is never
                // shown.
                if (i < leaderBoard.getListImage().size()) {
                    ((View) cacheView.imageView[i].getParent()).setVisibility(View.VISIBLE);
                    String url = leaderBoard.getListImage().get(i);
                    // A null or empty URL still keeps the slot visible, but shows the gray
                    // placeholder instead of loading.
                    if (url != null && !"".equals(url)) {
                        cacheView.imageView[i].setImageDrawable(null);
                        activity.getUtilImageLoader().displayCornerImage(url, cacheView.imageView[i], R.dimen.dimen_5);
                    } else {
                        cacheView.imageView[i].setImageResource(R.drawable.shape_rectangle_corners_solidgray_image);
                    }
                } else {
                    ((View) cacheView.imageView[i].getParent()).setVisibility(View.INVISIBLE);
                    // The parent is made INVISIBLE rather than GONE, so the row keeps its height
                    // and the layout does not shift when a person has fewer images.
                    cacheView.imageView[i].setImageResource(R.drawable.shape_rectangle_corners_solidgray_image);
                }
            }

            setText(cacheView.textLevel, leaderBoard);
            cacheView.textName.setText(leaderBoard.getName());//昵称
            cacheView.textCity.setText(leaderBoard.getCity());//城市

            // A missing score shows as empty text.
            cacheView.textScore.setText(leaderBoard.getScore() == null ? "" : String.valueOf(leaderBoard.getScore()));

            //关注信息
            if (Integer.valueOf(1).equals(leaderBoard.getStatusAttention())) {
                // This branch runs only when statusAttention equals 1. Comparing with
                // Integer.valueOf(1).equals treats a null status as not followed, instead of
                // throwing on unboxing.
                cacheView.textAttention.setSelected(true);
                cacheView.textAttention.setText("已关注");
            } else {
                // Setting both states explicitly matters because a recycled label may still carry
                // the previous row's selected state.
                cacheView.textAttention.setSelected(false);
                cacheView.textAttention.setText("关注");
            }
            // The follow label is hidden on the current user's own row.
            cacheView.textAttention.setVisibility(activity.isCurrentAccountUserId(leaderBoard.getUserId()) ? View.GONE : View.VISIBLE);


            View rootView = convertView.findViewById(R.id.id_root);
            // Tags the clickable root with the ranked user's id under R.id.id, separate from the
            // item tag that the listeners read.
            rootView.setTag(R.id.id, leaderBoard.getUserId());
            return convertView;
        }

        /**
         * Sets the rank label's text, color and left medal icon from orderNumber, and blanks it
         * when the rank or the score is missing.
         */
        void setText(TextView textLevel, LeaderBoard leaderBoard) {
            // A missing rank or score blanks the text and removes any medal. The text color is
            // left as it was.
            if (leaderBoard.getOrderNumber() == null || leaderBoard.getScore() == null) {
                textLevel.setText("");
                textLevel.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else {
                // Unboxing orderNumber is safe here because null was excluded above. Ranks 1 to 3
                // get gold text with their own medal drawable.
                switch (leaderBoard.getOrderNumber()) {
                    case 1:
                        textLevel.setText("冠军");
                        // getResources() needs the fragment to be attached to its activity while
                        // rows are bound.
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
                        // Any other rank, for example 7, shows as "TOP.7" in black with no icon.
                        textLevel.setText(String.format("TOP.%1$s", leaderBoard.getOrderNumber()));
                        textLevel.setTextColor(getResources().getColor(R.color.color_text_black));
                        textLevel.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        break;
                }
            }
        }

        /**
         * 修改关注
         */
        class AttentionAsyncTask extends RequestAsyncTask {
            /**
             * This is the same object held in listData, so the state change made here also shows
             * on later binds of that row.
             */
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
                    // The current follow state decides the call: a followed person is removed, and
                    // anyone else is added.
                    if (board.isAttentionPerson()) {
                        hr = r.removeMyAttention(activity.getAccount().getUserId(), board.getUserId());
                        if (hr.isSuccess()) {
                            // The local state changes only after the server confirms, so a failed
                            // call leaves the label and the model as they were.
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
                // The dialog opened in onPreExecute is closed whether the request succeeded or
                // failed.
                activity.dismissLoading();
                if (!result.isSuccess()) {
                    MyToast.toast(getActivity(), result);
                } else {
                    // The label is set from the board's state as just updated, so its selected
                    // state and text match the new follow status.
                    textView.setSelected(board.isAttentionPerson());
                    textView.setText(board.getAttentionTypeName());
                }
            }

            @Override
            protected void onPreExecute() {
                // The requesting dialog is shown before the request starts; onPostExecute closes
                // it.
                activity.showLoading(R.string.string_dialog_requesting, false);
            }
        }

        /**
         * Holds each row's child views so binding does not look them up again; the imageView array
         * has three slots, matching the thumbnail loop in getView.
         */
        class CacheView {
            TextView textLevel, textName, textCity, textAttention;
            TextView textScoreLabel, textScore;
            ImageView imageHeader, imageHeaderVip;
            ImageView[] imageView = new ImageView[3];
        }
    }
}
