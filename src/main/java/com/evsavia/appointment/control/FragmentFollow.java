/*
 * Shows a pull-to-refresh list of posts for one tab chosen by the TYPE argument: TYPE_NEW pages
 * through getAllFelling and any other type through getAllAttentionFelling, both passing
 * FragmentHome's sex filter. The fragment holds listData, the cached account Person mPerson and
 * the new-attention header data. Its adapters' background tasks fill or change these before their
 * post-execute steps redraw rows. Login, logout and the EventNew and EventAttention bus events
 * clear or reload the list, and myDynamics tip changes refresh the title row. onCreate must run
 * first: it reads the type, injects the helpers and registers the listeners that onDestroy
 * removes.
 */
package com.evsavia.appointment.control;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.easing.Glider;
import com.daimajia.easing.Skill;
import com.evsavia.appointment.R;
import com.evsavia.appointment.activity.ActivityAttentionFelling;
import com.evsavia.appointment.activity.ActivityChat;
import com.evsavia.appointment.activity.ActivityChatLuckyMoneySended;
import com.evsavia.appointment.activity.ActivityDialogMatching;
import com.evsavia.appointment.activity.ActivityFellingComment;
import com.evsavia.appointment.activity.ActivityFellingSupport;
import com.evsavia.appointment.activity.ActivityFriendOperation;
import com.evsavia.appointment.activity.ActivityMain;
import com.evsavia.appointment.activity.ActivityPartyFellingComment;
import com.evsavia.appointment.activity.ActivityRechargeDiamond;
import com.evsavia.appointment.common.Constants;
import com.evsavia.appointment.common.ExceptionAccount;
import com.evsavia.appointment.common.MyUtilUseShareProperty;
import com.evsavia.appointment.common.Mylog;
import com.evsavia.appointment.model.Comment;
import com.evsavia.appointment.model.Felling;
import com.evsavia.appointment.model.FellingImage;
import com.evsavia.appointment.model.Person;
import com.evsavia.appointment.model.Subject;
import com.evsavia.appointment.model.SupportMatch;
import com.evsavia.appointment.model.VirtualGift;
import com.evsavia.appointment.net.CleanNewtipAsyncTask;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAccount;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestComment;
import com.evsavia.appointment.net.RequestFelling;
import com.evsavia.appointment.net.RequestMessage;
import com.evsavia.appointment.net.RequestPerson;
import com.evsavia.appointment.util.MyToast;
import com.evsavia.appointment.util.Util;
import com.evsavia.appointment.util.UtilBus;
import com.evsavia.appointment.util.UtilImageLoader;
import com.evsavia.appointment.util.UtilUMAnalytics;
import com.evsavia.appointment.util.UtilZhugeSDK;
import com.evsavia.appointment.view.MyFontEditText;
import com.evsavia.appointment.view.MyFontTextView;
import com.evsavia.appointment.view.MyViewFrameLayoutPullRefreshListView;
import com.evsavia.appointment.view.MyViewFrameLayoutPullRefreshRecycleView;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.squareup.otto.Subscribe;
import com.dalvoro.framework.common.MyViewOnClickListener;
import com.dalvoro.framework.control.DialogCustom;
import com.dalvoro.framework.control.DialogGenerator;
import com.dalvoro.framework.control.DialogGeneratorFragment;
import com.dalvoro.framework.util.UtilToastBroadcast;
import com.dalvoro.framework.util.view.inject.InjectId;
import com.dalvoro.framework.util.view.inject.Injector;
import com.dalvoro.framework.view.FlipImageView;
import com.dalvoro.framework.view.PullRefreshAdapter;
import com.dalvoro.framework.view.ViewFrameLayoutPullRefresh;
import com.dalvoro.frameworkxt.android.common.MyOnClickListener;
import com.dalvoro.frameworkxt.android.common.MyOnItemClickListener;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Listens to shared preferences itself. onCreate registers it through mMyUtilUseShareProperty and
 * onDestroy unregisters it, so tip changes reach onSharedPreferenceChanged only between those two
 * calls.
 */
public class FragmentFollow extends Fragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    public static final String TAG = "FragmentFavourite";
    /**
     * Values of the TYPE argument. TYPE_BANNER makes initializingData and initializingFitterData
     * do nothing. TYPE_NEW and TYPE_ATTENTION choose the page request, the analytics labels and
     * which bus event reloads the tab.
     */
    public static final int TYPE_BANNER = 0;
    public static final int TYPE_NEW = 1;
    public static final int TYPE_ATTENTION = 2;
    public static final int TYPE_LIST_BANNER = 3;
    /**
     * Set from getActivity() in onCreate with a cast, so a host that is not ActivityMain throws
     * ClassCastException there. Every task, dialog and listener below calls back through this
     * reference.
     */
    ActivityMain activity;
    MyViewFrameLayoutPullRefreshListView mPullRefresh;
    /**
     * Created once in initializingView and kept together with the cached rootView.
     * initializingData, the bus handlers and the background tasks use it, so they expect
     * onCreateView to have run before them.
     */
    MyAdapter mAdapter;
    String sexFilter;
    /**
     * Handed to MyAdapter at construction. Its emptiness decides whether initializingData starts a
     * first load, and login and logout clear it. The follow task scans it to copy a new follow
     * state onto other posts by the same author.
     */
    List<Felling> listData = new ArrayList<>();
    /**
     * The TYPE argument read in onCreate. It drives the switch in both initializing methods, the
     * endpoint chosen in MyAdapter's page task and the analytics event names.
     */
    int dataType;
    View rootView;
    LinearLayout groupTitle;
    /**
     * Photo name shown in the title row. UpdateNewFellingUserHeader and MyAdapter_'s page task
     * write it, and setupNewAttentionView reads it.
     */
    String attentionNewFellingUserHeader;
    /**
     * Photo names taken from momentPhotoList. The list is created by the first entry added and is
     * appended to by each successful fetch. MyAdapter_'s page task sets it to null when no account
     * id is available, then passes it to setHeader.
     */
    List<String> attentionNewFelling;
    /**
     * Profile of the logged-in account. Page tasks fetch it when it is null and an account id
     * exists, and login and logout reset it so the next load fetches it again. Comments take their
     * author fields from it, and the lucky-money tap compares its user id with the post author's.
     */
    Person mPerson;
    /**
     * Placeholder shown instead of the list on the attention tab while nobody is logged in.
     * Tapping it starts the login flow.
     */
    FrameLayout groupLogin;
    /**
     * Looked up by tag in onCreate. Page tasks read its getFilterSex() on every request, so the
     * home fragment has to be added under the tag "FragmentHome" before this fragment is created.
     */
    FragmentHome fragmentHome;
    /**
     * The four injected helpers stay null until the inject call in onCreate runs.
     */
    @Inject
    JSONSerializer mJSONSerializer;
    @Inject
    UtilImageLoader mUtilImageLoader;
    @Inject
    MyUtilUseShareProperty mMyUtilUseShareProperty;
    @Inject
    UtilBus mUtilBus;

    /**
     * extras must be non-null and carry the int under "com.dalvoro.framework.common.TYPE".
     * onCreate reads it through getArguments().
     */
    public static Fragment instance(Bundle extras) {
        FragmentFollow frag = new FragmentFollow();
        frag.setArguments(extras);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing key reads as 0, which is TYPE_BANNER, and both initializing methods then do
        // nothing.
        dataType = getArguments().getInt("com.dalvoro.framework.common.TYPE");

        activity = (ActivityMain) getActivity();

        // Injection has to come before the two registration calls below, because they dereference
        // the injected mMyUtilUseShareProperty and mUtilBus.
        Constants.getMyApplication(activity).getAppComponent().inject(this);

        // Null when no fragment carries that tag. MyAdapter's page task dereferences it on every
        // load.
        fragmentHome = (FragmentHome) activity.getSupportFragmentManager().findFragmentByTag("FragmentHome");

        // Paired with the unregister call in onDestroy. While it is registered, tip changes call
        // onSharedPreferenceChanged.
        mMyUtilUseShareProperty.registerOnSharedPreferenceChangeListener(this);

        // Registering with the Otto bus turns on the four @Subscribe methods below. onDestroy
        // unregisters it.
        mUtilBus.register(this);

        // Records the page view with a label chosen by type: TYPE_NEW gets the newest-tab label,
        // and every other type gets the attention-tab label.
        UtilZhugeSDK.track(getActivity(), dataType == TYPE_NEW ? "首页-精选-最新-页面" : "首页-精选-关注-页面");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is built once and cached in rootView. The adapter and the list contents
        // therefore survive when the fragment's view is recreated.
        if (rootView == null) {
            rootView = initializingView(inflater, container);
        }

        // A cached view may still be attached to the parent from an earlier onCreateView. Android
        // lets a view have only one parent, so the view is detached before it is returned to be
        // attached again.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    private View initializingView(LayoutInflater inflater, ViewGroup container) {
        // attachToRoot is false because onCreateView returns the view and the framework attaches
        // it to the container.
        View rootView = inflater.inflate(R.layout.fragment_favourite, container, false);

        mPullRefresh = (MyViewFrameLayoutPullRefreshListView) rootView.findViewById(R.id.ViewListViewPullRefresh);

        groupLogin = (FrameLayout) rootView.findViewById(R.id.id_0);

        // Tapping the login placeholder passes the view to postEnable and then starts the login
        // flow on the host activity.
        groupLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                activity.postEnable(v);
                activity.loginAccount();
            }
        });

        // The adapter receives the fragment's listData and is then bound to the pull-refresh view,
        // which asks it for pages through loadingPageData.
        mAdapter = new MyAdapter(mPullRefresh, listData);

        mPullRefresh.setPullRefreshAdapter(mAdapter);

        return rootView;
    }

    /**
     * 数据初始化
     */
    public void initializingData() {

        // Loads only when listData is empty, so repeated calls, such as one per bus event, keep
        // pages already loaded. The attention tab checks login first. When logged in, it loads and
        // shows the list; when logged out, it shows groupLogin and hides the list. Visibility is
        // changed only when it differs from the target.
        switch (dataType) {
            case TYPE_BANNER:
                break;
            case TYPE_ATTENTION:

                if (activity.isLoginAccount()) {

                    if (listData.isEmpty()) {
                        mAdapter.initializingData();
                    }

                    if (groupLogin.getVisibility() != View.GONE) {
                        groupLogin.setVisibility(View.GONE);
                    }

                    if (mPullRefresh.getVisibility() != View.VISIBLE) {
                        mPullRefresh.setVisibility(View.VISIBLE);
                    }
                } else {

                    if (groupLogin.getVisibility() != View.VISIBLE) {
                        groupLogin.setVisibility(View.VISIBLE);
                    }

                    if (mPullRefresh.getVisibility() != View.GONE) {
                        mPullRefresh.setVisibility(View.GONE);
                    }
                }
                break;
            case TYPE_NEW:

                if (listData.isEmpty()) {
                    mAdapter.initializingData();
                }
                break;
        }
    }

    /**
     * 数据初始化
     */
    public void initializingFitterData() {
        // Unlike initializingData, this restarts the load even when listData already holds posts.
        // It does so for the newest tab and for a logged-in attention tab. A logged-out attention
        // tab still switches to the login placeholder.
        switch (dataType) {
            case TYPE_BANNER:
                break;
            case TYPE_ATTENTION:

                if (activity.isLoginAccount()) {
                    mAdapter.initializingData();

                    if (groupLogin.getVisibility() != View.GONE) {
                        groupLogin.setVisibility(View.GONE);
                    }

                    if (mPullRefresh.getVisibility() != View.VISIBLE) {
                        mPullRefresh.setVisibility(View.VISIBLE);
                    }
                } else {

                    if (groupLogin.getVisibility() != View.VISIBLE) {
                        groupLogin.setVisibility(View.VISIBLE);
                    }

                    if (mPullRefresh.getVisibility() != View.GONE) {
                        mPullRefresh.setVisibility(View.GONE);
                    }
                }
                break;
            case TYPE_NEW:
                mAdapter.initializingData();
                break;
        }
    }

    /**
     * Activity返回处理
     */
    public void myOnActivityResult(int requestCode, int resultCode, Intent data) {
        // Acts only on RESULT_OK with request code 15. Rows pass that code when they start
        // ActivityDialogMatching after a like and ActivityChatLuckyMoneySended. The returned ID
        // extra opens ActivityChat with that user, or with -1 when the extra is missing.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 15: {
                    Bundle extras = new Bundle();
                    extras.putInt("com.dalvoro.framework.common.ID", data.getIntExtra("com.dalvoro.framework.common.ID", -1));

                    activity.startActivity(ActivityChat.class, extras);
                }
                break;
            }
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only a change that mMyUtilUseShareProperty maps to the "myDynamics" tip matters here. A
        // pending tip fetches the newest header photo in the background, and on success the title
        // row is redrawn. A cleared tip redraws at once, which hides the tip views.
        if ("myDynamics".equals(mMyUtilUseShareProperty.getChangedNewtip(key))) {
            if (mMyUtilUseShareProperty.hasNewtip("myDynamics")) {
                activity.executeAsyncTask(new UpdateNewFellingUserHeader());
            } else {
                if (groupTitle != null) {
                    setupNewAttentionView();
                }
            }
        }
    }


    @Subscribe
    public void onAccountLogin(UtilBus.EventLogin login) {
        // Resets the cached profile and the list, then queues initializingData as a second post so
        // the reload runs after the emptied adapter has been invalidated. Because listData is now
        // empty, initializingData loads page data again, and mPerson is fetched anew for the
        // account now logged in.
        activity.post(mPullRefresh, new Runnable() {

            @Override
            public void run() {
                mPerson = null;
                listData.clear();
                mAdapter.notifyDataSetInvalidated();

                activity.post(mPullRefresh, new Runnable() {

                    @Override
                    public void run() {
                        initializingData();
                    }
                });

            }
        });
    }

    @Subscribe
    public void onAccountLogout(UtilBus.EvenLogout logout) {
        // Same reset as onAccountLogin. Afterwards the attention tab falls into the logged-out
        // branch of initializingData and shows groupLogin, while the newest tab loads again
        // because listData is empty.
        activity.post(mPullRefresh, new Runnable() {

            @Override
            public void run() {
                mPerson = null;
                listData.clear();
                mAdapter.notifyDataSetInvalidated();

                activity.post(mPullRefresh, new Runnable() {

                    @Override
                    public void run() {
                        initializingData();
                    }
                });
            }
        });
    }

    @Subscribe
    public void onEventFragmentDataUpdateNew(EventNew eventNew) {
        // Only the newest tab reacts to EventNew. initializingData loads only when listData is
        // empty, so the event refills an emptied list without discarding pages already loaded.
        if (dataType == TYPE_NEW) {
            activity.post(mPullRefresh, new Runnable() {
                @Override
                public void run() {
                    initializingData();
                }
            });
        }
    }

    @Subscribe
    public void onEventFragmentDataUpdateAttention(EventAttention eventAttention) {
        // Attention-tab counterpart of onEventFragmentDataUpdateNew. On this tab initializingData
        // also rechecks login and swaps between groupLogin and the list.
        if (dataType == TYPE_ATTENTION) {
            activity.post(mPullRefresh, new Runnable() {
                @Override
                public void run() {
                    initializingData();
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregistering mirrors the two registrations in onCreate. Without it, the bus and the
        // preference store would keep calling into a destroyed fragment.
        mUtilBus.unregister(this);

        mMyUtilUseShareProperty.unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * Does nothing until groupTitle has been set when a title row is created. It loads the header
     * photo into the title's image, then shows that image and the tip marker only while the
     * "myDynamics" tip is pending. INVISIBLE keeps the space both views take in the layout.
     */
    void setupNewAttentionView() {
        if (groupTitle != null) {
            ImageView imageTip = (ImageView) groupTitle.findViewById(R.id.id_0);
            View viewTip = groupTitle.findViewById(R.id.id_new_tip);

            activity.getUtilImageLoader().displayCornerImageName(attentionNewFellingUserHeader, imageTip, R.dimen.dimen_image_header_small);

            imageTip.setVisibility(mMyUtilUseShareProperty.hasNewtip("myDynamics") ? View.VISIBLE : View.INVISIBLE);
            viewTip.setVisibility(mMyUtilUseShareProperty.hasNewtip("myDynamics") ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * 请求更新新动态
     */
    class UpdateNewFellingUserHeader extends RequestAsyncTask {

        /**
         * Fetches the attention-person info of the current account. userPhotoName becomes the
         * title photo, and each momentPhotoList entry is appended to attentionNewFelling. A null
         * user id returns an error response without a request. Any exception, including one from
         * getAccount, becomes an exception response, so onPostExecute redraws only after a
         * successful fetch.
         */
        @Override
        protected HttpResponse doInBackground(String... params) {
            HttpResponse hr;

            RequestFelling r = new RequestFelling(activity);

            try {
                Integer accountUserId = activity.getAccount().getUserId();

                if (accountUserId != null) {
                    hr = r.getFellingAttentionPerson(accountUserId);

                    if (hr.isSuccess()) {
                        attentionNewFellingUserHeader = hr.getJsonResult().getString("userPhotoName");

                        JSONArray array = hr.getJsonResult().getJSONArray("momentPhotoList");

                        for (int i = 0; array != null && i < array.length(); i ++) {
                            if (attentionNewFelling == null) {
                                attentionNewFelling = new ArrayList<>();
                            }

                            attentionNewFelling.add(array.getString(i));
                        }
                    }
                } else {
                    hr = new HttpResponse("error", "");
                }
            } catch (Exception e) {
                hr = HttpResponse.createException(e);
            }

            return hr;
        }

        @Override
        protected void onPostExecute(HttpResponse hr) {
            if (hr.isSuccess()) {
                setupNewAttentionView();
            }
        }
    }

    /**
     * RecyclerView-based adapter with a title header row. Each page task also fetches the
     * attention header data, and setHeader receives it after the page is added. Its holders keep
     * their own liker grid adapter and cached comment views.
     */
    class MyAdapter_ extends MyViewFrameLayoutPullRefreshRecycleView.PullRefreshRecycleViewAdapter<Felling> {
        DisplayMetrics dm = getResources().getDisplayMetrics();

        public MyAdapter_(MyViewFrameLayoutPullRefreshRecycleView gridView, List<Felling> data) {
            super(gridView, data);
        }

        @Override
        public void loadingPageData(int page, int number) {
            // Each page request runs as a new MyAsyncTask on the host activity. It carries the
            // page number and page size that the base adapter asks for.
            activity.executeAsyncTask(new MyAsyncTask(page, number));
        }

        class MyAsyncTask extends RequestAsyncTask {
            /**
             * Posts parsed in doInBackground and handed to onLoadingSuccess in onPostExecute. They
             * are not used when the request fails.
             */
            List<Felling> fellings = new ArrayList<>();

            public MyAsyncTask(int page, int number) {
                super(page, number);
            }

            @Override
            protected HttpResponse doInBackground(String... params) {
                HttpResponse hr;

                RequestFelling r = new RequestFelling(activity);

                try {
                    Integer accountUserId = null;
                    String accountUserToken = null;

                    // Account problems are handled here. ExceptionAccount nulls the id and token,
                    // so the page is still requested without an account. A failed profile request
                    // leaves mPerson null, and the next page tries again.
                    try {
                        accountUserId = activity.getAccount().getUserId();
                        accountUserToken = activity.getAccount().getToken();

                        if (mPerson == null && accountUserId != null) {
                            hr = new RequestAccount(activity).getCurrentAccountInfo(accountUserId);

                            if (hr.isSuccess()) {
                                mPerson = mJSONSerializer.deSerialize(hr.getJsonData(), Person.class);
                            }
                        }
                    } catch (ExceptionAccount eA) {
                        accountUserId = null;
                        accountUserToken = null;
                    }

                    // With an account, the attention header data is fetched first. If that fetch
                    // fails, the page is aborted by returning its response, and each key is read
                    // only when present. Without an account attentionNewFelling becomes null, so
                    // setHeader gets no photos.
                    if (accountUserId != null) { //新动态
                        hr = r.getFellingAttentionPerson(accountUserId);

                        if (hr.isSuccess()) {
                            if (hr.getJsonResult().has("userPhotoName")) {
                                attentionNewFellingUserHeader = hr.getJsonResult().getString("userPhotoName");
                            }

                            if (hr.getJsonResult().has("momentPhotoList")) {
                                JSONArray array = hr.getJsonResult().getJSONArray("momentPhotoList");

                                for (int i = 0; array != null && i < array.length(); i++) {
                                    if (attentionNewFelling == null) {
                                        attentionNewFelling = new ArrayList<>();
                                    }

                                    attentionNewFelling.add(array.getString(i));
                                }
                            }
                        } else {
                            return hr;
                        }
                    } else {
                        attentionNewFelling = null;
                    }

                    // Here the page request uses getAllFelling for every tab type. The page and
                    // size come from the base adapter, and the sex filter from FragmentHome.
                    hr = r.getAllFelling(accountUserId, null, getCurrentPage(), getPageSize(), fragmentHome.getFilterSex(), 1, null, accountUserToken);

                    if (hr.isSuccess()) {
                        JSONArray array = hr.getJsonDataList();

                        // Each object becomes one Felling with its images, likers (null results
                        // skipped), comments and optional activity subject attached. A parse error
                        // on any object is thrown to the outer catch and fails the whole page.
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);

                            Felling felling = mJSONSerializer.deSerialize(object, Felling.class);

                            if (object.has("momentPhotoList")) {
                                List<FellingImage> images = mJSONSerializer.deSerialize(object.getJSONArray("momentPhotoList"), FellingImage.class);

                                if (images != null) {
                                    felling.getListImage().addAll(images);
                                }
                            }

                            if (object.has("sayGoodUserVOList")) {
                                JSONArray a = object.getJSONArray("sayGoodUserVOList");

                                for (int j = 0; j < a.length(); j++) {
                                    Person person = mJSONSerializer.deSerialize(a.getJSONObject(j), Person.class);

                                    if (person != null) {
                                        felling.getListSupportPerson().add(person);
                                    }
                                }
                            }

                            if (object.has("commentList")) {
                                JSONArray a = object.getJSONArray("commentList");

                                for (int j = 0; j < a.length(); j++) {
                                    felling.getListComment().add(mJSONSerializer.deSerialize(a.getJSONObject(j), Comment.class));
                                }
                            }

                            //添加活动
                            if (object.has("activityLabelNew")) {
                                Subject s = mJSONSerializer.deSerialize(object.getJSONObject("activityLabelNew"), Subject.class);
                                felling.setSubject(s);
                            }

                            fellings.add(felling);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    hr = HttpResponse.createException(e);
                }

                return hr;
            }

            @Override
            protected void onPostExecute(HttpResponse hr) {
                // A failure is reported to the base adapter, and a toast built from the response
                // is shown.
                if (hr.isSuccess()) {
                    onLoadingSuccess(fellings);
                } else {
                    onLoadingFail(hr.getException());

                    MyToast.toast(activity, hr);
                }
            }
        }

        /**
         * After the base class adds the page, the header is refreshed from attentionNewFelling,
         * which the page task filled just before.
         */
        @Override
        public void onLoadingSuccess(List<Felling> fellings) {
            super.onLoadingSuccess(fellings);
            setHeader(attentionNewFelling);
        }

        @Override
        protected RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
            // Tapping the title row clears the "userSub" tip when one is pending and then opens
            // ActivityAttentionFelling. groupTitle points at this row so that
            // setupNewAttentionView draws into it.
            View convertView = LayoutInflater.from(activity).inflate(R.layout.item_fragment_favourite_title, parent, false);

            convertView.findViewById(R.id.id_root).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mMyUtilUseShareProperty.hasNewtip("userSub")) {
                        activity.executeAsyncTask(new CleanNewtipAsyncTask(activity, mUtilBus), "userSub");
                    }

                    activity.startActivity(ActivityAttentionFelling.class);
                }
            });

            groupTitle = (LinearLayout) convertView.findViewById(R.id.id_root);

            // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the title
            // view.
            return new RecyclerView.ViewHolder(convertView) {

            };
        }

        @Override
        protected void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Binding the header only redraws the tip views from the current fields and the
            // preference.
            setupNewAttentionView();
        }

        @Override
        public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            // Listeners are attached once per created holder. Each one wraps convertView, and at
            // click time getInitParams(0) gives back that row view. The row's R.id.id_value tag
            // holds the Felling bound most recently, so a recycled row acts on its current post.
            View convertView = LayoutInflater.from(activity).inflate(R.layout.item_fragment_favourite, parent, false);

            ViewHolder viewHolder  = new ViewHolder(convertView);

            convertView.findViewById(R.id.id_header).setOnClickListener(new MyOnClickListener<View>(convertView) {

                @Override
                public void onClick(final View v) {

                    // Opening a profile needs only a login, not a complete profile. 17446 is
                    // passed as the request code.
                    if (!activity.isLoginAccount()) {
                        activity.loginAccount();
                    } else {

                        activity.postEnable(v);
                        Felling felling = (Felling) getInitParams(0).getTag(R.id.id_value);

                        activity.startActivityPersonInformation(felling.getUserId(), felling.isVip(), 17446, null);
                    }
                }
            });

            viewHolder.textAttention.setOnClickListener(new MyOnClickListener<View>(convertView) {

                @Override
                public void onClick(final View v) {

                    // Follow, chat, like, comment and liker-list taps check login first and then a
                    // complete profile. Failing either check sends the user to that flow instead
                    // of acting.
                    if (!activity.isLoginAccount()) {
                        activity.loginAccount();
                    } else if (!activity.isPerfectAccountInfo()) {
                        activity.perfectAccountInfo();
                    } else {

                        UtilZhugeSDK.track(getActivity(), "首页-精选-最新-关注点击");

                        activity.postEnable(v);
                        // The follow task gets the holder from the row's plain tag, set below, and
                        // the post from the id_value tag.
                        activity.executeAsyncTask(new AttentionRequestAsyncTask((ViewHolder) getInitParams(0).getTag(), (Felling) getInitParams(0).getTag(R.id.id_value)));

                        UtilUMAnalytics.onEventAttentionMain(activity);
                    }
                }
            });

            viewHolder.textChat.setOnClickListener(new MyOnClickListener<View>(convertView) {

                @Override
                public void onClick(final View v) {

                    if (!activity.isLoginAccount()) {
                        activity.loginAccount();
                    } else if (!activity.isPerfectAccountInfo()) {
                        activity.perfectAccountInfo();
                    } else {

                        UtilZhugeSDK.track(getActivity(), "首页-精选-最新-私聊点击");

                        activity.postEnable(v);

                        Felling felling = (Felling) getInitParams(0).getTag(R.id.id_value);

                        activity.executeAsyncTask(new ChatAsyncTask(felling.getUserId()));
                    }
                }
            });

            viewHolder.groupSendSupport.setOnClickListener(new MyOnClickListener<View>(convertView) {

                @Override
                public void onClick(View v) {

                    if (!activity.isLoginAccount()) {
                        activity.loginAccount();
                    } else if (!activity.isPerfectAccountInfo()) {
                        activity.perfectAccountInfo();
                    } else {

                        Felling felling = (Felling) getInitParams(0).getTag(R.id.id_value);

                        // A post that is already liked only gets a toast. Otherwise the like icon
                        // is flipped at once and the like request is sent.
                        if (felling.isSupported()) {
                            MyToast.toast(activity, "您已经点过赞了");
                        } else {
                            activity.postEnable(v);

                            ViewHolder viewHolder = (ViewHolder) getInitParams(0).getTag();

                            viewHolder.vtbSupport.setFlipped(true, true);
                            activity.executeAsyncTask(new SupportRequestAsyncTask(viewHolder, felling));

                            UtilUMAnalytics.onEventSupport(activity);
                        }
                    }
                }
            });

            viewHolder.groupSupportImage.setOnItemClickListener(new MyOnItemClickListener<View>(convertView) {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    if (!activity.isLoginAccount()) {
                        activity.loginAccount();
                    } else if (!activity.isPerfectAccountInfo()) {
                        activity.perfectAccountInfo();
                    } else {

                        Felling felling = (Felling) getInitParams(0).getTag(R.id.id_value);

                        // The likers screen opens only when the like count is set and positive. It
                        // is keyed by the post id.
                        if (felling.getSupportCount() != null && felling.getSupportCount() > 0) {
                            Bundle extras = new Bundle();

                            extras.putInt("com.dalvoro.framework.common.ID", felling.getId());

                            activity.startActivity(ActivityFellingSupport.class, extras);
                        }
                    }
                }
            });

            viewHolder.groupSendComment.setOnClickListener(new MyOnClickListener<View>(convertView) {

                @Override
                public void onClick(View v) {

                    if (!activity.isLoginAccount()) {
                        activity.loginAccount();
                    } else if (!activity.isPerfectAccountInfo()) {
                        activity.perfectAccountInfo();
                    } else {
                        activity.postEnable(v);
                        Felling felling = (Felling) getInitParams(0).getTag(R.id.id_value);

                        inputCommentText(felling);
                    }
                }
            });

            // One listener serves the post image, the like label and the comment block. Each opens
            // ActivityFellingComment with the author's user id and the post date.
            View.OnClickListener listener = new MyOnClickListener<View>(convertView) {
                @Override
                public void onClick(View v) {
                    if (!activity.isLoginAccount()) {
                        activity.loginAccount();
                    } else {

                        UtilZhugeSDK.track(getActivity(), "首页-精选-最新-大图点击");

                        activity.postEnable(v);
                        Felling felling = (Felling) getInitParams(0).getTag(R.id.id_value);

                        Bundle extras = new Bundle();
                        extras.putInt("com.dalvoro.framework.common.ID", felling.getUserId());
                        extras.putLong("com.dalvoro.framework.common.PARAM_0", felling.getDate());

                        activity.startActivity(ActivityFellingComment.class, 17446, extras);
                    }
                }
            };

            viewHolder.imageFelling.setOnClickListener(listener);
            viewHolder.textSupport.setOnClickListener(listener);
            viewHolder.groupComment.setOnClickListener(listener);

            // The plain tag holds the holder so click listeners can reach it from the row view.
            convertView.setTag(viewHolder);

            return viewHolder;
        }

        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            super.onBindItemViewHolder(holder, position);

            ViewHolder viewHolder = (ViewHolder) holder;

            Felling felling = getItem(position);

            // The click listeners read this tag, so retagging the row at every bind keeps them
            // pointed at the post now shown.
            viewHolder.convertView.setTag(R.id.id_value, felling);

            mUtilImageLoader.displayCornerImageName(felling.getUserHeader(), viewHolder.imageHeader, R.dimen.dimen_image_header_meddle, R.drawable.shape_oval_solidgray_image);
            mUtilImageLoader.displayImageName(getFellingImageName(felling), viewHolder.imageFelling, R.drawable.bg_image_loading);

            viewHolder.textName.setText(activity.getUtilTextSpan().genStyleSpan(felling.getUserName(), Typeface.BOLD));

            setupUserVerifyInformation(viewHolder, felling);

            viewHolder.textInfo.setText(getFellingInfo(felling));

            setAttention(viewHolder, felling);

            // On the user's own post both the chat and follow buttons are hidden. This runs after
            // setAttention, so its choice is the one that stays.
            viewHolder.textChat.setVisibility(activity.isCurrentAccountUserId(felling.getUserId()) ? View.GONE : View.VISIBLE);
            viewHolder.textAttention.setVisibility(activity.isCurrentAccountUserId(felling.getUserId()) ? View.GONE : View.VISIBLE);

            viewHolder.textDate.setText(getDateAddress(felling));
            viewHolder.textSendSupport.setSelected(felling.isSupported());

            viewHolder.imageHeaderVip.setVisibility(felling.isVip() ? View.VISIBLE : View.GONE);

            // Text is shown only when formatContent returns something. A null result hides the
            // view.
            CharSequence content = formatContent(felling);

            if (content != null) {
                viewHolder.textContent.setText(content);
                viewHolder.textContent.setVisibility(View.VISIBLE);

                // LinkMovementMethod is what lets the subject's ClickableSpan receive taps.
                viewHolder.textContent.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                viewHolder.textContent.setVisibility(View.GONE);
            }

            viewHolder.setUpSupportImage(felling);
            viewHolder.setUpComment(felling);
        }

        /**
         * With a subject, the text is the subject name, a space and the content, and only the name
         * range is clickable. Without a subject, non-empty content is returned unchanged;
         * otherwise the result is null.
         */
        CharSequence formatContent(final Felling felling) {
            CharSequence cs = null;

            if (felling.getSubject() != null) {
                String content = String.format("%1$s %2$s", felling.getSubject().getName(), felling.getContent());

                cs = new SpannableString(content);

                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        Bundle extras = new Bundle();
                        extras.putSerializable("com.dalvoro.framework.common.SERIALIZABLE", felling.getSubject());

                        activity.startActivity(ActivityPartyFellingComment.class, extras);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.linkColor = getResources().getColor(R.color.color_text_red);

                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                    }
                };

                ((SpannableString) cs).setSpan(clickableSpan, 0, felling.getSubject().getName().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (felling.getContent() != null && !"".equals(felling.getContent())) {
                cs = felling.getContent();
            }

            return cs;
        }

        /**
         * Only the first image of a post is shown. The name is null when the post has no images,
         * and it is passed to the image loader as is.
         */
        String getFellingImageName(Felling felling) {
            String image = null;

            if (!felling.getListImage().isEmpty()) {
                FellingImage fellingImage = felling.getListImage().get(0);
                image = fellingImage.getName();
            }

            return image;
        }

        void setupUserVerifyInformation(ViewHolder viewHolder, Felling felling) {
            ViewGroup viewGroupName = (ViewGroup) viewHolder.textName.getParent();
            viewGroupName.getChildAt(1).setVisibility(felling.isCheckIDCard() ? View.VISIBLE : View.GONE);
            viewGroupName.getChildAt(1).setVisibility(felling.isCheckWorking() ? View.VISIBLE : View.GONE);
            viewGroupName.getChildAt(2).setVisibility(View.GONE);
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            @InjectId(id = R.id.id_0)
            ImageView imageHeader;
            @InjectId(id = R.id.id_01)
            ImageView imageHeaderVip;
            @InjectId(id = R.id.id_2)
            MyFontTextView textName;
            @InjectId(id = R.id.id_3)
            MyFontTextView textInfo;
            @InjectId(id = R.id.id_4)
            MyFontTextView textAttention;
            @InjectId(id = R.id.id_40)
            MyFontTextView textChat;
            @InjectId(id = R.id.id_8)
            ViewGroup groupBottom;
            @InjectId(id = R.id.id_6)
            ViewGroup groupSquareContainer;


            @InjectId(id = R.id.id_9)
            MyFontTextView textDate;

            /*support*/
            @InjectId(id = R.id.id_10)
            ImageView imageSupportStatus;
            @InjectId(id = R.id.id_11)
            MyFontTextView textSupport;
            @InjectId(id = R.id.id_12)
            FlipImageView vtbSupport;
            @InjectId(id = R.id.id_13)
            ImageView imageSupportAdd;

            /*favourite info*/
            @InjectId(id = R.id.id_14)
            MyFontTextView textContent;
            @InjectId(id = R.id.id_15)
            ViewGroup groupSupport;


            @InjectId(id = R.id.id_16)
            MyFontTextView textGroupSupport;
            @InjectId(id = R.id.id_17)
            GridView groupSupportImage;

            /*comment*/
            @InjectId(id = R.id.id_18)
            LinearLayout groupComment;
            @InjectId(id = R.id.id_19)
            LinearLayout commentItem0;
            @InjectId(id = R.id.id_20)
            LinearLayout commentItem1;
            @InjectId(id = R.id.id_21)
            MyFontTextView textCommentMore;

            /*support send or comment send*/
            @InjectId(id = R.id.id_22)
            ViewGroup groupSendComment;
            @InjectId(id = R.id.id_23)
            MyFontTextView textSendComment;
            @InjectId(id = R.id.id_24)
            ViewGroup groupSendSupport;
            @InjectId(id = R.id.id_25)
            MyFontTextView textSendSupport;

            /*content image*/
            @InjectId(id = R.id.id_7)
            ImageView imageFelling;

            View convertView;
            int imageWidth = getResources().getDimensionPixelSize(R.dimen.dimen_30);

            GridAdapter mGridAdapter;

            public ViewHolder(View convertView) {
                super(convertView);

                this.convertView = convertView;

                Injector.injecting(this, convertView);
            }

            /**
             * An empty liker list hides the block. Otherwise the grid adapter is created on this
             * holder's first bind and later pointed at the newly bound post, so a recycled row
             * does not keep the previous post's likers.
             */
            void setUpSupportImage(Felling felling) {
                if (felling.getListSupportPerson().isEmpty()) {
                    groupSupport.setVisibility(View.GONE);
                } else {
                    textGroupSupport.setText("赞过的人");
                    groupSupport.setVisibility(View.VISIBLE);

                    if (groupSupportImage.getAdapter() == null) {
                        mGridAdapter = new GridAdapter(felling);
                        groupSupportImage.setAdapter(mGridAdapter);
                    } else {
                        mGridAdapter.notifyDataSetChanged(felling);
                    }
                }
            }

            /**
             * At most the first two comments are shown, above a link that gives the total count.
             * Each comment layout caches its CommentItem in its tag, so its child views are looked
             * up only once. A reply also shows the divider and the target user's name.
             */
            void setUpComment(Felling felling) {
                if (felling.getListComment().isEmpty()) {
                    groupComment.setVisibility(View.GONE);
                } else {
                    textCommentMore.setText(String.format("查看全部%1$d条评论", felling.getCommentCount()));
                    groupComment.setVisibility(View.VISIBLE);

                    Comment comment = felling.getListComment().get(0);
                    CommentItem item = (CommentItem) commentItem0.getTag();

                    if (item == null) {
                        item = new CommentItem();

                        item.textFrom = (MyFontTextView) commentItem0.findViewById(R.id.id_1);
                        item.textDivider = (MyFontTextView) commentItem0.findViewById(R.id.id_2);
                        item.textTo = (MyFontTextView) commentItem0.findViewById(R.id.id_3);
                        item.textComment = (MyFontTextView) commentItem0.findViewById(R.id.id_5);

                        commentItem0.setTag(item);
                    }

                    item.textFrom.setText(comment.getUserNameFrom());

                    if (!comment.isReplyComment()) {
                        item.textDivider.setVisibility(View.GONE);
                        item.textTo.setVisibility(View.GONE);
                    } else {
                        item.textDivider.setVisibility(View.VISIBLE);
                        item.textTo.setVisibility(View.VISIBLE);
                        item.textTo.setText(comment.getUserNameTo());
                    }

                    item.textComment.setText(comment.getContent());

                    if (felling.getListComment().size() > 1) {
                        commentItem1.setVisibility(View.VISIBLE);

                        item = (CommentItem) commentItem1.getTag();

                        if (item == null) {
                            item = new CommentItem();

                            item.textFrom = (MyFontTextView) commentItem1.findViewById(R.id.id_1);
                            item.textDivider = (MyFontTextView) commentItem1.findViewById(R.id.id_2);
                            item.textTo = (MyFontTextView) commentItem1.findViewById(R.id.id_3);
                            item.textComment = (MyFontTextView) commentItem1.findViewById(R.id.id_5);

                            commentItem1.setTag(item);
                        }

                        comment = felling.getListComment().get(1);

                        item.textFrom.setText(comment.getUserNameFrom());

                        if (!comment.isReplyComment()) {
                            item.textDivider.setVisibility(View.GONE);
                            item.textTo.setVisibility(View.GONE);
                        } else {
                            item.textDivider.setVisibility(View.VISIBLE);
                            item.textTo.setVisibility(View.VISIBLE);
                            item.textTo.setText(comment.getUserNameTo());
                        }

                        item.textComment.setText(comment.getContent());
                    } else {
                        commentItem1.setVisibility(View.GONE);
                    }
                }
            }

            /**
             * Grid cells for likers, at most nine. Positions 0 to 7 are avatar frames (type 0),
             * and position 8 is a text cell with the like count (type 1). Declaring two view types
             * keeps recycled frames and text views from being reused for each other.
             */
            class GridAdapter extends BaseAdapter {
                Felling felling;

                public GridAdapter(Felling felling) {
                    this.felling = felling;
                }

                @Override
                public int getViewTypeCount() {
                    return 2;
                }

                @Override
                public int getItemViewType(int position) {
                    return position < 8 ? 0 : 1;
                }

                @Override
                public int getCount() {
                    // Example: 4 likers give 4 avatar cells. 12 likers give 9 cells: eight avatars
                    // followed by the count cell at position 8.
                    return felling.getListSupportPerson().size() < 10 ? felling.getListSupportPerson().size() : 9;
                }

                @Override
                public Object getItem(int position) {
                    return felling.getListSupportPerson().get(position);
                }

                @Override
                public long getItemId(int position) {
                    return position;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {

                    switch (getItemViewType(position)) {
                        case 0: {
                            if (convertView == null) {
                                // An avatar cell is a FrameLayout that holds the picture with a
                                // VIP badge on top; the bind step below shows or hides the badge.
                                AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(imageWidth, imageWidth);
                                FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(imageWidth, imageWidth);

                                ImageView imageView = new ImageView(getActivity());
                                imageView.setImageResource(R.drawable.shape_oval_solidgray_image);
                                imageView.setLayoutParams(layoutParams);
                                imageView.setId(R.id.id_0);

                                ImageView imageViewVip = new ImageView(getActivity());
                                imageViewVip.setImageResource(R.drawable.bg_header_vip);
                                imageViewVip.setVisibility(View.GONE);
                                imageViewVip.setId(R.id.id_1);

                                FrameLayout frameLayout = new FrameLayout(getActivity());
                                frameLayout.addView(imageView, imageParams);
                                frameLayout.addView(imageViewVip, imageParams);

                                convertView = frameLayout;
                            }

                            Person person = (Person) getItem(position);
                            ImageView imageView = (ImageView) convertView.findViewById(R.id.id_0);
                            ImageView imageViewVip = (ImageView) convertView.findViewById(R.id.id_1);
                            imageViewVip.setVisibility(person.isVip() ? View.VISIBLE : View.GONE);

                            mUtilImageLoader.displayCornerImageName(person.getPicture(), imageView, R.dimen.dimen_30, R.drawable.shape_oval_solidgray_image);
                        }
                            break;
                        case 1: {
                            if (convertView == null) {
                                AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(imageWidth, imageWidth);

                                MyFontTextView textView = new MyFontTextView(getActivity(), null, R.style.styleText_label);
                                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.textsize_label));
                                textView.setBackgroundResource(R.drawable.shape_oval_storegray);
                                textView.setTextColor(getResources().getColor(R.color.color_text_gray));
                                textView.setGravity(Gravity.CENTER);
                                textView.setLayoutParams(layoutParams);

                                convertView = textView;
                            }

                            MyFontTextView textView = (MyFontTextView) convertView;
                            // The count cell shows the post's total like count with a space on
                            // each side, e.g. " 12 ".
                            textView.setText(String.format(" %1$d ", felling.getSupportCount()));
                        }
                            break;
                    }

                    return convertView;
                }

                /**
                 * Lets a recycled holder point its existing adapter at a new post and redraw.
                 */
                public void notifyDataSetChanged(Felling felling) {
                    this.felling = felling;
                    notifyDataSetChanged();
                }
            }

            class CommentItem {
                MyFontTextView textFrom;
                MyFontTextView textDivider;
                MyFontTextView textTo;
                MyFontTextView textComment;
            }
        }

        /**
         * Joins the post date, when set, with the address, when set. An empty string results when
         * neither is present.
         */
        String getDateAddress(Felling felling) {
            StringBuffer sb = new StringBuffer();

            if (felling.getDate() != null) {
                sb.append(activity.getUtilDate().formatDate("%1$Tm月%<Td日 %<TH:%<TM ", felling.getDate()));
            }

            if (felling.getAddresses() != null) {
                sb.append(felling.getAddresses());
            }

            return sb.toString();
        }

        /**
         * Joins age, city and industry, appending only the parts that are present.
         */
        String getFellingInfo(Felling felling) {
            StringBuffer sb = new StringBuffer();

            if (felling.getUserAge() != null) {
                sb.append(felling.getUserAge());
                sb.append("岁 ");
            }

            if (felling.getUserCity() != null) {
                sb.append(felling.getUserCity());
                sb.append(" ");
            }

            if (felling.getUserIndustry() != null) {
                sb.append(felling.getUserIndustry());
            }

            return sb.toString();
        }

        /**
         * Hides the follow button on the user's own post. Otherwise it shows the button, selected
         * and labelled by the follow state. When getAccount throws, the button shows with its
         * selection only.
         */
        void setAttention(ViewHolder viewHolder, Felling felling) {

            try {
                if (felling.getUserId().equals(activity.getAccount().getUserId())) {
                    viewHolder.textAttention.setVisibility(View.GONE);
                } else {
                    viewHolder.textAttention.setVisibility(View.VISIBLE);
                    viewHolder.textAttention.setSelected(felling.isAttentionPerson());
                    viewHolder.textAttention.setText(felling.isAttentionPerson() ? "已关注" : "关注");
                }
            } catch (Exception e) {
                viewHolder.textAttention.setVisibility(View.VISIBLE);
                viewHolder.textAttention.setSelected(felling.isAttentionPerson());
            }
        }

        /**
         * Runs a like animation on a row through chained listeners. A fast scale-up of
         * imageSupportAdd comes first, then a move toward imageSupportStatus while it shrinks,
         * then a snap back whose end sends the like request. isAnimating blocks a restart until
         * that last step ends.
         */
        class MyAnimation {
            AnimatorSet set;

            ViewHolder viewHolder;
            Felling felling;

            int duration = 600;
            int scaleUpDuration = 50;

            View convertView;

            AnimatorSet reverseSet;

            boolean isAnimating = false;

            public MyAnimation(View convertView) {
                this.convertView = convertView;
            }

            public void start() {

                if (!isAnimating) {
                    // The holder and the post are read from the row tags at start time, so they
                    // match the post bound at that moment.
                    viewHolder = (ViewHolder) convertView.getTag();
                    felling = (Felling) convertView.getTag(R.id.id_value);

                    isAnimating = true;

                    int heightS = viewHolder.vtbSupport.getMeasuredHeight();
                    int heightTG = viewHolder.imageSupportAdd.getMeasuredHeight();
                    int heightST = viewHolder.imageSupportStatus.getMeasuredHeight();

                    // Example: vtbSupport at 60 px, imageSupportAdd at 20 px and
                    // imageSupportStatus at 10 px give scaleUp = 60 / 20 / 2 = 1.5 and scaleDown =
                    // 10 / 20 = 0.5.
                    float scaleUp = (float) heightS / (float) heightTG / 2f;
                    float scaleDown = (float) heightST / (float) heightTG;

                    // getY is relative to each view's parent, so the offsets of groupBottom and
                    // groupSquareContainer are added to imageSupportStatus's y to reach the
                    // target.
                    float translateX = viewHolder.imageSupportStatus.getX() - viewHolder.imageSupportAdd.getX();
                    float translateY = viewHolder.groupBottom.getY() + viewHolder.groupSquareContainer.getY() + viewHolder.imageSupportStatus.getY() - viewHolder.imageSupportAdd.getY();

                    // Translation is reset before starting so that an earlier run does not move
                    // the starting point.
                    viewHolder.imageSupportAdd.setTranslationX(0);
                    viewHolder.imageSupportAdd.setTranslationY(0);

                    ValueAnimator tX = Glider.glide(Skill.Linear, duration, ObjectAnimator.ofFloat(viewHolder.imageSupportAdd, "translationX", new float[]{0, translateX}));
                    ValueAnimator tY = Glider.glide(Skill.BackEaseIn, duration, ObjectAnimator.ofFloat(viewHolder.imageSupportAdd, "translationY", new float[]{0, translateY}));

                    ValueAnimator sX = Glider.glide(Skill.Linear, scaleUpDuration, ObjectAnimator.ofFloat(viewHolder.imageSupportAdd, "scaleX", new float[]{0, scaleUp}));
                    ValueAnimator sY = Glider.glide(Skill.Linear, scaleUpDuration, ObjectAnimator.ofFloat(viewHolder.imageSupportAdd, "scaleY", new float[]{0, scaleUp}));

                    ValueAnimator sXD = Glider.glide(Skill.QuadEaseInOut, duration,  ObjectAnimator.ofFloat(viewHolder.imageSupportAdd, "scaleX", new float[]{scaleUp, scaleDown}));
                    ValueAnimator sYD = Glider.glide(Skill.QuadEaseInOut, duration,  ObjectAnimator.ofFloat(viewHolder.imageSupportAdd, "scaleY", new float[]{scaleUp, scaleDown}));

                    ValueAnimator tXR = Glider.glide(Skill.Linear, duration, ObjectAnimator.ofFloat(viewHolder.imageSupportAdd, "translationX", new float[]{0}));
                    ValueAnimator tYR = Glider.glide(Skill.Linear, duration, ObjectAnimator.ofFloat(viewHolder.imageSupportAdd, "translationY", new float[]{0}));

                    set = new AnimatorSet();

                    set.playTogether(sXD, sYD, tX, tY);
                    set.setDuration(duration);
                    // When the main set ends, the status icon is selected, the moving icon is
                    // hidden and the 10 ms snap-back starts.
                    set.addListener(new MyAnimatorListener() {

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            viewHolder.imageSupportStatus.setSelected(true);
                            viewHolder.imageSupportAdd.setVisibility(View.INVISIBLE);

                            reverseSet.start();
                        }
                    });

                    reverseSet = new AnimatorSet();

                    reverseSet.playTogether(tXR, tYR);
                    reverseSet.setDuration(10);

                    // The like request and its analytics event are sent only after the snap-back,
                    // and that is also when the animation becomes restartable.
                    reverseSet.addListener(new MyAnimatorListener() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            activity.executeAsyncTask(new SupportRequestAsyncTask(viewHolder, felling));
                            UtilUMAnalytics.onEventSupport(activity);

                            isAnimating = false;
                        }
                    });

                    AnimatorSet scaleUpSet = new AnimatorSet();

                    scaleUpSet.playTogether(sX, sY);
                    scaleUpSet.setDuration(scaleUpDuration);

                    scaleUpSet.addListener(new MyAnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            viewHolder.vtbSupport.setEnabled(false);
                            viewHolder.imageSupportAdd.setVisibility(View.VISIBLE);
                        }


                        @Override
                        public void onAnimationEnd(Animator animation) {
                            set.start();
                        }
                    });
                    scaleUpSet.start();
                }
            }

            /**
             * Empty defaults, so each listener above overrides only the callbacks it needs.
             */
            abstract class MyAnimatorListener implements Animator.AnimatorListener {

                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            }
        }

        /**
         * 发送评论
         */
        void inputCommentText(final Felling felling) {
            // Builds a dialog at the bottom of the screen with a full-width comment field.
            // ADJUST_PAN makes the keyboard pan the window instead of resizing it. The dialog is
            // shown under the "com.dalvoro.framework.common.CONFIRM" tag, which the submit path
            // later dismisses.
            final DialogCustom mDialog = new DialogCustom(activity, R.style.styleDialogSheet);
            mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

            Window window = mDialog.getWindow();
            WindowManager.LayoutParams wl = window.getAttributes();
            wl.gravity = Gravity.BOTTOM;
            mDialog.getWindow().setAttributes(wl);

            mDialog.setContentView(LayoutInflater.from(activity).inflate(R.layout.dialog_input_comment, null));

            final MyFontEditText editText = (MyFontEditText) mDialog.findViewById(R.id.id_0);
            editText.setImeOptions(EditorInfo.IME_ACTION_SEND);

            editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;

                    if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN))
                            || actionId == EditorInfo.IME_ACTION_DONE) {
                        final String content = editText.getText().toString().trim();

                        // Input that is blank after trimming only shows a toast and leaves the
                        // dialog open.
                        if ("".equals(content)) {
                            UtilToastBroadcast.sendPublicToast(activity, "请输入评论内容.");
                        } else {
                            activity.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    activity.executeAsyncTask(new CommentAsyncTask(felling, content));

                                    UtilUMAnalytics.onEventFellingComment(activity);
                                }
                            });

                            activity.dismissDialog("com.dalvoro.framework.common.CONFIRM");
                        }

                        handled = true;
                    }

                    return handled;
                }
            });

            mDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    // The keyboard is requested once the dialog is shown and hidden again when the
                    // dialog is dismissed.
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(editText, 0);
                }
            });

            mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
                }
            });

            mDialog.setSize(getResources().getDisplayMetrics().widthPixels, 0, Gravity.NO_GRAVITY);
            mDialog.setDialogId(R.id.id_dialog_input_edit);
            mDialog.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

            activity.showDialogIfActive("com.dalvoro.framework.common.CONFIRM", DialogGeneratorFragment.newInstance(mDialog));
        }

        /**
         * 关注或取消关注
         */
        class AttentionRequestAsyncTask extends RequestAsyncTask {
            Felling felling;
            ViewHolder viewHolder;

            public AttentionRequestAsyncTask(ViewHolder viewHolder, Felling felling) {
                this.felling = felling;
                this.viewHolder = viewHolder;
            }

            /**
             * Toggles the follow state. A followed author is removed, otherwise the author is
             * added, and on success the post's attention type becomes 0 or 1 respectively.
             */
            @Override
            protected HttpResponse doInBackground(String... params) {
                HttpResponse hr;

                RequestPerson r = new RequestPerson(activity);

                try {
                    if (felling.isAttentionPerson()) {
                        hr = r.removeMyAttention(activity.getAccount().getUserId(), felling.getUserId());

                        if (hr.isSuccess()) {
                            felling.setAttentionType(0);
                        }
                    } else {
                        hr = r.addToMyAttention(activity.getAccount().getUserId(), felling.getUserId());

                        if (hr.isSuccess()) {
                            felling.setAttentionType(1);
                        }
                    }

                    for (Felling f : listData) {
                        if (f != null && f.getUserId().equals(felling.getUserId()) && !f.getId().equals(felling.getId())) {
                            f.setAttentionType(felling.getAttentionType());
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
            protected void onPostExecute(HttpResponse hr) {

                activity.dismissLoading();

                // On success this row's button is updated and mAdapter, the fragment's list
                // adapter, is asked to redraw.
                if (!hr.isSuccess()) {
                    activity.toast(hr);
                } else {
                    viewHolder.textAttention.setSelected(felling.isAttentionPerson());
                    viewHolder.textAttention.setText(felling.isAttentionPerson() ? "已关注" : "关注");

                    mAdapter.notifyDataSetChanged();
                }
            }
        }

        /**
         * 聊天
         */
        class ChatAsyncTask extends RequestAsyncTask {
            Integer chatUserId;
            Double amount;
            Double userAmount;
            boolean isChatAble;

            public ChatAsyncTask(Integer chatUserId) {
                this.chatUserId = chatUserId;
            }

            /**
             * Asks whether the account may start a chat with chatUserId. The "flag" value, when
             * present, sets isChatAble.
             */
            @Override
            protected HttpResponse doInBackground(String... params) {
                RequestMessage rm = new RequestMessage(activity);

                HttpResponse hr;

                try {
                    hr = rm.isLaunchChatToPerson(activity.getAccount().getUserId(), chatUserId);

                    if (hr.isSuccess()) {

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
            protected void onPreExecute() {
                activity.showLoading(R.string.string_dialog_requesting, false);
            }

            @Override
            protected void onPostExecute(HttpResponse hr) {

                activity.dismissLoading();

                activity.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (isChatAble) {
                            Bundle extras = new Bundle();
                            extras.putInt("com.dalvoro.framework.common.ID", chatUserId);

                            activity.startActivity(ActivityChat.class, extras);
                        } else {
                            final DialogCustom dc = new DialogCustom(activity, R.style.styleDialog);
                            Window window = dc.getWindow();
                            WindowManager.LayoutParams wl = window.getAttributes();
                            wl.gravity = Gravity.CENTER;

                            dc.getWindow().setAttributes(wl);

                            View v = LayoutInflater.from(activity).inflate(R.layout.dialog_confirm, null);

                            ((TextView) v.findViewById(R.id.id_0)).setText(R.string.string_uyeo);
                            ((TextView) v.findViewById(R.id.id_1)).setText("送TA一支百合");


                            v.findViewById(R.id.id_nagetive).setOnClickListener(new MyViewOnClickListener<DialogCustom>(dc) {
                                @Override
                                public void onClick(View v) {
                                    DialogCustom dc = getInitParams(0);
                                    dc.dismiss();
                                }
                            });

                            v.findViewById(R.id.id_positive).setOnClickListener(new MyViewOnClickListener<DialogCustom>(dc) {
                                @Override
                                public void onClick(View v) {
                                    DialogCustom dc = getInitParams(0);
                                    dc.dismiss();

                                    activity.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            activity.executeAsyncTask(new PayAsyncTask());
                                        }
                                    });
                                }
                            });

                            Button bt = (Button) v.findViewById(R.id.id_nagetive);
                            bt.setText("取消");
                            bt.setTextColor(getResources().getColor(R.color.color_text_gray));

                            bt = (Button) v.findViewById(R.id.id_positive);
                            bt.setText("打招呼");
                            bt.setTextColor(getResources().getColor(R.color.color_text_red));

                            dc.setContentView(v);
                            dc.setWidth((int) (getResources().getDisplayMetrics().widthPixels * 0.8));

                            activity.showDialogIfActive("com.dalvoro.framework.common.CONFIRM", DialogGeneratorFragment.newInstance(dc));
                        }
                    }
                });
            }

            /**
             * Gift flow offered by the dialog: it buys the base gift for chatUserId, sends a gift
             * message to that user's IM account and opens the chat on success.
             */
            class PayAsyncTask extends RequestAsyncTask {
                String payChatCode;

                @Override
                protected void onPreExecute() {
                    activity.showLoading(R.string.string_dialog_requesting, false);
                }

                @Override
                protected HttpResponse doInBackground(String... params) {
                    HttpResponse hr;

                    try {
                        RequestFelling rc = new RequestFelling(activity);

                        hr = rc.supportBaseFellingGiftByAmount(activity.getAccount().getUserId(), chatUserId);

                        if (hr.isSuccess()) {
                            VirtualGift gift = mJSONSerializer.deSerialize(hr.getJsonData(), VirtualGift.class);

                            if (gift != null) {
                                RequestMessage rm = new RequestMessage(activity);

                                hr = rm.getHuanXinIMAccount(chatUserId);

                                if (hr.isSuccess()) {
                                    String toChatUsername = hr.getJsonData().getString("userName");

                                    if (toChatUsername != null) {
                                        EMMessage message = EMMessage.createTxtSendMessage("gift message", toChatUsername);

                                        //增加自己特定的属性
                                        message.setAttribute("count", "1");
                                        message.setAttribute("ext_type", "gift");
                                        message.setAttribute("imgName", gift.getImage());
                                        message.setAttribute("info", String.format("%1$s\n总易元+%2$d", gift.getName(), gift.getSupportCount()));
                                        message.setAttribute("name", gift.getName());
                                        message.setAttribute("price", String.valueOf(gift.getPrice()));

                                        message.setChatType(EMMessage.ChatType.Chat);
                                        EMClient.getInstance().chatManager().sendMessage(message);
                                    }

                                    isChatAble = true;
                                }
                            }
                        } else {
                            if (hr.getJsonResult().has("code")) {
                                payChatCode = hr.getJsonResult().getString("code");
                            }
                        }
                    } catch (Exception e) {
                        Mylog.printStackTrace(e);

                        hr = HttpResponse.createException(e);
                    }

                    return hr;
                }

                @Override
                protected void onPostExecute(HttpResponse hr) {

                    activity.dismissLoading();

                    if (hr.isSuccess()) {
                        Bundle extras = new Bundle();
                        extras.putInt("com.dalvoro.framework.common.ID", chatUserId);

                        activity.startActivity(ActivityChat.class, extras);
                    } else if ("1501".equals(payChatCode)) {
                        activity.confirmDialog(R.string.string_uyeo, hr.getMessage(), R.string.string_negative, R.string.string_positive, new DialogGenerator.DialogListenerConfirm() {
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

                            @Override
                            public boolean onClickConfirmNagetive(View v) {
                                return true;
                            }
                        });
                    } else {
                        activity.alertToast(hr);
                    }
                }
            }
        }

        /**
         * 赞
         */
        class SupportRequestAsyncTask extends RequestAsyncTask {
            Felling felling;
            ViewHolder viewHolder;
            SupportMatch supportMatch;

            public SupportRequestAsyncTask(ViewHolder viewHolder, Felling felling) {
                this.felling = felling;
                this.viewHolder = viewHolder;
            }

            /**
             * Sends the like. On success the post is marked liked, its count goes from null to 1
             * or up by one, and mPerson, when loaded, is placed first among the likers. A "data"
             * object becomes a SupportMatch, and its commonInterests entries are appended.
             */
            @Override
            protected HttpResponse doInBackground(String... params) {

                HttpResponse hr;

                RequestFelling r = new RequestFelling(activity);

                try {
                    hr = r.supportFelling(activity.getAccount().getUserId(), felling.getId(), 1);

                    if (hr.isSuccess()) {

                        if (hr.getJsonResult().has("data")) {
                            supportMatch = activity.getJSONSerializer().deSerialize(hr.getJsonData(), SupportMatch.class);

                            if (hr.getJsonData().has("commonInterests")) {
                                JSONArray array = hr.getJsonData().getJSONArray("commonInterests");

                                for (int i = 0; array != null && i < array.length(); i ++) {
                                    supportMatch.getInterests().add(array.getString(i));
                                }
                            }
                        }

                        felling.setSupportType(1);
                        felling.setSupportCount(felling.getSupportCount() == null ? 1 : felling.getSupportCount() + 1);

                        if (mPerson != null) {
                            felling.getListSupportPerson().add(0, mPerson);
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
                activity.showLoading(false);
            }

            @Override
            protected void onPostExecute(HttpResponse hr) {

                activity.dismissLoading();

                if (!hr.isSuccess()) {
                    activity.alertToast(hr);
                } else {
                    viewHolder.textSendSupport.setSelected(true);

                    viewHolder.setUpSupportImage(felling);

                    // A match opens ActivityDialogMatching for a result with request code 15, and
                    // myOnActivityResult turns that result into a chat.
                    if (supportMatch != null) {
                        Bundle extras = new Bundle();
                        extras.putParcelable("com.dalvoro.framework.common.PARCELABLE", supportMatch);

                        activity.startActivity(ActivityDialogMatching.class, 15, extras);
                        activity.overridePendingTransition(R.anim.set_zoom_in_match, 0);
                    }
                }
            }
        }

        /**
         * 发评论
         */
        class CommentAsyncTask extends RequestAsyncTask {
            String text;
            Felling felling;
            Comment comment;

            public CommentAsyncTask(Felling felling, String text) {
                this.text = text;
                this.felling = felling;
            }

            /**
             * Posts the text as a comment on the post. When the result carries an id, a local
             * Comment is built with the current time and with author fields from mPerson.
             */
            @Override
            protected HttpResponse doInBackground(String... params) {
                HttpResponse hr;

                RequestComment r = new RequestComment(activity);

                try {
                    hr = r.comment(activity.getAccount().getUserId(), null, text, felling.getId(), "MOMENT", null);

                    if (hr.isSuccess() && hr.getJsonResult().has("id")) {
                        comment = new Comment();

                        comment.setId(hr.getJsonResult().getInt("id"));
                        comment.setContent(text);
                        comment.setDate(System.currentTimeMillis());
                        comment.setStatus(1);
                        comment.setTargetId(felling.getId());
                        comment.setUserHeaderFrom(mPerson.getHeader());
                        comment.setUserIdFrom(mPerson.getUserId());
                        comment.setUserNameFrom(mPerson.getName());
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    hr = HttpResponse.createException(e);
                }

                return hr;
            }

            @Override
            protected void onPreExecute() {
                activity.showLoading(R.string.string_dialog_commiting, false);
            }

            @Override
            protected void onPostExecute(HttpResponse hr) {

                activity.dismissLoading();

                // The local comment is appended, the count is raised and mAdapter redraws.
                // setUpComment shows only two comments, so the new one is visible when the post
                // had fewer than two before.
                if (hr.isSuccess()) {
                    if (comment != null) {
                        felling.getListComment().add(comment);
                        felling.setCommentCount(felling.getCommentCount() == null ? 1 : felling.getCommentCount() + 1);
                    }

                    mAdapter.notifyDataSetChanged();
                } else {
                    activity.alertToast(hr);
                }
            }
        }
    }

    /**
     * ListView adapter bound to the pull-refresh view in initializingView. It builds post rows
     * with ViewHolder2, loads pages with MyAsyncTask, and runs the follow, chat, gift, like and
     * comment tasks. Each task changes a Felling and then triggers a redraw.
     */
    class MyAdapter extends PullRefreshAdapter<Felling> {

        public MyAdapter(ViewFrameLayoutPullRefresh listView, List<Felling> data) {
            super(listView, data);
        }

        @Override
        public void loadingPageData(int page, int number) {
            // The base adapter calls this with the page number and page size to fetch. The task's
            // onPostExecute reports back through onLoadingSuccess or onLoadingFail.
            activity.executeAsyncTask(new MyAsyncTask(page, number));
        }

        @Override
        public int getCount() {
            return super.getCount();
        }

        @Override
        public int getViewTypeCount() {
            // Two view types are declared, one for the title row and one for post rows.
            // getItemViewType below returns 1 for every position, so each position is bound as a
            // post row.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            super.getView(position, convertView, parent);

            switch (getItemViewType(position)) {
                case 0: {
                    if (convertView == null) {
                        // Tapping the title row clears a pending "myDynamics" tip through
                        // CleanNewtipAsyncTask and opens ActivityFriendOperation. groupTitle
                        // points at this row so that tip changes redraw it.
                        convertView = LayoutInflater.from(activity).inflate(R.layout.item_fragment_favourite_title, parent, false);

                        convertView.findViewById(R.id.id_root).setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (mMyUtilUseShareProperty.hasNewtip("myDynamics")) {
                                    activity.executeAsyncTask(new CleanNewtipAsyncTask(activity, mUtilBus), "myDynamics");
                                }

                                activity.startActivity(ActivityFriendOperation.class);
                            }
                        });

                        groupTitle = (LinearLayout) convertView.findViewById(R.id.id_root);
                    }

                    setupNewAttentionView();
                }
                    break;
                case 1: {
                    final ViewHolder2 viewHolder;

                    // A new row is inflated, its fields are injected into a ViewHolder2 and its
                    // listeners are attached once. A recycled row only fetches its holder from the
                    // tag. At click time the listeners read the post from the row's id_value tag,
                    // so they act on the post bound last.
                    if (convertView == null) {
                        convertView = LayoutInflater.from(activity).inflate(R.layout.item_fragment_favourite, parent, false);

                        viewHolder = new ViewHolder2();
                        Injector.injecting(viewHolder, convertView);

                        convertView.findViewById(R.id.id_header).setOnClickListener(new MyOnClickListener<View>(convertView) {

                            @Override
                            public void onClick(final View v) {

                                // Opening a profile needs only a login, not a complete profile.
                                // The analytics label follows the tab type.
                                if (!activity.isLoginAccount()) {
                                    activity.loginAccount();
                                } else {

                                    UtilZhugeSDK.track(getActivity(), dataType == TYPE_NEW ? "首页-精选-最新-头像点击" : "首页-精选-关注-头像点击");

                                    activity.postEnable(v);
                                    Felling felling = (Felling) getInitParams(0).getTag(R.id.id_value);

                                    activity.startActivityPersonInformation(felling.getUserId(), felling.isVip(), 17446, null);
                                }
                            }
                        });

                        viewHolder.textAttention.setOnClickListener(new MyOnClickListener<View>(convertView) {

                            @Override
                            public void onClick(final View v) {

                                // Follow, chat, lucky-money, liker-list, comment and like taps
                                // check login first and then a complete profile. Failing either
                                // check sends the user to that flow and stops.
                                if (!activity.isLoginAccount()) {
                                    activity.loginAccount();
                                } else if (!activity.isPerfectAccountInfo()) {
                                    activity.perfectAccountInfo();
                                } else {

                                    UtilZhugeSDK.track(getActivity(), dataType == TYPE_NEW ? "首页-精选-最新-关注点击" : "首页-精选-关注-关注点击");

                                    activity.postEnable(v);
                                    // The follow task gets the holder from the row's plain tag and
                                    // the post from the id_value tag.
                                    activity.executeAsyncTask(new AttentionRequestAsyncTask((ViewHolder2) getInitParams(0).getTag(), (Felling) getInitParams(0).getTag(R.id.id_value)));

                                    UtilUMAnalytics.onEventAttentionMain(activity);
                                }
                            }
                        });

                        viewHolder.textChat.setOnClickListener(new MyOnClickListener<View>(convertView) {

                            @Override
                            public void onClick(final View v) {

                                if (!activity.isLoginAccount()) {
                                    activity.loginAccount();
                                } else if (!activity.isPerfectAccountInfo()) {
                                    activity.perfectAccountInfo();
                                } else {

                                    UtilZhugeSDK.track(getActivity(), dataType == TYPE_NEW ? "首页-精选-最新-私聊点击" : "首页-精选-关注-私聊点击");

                                    activity.postEnable(v);

                                    Felling felling = (Felling) getInitParams(0).getTag(R.id.id_value);

                                    // A chat starts with the permission check in ChatAsyncTask
                                    // rather than by opening the chat screen directly.
                                    activity.executeAsyncTask(new ChatAsyncTask(felling.getUserId()));
                                }
                            }
                        });

                        viewHolder.imageLuckyMoney.setOnClickListener(new MyOnClickListener<View>(convertView) {

                            @Override
                            public void onClick(final View v) {

                                if (!activity.isLoginAccount()) {
                                    activity.loginAccount();
                                } else if (!activity.isPerfectAccountInfo()) {
                                    activity.perfectAccountInfo();
                                } else {

                                    UtilZhugeSDK.track(getActivity(), dataType == TYPE_NEW ? "首页-精选-最新-红包点击" : "首页-精选-关注-红包点击");

                                    Felling felling = (Felling) getInitParams(0).getTag(R.id.id_value);

                                    // Sending lucky money to one's own post is refused with an
                                    // alert. When mPerson is still null, the check is skipped. The
                                    // screen is started for a result with request code 15, and
                                    // myOnActivityResult answers that by opening the chat.
                                    if (mPerson != null && mPerson.getUserId().equals(felling.getUserId())) {
                                        activity.alert("不能给自己发红包.");
                                    } else {
                                        activity.postEnable(v);

                                        Bundle extras = new Bundle();
                                        extras.putInt("com.dalvoro.framework.common.ID", felling.getUserId());

                                        activity.startActivity(ActivityChatLuckyMoneySended.class, 15, extras);
                                    }
                                }
                            }
                        });

                        viewHolder.groupSupportImage.setOnItemClickListener(new MyOnItemClickListener<View>(convertView) {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                if (!activity.isLoginAccount()) {
                                    activity.loginAccount();
                                } else if (!activity.isPerfectAccountInfo()) {
                                    activity.perfectAccountInfo();
                                } else {

                                    UtilZhugeSDK.track(getActivity(), dataType == TYPE_NEW ? "首页-精选-最新-点赞列表点击" : "首页-精选-关注-点赞列表点击");

                                    Felling felling = (Felling) getInitParams(0).getTag(R.id.id_value);

                                    // The likers screen opens only when the like count is set and
                                    // positive. It is keyed by the post id.
                                    if (felling.getSupportCount() != null && felling.getSupportCount() > 0) {
                                        Bundle extras = new Bundle();

                                        extras.putInt("com.dalvoro.framework.common.ID", felling.getId());

                                        activity.startActivity(ActivityFellingSupport.class, extras);
                                    }
                                }
                            }
                        });

                        viewHolder.groupSendComment.setOnClickListener(new MyOnClickListener<View>(convertView) {

                            @Override
                            public void onClick(View v) {

                                if (!activity.isLoginAccount()) {
                                    activity.loginAccount();
                                } else if (!activity.isPerfectAccountInfo()) {
                                    activity.perfectAccountInfo();
                                } else {

                                    // Opens the comment dialog for the tapped post.
                                    // CommentAsyncTask sends the text once it is submitted.
                                    UtilZhugeSDK.track(getActivity(), dataType == TYPE_NEW ? "首页-精选-最新-评论发送点击" : "首页-精选-关注-评论发送点击");

                                    activity.postEnable(v);
                                    Felling felling = (Felling) getInitParams(0).getTag(R.id.id_value);

                                    inputCommentText(felling);
                                }
                            }
                        });


                        viewHolder.groupSendSupport.setOnClickListener(new MyOnClickListener<View>(convertView) {

                            @Override
                            public void onClick(View v) {

                                if (!activity.isLoginAccount()) {
                                    activity.loginAccount();
                                } else if (!activity.isPerfectAccountInfo()) {
                                    activity.perfectAccountInfo();
                                } else {

                                    UtilZhugeSDK.track(getActivity(), dataType == TYPE_NEW ? "首页-精选-最新-点赞点击" : "首页-精选-关注-点赞点击");

                                    Felling felling = (Felling) getInitParams(0).getTag(R.id.id_value);

                                    // A post that is already liked only gets a toast. Otherwise
                                    // the like request runs and analytics records the like.
                                    if (felling.isSupported()) {
                                        MyToast.toast(activity, "您已经点过赞了");
                                    } else {
                                        activity.postEnable(v);
                                        ViewHolder2 viewHolder = (ViewHolder2) getInitParams(0).getTag();

                                        activity.executeAsyncTask(new SupportRequestAsyncTask(viewHolder, felling));

                                        UtilUMAnalytics.onEventSupport(activity);
                                    }
                                }
                            }
                        });

                        // One listener serves the post image, the like label and the comment
                        // block. It opens ActivityFellingComment with the author id and the post
                        // date as a long, passing 17446 as the request code.
                        View.OnClickListener listener = new MyOnClickListener<View>(convertView) {

                            @Override
                            public void onClick(View v) {
                                if (!activity.isLoginAccount()) {
                                    activity.loginAccount();
                                } else {
                                    UtilZhugeSDK.track(getActivity(), dataType == TYPE_NEW ? "首页-精选-最新—大图点击" : "首页-精选-关注-大图点击");

                                    activity.postEnable(v);
                                    Felling felling = (Felling) getInitParams(0).getTag(R.id.id_value);

                                    Bundle extras = new Bundle();
                                    extras.putInt("com.dalvoro.framework.common.ID", felling.getUserId());
                                    extras.putLong("com.dalvoro.framework.common.PARAM_0", felling.getDate());

                                    activity.startActivity(ActivityFellingComment.class, 17446, extras);
                                }
                            }
                        };

                        viewHolder.imageFelling.setOnClickListener(listener);
                        viewHolder.textSupport.setOnClickListener(listener);
                        viewHolder.groupComment.setOnClickListener(listener);

                        // The plain tag carries the holder, both for reuse and for the click
                        // listeners.
                        convertView.setTag(viewHolder);
                    } else {
                        viewHolder = (ViewHolder2) convertView.getTag();
                    }

                    Felling felling = getItem(position);

                    // Retagging on every bind keeps the listeners attached at creation pointed at
                    // the post for this position.
                    convertView.setTag(R.id.id_value, felling);

                    // Avatar and first post image are loaded by name, each with a placeholder
                    // drawable resource passed along.
                    mUtilImageLoader.displayCornerImageName(felling.getUserHeader(), viewHolder.imageHeader, R.dimen.dimen_image_header_meddle, R.drawable.shape_oval_solidgray_image);
                    mUtilImageLoader.displayImageName(getFellingImageName(felling), viewHolder.imageFelling, R.drawable.bg_image_loading);

                    viewHolder.textName.setText(activity.getUtilTextSpan().genStyleSpan(felling.getUserName(), Typeface.BOLD));

                    setupUserVerifyInformation(viewHolder, felling);

                    viewHolder.textInfo.setText(getFellingInfo(felling));

                    setAttention(viewHolder, felling);

                    // Both the chat and follow buttons hide on the user's own post. This runs
                    // after setAttention, so its visibility choice is the one that stays.
                    viewHolder.textChat.setVisibility(activity.isCurrentAccountUserId(felling.getUserId()) ? View.GONE : View.VISIBLE);
                    viewHolder.textAttention.setVisibility(activity.isCurrentAccountUserId(felling.getUserId()) ? View.GONE : View.VISIBLE);

                    viewHolder.textDate.setText(getDateAddress(felling));

                    // The flip view is set to the post's like state, and the like label's left
                    // drawable switches between status_support_home_1 when liked and
                    // status_support_home_0 otherwise.
                    viewHolder.vtbSupport.setFlipped(felling.isSupported(), false);
                    viewHolder.textSendSupport.setCompoundDrawablesWithIntrinsicBounds(felling.isSupported() ? R.drawable.status_support_home_1 : R.drawable.status_support_home_0, 0, 0, 0);
                    Util.setVipImage(felling.getVipLevel(), viewHolder.imageHeaderVip);

                    // Null content hides the text view. Otherwise LinkMovementMethod is installed
                    // so that the subject span receives taps.
                    CharSequence content = formatContent(felling);

                    if (content != null) {
                        viewHolder.textContent.setText(content);
                        viewHolder.textContent.setVisibility(View.VISIBLE);

                        viewHolder.textContent.setMovementMethod(LinkMovementMethod.getInstance());
                    } else {
                        viewHolder.textContent.setVisibility(View.GONE);
                    }

                    // The liker grid and the comment block are rebuilt from this post on every
                    // bind, so values left from a recycled row are replaced.
                    viewHolder.setUpSupportImage(felling);
                    viewHolder.setUpComment(felling);
                }
                    break;
            }

            return convertView;
        }

        /**
         * Example: subject name "Run" and content "done" give "Run done", with the clickable span
         * on the first 3 characters, the name only. Without a subject, non-empty content is
         * returned unchanged. Null or empty content returns null, and the caller then hides the
         * text.
         */
        CharSequence formatContent(final Felling felling) {
            CharSequence cs = null;

            if (felling.getSubject() != null) {
                String content = String.format("%1$s %2$s", felling.getSubject().getName(), felling.getContent());

                cs = new SpannableString(content);

                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        // Tapping the name opens ActivityPartyFellingComment with the subject
                        // passed as a Serializable extra.
                        Bundle extras = new Bundle();
                        extras.putSerializable("com.dalvoro.framework.common.SERIALIZABLE", felling.getSubject());

                        activity.startActivity(ActivityPartyFellingComment.class, extras);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        // linkColor is set before super.updateDrawState, which paints the text in
                        // that color and turns underlining on. The underline is removed
                        // afterwards, so the order of these three lines matters.
                        ds.linkColor = getResources().getColor(R.color.color_text_red);

                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                    }
                };

                ((SpannableString) cs).setSpan(clickableSpan, 0, felling.getSubject().getName().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (felling.getContent() != null && !"".equals(felling.getContent())) {
                cs = felling.getContent();
            }

            return cs;
        }

        /**
         * Only the first image of a post is loaded. With no images the name is null.
         */
        String getFellingImageName(Felling felling) {
            String image = null;

            if (!felling.getListImage().isEmpty()) {
                FellingImage fellingImage = felling.getListImage().get(0);
                image = fellingImage.getName();
            }

            return image;
        }

        /**
         * The name's parent is addressed by child index, so the layout has to keep that order.
         * Child 1 is shown when either the ID-card check or the work check is set, and child 2 is
         * hidden.
         */
        void setupUserVerifyInformation(ViewHolder2 viewHolder, Felling felling) {
            ViewGroup viewGroupName = (ViewGroup) viewHolder.textName.getParent();
            viewGroupName.getChildAt(1).setVisibility(felling.isCheckIDCard() ? View.VISIBLE : View.GONE);
            viewGroupName.getChildAt(1).setVisibility(felling.isCheckIDCard() || felling.isCheckWorking() ? View.VISIBLE : View.GONE);
            viewGroupName.getChildAt(2).setVisibility(View.GONE);
        }

        /**
         * On the user's own post the follow button hides. Otherwise it shows, selected and reading
         * 已关注 when followed, or 关注 when not. If getAccount throws, the button shows with its
         * selection only and keeps whatever text it had.
         */
        void setAttention(ViewHolder2 viewHolder, Felling felling) {

            try {
                if (felling.getUserId().equals(activity.getAccount().getUserId())) {
                    viewHolder.textAttention.setVisibility(View.GONE);
                } else {
                    viewHolder.textAttention.setVisibility(View.VISIBLE);
                    viewHolder.textAttention.setSelected(felling.isAttentionPerson());
                    viewHolder.textAttention.setText(felling.isAttentionPerson() ? "已关注" : "关注");
                }
            } catch (Exception e) {
                viewHolder.textAttention.setVisibility(View.VISIBLE);
                viewHolder.textAttention.setSelected(felling.isAttentionPerson());
            }
        }

        /**
         * Joins the post date and the address, each only when set. Read as a Formatter pattern,
         * %Tm is the month, %Td the day and %TH:%TM the hour and minute, and each %< reuses the
         * one argument. So 5 March at 09:07 reads 03月05日 09:07, and the trailing space separates
         * it from the address.
         */
        String getDateAddress(Felling felling) {
            StringBuffer sb = new StringBuffer();

            if (felling.getDate() != null) {
                sb.append(activity.getUtilDate().formatDate("%1$Tm月%<Td日 %<TH:%<TM ", felling.getDate()));
            }

            if (felling.getAddresses() != null) {
                sb.append(felling.getAddresses());
            }

            return sb.toString();
        }

        /**
         * Joins only the parts that are present: age 25, city X and industry Y give "25岁 X Y".
         * With all three null the result is an empty string.
         */
        String getFellingInfo(Felling felling) {
            StringBuffer sb = new StringBuffer();

            if (felling.getUserAge() != null) {
                sb.append(felling.getUserAge());
                sb.append("岁 ");
            }

            if (felling.getUserCity() != null) {
                sb.append(felling.getUserCity());
                sb.append(" ");
            }

            if (felling.getUserIndustry() != null) {
                sb.append(felling.getUserIndustry());
            }

            return sb.toString();
        }

        /**
         * 发送评论
         */
        void inputCommentText(final Felling felling) {
            // Builds a dialog pinned to the bottom, full screen width and wrap-content height.
            // ADJUST_PAN makes the window pan rather than resize for the keyboard. It is shown
            // under the "com.dalvoro.framework.common.CONFIRM" tag, which the submit path
            // dismisses.
            final DialogCustom mDialog = new DialogCustom(activity, R.style.styleDialogSheet);
            mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

            Window window = mDialog.getWindow();
            WindowManager.LayoutParams wl = window.getAttributes();
            wl.gravity = Gravity.BOTTOM;
            mDialog.getWindow().setAttributes(wl);

            mDialog.setContentView(LayoutInflater.from(activity).inflate(R.layout.dialog_input_comment, null));

            final MyFontEditText editText = (MyFontEditText) mDialog.findViewById(R.id.id_0);
            // The keyboard's action key is set to send. The listener accepts send, done, or a
            // hardware Enter key-down.
            editText.setImeOptions(EditorInfo.IME_ACTION_SEND);

            editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;

                    if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN))
                            || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEND) {
                        final String content = editText.getText().toString().trim();

                        // Input that is empty after trimming only shows a toast and keeps the
                        // dialog open. The action is still reported handled, so the editor does
                        // nothing further with it.
                        if ("".equals(content)) {
                            UtilToastBroadcast.sendPublicToast(activity, "请输入评论内容.");
                        } else {
                            // The comment task is queued through the activity, and the dialog is
                            // dismissed under the tag it was shown with. The text was captured in
                            // a final local first, so the task does not depend on the field.
                            activity.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    activity.executeAsyncTask(new CommentAsyncTask(felling, content));

                                    UtilUMAnalytics.onEventFellingComment(activity);
                                }
                            });

                            activity.dismissDialog("com.dalvoro.framework.common.CONFIRM");
                        }

                        handled = true;
                    }

                    return handled;
                }
            });

            mDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    // The keyboard is shown once the dialog is up and is hidden on dismiss using
                    // the field's window token.
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(editText, 0);
                }
            });

            mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                }
            });

            mDialog.setSize(getResources().getDisplayMetrics().widthPixels, 0, Gravity.NO_GRAVITY);
            mDialog.setDialogId(R.id.id_dialog_input_edit);
            mDialog.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

            activity.showDialogIfActive("com.dalvoro.framework.common.CONFIRM", DialogGeneratorFragment.newInstance(mDialog));
        }

        /**
         * 关注或取消关注
         */
        class AttentionRequestAsyncTask extends RequestAsyncTask {
            Felling felling;
            ViewHolder2 viewHolder;

            public AttentionRequestAsyncTask(ViewHolder2 viewHolder, Felling felling) {
                this.felling = felling;
                this.viewHolder = viewHolder;
            }

            /**
             * Toggles following for the post's author. A followed author is removed with
             * removeMyAttention, otherwise the author is added with addToMyAttention. The post's
             * attention type changes only on success: to 0 after a removal and to 1 after an add.
             * Account and network errors become an exception response.
             */
            @Override
            protected HttpResponse doInBackground(String... params) {
                HttpResponse hr;

                RequestPerson r = new RequestPerson(activity);

                try {
                    if (felling.isAttentionPerson()) {
                        hr = r.removeMyAttention(activity.getAccount().getUserId(), felling.getUserId());

                        if (hr.isSuccess()) {
                            felling.setAttentionType(0);
                        }
                    } else {
                        hr = r.addToMyAttention(activity.getAccount().getUserId(), felling.getUserId());

                        if (hr.isSuccess()) {
                            felling.setAttentionType(1);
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
                // A loading dialog covers the request, and onPostExecute dismisses it first in
                // both outcomes.
                activity.showLoading(R.string.string_dialog_requesting, false);
            }

            @Override
            protected void onPostExecute(HttpResponse hr) {

                activity.dismissLoading();

                if (!hr.isSuccess()) {
                    // A failure only shows a toast. The row stays as it was, because the post's
                    // state changes only on success.
                    activity.toast(hr);
                } else {
                    viewHolder.textAttention.setSelected(felling.isAttentionPerson());
                    viewHolder.textAttention.setText(felling.isAttentionPerson() ? "已关注" : "关注");

                    // Several loaded posts can share an author. Copying the state on the UI
                    // thread keeps every row's follow button consistent.
                    for (Felling f : listData) {
                        if (f != null && f.getUserId().equals(felling.getUserId()) && !f.getId().equals(felling.getId())) {
                            f.setAttentionType(felling.getAttentionType());
                        }
                    }

                    mAdapter.notifyDataSetChanged();
                }
            }
        }

        class MyAsyncTask extends RequestAsyncTask {
            List<Felling> fellings = new ArrayList<>();

            public MyAsyncTask(int page, int number) {
                super(page, number);
            }

            /**
             * Loads one page. While mPerson is null, the account profile is fetched first. The
             * page response then replaces that response, so a failed profile fetch does not fail
             * the page, and the next page tries again.
             */
            @Override
            protected HttpResponse doInBackground(String... params) {
                HttpResponse hr;

                RequestFelling r = new RequestFelling(activity);

                try {
                    Integer accountUserId = null;
                    String accountUserToken = null;

                    // ExceptionAccount from getAccount leaves the id and token null, and the page
                    // is requested without them.
                    try {
                        accountUserId = activity.getAccount().getUserId();
                        accountUserToken = activity.getAccount().getToken();

                        if (mPerson == null && accountUserId != null) {
                            hr = new RequestAccount(activity).getCurrentAccountInfo(accountUserId);

                            if (hr.isSuccess()) {
                                mPerson = mJSONSerializer.deSerialize(hr.getJsonData(), Person.class);
                            }
                        }
                    } catch (ExceptionAccount eA) {
                        accountUserId = null;
                        accountUserToken = null;
                    }

                    // TYPE_NEW asks for all posts with the page, page size, FragmentHome's sex
                    // filter and the token. Any other type asks getAllAttentionFelling for the
                    // same page and filter and passes no token.
                    switch (dataType) {
                        case TYPE_NEW:
                            hr = r.getAllFelling(accountUserId, null, getCurrentPage(), getPageSize(), fragmentHome.getFilterSex(), 1, null, accountUserToken);
                            break;
                        default:
                            hr = r.getAllAttentionFelling(accountUserId, getCurrentPage(), getPageSize(), fragmentHome.getFilterSex());
                            break;
                    }

                    if (hr.isSuccess()) {
                        JSONArray array = hr.getJsonDataList();

                        // Every array entry becomes a Felling, and its nested arrays and object
                        // are attached only when their keys are present. Null likers are skipped,
                        // and comments are added as deserialized. An exception here fails the
                        // whole page, so posts parsed so far are not shown.
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);

                            Felling felling = mJSONSerializer.deSerialize(object, Felling.class);

                            if (object.has("momentPhotoList")) {
                                List<FellingImage> images = mJSONSerializer.deSerialize(object.getJSONArray("momentPhotoList"), FellingImage.class);

                                if (images != null) {
                                    felling.getListImage().addAll(images);
                                }
                            }

                            if (object.has("sayGoodUserVOList")) {
                                JSONArray a = object.getJSONArray("sayGoodUserVOList");

                                for (int j = 0; j < a.length(); j++) {
                                    Person person = mJSONSerializer.deSerialize(a.getJSONObject(j), Person.class);

                                    if (person != null) {
                                        felling.getListSupportPerson().add(person);
                                    }
                                }
                            }

                            if (object.has("commentList")) {
                                JSONArray a = object.getJSONArray("commentList");

                                for (int j = 0; j < a.length(); j++) {
                                    felling.getListComment().add(mJSONSerializer.deSerialize(a.getJSONObject(j), Comment.class));
                                }
                            }

                            //添加活动
                            if (object.has("activityLabelNew")) {
                                // activityLabelNew becomes the post's subject, which formatContent
                                // turns into the clickable name in front of the text.
                                Subject s = mJSONSerializer.deSerialize(object.getJSONObject("activityLabelNew"), Subject.class);
                                felling.setSubject(s);
                            }

                            fellings.add(felling);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    hr = HttpResponse.createException(e);
                }

                return hr;
            }

            @Override
            protected void onPostExecute(HttpResponse hr) {
                // Success hands the page to the base adapter. On failure the base adapter is told,
                // and a toast appears unless the exception is an account exception, so a load
                // without a usable account fails without a toast.
                if (hr.isSuccess()) {
                    onLoadingSuccess(fellings);
                } else {
                    onLoadingFail(hr.getException());

                    if (!ExceptionAccount.isExceptionAccount(hr.getException())) {
                        MyToast.toast(activity, hr);
                    }
                }
            }
        }

        /**
         * 聊天
         */
        class ChatAsyncTask extends RequestAsyncTask {
            Integer chatUserId;
            Double amount;
            Double userAmount;
            boolean isChatAble;

            public ChatAsyncTask(Integer chatUserId) {
                this.chatUserId = chatUserId;
            }

            /**
             * Asks the server whether the account may start a chat with chatUserId. amount and
             * myAmount are stored when present.
             */
            @Override
            protected HttpResponse doInBackground(String... params) {
                RequestMessage rm = new RequestMessage(activity);

                HttpResponse hr;

                try {
                    hr = rm.isLaunchChatToPerson(activity.getAccount().getUserId(), chatUserId);

                    if (hr.isSuccess()) {

                        if (hr.getJsonResult().has("amount")) {
                            amount = hr.getJsonResult().getDouble("amount");
                        }

                        if (hr.getJsonResult().has("myAmount")) {
                            userAmount = hr.getJsonResult().getDouble("myAmount");
                        }

                        if (hr.getJsonResult().has("flag")) {
                            // flag alone decides the outcome of a successful check in
                            // onPostExecute; a failed check shows its error instead.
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
            protected void onPostExecute(HttpResponse hr) {

                activity.dismissLoading();

                if (!hr.isSuccess()) {
                    activity.alertToast(hr);
                    return;
                }

                // After a successful check, an allowed chat opens ActivityChat. Otherwise a
                // confirm dialog offers a greeting gift, and its positive button runs PayAsyncTask
                // after dismissing the dialog.
                activity.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (isChatAble) {
                            Bundle extras = new Bundle();
                            extras.putInt("com.dalvoro.framework.common.ID", chatUserId);

                            activity.startActivity(ActivityChat.class, extras);
                        } else {
                            final DialogCustom dc = new DialogCustom(activity, R.style.styleDialog);
                            Window window = dc.getWindow();
                            WindowManager.LayoutParams wl = window.getAttributes();
                            wl.gravity = Gravity.CENTER;

                            dc.getWindow().setAttributes(wl);

                            View v = LayoutInflater.from(activity).inflate(R.layout.dialog_confirm, null);

                            ((TextView) v.findViewById(R.id.id_0)).setText(R.string.string_uyeo);
                            ((TextView) v.findViewById(R.id.id_1)).setText("送TA一支百合");


                            v.findViewById(R.id.id_nagetive).setOnClickListener(new MyViewOnClickListener<DialogCustom>(dc) {
                                @Override
                                public void onClick(View v) {
                                    DialogCustom dc = getInitParams(0);
                                    dc.dismiss();
                                }
                            });

                            v.findViewById(R.id.id_positive).setOnClickListener(new MyViewOnClickListener<DialogCustom>(dc) {
                                @Override
                                public void onClick(View v) {
                                    DialogCustom dc = getInitParams(0);
                                    dc.dismiss();

                                    activity.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            activity.executeAsyncTask(new PayAsyncTask());
                                        }
                                    });
                                }
                            });

                            Button bt = (Button) v.findViewById(R.id.id_nagetive);
                            bt.setText("取消");
                            bt.setTextColor(getResources().getColor(R.color.color_text_gray));

                            bt = (Button) v.findViewById(R.id.id_positive);
                            bt.setText("打招呼");
                            bt.setTextColor(getResources().getColor(R.color.color_text_red));

                            dc.setContentView(v);
                            // The dialog takes 80 percent of the screen width, e.g. 864 px on a
                            // screen 1080 px wide.
                            dc.setWidth((int) (getResources().getDisplayMetrics().widthPixels * 0.8));

                            activity.showDialogIfActive("com.dalvoro.framework.common.CONFIRM", DialogGeneratorFragment.newInstance(dc));
                        }
                    }
                });
            }

            class PayAsyncTask extends RequestAsyncTask {
                String payChatCode;

                @Override
                protected void onPreExecute() {
                    activity.showLoading(R.string.string_dialog_requesting, false);
                }

                /**
                 * Buys the base gift for chatUserId, then looks up that user's IM account name and
                 * sends a chat message through EMClient with the gift's image, name, price and
                 * info as attributes. A failed gift request keeps the server's "code" for
                 * onPostExecute. A failed account lookup becomes the returned response.
                 */
                @Override
                protected HttpResponse doInBackground(String... params) {
                    HttpResponse hr;

                    try {
                        RequestFelling rc = new RequestFelling(activity);

                        hr = rc.supportBaseFellingGiftByAmount(activity.getAccount().getUserId(), chatUserId);

                        if (hr.isSuccess()) {
                            VirtualGift gift = mJSONSerializer.deSerialize(hr.getJsonData(), VirtualGift.class);

                            if (gift != null) {
                                RequestMessage rm = new RequestMessage(activity);

                                hr = rm.getHuanXinIMAccount(chatUserId);

                                if (hr.isSuccess()) {
                                    String toChatUsername = hr.getJsonData().getString("userName");

                                    if (toChatUsername != null) {
                                        EMMessage message = EMMessage.createTxtSendMessage("gift message", toChatUsername);

                                        //增加自己特定的属性
                                        message.setAttribute("count", "1");
                                        message.setAttribute("ext_type", "gift");
                                        message.setAttribute("imgName", gift.getImage());
                                        // The info attribute joins the gift name and its support
                                        // count across a line break: name A with count 5 gives A,
                                        // a line break, then 总易元+5.
                                        message.setAttribute("info", String.format("%1$s\n总易元+%2$d", gift.getName(), gift.getSupportCount()));
                                        message.setAttribute("name", gift.getName());
                                        message.setAttribute("price", String.valueOf(gift.getPrice()));

                                        message.setChatType(EMMessage.ChatType.Chat);
                                        EMClient.getInstance().chatManager().sendMessage(message);
                                    }

                                    isChatAble = true;
                                }
                            }
                        } else {
                            if (hr.getJsonResult().has("code")) {
                                payChatCode = hr.getJsonResult().getString("code");
                            }
                        }
                    } catch (Exception e) {
                        Mylog.printStackTrace(e);

                        hr = HttpResponse.createException(e);
                    }

                    return hr;
                }

                @Override
                protected void onPostExecute(HttpResponse hr) {

                    activity.dismissLoading();

                    // Success opens the chat. A failure whose code is "1501" shows the server
                    // message in a confirm dialog whose positive button opens
                    // ActivityRechargeDiamond. Any other failure shows an alert toast.
                    if (hr.isSuccess()) {
                        Bundle extras = new Bundle();
                        extras.putInt("com.dalvoro.framework.common.ID", chatUserId);

                        activity.startActivity(ActivityChat.class, extras);
                    } else if ("1501".equals(payChatCode)) {
                        activity.confirmDialog(R.string.string_uyeo, hr.getMessage(), R.string.string_negative, R.string.string_positive, new DialogGenerator.DialogListenerConfirm() {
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

                            @Override
                            public boolean onClickConfirmNagetive(View v) {
                                return true;
                            }
                        });
                    } else {
                        activity.alertToast(hr);
                    }
                }
            }
        }

        /**
         * 赞
         */
        class SupportRequestAsyncTask extends RequestAsyncTask {
            Felling felling;
            ViewHolder2 viewHolder;
            SupportMatch supportMatch;

            public SupportRequestAsyncTask(ViewHolder2 viewHolder, Felling felling) {
                this.felling = felling;
                this.viewHolder = viewHolder;
            }

            /**
             * Likes the post through supportFelling. On success the post is marked liked and its
             * count goes from null to 1 or up by one, e.g. 4 to 5. The liker returned as
             * sayGoodUserVO is inserted first so the grid shows them at once.
             */
            @Override
            protected HttpResponse doInBackground(String... params) {

                HttpResponse hr;

                RequestFelling r = new RequestFelling(activity);

                try {
                    hr = r.supportFelling(activity.getAccount().getUserId(), felling.getId(), 1);

                    if (hr.isSuccess()) {

                        // A "data" object is turned into a SupportMatch, and each commonInterests
                        // entry is appended to its interests.
                        if (hr.getJsonResult().has("data")) {
                            supportMatch = activity.getJSONSerializer().deSerialize(hr.getJsonData(), SupportMatch.class);

                            if (hr.getJsonData().has("commonInterests")) {
                                JSONArray array = hr.getJsonData().getJSONArray("commonInterests");

                                for (int i = 0; array != null && i < array.length(); i ++) {
                                    supportMatch.getInterests().add(array.getString(i));
                                }
                            }
                        }

                        felling.setSupportType(1);
                        felling.setSupportCount(felling.getSupportCount() == null ? 1 : felling.getSupportCount() + 1);

                        if (hr.getJsonResult().has("sayGoodUserVO")) {
                            Person person = mJSONSerializer.deSerialize(hr.getJsonResult().getJSONObject("sayGoodUserVO"), Person.class);

                            if (person != null) {
                                felling.getListSupportPerson().add(0, person);
                            }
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
                activity.showLoading(false);
            }

            @Override
            protected void onPostExecute(HttpResponse hr) {

                activity.dismissLoading();

                if (!hr.isSuccess()) {
                    activity.alertToast(hr);
                } else {
                    // The like label switches to the drawable for the post's like state, and the
                    // liker grid redraws. A match then opens ActivityDialogMatching for a result
                    // with request code 15 and a zoom-in transition.
                    viewHolder.textSendSupport.setCompoundDrawablesWithIntrinsicBounds(felling.isSupported() ? R.drawable.status_support_home_1 : R.drawable.status_support_home_0, 0, 0, 0);

                    viewHolder.setUpSupportImage(felling);

                    if (supportMatch != null) {
                        Bundle extras = new Bundle();
                        extras.putParcelable("com.dalvoro.framework.common.PARCELABLE", supportMatch);

                        activity.startActivity(ActivityDialogMatching.class, 15, extras);
                        activity.overridePendingTransition(R.anim.set_zoom_in_match, 0);
                    }
                }
            }
        }

        /**
         * 发评论
         */
        class CommentAsyncTask extends RequestAsyncTask {
            String text;
            Felling felling;
            Comment comment;

            public CommentAsyncTask(Felling felling, String text) {
                this.text = text;
                this.felling = felling;
            }

            /**
             * Posts the text as a comment on the post with target type "MOMENT". When the result
             * carries an id, a local Comment is built with that id, the text, the current time and
             * status 1, so the row can show it without reloading the page.
             */
            @Override
            protected HttpResponse doInBackground(String... params) {
                HttpResponse hr;

                RequestComment r = new RequestComment(activity);

                try {
                    hr = r.comment(activity.getAccount().getUserId(), null, text, felling.getId(), "MOMENT", null);

                    if (hr.isSuccess() && hr.getJsonResult().has("id")) {
                        comment = new Comment();

                        comment.setId(hr.getJsonResult().getInt("id"));
                        comment.setContent(text);
                        comment.setDate(System.currentTimeMillis());
                        comment.setStatus(1);
                        comment.setTargetId(felling.getId());
                        // Author fields come from mPerson, which is loaded with the first page, or
                        // here when it has not been loaded yet.
                        if (mPerson == null) {
                            try {
                                HttpResponse hrPerson = new RequestAccount(activity).getCurrentAccountInfo(activity.getAccount().getUserId());

                                if (hrPerson.isSuccess()) {
                                    mPerson = mJSONSerializer.deSerialize(hrPerson.getJsonData(), Person.class);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        Person person = mPerson;

                        if (person != null) {
                            comment.setUserHeaderFrom(person.getHeader());
                            comment.setUserIdFrom(person.getUserId());
                            comment.setUserNameFrom(person.getName());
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
                activity.showLoading(R.string.string_dialog_commiting, false);
            }

            @Override
            protected void onPostExecute(HttpResponse hr) {

                activity.dismissLoading();

                // Success appends the local comment, raises the count from null to 1 or by one,
                // and redraws the list. setUpComment shows at most two comments, so a post with 0
                // or 1 earlier comments shows the new one in its block. A success without an id
                // only redraws.
                if (hr.isSuccess()) {
                    if (comment != null) {
                        felling.getListComment().add(comment);
                        felling.setCommentCount(felling.getCommentCount() == null ? 1 : felling.getCommentCount() + 1);
                    }

                    mAdapter.notifyDataSetChanged();
                } else {
                    activity.alertToast(hr);
                }
            }
        }

        class ViewHolder2 {
            @InjectId(id = R.id.id_0)
            ImageView imageHeader;
            @InjectId(id = R.id.id_01)
            ImageView imageHeaderVip;
            @InjectId(id = R.id.id_2)
            MyFontTextView textName;
            @InjectId(id = R.id.id_3)
            MyFontTextView textInfo;
            @InjectId(id = R.id.id_4)
            MyFontTextView textAttention;
            @InjectId(id = R.id.id_40)
            MyFontTextView textChat;
            @InjectId(id = R.id.id_8)
            ViewGroup groupBottom;
            @InjectId(id = R.id.id_6)
            ViewGroup groupSquareContainer;


            @InjectId(id = R.id.id_9)
            MyFontTextView textDate;

            /*support*/
            @InjectId(id = R.id.id_10)
            ImageView imageSupportStatus;
            @InjectId(id = R.id.id_11)
            MyFontTextView textSupport;
            @InjectId(id = R.id.id_12)
            FlipImageView vtbSupport;
            @InjectId(id = R.id.id_13)
            ImageView imageSupportAdd;

            /*favourite info*/
            @InjectId(id = R.id.id_14)
            MyFontTextView textContent;
            @InjectId(id = R.id.id_15)
            ViewGroup groupSupport;


            @InjectId(id = R.id.id_16)
            MyFontTextView textGroupSupport;
            @InjectId(id = R.id.id_17)
            GridView groupSupportImage;

            /*comment*/
            @InjectId(id = R.id.id_18)
            LinearLayout groupComment;
            @InjectId(id = R.id.id_19)
            LinearLayout commentItem0;
            @InjectId(id = R.id.id_20)
            LinearLayout commentItem1;
            @InjectId(id = R.id.id_21)
            MyFontTextView textCommentMore;

            /*support send or comment send*/
            @InjectId(id = R.id.id_22)
            ViewGroup groupSendComment;
            @InjectId(id = R.id.id_23)
            MyFontTextView textSendComment;
            @InjectId(id = R.id.id_24)
            ViewGroup groupSendSupport;
            @InjectId(id = R.id.id_25)
            MyFontTextView textSendSupport;
            @InjectId(id = R.id.id_26)
            ImageView imageLuckyMoney;

            /*content image*/
            @InjectId(id = R.id.id_7)
            ImageView imageFelling;


            int imageWidth = getResources().getDimensionPixelSize(R.dimen.dimen_30);
            GridAdapter mGridAdapter;

            /**
             * An empty liker list hides the block. Otherwise the grid adapter is made on this
             * holder's first bind and later pointed at the newly bound post, so recycled rows drop
             * the previous post's likers.
             */
            void setUpSupportImage(Felling felling) {
                if (felling.getListSupportPerson().isEmpty()) {
                    groupSupport.setVisibility(View.GONE);
                } else {
                    textGroupSupport.setText("赞过的人");
                    groupSupport.setVisibility(View.VISIBLE);

                    if (groupSupportImage.getAdapter() == null) {
                        mGridAdapter = new GridAdapter(felling);
                        groupSupportImage.setAdapter(mGridAdapter);
                    } else {
                        mGridAdapter.notifyDataSetChanged(felling);
                    }
                }
            }

            /**
             * Shows the first comment and, when there are more, the second, under a link built
             * from the total count: 7 gives 查看全部7条评论. Each comment layout caches its CommentItem
             * in its tag, so its child lookups happen only once.
             */
            void setUpComment(Felling felling) {
                if (felling.getListComment().isEmpty()) {
                    groupComment.setVisibility(View.GONE);
                } else {
                    textCommentMore.setText(String.format("查看全部%1$d条评论", felling.getCommentCount()));
                    groupComment.setVisibility(View.VISIBLE);

                    Comment comment = felling.getListComment().get(0);
                    CommentItem item = (CommentItem) commentItem0.getTag();

                    if (item == null) {
                        item = new CommentItem();

                        item.textFrom = (MyFontTextView) commentItem0.findViewById(R.id.id_1);
                        item.textDivider = (MyFontTextView) commentItem0.findViewById(R.id.id_2);
                        item.textTo = (MyFontTextView) commentItem0.findViewById(R.id.id_3);
                        item.textComment = (MyFontTextView) commentItem0.findViewById(R.id.id_5);

                        commentItem0.setTag(item);
                    }

                    item.textFrom.setText(comment.getUserNameFrom());

                    // A reply shows the divider and the target user's name. A plain comment hides
                    // both, leaving only the author and the text.
                    if (!comment.isReplyComment()) {
                        item.textDivider.setVisibility(View.GONE);
                        item.textTo.setVisibility(View.GONE);
                    } else {
                        item.textDivider.setVisibility(View.VISIBLE);
                        item.textTo.setVisibility(View.VISIBLE);
                        item.textTo.setText(comment.getUserNameTo());
                    }

                    item.textComment.setText(comment.getContent());

                    if (felling.getListComment().size() > 1) {
                        commentItem1.setVisibility(View.VISIBLE);

                        item = (CommentItem) commentItem1.getTag();

                        if (item == null) {
                            item = new CommentItem();

                            item.textFrom = (MyFontTextView) commentItem1.findViewById(R.id.id_1);
                            item.textDivider = (MyFontTextView) commentItem1.findViewById(R.id.id_2);
                            item.textTo = (MyFontTextView) commentItem1.findViewById(R.id.id_3);
                            item.textComment = (MyFontTextView) commentItem1.findViewById(R.id.id_5);

                            commentItem1.setTag(item);
                        }

                        comment = felling.getListComment().get(1);

                        item.textFrom.setText(comment.getUserNameFrom());

                        if (!comment.isReplyComment()) {
                            item.textDivider.setVisibility(View.GONE);
                            item.textTo.setVisibility(View.GONE);
                        } else {
                            item.textDivider.setVisibility(View.VISIBLE);
                            item.textTo.setVisibility(View.VISIBLE);
                            item.textTo.setText(comment.getUserNameTo());
                        }

                        item.textComment.setText(comment.getContent());
                    } else {
                        commentItem1.setVisibility(View.GONE);
                    }
                }
            }

            /**
             * Liker grid with a leading like icon. Position 0 is the icon, positions 1 to 7 show
             * likers 0 to 6, and position 8 shows the like count as text. Two view types keep
             * avatar frames and the count text view from being recycled into each other.
             */
            class GridAdapter extends BaseAdapter {
                Felling felling;

                public GridAdapter(Felling felling) {
                    this.felling = felling;
                }

                @Override
                public int getViewTypeCount() {
                    return 2;
                }

                @Override
                public int getItemViewType(int position) {
                    return position < 8 ? 0 : 1;
                }

                @Override
                public int getCount() {
                    // Example: 3 likers give 4 cells, the icon and three avatars. 8 or more likers
                    // give 9 cells: the icon, seven avatars and the count cell.
                    return felling.getListSupportPerson().size() < 9 ? felling.getListSupportPerson().size() + 1 : 9;
                }

                @Override
                public Object getItem(int position) {
                    // Returns the liker at the given list index. getView passes position - 1 to
                    // skip the icon cell.
                    return felling.getListSupportPerson().get(position);
                }

                @Override
                public long getItemId(int position) {
                    return position;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {

                    switch (getItemViewType(position)) {
                        case 0: {
                            if (convertView == null) {
                                AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(imageWidth, imageWidth);
                                FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(imageWidth, imageWidth);

                                ImageView imageView = new ImageView(getActivity());
                                imageView.setImageResource(R.drawable.shape_oval_solidgray_image);
                                imageView.setLayoutParams(layoutParams);
                                imageView.setId(R.id.id_0);

                                ImageView imageViewVip = new ImageView(getActivity());
                                imageViewVip.setImageResource(R.drawable.bg_header_vip1);
                                imageViewVip.setVisibility(View.INVISIBLE);
                                imageViewVip.setId(R.id.id_1);

                                FrameLayout frameLayout = new FrameLayout(getActivity());
                                frameLayout.addView(imageView, imageParams);
                                frameLayout.addView(imageViewVip, imageParams);

                                convertView = frameLayout;
                            }

                            // The icon cell lets its image wrap content and hides the badge.
                            // Avatar cells set the fixed size again, because a recycled frame may
                            // have served as the icon cell.
                            if (position == 0) {
                                ImageView imageView = (ImageView) convertView.findViewById(R.id.id_0);
                                ((ImageView) convertView.findViewById(R.id.id_1)).setVisibility(View.INVISIBLE);

                                FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                                imageParams.gravity = Gravity.CENTER_VERTICAL;

                                imageView.setLayoutParams(imageParams);
                                imageView.setImageResource(R.drawable.status_support);
                            } else {
                                Person person = (Person) getItem(position - 1);
                                ImageView imageView = (ImageView) convertView.findViewById(R.id.id_0);
                                ImageView imageViewVip = (ImageView) convertView.findViewById(R.id.id_1);

                                Util.setVipImage(person.getVipLevel(), imageViewVip);

                                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                                FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(imageWidth, imageWidth);
                                imageView.setLayoutParams(imageParams);

                                mUtilImageLoader.displayCornerImageName(person.getPicture(), imageView, R.dimen.dimen_30, R.drawable.shape_oval_solidgray_image);
                            }
                        }
                        break;
                        case 1: {
                            if (convertView == null) {
                                AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(imageWidth, imageWidth);

                                MyFontTextView textView = new MyFontTextView(getActivity(), null, R.style.styleText_label);
                                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.textsize_label));
                                textView.setBackgroundResource(R.drawable.shape_oval_storegray);
                                textView.setTextColor(getResources().getColor(R.color.color_text_gray));
                                textView.setGravity(Gravity.CENTER);
                                textView.setLayoutParams(layoutParams);

                                convertView = textView;
                            }

                            MyFontTextView textView = (MyFontTextView) convertView;
                            // The count cell shows the post's like count with a space on each
                            // side, e.g. " 12 ".
                            textView.setText(String.format(" %1$d ", felling.getSupportCount()));
                        }
                        break;
                    }

                    return convertView;
                }

                /**
                 * Lets a holder reuse this adapter for another post by swapping the post in and
                 * redrawing.
                 */
                public void notifyDataSetChanged(Felling felling) {
                    this.felling = felling;
                    notifyDataSetChanged();
                }
            }

            class CommentItem {
                MyFontTextView textFrom;
                MyFontTextView textDivider;
                MyFontTextView textTo;
                MyFontTextView textComment;
            }
        }
    }

    /**
     * Empty marker event. Posting it on the bus makes the attention tab run initializingData
     * again.
     */
    public static class EventAttention {

    }

    /**
     * Empty marker event that makes the newest tab run initializingData again.
     */
    public static class EventNew {

    }
}
