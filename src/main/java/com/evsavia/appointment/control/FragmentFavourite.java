/*
 * Runs one tab of a home feed of posts (Felling objects): TYPE_NEW lists all posts, while
 * TYPE_ATTENTION lists the attention feed and shows a login prompt to guests. MyAdapter loads
 * pages through MyAsyncTask, which also caches the viewer's profile in mPerson and puts a banner
 * row before page 1, and its getView draws banner, post and ad rows. Row taps start tasks that
 * follow, like, comment, chat or gift, change the shared Felling objects and redraw rows. Bus
 * events reload listData, a preference listener refreshes the header tip, and a thread advances
 * the banner about every 10 seconds until onDestroy clears advThread.
 */
package com.evsavia.appointment.control;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
import com.evsavia.appointment.activity.ActivityExchangeDetail;
import com.evsavia.appointment.activity.ActivityFellingComment;
import com.evsavia.appointment.activity.ActivityFellingSupport;
import com.evsavia.appointment.activity.ActivityMain;
import com.evsavia.appointment.activity.ActivityPartyDetail;
import com.evsavia.appointment.activity.ActivityPartyFellingComment;
import com.evsavia.appointment.activity.ActivityRechargeDiamond;
import com.evsavia.appointment.activity.ActivitySpecialDetail;
import com.evsavia.appointment.activity.ActivityVIP;
import com.evsavia.appointment.activity.ActivityWebView;
import com.evsavia.appointment.common.Constants;
import com.evsavia.appointment.common.ExceptionAccount;
import com.evsavia.appointment.common.MyUtilUseShareProperty;
import com.evsavia.appointment.common.Mylog;
import com.evsavia.appointment.model.ADVo;
import com.evsavia.appointment.model.BannerVo;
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
import java.util.concurrent.atomic.AtomicInteger;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as a SharedPreferences listener so that changes to the "myDynamics" new-tip flag can
 * refresh the header. onCreate registers it and onDestroy removes it, so the two calls have to
 * stay paired if either method changes.
 */
public class FragmentFavourite extends Fragment implements SharedPreferences.OnSharedPreferenceChangeListener{
    /**
     * Tab kinds stored in dataType. TYPE_NEW loads all posts, for guests too; TYPE_ATTENTION loads
     * the attention feed and shows it only to a logged-in account, otherwise groupLogin takes the
     * list's place.
     */
    public static final int TYPE_NEW = 1;
    public static final int TYPE_ATTENTION = 2;

    public static final String TAG = "FragmentFavourite";

    /**
     * List view that hosts mAdapter. The bus handlers also pass it to activity.post, so their
     * reload work is queued together with this view.
     */
    MyViewFrameLayoutPullRefreshListView mPullRefresh;
    /**
     * Login prompt for guests on the TYPE_ATTENTION tab. initializingData and
     * initializingFitterData swap it with mPullRefresh, and a tap on it starts login.
     */
    FrameLayout groupLogin;

    /**
     * Read from the arguments in onCreate and not assigned anywhere else. It picks the request in
     * MyAdapter.MyAsyncTask, decides which bus events this instance reacts to, and chooses the
     * tracking label in each MyAdapter click handler.
     */
    int dataType;
    /**
     * Created once in initializingView over listData. The tasks call notifyDataSetChanged on it
     * after they change Felling objects, and the login and logout handlers invalidate it after
     * clearing listData.
     */
    MyAdapter mAdapter;

    /**
     * The viewer's own profile. A page task fetches it only while it is null and a user id exists,
     * so it is loaded once per login; onAccountLogin and onAccountLogout reset it to null to force
     * a new fetch. It blocks sending a lucky-money gift to oneself and supplies the author of a
     * new comment.
     */
    Person mPerson;

    /**
     * Found by its tag in onCreate. Each page task reads getFilterSex() from it when it builds the
     * request, so page loads depend on a fragment being attached under the tag "FragmentHome" at
     * that moment.
     */
    FragmentHome fragmentHome;

    /**
     * Header row of MyAdapter_, assigned only in its onCreateHeaderViewHolder.
     * setupNewAttentionView and the preference listener skip their work while it is null.
     */
    LinearLayout groupTitle;
    /**
     * Photo names of the newest post by a followed user. Filled by UpdateNewFellingUserHeader and
     * by MyAdapter_'s page task: the list is created when the first name arrives and each later
     * response appends to it.
     */
    List<String> attentionNewFelling;
    /**
     * Set from the userPhotoName field of the same response and drawn as a rounded avatar by
     * setupNewAttentionView.
     */
    String attentionNewFellingUserHeader;//最新关注话题感觉的用户头像

    String sexFilter;

    @Inject JSONSerializer mJSONSerializer;
    @Inject UtilImageLoader mUtilImageLoader;
    @Inject UtilBus mUtilBus;
    @Inject MyUtilUseShareProperty mMyUtilUseShareProperty;

    /**
     * The host, cast in onCreate, so hosting this fragment in any other activity class throws
     * ClassCastException there. It supplies login and profile checks, dialogs, loading indicators,
     * task execution and posting used throughout the file.
     */
    ActivityMain activity;

    /**
     * Builds the fragment with extras as its arguments. The extras need an int under
     * "com.dalvoro.framework.common.TYPE"; without it getInt returns 0, which matches neither TYPE
     * constant, so initializingData does nothing for that instance.
     */
    public static Fragment instance(Bundle extras){
        FragmentFavourite frag = new FragmentFavourite();
        frag.setArguments(extras);
        return frag;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        dataType = getArguments().getInt("com.dalvoro.framework.common.TYPE");

        activity = (ActivityMain) getActivity();
        Constants.getMyApplication(activity).getAppComponent().inject(this);

        // Looked up in the host's support fragment manager; the result is null if no fragment is
        // attached with that tag at this moment, and it is not looked up again later.
        fragmentHome = (FragmentHome) activity.getSupportFragmentManager().findFragmentByTag("FragmentHome");

        mMyUtilUseShareProperty.registerOnSharedPreferenceChangeListener(this);

        // Pairs with mUtilBus.unregister in onDestroy; until then EventNew, EventAttention, login
        // and logout events reach this instance.
        mUtilBus.register(this);

        // Records a page view whose label depends on whether this is the newest-posts tab or the
        // attention tab.
        UtilZhugeSDK.track(getActivity(),dataType == TYPE_NEW ? "首页-精选-最新-页面" :"首页-精选-关注-页面");
    }

    /**
     * Cached root view. Keeping it means the list, its adapter and the loaded rows survive when
     * the fragment's view is destroyed and created again.
     */
    View rootView;
    /**
     * Inflates the layout only on the first call; later calls return the same view object.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if(rootView == null){
            rootView = initializingView(inflater,container);
        }
        // A cached root may still be a child of the container from an earlier call. It is detached
        // first because a View can belong to one parent only, and the framework's addView throws
        // for a view that still has a parent.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    /**
     * Inflates fragment_favourite, finds the list and the login prompt, and attaches a new
     * MyAdapter that is given listData, the fragment's row list. A tap on the prompt starts login.
     */
    private View initializingView(LayoutInflater inflater, ViewGroup container){
        View root = inflater.inflate(R.layout.fragment_favourite, container, false);

        mPullRefresh = (MyViewFrameLayoutPullRefreshListView) root.findViewById(R.id.ViewListViewPullRefresh);
        groupLogin = (FrameLayout) root.findViewById(R.id.id_0);

        groupLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.postEnable(v);
                activity.loginAccount();
            }
        });
        mAdapter = new MyAdapter(mPullRefresh, listData);
        mPullRefresh.setPullRefreshAdapter(mAdapter);

        return root;
    }

    /**
     * Starts a first load only while listData is empty, so repeated calls from bus events do not
     * refetch a filled list. On the attention tab the login state decides: a logged-in viewer gets
     * the list, loaded if empty, while a guest gets groupLogin and no request is made.
     */
    public void initializingData(){
        switch (dataType){
            case TYPE_NEW:
                if(listData.isEmpty()) {
                    mAdapter.initializingData();
                }
                break;
            case TYPE_ATTENTION:
                if (activity.isLoginAccount()){
                    if(listData.isEmpty()) {
                        mAdapter.initializingData();
                    }
                    // Visibility is compared before it is set so that setVisibility only runs when
                    // the state really changes.
                    if(groupLogin.getVisibility() != View.GONE) {
                        groupLogin.setVisibility(View.GONE);
                    }
                    if(mPullRefresh.getVisibility() != View.VISIBLE) {
                        mPullRefresh.setVisibility(View.VISIBLE);
                    }
                }else{
                    if(groupLogin.getVisibility() != View.VISIBLE) {
                        groupLogin.setVisibility(View.VISIBLE);
                    }
                    if(mPullRefresh.getVisibility() != View.GONE) {
                        mPullRefresh.setVisibility(View.GONE);
                    }
                }

                break;
        }
    }

    /**
     * Like initializingData, but it starts a load even when listData already holds rows, so a
     * caller can force a refetch. The attention tab still makes no request for guests and shows
     * the login prompt instead.
     */
    public void initializingFitterData(){
        switch (dataType){
            case TYPE_NEW:
                mAdapter.initializingData();
                break;
            case TYPE_ATTENTION:
                if (activity.isLoginAccount()){
                    mAdapter.initializingData();
                    if(groupLogin.getVisibility() != View.GONE) {
                        groupLogin.setVisibility(View.GONE);
                    }
                    if(mPullRefresh.getVisibility() != View.VISIBLE) {
                        mPullRefresh.setVisibility(View.VISIBLE);
                    }
                }else{
                    if(groupLogin.getVisibility() != View.VISIBLE) {
                        groupLogin.setVisibility(View.VISIBLE);
                    }
                    if(mPullRefresh.getVisibility() != View.GONE) {
                        mPullRefresh.setVisibility(View.GONE);
                    }
                }

                break;
        }
    }
    /**
     * Handles a result passed in from the host. Request code 15 is used when a post row starts the
     * lucky-money screen and when the like task starts the matching dialog; on RESULT_OK it opens
     * a chat with the user id from the returned intent, or with -1 if that extra is missing. Other
     * codes and results are ignored.
     */
    public void myOnActivityResult(int requestCode, int resultCode, Intent data){
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case 15:
                    Bundle extras = new Bundle();
                    extras.putInt("com.dalvoro.framework.common.ID",
                            data.getIntExtra("com.dalvoro.framework.common.ID", -1));
                    activity.startActivity(ActivityChat.class,
                            new Bundle[] { extras });
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Row list for the whole fragment. It is given to MyAdapter, checked for emptiness by
     * initializingData, scanned by the attention tasks to copy follow state, and cleared by the
     * login and logout handlers.
     */
    List<Felling> listData = new ArrayList<Felling>();

    /**
     * ListView adapter that turns each Felling into one of three row kinds. Each kind inflates its
     * own layout and keeps its own holder as the row tag, and because ListView recycles views per
     * view type, a recycled convertView always matches the kind of the row being drawn.
     */
    class MyAdapter extends PullRefreshAdapter<Felling>{

        /**
         * Row kinds returned by getItemViewType: TYPE_1 banner carousel, TYPE_2 post, TYPE_3
         * single ad. ListView uses these values as indexes into its recycle bins, so they have to
         * stay between 0 and getViewTypeCount() - 1.
         */
        final int TYPE_1 = 0;
        final int TYPE_2 = 1;
        final int TYPE_3 = 2;

        List<Felling> fellingsData = new ArrayList<>();

        public MyAdapter(ViewFrameLayoutPullRefresh listView, List<Felling> listData) {
            super(listView, listData);
        }
        /**
         * Override hook that receives a page number and size. The request runs in MyAsyncTask's
         * background step, and its onPostExecute reports back through onLoadingSuccess or
         * onLoadingFail.
         */
        @Override
        public void loadingPageData(int currentPage, int pageSize) {
            activity.executeAsyncTask(new MyAsyncTask(currentPage, pageSize));
        }

        @Override
        public int getCount() {
            return super.getCount();
        }

        /**
         * Has to stay at 3 while getItemViewType can return TYPE_3, which is 2.
         */
        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            // Ad rows win over banner rows: a Felling with an AD set is TYPE_3 even if it also has
            // a banner list. Posts parsed from a page are TYPE_2 unless their JSON had
            // focusPicture, and the synthetic first row of page 1 carries only a banner list, so
            // it is TYPE_1.
            Felling felling = getItem(position);
            return felling.getAD() != null ? TYPE_3 : (felling.getBannerVoList() != null ? TYPE_1 : TYPE_2);
        }

        /**
         * Two passes: first inflate and wire a row when convertView is null, or take the holder
         * back from its tag, then bind the data for the row kind. Listeners are attached only at
         * inflation and read the Felling from the row's R.id.id_value tag when tapped, so a
         * recycled row acts on the post it was last bound to.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            super.getView(position, convertView, parent);
            ViewHolder2 viewHolder2 = null;
            ViewHolder3 viewHolder3 = null;
            // Computed once and used by both the holder switch and the bind switch, so the two
            // always agree on the row kind.
            final int type = getItemViewType(position);
            if(convertView == null) {
                switch (type) {
                case TYPE_1:
                    convertView = LayoutInflater.from(activity).inflate(R.layout.item_fragment_banner, parent, false);
                    ViewHolder1 viewHolder1 = new ViewHolder1();

                    // The banner pager and its dot container go into fragment fields, not into
                    // viewHolder1. viewHandler, the page listener and the dot code therefore act
                    // on the banner row that was inflated most recently.
                    advPager = (ViewPager) convertView.findViewById(R.id.adv_pager);
                    group = (ViewGroup) convertView.findViewById(R.id.viewGroup);

                    Log.e("convertView = ", "NULL TYPE_1");
                    convertView.setTag(viewHolder1);
                    break;
                case TYPE_2:
                    convertView = LayoutInflater.from(activity).inflate(R.layout.item_fragment_favourite, parent, false);
                    viewHolder2 = new ViewHolder2();
                    // Fills every @InjectId field of the new holder from the inflated row before
                    // any listener below uses those fields.
                    Injector.injecting(viewHolder2, convertView);

                    // Each MyOnClickListener is given the row view as init parameter 0. At tap
                    // time the handler reads that view's tags for the current Felling and holder
                    // instead of using values captured here, which would go stale after recycling.
                    convertView.findViewById(R.id.id_header).setOnClickListener(new MyOnClickListener<View>(convertView) {
                        @Override
                        public void onClick(View v) {
                            // Guests are sent to login. Unlike the follow, chat, gift, likers,
                            // comment and like handlers, opening a profile does not also require a
                            // completed account profile.
                            if (!activity.isLoginAccount()) {
                                activity.loginAccount();
                            } else {
                                UtilZhugeSDK.track(getActivity(),dataType == TYPE_NEW ? "首页-精选-最新-头像点击" : "首页-精选-关注-头像点击");

                                activity.postEnable(v);
                                Felling felling = (Felling) getInitParams(0).getTag(R.id.id_value);
                                activity.startActivityPersonInformation(felling.getUserId(),
                                        felling.isVip(),
                                        17446,
                                        null);
                            }
                        }
                    });
                    // The same button follows and unfollows: AttentionRequestAsyncTask reads
                    // isAttentionPerson on the Felling to choose between adding and removing. The
                    // holder and Felling both come from the row's tags at tap time.
                    viewHolder2.textAttention.setOnClickListener(new MyOnClickListener<View>(convertView) {
                        @Override
                        public void onClick(View v) {
                            if (!activity.isLoginAccount()) {
                                activity.loginAccount();
                            } else if (!activity.isPerfectAccountInfo()){
                                activity.perfectAccountInfo();
                            } else {
                                UtilZhugeSDK.track(getActivity(),dataType == TYPE_NEW ? "首页-精选-最新-关注点击" : "首页-精选-关注-关注点击");
                                activity.postEnable(v);
                                activity.executeAsyncTask(new AttentionRequestAsyncTask((ViewHolder2) getInitParams(0)
                                        .getTag(), (Felling) getInitParams(0).getTag(R.id.id_value)));
                                UtilUMAnalytics.onEventAttentionMain(activity);
                            }
                        }
                    });
                    // Asks the server whether a chat with the post's author may be opened;
                    // ChatAsyncTask then opens the chat or offers a gift first.
                    viewHolder2.textChat.setOnClickListener(new MyOnClickListener<View>(convertView) {
                        @Override
                        public void onClick(View v) {
                            if (!activity.isLoginAccount()) {
                                activity.loginAccount();
                            } else if (!activity.isPerfectAccountInfo()){
                                activity.perfectAccountInfo();
                            } else {
                                UtilZhugeSDK.track(getActivity(),dataType == TYPE_NEW ? "首页-精选-最新-私聊点击" : "首页-精选-关注-私聊点击");

                                activity.postEnable(v);
                                Felling felling = (Felling) getInitParams(0).getTag(R.id.id_value);
                                activity.executeAsyncTask(new ChatAsyncTask(felling.getUserId()));
                            }
                        }
                    });
                    // Opens the lucky-money screen for the author with request code 15; when it
                    // returns RESULT_OK, myOnActivityResult opens a chat with the user id it hands
                    // back.
                    viewHolder2.imageLuckyMoney.setOnClickListener(new MyOnClickListener<View>(convertView) {
                        @Override
                        public void onClick(View v) {
                            if (!activity.isLoginAccount()) {
                                activity.loginAccount();
                            } else if (!activity.isPerfectAccountInfo()){
                                activity.perfectAccountInfo();
                            } else {
                                UtilZhugeSDK.track(getActivity(),dataType == TYPE_NEW ? "首页-精选-最新-红包点击" : "首页-精选-关注-红包点击");


                                Felling felling = (Felling) getInitParams(0).getTag(R.id.id_value);
                                // The self check needs mPerson. While the page task has not
                                // fetched it yet, mPerson is null and the screen opens without the
                                // check.
                                if (mPerson != null && mPerson.getUserId().equals(felling.getUserId())){
                                    activity.alert("不能给自己发红包.");
                                } else {
                                    activity.postEnable(v);

                                    Bundle extras = new Bundle();
                                    extras.putInt("com.dalvoro.framework.common.ID",felling.getUserId());
                                    activity.startActivity(ActivityChatLuckyMoneySended.class, 15,new Bundle[]{extras});
                                }
                            }
                        }
                    });
                    // Any cell of the likers grid opens the full likers list, but only for a
                    // positive like count; a null count counts as no likes and the tap does
                    // nothing.
                    viewHolder2.groupSupportImage.setOnItemClickListener(new MyOnItemClickListener<View>(convertView) {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (!activity.isLoginAccount()) {
                                activity.loginAccount();
                            } else if (!activity.isPerfectAccountInfo()){
                                activity.perfectAccountInfo();
                            } else {
                                UtilZhugeSDK.track(getActivity(),dataType == TYPE_NEW ? "首页-精选-最新-点赞列表点击" : "首页-精选-关注-点赞列表点击");

                                Felling felling = (Felling) getInitParams(0).getTag(R.id.id_value);
                                if (felling.getSupportCount() != null && felling.getSupportCount() > 0) {
                                    Bundle extras = new Bundle();
                                    extras.putInt("com.dalvoro.framework.common.ID", felling.getId());
                                    activity.startActivity(ActivityFellingSupport.class, new Bundle[]{extras});
                                }
                            }
                        }
                    });
                    // Opens the bottom comment dialog for this post; nothing is sent until the
                    // user confirms from the keyboard.
                    viewHolder2.groupSendComment.setOnClickListener(new MyOnClickListener<View>(convertView) {
                        @Override
                        public void onClick(View v) {
                            if (!activity.isLoginAccount()) {
                                activity.loginAccount();
                            } else if (!activity.isPerfectAccountInfo()){
                                activity.perfectAccountInfo();
                            } else {
                                UtilZhugeSDK.track(getActivity(),dataType == TYPE_NEW ? "首页-精选-最新-评论发送点击" : "首页-精选-关注-评论发送点击");

                                activity.postEnable(v);
                                Felling felling = (Felling) getInitParams(0).getTag(R.id.id_value);
                                inputCommentText(felling);
                            }
                        }
                    });
                    // A post that is already liked only shows a toast. Otherwise the like task
                    // gets this row's holder so its onPostExecute can refresh the like icon and
                    // likers grid once the server answers.
                    viewHolder2.groupSendSupport.setOnClickListener(new MyOnClickListener<View>(convertView) {
                        @Override
                        public void onClick(View view) {
                            if (!activity.isLoginAccount()) {
                                activity.loginAccount();
                            } else if (!activity.isPerfectAccountInfo()){
                                activity.perfectAccountInfo();
                            } else {
                                UtilZhugeSDK.track(getActivity(),dataType == TYPE_NEW ? "首页-精选-最新-点赞点击" : "首页-精选-关注-点赞点击");

                                Felling felling = (Felling) getInitParams(0).getTag(R.id.id_value);
                                if (felling.isSupported()) {
                                    MyToast.toast(activity, "您已经点过赞了");
                                } else {
                                    activity.postEnable(view);
                                    // getTag() without a key returns the ViewHolder2 stored at
                                    // inflation, while getTag(R.id.id_value) returns the bound
                                    // Felling.
                                    ViewHolder2 viewHolder = (ViewHolder2) getInitParams(0).getTag();
                                    activity.executeAsyncTask(new SupportRequestAsyncTask(viewHolder,
                                            felling));
                                    UtilUMAnalytics.onEventSupport(activity);

                                }
                            }
                        }
                    });

                    // One listener shared by the post image, the like text and the comment area.
                    // It opens the post's comment screen, passing the author's user id and the
                    // post's date.
                    View.OnClickListener listener = new MyOnClickListener<View>(convertView) {
                        @Override
                        public void onClick(View v) {
                            if (!activity.isLoginAccount()) {
                                activity.loginAccount();
                            } else {
                                UtilZhugeSDK.track(getActivity(),dataType == TYPE_NEW ? "首页-精选-最新—大图点击" : "首页-精选-关注-大图点击");
                                activity.postEnable(v);
                                Felling felling = (Felling) getInitParams(0).getTag(R.id.id_value);
                                Bundle extras = new Bundle();
                                extras.putInt("com.dalvoro.framework.common.ID", felling.getUserId());
                                extras.putLong("com.dalvoro.framework.common.PARAM_0", felling.getDate());
                                activity.startActivity(ActivityFellingComment.class, 17446, new Bundle[]{extras});
                            }
                        }
                    };
                    viewHolder2.imageFelling.setOnClickListener(listener);
                    viewHolder2.textSupport.setOnClickListener(listener);
                    viewHolder2.groupComment.setOnClickListener(listener);

                    Log.e("convertView = ", "NULL TYPE_2");
                    convertView.setTag(viewHolder2);

                    break;
                case TYPE_3:
                    // Ad row: a full-width banner image plus a container, found directly by id
                    // instead of through the injector.
                    convertView = LayoutInflater.from(activity).inflate(R.layout.item_fragment_favourite_party, parent, false);
                    viewHolder3 = new ViewHolder3();

                    viewHolder3.iv_banner = (ImageView) convertView.findViewById(R.id.iv_banner);
                    viewHolder3.ad = (LinearLayout) convertView.findViewById(R.id.ad);

                    Log.e("convertView = ", "NULL TYPE_3");
                    convertView.setTag(viewHolder3);
                    break;
                }
            } else {
                // A recycled convertView comes back only for the same view type, so casting its
                // tag to that kind's holder matches what was stored at inflation.
                switch (type){
                case TYPE_1:
                    ViewHolder1 viewHolder1 = (ViewHolder1)convertView.getTag();
                    Log.e("convertView !!!!!!= ", "NULL TYPE_1");

                    break;
                case TYPE_2:
                    viewHolder2 = (ViewHolder2)convertView.getTag();
                    Log.e("convertView !!!!!!= ", "NULL TYPE_2");

                    break;
                case TYPE_3:
                    viewHolder3 = (ViewHolder3)convertView.getTag();
                    Log.e("convertView !!!!!!= ", "NULL TYPE_3");

                    break;
                }
            }

            switch (type) {
            case TYPE_1:
                // New page views are built on every bind of the banner row, one ImageView per
                // banner, so each bind loads every cover image again.
                List<View> advPics = new ArrayList<View>();

                // Local flags that start false on each call, so each guarded block below runs
                // exactly once per bind.
                boolean shown1 = false;
                boolean shown2 = false;
                boolean shown3 = false;
                boolean shown4 = false;
                boolean shown5 = false;

                // The banner row carries its own list. It is copied into bannerVos here, together
                // with the new pager adapter below, so the pages and their clicks use the same list.
                bannerVos = getItem(position).getBannerVoList();
                // One case per list size from 1 to 5, each building pages in list order. Example:
                // 3 banners take case 3 and load the cover images at indexes 0, 1 and 2, giving
                // advPics three pages.
                switch (bannerVos.size()){
                case 1:
                    if(!shown1) {
                        ImageView img21 = new ImageView(activity);
                        img21.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        mUtilImageLoader.displayImageName(bannerVos.get(0).getCoverImage(), img21, R.drawable.bg_image_loading);
                        advPics.add(img21);

                        shown1=true;
                    }
                    break;
                case 2:
                    if(!shown1) {
                        ImageView img21 = new ImageView(activity);
                        img21.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        mUtilImageLoader.displayImageName(bannerVos.get(0).getCoverImage(), img21, R.drawable.bg_image_loading);
                        advPics.add(img21);

                        shown1=true;
                    }
                    if(!shown2){
                        ImageView img22 = new ImageView(activity);
                        img22.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        mUtilImageLoader.displayImageName(bannerVos.get(1).getCoverImage(), img22, R.drawable.bg_image_loading);
                        advPics.add(img22);

                        shown2=true;
                    }
                    break;
                case 3:
                    if(!shown1) {
                        ImageView img31 = new ImageView(activity);
                        img31.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        mUtilImageLoader.displayImageName(bannerVos.get(0).getCoverImage(), img31, R.drawable.bg_image_loading);
                        advPics.add(img31);

                        shown1 = true;
                    }
                    if(!shown2) {
                        ImageView img32 = new ImageView(activity);
                        img32.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        mUtilImageLoader.displayImageName(bannerVos.get(1).getCoverImage(), img32, R.drawable.bg_image_loading);
                        advPics.add(img32);

                        shown2 = true;
                    }
                    if(!shown3){
                        ImageView img33 = new ImageView(activity);
                        img33.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        mUtilImageLoader.displayImageName(bannerVos.get(2).getCoverImage(), img33, R.drawable.bg_image_loading);
                        advPics.add(img33);

                        shown3=true;
                    }
                    break;
                case 4:
                    if(!shown1) {
                        ImageView img1 = new ImageView(activity);
                        img1.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        mUtilImageLoader.displayImageName(bannerVos.get(0).getCoverImage(), img1, R.drawable.bg_image_loading);
                        advPics.add(img1);

                        shown1=true;
                    }
                    if(!shown2){
                        ImageView img2 = new ImageView(activity);
                        img2.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        mUtilImageLoader.displayImageName(bannerVos.get(1).getCoverImage(), img2, R.drawable.bg_image_loading);
                        advPics.add(img2);

                        shown2=true;
                    }
                    if(!shown3){
                        ImageView img3 = new ImageView(activity);
                        img3.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        mUtilImageLoader.displayImageName(bannerVos.get(2).getCoverImage(), img3, R.drawable.bg_image_loading);
                        advPics.add(img3);

                        shown3=true;
                    }
                    if(!shown4){
                        ImageView img4 = new ImageView(activity);
                        img4.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        mUtilImageLoader.displayImageName(bannerVos.get(3).getCoverImage(), img4, R.drawable.bg_image_loading);
                        advPics.add(img4);

                        shown4=true;
                    }
                    break;
                case 5:
                    if(!shown1) {
                        ImageView img1 = new ImageView(activity);
                        img1.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        mUtilImageLoader.displayImageName(bannerVos.get(0).getCoverImage(), img1, R.drawable.bg_image_loading);
                        advPics.add(img1);

                        shown1=true;
                    }
                    if(!shown2){
                        ImageView img2 = new ImageView(activity);
                        img2.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        mUtilImageLoader.displayImageName(bannerVos.get(1).getCoverImage(), img2, R.drawable.bg_image_loading);
                        advPics.add(img2);

                        shown2=true;
                    }
                    if(!shown3){
                        ImageView img3 = new ImageView(activity);
                        img3.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        mUtilImageLoader.displayImageName(bannerVos.get(2).getCoverImage(), img3, R.drawable.bg_image_loading);
                        advPics.add(img3);

                        shown3=true;
                    }
                    if(!shown4){
                        ImageView img4 = new ImageView(activity);
                        img4.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        mUtilImageLoader.displayImageName(bannerVos.get(3).getCoverImage(), img4, R.drawable.bg_image_loading);
                        advPics.add(img4);

                        shown4=true;
                    }
                    if(!shown5){
                        ImageView img5 = new ImageView(activity);
                        img5.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        mUtilImageLoader.displayImageName(bannerVos.get(4).getCoverImage(), img5, R.drawable.bg_image_loading);
                        advPics.add(img5);

                        shown5=true;
                    }
                    break;
                }

                // Dots are created only on the first bind; later binds keep them, and their count
                // is also the wrap point for advanceBannerIndex. Example: 3 pages give 3 dots, dot
                // 0 focused and dots 1 and 2 blurred.
                if(imageViews == null){
                    imageViews = new ImageView[advPics.size()];
                    //将小圆点的图片并添加到ViewGroup中

                    for(int i=0;i<advPics.size();i++){
                        ImageView imageView = new ImageView(getActivity());
                        // Raw pixels: each dot is 20x20 px with 4 px padding on every side, so its
                        // size does not follow screen density.
                        imageView.setLayoutParams(new ViewGroup.LayoutParams(20, 20));
                        imageView.setPadding(4, 4, 4, 4);
                        imageViews[i] = imageView;
                        if(i == 0){
                            imageViews[i].setBackgroundResource(R.drawable.banner_dian_focus);
                        }else{
                            imageViews[i].setBackgroundResource(R.drawable.banner_dian_blur);
                        }
                        // Added to the dot container captured when the banner row was inflated.
                        group.addView(imageViews[i]);
                    }
                }

                // A new AdvAdapter is set on every bind, built from the pages just created. Its
                // click handlers read bannerVos by page index, so bannerVos, assigned above from
                // this row, has to hold an entry for every page.
                advPager.setAdapter(new AdvAdapter(advPics));
                // setOnPageChangeListener replaces any earlier listener, so the pager keeps a
                // single GuidePageChangeListener across binds.
                advPager.setOnPageChangeListener(new GuidePageChangeListener());
                // Pauses auto-advance while the user touches the pager: down and move clear
                // isContinue, up and any other action set it again. Returning false leaves the
                // event to the pager so swiping still works.
                advPager.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                        case MotionEvent.ACTION_MOVE:
                            isContinue = false;
                            break;
                        case MotionEvent.ACTION_UP:
                            isContinue = true;
                            break;
                        default:
                            isContinue = true;
                            break;
                        }
                        return false;
                    }
                });

                // Only the first banner bind starts the thread; later binds see the field set and
                // skip, so there is at most one advance loop per fragment.
                if (advThread == null) {
                    advThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Views are not touched on this thread: each pass only sends the index
                            // to viewHandler, which was created on the thread that built the
                            // fragment and calls setCurrentItem there.
                            while (advThread == Thread.currentThread()){
                                if(isContinue){
                                    // The page index travels as Message.what; viewHandler passes
                                    // it straight to setCurrentItem.
                                    viewHandler.sendEmptyMessage(bannerIndex.get());
                                    // Moves the index forward with wrap-around and sleeps, so
                                    // pages change about every 10 seconds while isContinue stays
                                    // true.
                                    advanceBannerIndex();
                                }
                            }
                        }
                    });
                    advThread.start();
                }
                Log.e("convertView !!!!!!= ", "NULL TYPE_1");
                break;
            case TYPE_2:

                // Stores the Felling on the row on each bind. Every post-row click handler reads
                // it from this tag, so it has to be set before the row can be tapped.
                final Felling item = getItem(position);
                convertView.setTag(R.id.id_value, item);
                // Also false for a null item, in which case nothing is bound.
                if (item instanceof Felling) {
                    Felling felling = item;
                    // Author avatar drawn rounded at the medium header size, with a gray oval
                    // until it loads.
                    mUtilImageLoader.displayCornerImageName(felling.getUserHeader(),
                            viewHolder2.imageHeader,
                            R.dimen.dimen_image_header_meddle, R.drawable.shape_oval_solidgray_image);
                    // The main image is the post's first photo; the name is null for a post
                    // without photos.
                    mUtilImageLoader.displayImageName(getFellingImageName(felling),
                            viewHolder2.imageFelling,
                            R.drawable.bg_image_loading);

                    // Author name in bold, built by the host's span helper.
                    viewHolder2.textName.setText(activity.getUtilTextSpan().genStyleSpan(felling.getUserName(), Typeface.BOLD));

                    // Shows or hides the verification badges next to the name;
                    // setupUserVerifyInformation depends on the order of that layout's children.
                    setupUserVerifyInformation(viewHolder2, felling);

                    // Age, city and industry on one line, each part skipped when missing.
                    viewHolder2.textInfo.setText(getFellingInfo(felling));
                    setAttention(viewHolder2, felling);
                    // The chat and follow buttons are hidden when the author is the current
                    // account, so a viewer cannot chat with or follow themselves from their own
                    // post.
                    viewHolder2.textChat.setVisibility(activity.isCurrentAccountUserId(felling.getUserId()) ? View.GONE : View.VISIBLE);
                    viewHolder2.textAttention.setVisibility(activity.isCurrentAccountUserId(felling.getUserId()) ? View.GONE : View.VISIBLE);

                    viewHolder2.textDate.setText(getDateAddress(felling));

                    viewHolder2.vtbSupport.setFlipped(felling.isSupported(), false);
                    // The send-like button's drawable follows isSupported: status_support_home_1
                    // once liked, status_support_home_0 otherwise. It is set on every bind so
                    // recycled rows do not keep another post's state.
                    viewHolder2.textSendSupport
                            .setCompoundDrawablesWithIntrinsicBounds(felling.isSupported() ? R.drawable.status_support_home_1
                                    : R.drawable.status_support_home_0, 0, 0, 0);
                    // VIP badge over the avatar, chosen from the author's VIP level.
                    Util.setVipImage(felling.getVipLevel(), viewHolder2.imageHeaderVip);

                    // Null means there is no text to show, so the view is hidden. When shown,
                    // LinkMovementMethod is needed for the topic's ClickableSpan to receive taps.
                    CharSequence content = formatContent(felling);
                    if (content != null) {
                        viewHolder2.textContent.setText(content);
                        viewHolder2.textContent.setVisibility(View.VISIBLE);
                        viewHolder2.textContent.setMovementMethod(LinkMovementMethod.getInstance());
                    } else {
                        viewHolder2.textContent.setVisibility(View.GONE);
                    }

                    // Likers grid, then the two-comment preview, both rebuilt from this Felling.
                    viewHolder2.setUpSupportImage(felling);
                    viewHolder2.setUpComment(felling);
                }
                break;
            case TYPE_3:
                // Ad row bind: the ad's type, target url and title are read now and captured by
                // the listener.
                final Felling fellBanner = getItem(position);
                String adType = fellBanner.getAD().getType();
                final String targetUrl = fellBanner.getAD().getTargetUrl();
                final String tittle = fellBanner.getAD().getTitle();

                // Cover image of the ad with the loading placeholder.
                mUtilImageLoader.displayImageName(fellBanner.getAD().getCoverImage(), viewHolder3.iv_banner,
                        R.drawable.bg_image_loading);

                // Set on every bind, replacing the previous listener, so a recycled ad row acts on
                // the ad it now shows.
                viewHolder3.iv_banner.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // The type string picks the target: "VIP" opens the VIP screen, the next
                        // three fixed strings open the party, exchange and special detail screens
                        // with the target id, "URL" opens a web view with url and title, and any
                        // other type does nothing.
                        if (adType.equals("VIP")) {
                            Bundle extras = new Bundle();
                            Integer id = fellBanner.getAD().getTargetId();
                            // A missing target id is sent as 0 for the VIP screen.
                            extras.putInt("com.dalvoro.framework.common.ID", id == null ? 0 : id);
                            activity.startActivity(ActivityVIP.class, new Bundle[] { extras });
                        } else if (adType.equals("活动")) {
                            Bundle extras = new Bundle();
                            extras.putInt("com.dalvoro.framework.common.ID", fellBanner.getAD().getTargetId());
                            extras.putInt("com.dalvoro.framework.common.TYPE", ActivityPartyDetail.TYPE_PARTY);
                            activity.startActivity(ActivityPartyDetail.class, new Bundle[] { extras });
                        } else if (adType.equals("商品")) {
                            Integer id = fellBanner.getAD().getTargetId();
                            Bundle extras = new Bundle();
                            extras.putInt("com.dalvoro.framework.common.ID", id);

                            activity.startActivity(ActivityExchangeDetail.class,
                                    new Bundle[] { extras });

                        } else if (adType.equals("专题")) {
                            Integer id = fellBanner.getAD().getTargetId();
                            Bundle extras = new Bundle();
                            extras.putInt("com.dalvoro.framework.common.ID", id);
                            activity.startActivity(ActivitySpecialDetail.class,
                                    new Bundle[] { extras });

                        } else if (adType.equals("URL")) {
                            // The web view gets both the url and the title; the debug log prints
                            // them joined by dashes.
                            Bundle extras = new Bundle();
                            extras.putString("com.dalvoro.framework.common.URL", targetUrl);
                            extras.putString("com.dalvoro.framework.common.TITLE", tittle);
                            Log.d("URL", targetUrl + "-----" + tittle);
                            activity.startActivity(ActivityWebView.class, new Bundle[] { extras });
                        }

                    }
                });
                Log.e("convertView !!!!!!= ", "NULL TYPE_3");
                break;
            }

            return convertView;
        }

        /**
         * Builds the post text. With a topic, the text is the topic name, a space and the content,
         * and a tappable span covers only the name. Example: name "Run" and content "today" give
         * "Run today" with the span on 0 to 3. Without a topic, non-empty content is returned as
         * is, and null or empty content returns null.
         */
        CharSequence formatContent(final Felling felling) {
            CharSequence result = null;
            if (felling.getSubject() != null) {
                // The format puts one space between name and content; the span end used below is
                // the name's length, so the span stops before that space, and
                // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either end out of it.
                String content = String.format("%1$s %2$s", felling.getSubject().getName(), felling.getContent());
                result = new SpannableString(content);
                // A tap on the topic name opens the topic's comment screen, passing the Subject as
                // a Serializable extra.
                ClickableSpan cs = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        Bundle extras = new Bundle();
                        extras.putSerializable("com.dalvoro.framework.common.SERIALIZABLE", felling.getSubject());
                        activity.startActivity(ActivityPartyFellingComment.class,
                                new Bundle[] { extras });
                    }

                    // linkColor is set before super.updateDrawState, which copies linkColor into
                    // the paint color and turns underline on; the underline is then turned off
                    // again, so the order of these three lines matters.
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.linkColor = getResources().getColor(R.color.color_text_red);
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                    }
                };
                ((SpannableString) result).setSpan(cs, 0, felling.getSubject().getName().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (felling.getContent() != null && !"".equals(felling.getContent())) {
                result = (felling.getContent());
            }
            return result;
        }

        /**
         * Name of the post's first photo, or null when the photo list is empty.
         */
        String getFellingImageName(Felling mFelling) {
            String result = null;
            if (!mFelling.getListImage().isEmpty()) {
                FellingImage mFellingImage = mFelling.getListImage().get(0);
                result = mFellingImage.getName();
            }
            return result;
        }

        /**
         * Works by child position in the name's parent layout. Child 1 is set twice and ends
         * visible when either the ID-card or the work check is true; child 2 is always hidden.
         * Reordering that layout's children changes which views these calls hit.
         */
        void setupUserVerifyInformation(ViewHolder2 viewHolder, Felling felling) {
            final ViewGroup parent = (ViewGroup) viewHolder.textName.getParent();
            parent.getChildAt(1).setVisibility(felling.isCheckIDCard() ? View.VISIBLE : View.GONE);
            parent.getChildAt(1).setVisibility(felling.isCheckIDCard() || felling.isCheckWorking() ? View.VISIBLE : View.GONE);
            parent.getChildAt(2).setVisibility(View.GONE);
        }

        /**
         * Hides the follow button on the viewer's own post and otherwise shows it with the
         * selected state and the followed or follow text. If the comparison throws, for example
         * with no account, the catch still shows the button and sets only its selected state.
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
         * Date then address. Each %< reuses the first argument, so one timestamp gives month, day,
         * hour and minute, followed by a trailing space before the address; either part is skipped
         * when null and both missing give an empty string.
         */
        String getDateAddress(Felling felling) {
            StringBuffer result = new StringBuffer();
            if (felling.getDate() != null) {
                result.append(activity.getUtilDate().formatDate("%1$Tm月%<Td日 %<TH:%<TM ", felling.getDate()));
            }
            if (felling.getAddresses() != null) {
                result.append(felling.getAddresses());
            }
            return result.toString();
        }

        /**
         * Builds "age岁 city industry" from the parts present. Example: age 25 and industry "IT"
         * with no city give "25岁 IT"; all three missing give an empty string.
         */
        String getFellingInfo(Felling mFelling) {
            StringBuffer textInfo = new StringBuffer();
            if (mFelling.getUserAge() != null) {
                textInfo.append(mFelling.getUserAge());
                textInfo.append("岁 ");
            }
            if (mFelling.getUserCity() != null) {
                textInfo.append(mFelling.getUserCity());
                textInfo.append(" ");
            }
            if (mFelling.getUserIndustry() != null) {
                textInfo.append(mFelling.getUserIndustry());
            }
            return textInfo.toString();
        }

        /**
         * Shows a bottom sheet with one text field for commenting on mFelling. The dialog is shown
         * under the CONFIRM key and a send dismisses it by that same key, so both calls have to
         * keep using one key.
         */
        void inputCommentText(final Felling mFelling) {
            final DialogCustom mDialog = new DialogCustom(activity, R.style.styleDialogSheet);
            // ADJUST_PAN pans the window above the keyboard instead of resizing it, so the sheet
            // stays fully drawn while typing.
            mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

            Window window = mDialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            // Gravity BOTTOM pins the sheet to the lower screen edge.
            lp.gravity = Gravity.BOTTOM;
            mDialog.getWindow().setAttributes(lp);

            View rootView = LayoutInflater.from(activity).inflate(R.layout.dialog_input_comment, null);
            mDialog.setContentView(rootView);

            final MyFontEditText editText = (MyFontEditText) mDialog.findViewById(R.id.id_0);
            // Makes the keyboard's action key a send key, which reports IME_ACTION_SEND to the
            // listener below.
            editText.setImeOptions(EditorInfo.IME_ACTION_SEND);
            editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                    boolean result = false;

                    // && binds tighter than ||, so this reads as (a key event that is an Enter
                    // ACTION_DOWN) or (actionId is IME_ACTION_DONE or IME_ACTION_SEND). A null
                    // keyEvent can only match through the actionId tests.
                    if (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER
                            && keyEvent.getAction() == KeyEvent.ACTION_DOWN || actionId == EditorInfo.IME_ACTION_DONE
                            || actionId == EditorInfo.IME_ACTION_SEND) {
                        // Trimmed, so whitespace-only text counts as empty: a toast asks for
                        // content and the dialog stays open.
                        String text = editText.getText().toString().trim();
                        if ("".equals(text)) {
                            UtilToastBroadcast.sendPublicToast(activity, "请输入评论内容.");
                        } else {
                            // Starting the task is handed to the host's postDelayed instead of
                            // running inline; the dialog is dismissed right after in this same
                            // call.
                            activity.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    activity.executeAsyncTask(new CommentAsyncTask(mFelling, text));
                                    UtilUMAnalytics.onEventFellingComment(activity);
                                }
                            });
                            activity.dismissDialog("com.dalvoro.framework.common.CONFIRM");
                        }
                        // true is returned for every matching action, even when the text was
                        // empty, so the editor does not also run its default handling of the key.
                        result = true;
                    }
                    return result;
                }
            });
            // The keyboard is requested in onShow, once the dialog and its edit field are on
            // screen.
            mDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.
                            INPUT_METHOD_SERVICE);

                    imm.showSoftInput(editText, 0 );
                }
            });
            // Hides the keyboard however the dialog closes, using the edit field's window token.
            mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    InputMethodManager inputManager = (InputMethodManager)activity.
                            getSystemService(Context.INPUT_METHOD_SERVICE);

                    inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                }
            });
            // Width is the full screen width in pixels; the height is then set to WRAP_CONTENT so
            // the sheet is as tall as its content.
            mDialog.setSize(getResources().getDisplayMetrics().widthPixels, 0, Gravity.NO_GRAVITY);
            mDialog.setDialogId(R.id.id_dialog_input_edit);
            mDialog.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            activity.showDialogIfActive("com.dalvoro.framework.common.CONFIRM", DialogGeneratorFragment.newInstance(mDialog));
        }

        class ViewHolder2 {
            @InjectId(id = R.id.id_6)
            ViewGroup groupSquareContainer;
            @InjectId(id = R.id.id_7)
            ImageView imageFelling;
            @InjectId(id = R.id.id_8)
            ViewGroup groupBottom;
            @InjectId(id = R.id.id_9)
            MyFontTextView textDate;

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

            @InjectId(id = R.id.id_10)
            ImageView imageSupportStatus;
            @InjectId(id = R.id.id_11)
            MyFontTextView textSupport;
            @InjectId(id = R.id.id_12)
            FlipImageView vtbSupport;
            @InjectId(id = R.id.id_13)
            ImageView imageSupportAdd;

            @InjectId(id = R.id.id_15)
            ViewGroup groupSupport;
            @InjectId(id = R.id.id_16)
            MyFontTextView textGroupSupport;
            @InjectId(id = R.id.id_17)
            GridView groupSupportImage;

            @InjectId(id = R.id.id_18)
            LinearLayout groupComment;
            @InjectId(id = R.id.id_19)
            LinearLayout commentItem0;
            @InjectId(id = R.id.id_20)
            LinearLayout commentItem1;
            @InjectId(id = R.id.id_21)
            MyFontTextView textCommentMore;
            @InjectId(id = R.id.id_22)
            ViewGroup groupSendComment;
            @InjectId(id = R.id.id_23)
            MyFontTextView textSendComment;
            @InjectId(id = R.id.id_24)
            ViewGroup groupSendSupport;
            @InjectId(id = R.id.id_25)
            MyFontTextView textSendSupport;

            @InjectId(id = R.id.id_14)
            MyFontTextView textContent;


            @InjectId(id = R.id.id_26)
            ImageView imageLuckyMoney;
            /**
             * Cell size of the likers grid, in pixels from dimen_30, used for both avatars and the
             * count bubble.
             */
            int imageWidth = getResources().getDimensionPixelSize(R.dimen.dimen_30);

            GridAdapter mGridAdapter;

            /**
             * Hides the likers area when nobody liked the post. Otherwise the grid adapter is
             * created once per holder and, on later binds of a recycled row, switched to the new
             * Felling instead of being replaced.
             */
            void setUpSupportImage(Felling mFelling) {
                if (mFelling.getListSupportPerson().isEmpty()) {
                    groupSupport.setVisibility(View.GONE);
                } else {
                    textGroupSupport.setText("赞过的人");
                    groupSupport.setVisibility(View.VISIBLE);
                    // A grid without an adapter means this holder has never shown likers, so
                    // mGridAdapter is still null and is created here.
                    if (groupSupportImage.getAdapter() == null) {
                        mGridAdapter = new GridAdapter(mFelling);
                        groupSupportImage.setAdapter(mGridAdapter);
                    } else {
                        mGridAdapter.notifyDataSetChanged(mFelling);
                    }
                }
            }

            /**
             * Shows a preview of at most two comments: the first whenever the list is non-empty
             * and the second only when there are two or more. The footer shows getCommentCount
             * rather than the list size.
             */
            void setUpComment(Felling mFelling) {
                if (mFelling.getListComment().isEmpty()) {
                    groupComment.setVisibility(View.GONE);
                } else {
                    textCommentMore.setText(String.format("查看全部%1$d条评论", mFelling.getCommentCount()));
                    groupComment.setVisibility(View.VISIBLE);
                    Comment mComment = mFelling.getListComment().get(0);

                    // Each comment row caches its four text views in a CommentItem stored as the
                    // row's tag, so only the first bind of that row calls findViewById.
                    CommentItem item0 = (CommentItem) commentItem0.getTag();
                    if (item0 == null) {
                        item0 = new CommentItem();
                        item0.textFrom = (MyFontTextView) commentItem0.findViewById(R.id.id_1);
                        item0.textDivider = (MyFontTextView) commentItem0.findViewById(R.id.id_2);
                        item0.textTo = (MyFontTextView) commentItem0.findViewById(R.id.id_3);
                        item0.textComment = (MyFontTextView) commentItem0.findViewById(R.id.id_5);
                        commentItem0.setTag(item0);
                    }
                    item0.textFrom.setText(mComment.getUserNameFrom());
                    // A plain comment shows only its author and text; a reply also shows the
                    // divider and the name it answers.
                    if (!mComment.isReplyComment()) {
                        item0.textDivider.setVisibility(View.GONE);
                        item0.textTo.setVisibility(View.GONE);
                    } else {
                        item0.textDivider.setVisibility(View.VISIBLE);
                        item0.textTo.setVisibility(View.VISIBLE);
                        item0.textTo.setText(mComment.getUserNameTo());
                    }
                    item0.textComment.setText(mComment.getContent());

                    // The second preview row appears only when the list holds at least two
                    // comments.
                    if (mFelling.getListComment().size() > 1) {
                        commentItem1.setVisibility(View.VISIBLE);
                        CommentItem item1 = (CommentItem) commentItem1.getTag();
                        if (item1 == null) {
                            item1 = new CommentItem();
                            item1.textFrom = (MyFontTextView) commentItem1.findViewById(R.id.id_1);
                            item1.textDivider = (MyFontTextView) commentItem1.findViewById(R.id.id_2);
                            item1.textTo = (MyFontTextView) commentItem1.findViewById(R.id.id_3);
                            item1.textComment = (MyFontTextView) commentItem1.findViewById(R.id.id_5);
                            commentItem1.setTag(item1);
                        }
                        mComment = mFelling.getListComment().get(1);
                        item1.textFrom.setText(mComment.getUserNameFrom());
                        if (!mComment.isReplyComment()) {
                            item1.textDivider.setVisibility(View.GONE);
                            item1.textTo.setVisibility(View.GONE);
                        } else {
                            item1.textDivider.setVisibility(View.VISIBLE);
                            item1.textTo.setVisibility(View.VISIBLE);
                            item1.textTo.setText(mComment.getUserNameTo());
                        }
                        item1.textComment.setText(mComment.getContent());
                    } else {
                        // Hidden for a single comment so a recycled row does not keep showing a
                        // second comment from an earlier post.
                        commentItem1.setVisibility(View.GONE);
                    }
                }
            }

            /**
             * Cached text views of one preview comment row.
             */
            class CommentItem {
                MyFontTextView textFrom;
                MyFontTextView textDivider;
                MyFontTextView textTo;
                MyFontTextView textComment;
            }

            /**
             * Grid adapter for the likers area. Cell 0 is the like icon, cells 1 to 7 are avatars
             * and cell 8, when present, is a bubble with the like count. Example: 3 likers give 4
             * cells; 12 likers give 9 cells, the last showing the count.
             */
            class GridAdapter extends BaseAdapter {
                Felling felling;

                public GridAdapter(Felling mFelling) {
                    felling = mFelling;
                }

                @Override
                public int getCount() {
                    // the first cell is the support icon, so persons are shifted by one
                    return felling.getListSupportPerson().size() < 9
                            ? felling.getListSupportPerson().size() + 1 : 9;
                }

                @Override
                public Object getItem(int position) {
                    return felling.getListSupportPerson().get(position);
                }

                @Override
                public long getItemId(int position) {
                    return position;
                }

                /**
                 * Positions below 8 are icon or avatar cells; position 8, the only higher one
                 * because getCount caps at 9, is the count bubble.
                 */
                @Override
                public int getItemViewType(int position) {
                    return position < 8 ? 0 : 1;
                }

                /**
                 * Two view types so the grid recycles avatar cells and the count bubble
                 * separately.
                 */
                @Override
                public int getViewTypeCount() {
                    return 2;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    switch (getItemViewType(position)) {
                    case 0:
                        // A new avatar cell is a FrameLayout holding the avatar and a hidden VIP
                        // badge at the same size; both are found again by the ids id_0 and id_1.
                        if (convertView == null) {
                            AbsListView.LayoutParams mLayoutParams = new AbsListView.LayoutParams(imageWidth, imageWidth);
                            FrameLayout.LayoutParams mLayoutParams1 = new FrameLayout.LayoutParams(imageWidth, imageWidth);

                            ImageView imageView = new ImageView(getActivity());
                            imageView.setImageResource(R.drawable.shape_oval_solidgray_image);
                            imageView.setLayoutParams(mLayoutParams);
                            imageView.setId(R.id.id_0);


                            ImageView imageVip = new ImageView(getActivity());
                            imageVip.setImageResource(R.drawable.bg_header_vip1);
                            imageVip.setVisibility(View.INVISIBLE);
                            imageVip.setId(R.id.id_1);

                            convertView = new FrameLayout(getActivity());
                            ((FrameLayout) convertView).addView(imageView, mLayoutParams1);
                            ((FrameLayout) convertView).addView(imageVip, mLayoutParams1);
                        }

                        // Cell 0 reuses the avatar layout to show the like icon at its own size,
                        // centered vertically, with the VIP badge hidden.
                        if(position == 0){
                            ImageView imageView = (ImageView) convertView.findViewById(R.id.id_0);
                            ImageView imageVip = (ImageView) convertView.findViewById(R.id.id_1);
                            imageVip.setVisibility(View.INVISIBLE);

                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT);
                            params.gravity = Gravity.CENTER_VERTICAL;
                            imageView.setLayoutParams(params);

                            imageView.setImageResource(R.drawable.status_support);
                        } else {
                            // The avatar's layout params are set back to a square here because
                            // cell 0 switches them to wrap-size, and the grid can hand a former
                            // cell 0 back for an avatar position.
                            Person mPerson = (Person) getItem(position - 1);
                            ImageView imageView = (ImageView) convertView.findViewById(R.id.id_0);
                            ImageView imageVip = (ImageView) convertView.findViewById(R.id.id_1);
                            Util.setVipImage(mPerson.getVipLevel(), imageVip);
                            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            imageView.setLayoutParams(new FrameLayout.LayoutParams(imageWidth,imageWidth));
                            mUtilImageLoader.displayCornerImageName(mPerson.getPicture(), imageView,
                                R.dimen.dimen_30, R.drawable.shape_oval_solidgray_image);
                        }
                        break;
                    // The count bubble is a round gray label whose text is the post's like count
                    // padded with one space on each side, e.g. " 12 ".
                    case 1:
                        if (convertView == null) {
                            AbsListView.LayoutParams mLayoutParams = new AbsListView.LayoutParams(imageWidth, imageWidth);
                            MyFontTextView textView = new MyFontTextView(getActivity(), null, R.style.styleText_label);
                            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.textsize_label));
                            textView.setBackgroundResource(R.drawable.shape_oval_storegray);
                            textView.setTextColor(getResources().getColor(R.color.color_text_gray));
                            textView.setGravity(Gravity.CENTER);
                            textView.setLayoutParams(mLayoutParams);
                            convertView = textView;
                        }
                        ((MyFontTextView) convertView).setText(String.format(" %1$d ", felling.getSupportCount()));
                        break;
                    }
                    return convertView;
                }

                /**
                 * Points the grid at another Felling and redraws it; used when a recycled row
                 * shows a different post.
                 */
                public void notifyDataSetChanged(Felling mFelling) {
                    felling = mFelling;
                    notifyDataSetChanged();
                }
            }
        }

        /**
         * Tag object for banner rows. getView neither injects nor reads these fields and keeps the
         * pager and dot container in fragment fields instead.
         */
        class ViewHolder1 {
            @InjectId(id = R.id.imageView)
            ImageView imageView;
            @InjectId(id = R.id.adv_pager)
            ViewPager advPager;
            @InjectId(id = R.id.viewGroup)
            ViewGroup group;
        }

        /**
         * Holder for ad rows, filled by findViewById in getView.
         */
        class ViewHolder3 {
            @InjectId(id = R.id.iv_banner)
            ImageView iv_banner;
            @InjectId(id = R.id.ad)
            LinearLayout ad;
        }

        /**
         * Loads one page for MyAdapter. In the background it resolves the account, fetches mPerson
         * once, requests posts for the current tab, parses the nested lists into each Felling and,
         * for page 1, puts a banner row first. onPostExecute hands the rows to the base class or
         * reports the failure.
         */
        class MyAsyncTask extends RequestAsyncTask {
            /**
             * Rows built in the background and handed over in onPostExecute; each page gets a new
             * task and so a new list.
             */
            List<Felling> fellings = new ArrayList<Felling>();

            public MyAsyncTask(int currentPage, int pageSize) {
                super(currentPage, pageSize);
            }

            @Override
            protected HttpResponse doInBackground(String... unused) {
                HttpResponse result = null;
                RequestFelling r = new RequestFelling(activity);
                try {
                    // A missing account makes a guest request: both stay null and the server gets
                    // no user id or token.
                    Integer mUserId;
                    String token;
                    try {
                        // A null account is turned into ExceptionAccount so that the inner catch,
                        // not the outer one, handles it and the page still loads as a guest.
                        if (activity.getAccount() == null) {
                            throw new ExceptionAccount();
                        }
                        mUserId = activity.getAccount().getUserId();
                        token = activity.getAccount().getToken();
                        // mPerson is fetched at most once per login, since it is only requested
                        // while null; a failed fetch leaves it null and the next page tries again.
                        if (mPerson == null && mUserId != null) {
                            RequestAccount mRequestAccount = new RequestAccount(activity);
                            HttpResponse hr = mRequestAccount.getCurrentAccountInfo(mUserId);
                            if (hr.isSuccess()) {
                                mPerson = mJSONSerializer.deSerialize(hr.getJsonData(), Person.class);
                            }
                        }
                    } catch (ExceptionAccount eA) {
                        mUserId = null;
                        token = null;
                    }

                    // TYPE_NEW asks for all posts with the sex filter, token and fixed arguments;
                    // every other type, TYPE_ATTENTION included, asks for the attention feed,
                    // which takes no token.
                    switch (dataType) {
                    case TYPE_NEW:
                        result = r.getAllFelling(mUserId, null, getCurrentPage(), getPageSize(),
                                fragmentHome.getFilterSex(), 1, null,token);
                        break;
                    default:
                        result = r.getAllAttentionFelling(mUserId, getCurrentPage(), getPageSize(), fragmentHome.getFilterSex());
                        break;
                    }

                    // A failed post request skips parsing and the banner fetch and is returned as
                    // is.
                    if (result.isSuccess()) {
                        JSONArray array = result.getJsonDataList();
                        Log.d("array",""+result.getJsonDataList());
                        // Each array element becomes one Felling; nested arrays are appended to
                        // the lists that the Felling's getters return.
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject o = array.getJSONObject(i);
                            Felling f = mJSONSerializer.deSerialize(o, Felling.class);
                            // momentPhotoList holds the photos; the first one becomes the row's
                            // main image.
                            if (o.has("momentPhotoList")) {
                                List<FellingImage> list = mJSONSerializer.deSerialize(
                                        o.getJSONArray("momentPhotoList"), FellingImage.class);
                                if (list != null) {
                                    f.getListImage().addAll(list);
                                }
                            }
                            // sayGoodUserVOList holds the likers shown in the grid; null entries
                            // are dropped.
                            if (o.has("sayGoodUserVOList")) {
                                JSONArray personArray = o.getJSONArray("sayGoodUserVOList");
                                for (int j = 0; j < personArray.length(); j++) {
                                    Person p = mJSONSerializer.deSerialize(personArray.getJSONObject(j),
                                            Person.class);
                                    if (p != null) {
                                        f.getListSupportPerson().add(p);
                                    }
                                }
                            }
                            // commentList feeds the two-comment preview.
                            if (o.has("commentList")) {
                                JSONArray commentArray = o.getJSONArray("commentList");
                                for (int j = 0; j < commentArray.length(); j++) {
                                    Comment c = mJSONSerializer.deSerialize(commentArray.getJSONObject(j),
                                            Comment.class);
                                    f.getListComment().add(c);
                                }
                            }
                            // activityLabelNew becomes the topic that formatContent turns into a
                            // tappable prefix.
                            if (o.has("activityLabelNew")) {
                                Subject s = mJSONSerializer.deSerialize(o.getJSONObject("activityLabelNew"), Subject.class);
                                f.setSubject(s);
                            }

                            // focusPicture makes this row an ad row, since getItemViewType checks
                            // getAD first.
                            if (o.has("focusPicture")) {
                                ADVo ad = mJSONSerializer.deSerialize(o.getJSONObject("focusPicture"), ADVo.class);
                                f.setAD(ad);
                            }

                            fellings.add(f);
                        }

                        // Banners are fetched only for page 1, so the carousel row sits at the top
                        // of a fresh list and later pages add none.
                        if(getCurrentPage() == 1) {
                            RequestComment r1 = new RequestComment(activity);
                            // From here on result holds the banner response, and that response is
                            // what onPostExecute tests.
                            result = r1.getTopBannerImage();
                            if (result.isSuccess()) {
                                bannerArray = result.getJsonDataList();
                                // The list is fetched on the background thread and kept only in
                                // the banner row. The bind copies it into the shared bannerVos
                                // field when it builds the new pager adapter.
                                List<BannerVo> bannerVos = new ArrayList<BannerVo>();
                                bannerVos = mJSONSerializer.deSerialize(result.getJsonDataList(), BannerVo.class);

                                // An empty or missing banner list adds no row, so the list starts
                                // with a post.
                                if(bannerVos != null && !bannerVos.isEmpty()) {
                                    Felling banner = new Felling();
                                    banner.setBannerVoList(bannerVos);
                                    fellings.add(0, banner);
                                }

                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception, including JSON errors and null accesses, becomes an exception
                    // response for onPostExecute.
                    e.printStackTrace();
                    result = HttpResponse.createException(e);
                }
                return result;
            }

            @Override
            protected void onPostExecute(HttpResponse result) {
                // fellings is passed on only on success; on failure any rows already parsed are
                // dropped.
                if (result.isSuccess()) {
                    onLoadingSuccess(fellings);
                } else {
                    onLoadingFail(result.getException());
                    // Account errors fail the load quietly; other failures show a toast built from
                    // the response.
                    if (!ExceptionAccount.isExceptionAccount(result.getException())) {
                        MyToast.toast(activity, result);
                    }
                }
            }
        }

        /**
         * Opens a chat with chatUserId if the server allows it. Otherwise a confirm dialog offers
         * a gift, and PayAsyncTask pays for it, sends a gift message and then opens the chat.
         */
        class ChatAsyncTask extends RequestAsyncTask {
            Integer chatUserId;

            boolean isChatAble;
            Double amount;
            Double userAmount;

            public ChatAsyncTask(Integer userId) {
                chatUserId = userId;
            }

            @Override
            protected HttpResponse doInBackground(String... unused) {
                HttpResponse result = null;
                RequestMessage rm = new RequestMessage(activity);
                try {
                    // A missing account makes getAccount() null here; the catch turns the
                    // resulting exception into a failed response.
                    result = rm.isLaunchChatToPerson(activity.getAccount().getUserId(), chatUserId);
                    if (result.isSuccess()) {
                        if (result.getJsonResult().has("amount")) {
                            amount = result.getJsonResult().getDouble("amount");
                        }
                        if (result.getJsonResult().has("myAmount")) {
                            userAmount = result.getJsonResult().getDouble("myAmount");
                        }
                        if (result.getJsonResult().has("flag")) {
                            isChatAble = result.getJsonResult().getBoolean("flag");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    result = HttpResponse.createException(e);
                }
                return result;
            }

            /**
             * The chat check's amounts are parsed in doInBackground. A failed check shows its
             * error; otherwise only the flag decides what happens here.
             */
            @Override
            protected void onPostExecute(HttpResponse result) {
                activity.dismissLoading();
                if (!result.isSuccess()) {
                    activity.alertToast(result);
                    return;
                }

                // The chat or the dialog is opened in a runnable handed to the host's postDelayed,
                // after the loading indicator is dismissed.
                activity.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // isChatAble is false by default. A response without "flag", or flag
                        // false, shows the gift dialog instead of opening the chat.
                        if (isChatAble) {
                            Bundle extras = new Bundle();
                            extras.putInt("com.dalvoro.framework.common.ID", chatUserId);
                            activity.startActivity(ActivityChat.class, new Bundle[] { extras });
                        } else {
                            // Centered confirm dialog built from dialog_confirm. Each button
                            // receives the dialog as init parameter 0 and dismisses it through
                            // that reference.
                            final DialogCustom dc = new DialogCustom(activity, R.style.styleDialog);
                            Window window = dc.getWindow();
                            WindowManager.LayoutParams lp = window.getAttributes();
                            lp.gravity = Gravity.CENTER;
                            dc.getWindow().setAttributes(lp);
                            View rootView = LayoutInflater.from(activity).inflate(R.layout.dialog_confirm, null);// 得到加载view
                            ((TextView) rootView.findViewById(R.id.id_0)).setText(R.string.string_uyeo);
                            ((TextView) rootView.findViewById(R.id.id_1)).setText("送TA一支百合");

                            rootView.findViewById(R.id.id_nagetive).setOnClickListener(
                                    new MyViewOnClickListener<Object>(dc) {

                                        @Override
                                        public void onClick(View v) {
                                            DialogCustom dc = (DialogCustom) getInitParams(0);
                                            dc.dismiss();
                                        }
                                    });
                            rootView.findViewById(R.id.id_positive).setOnClickListener(
                                    new MyViewOnClickListener<Object>(dc) {

                                        @Override
                                        public void onClick(View v) {
                                            DialogCustom dc = (DialogCustom) getInitParams(0);
                                            dc.dismiss();

                                            // The payment task starts in a runnable posted to the
                                            // host after the dialog is dismissed.
                                            activity.post(new Runnable() {

                                                @Override
                                                public void run() {
                                                    activity.executeAsyncTask(new PayAsyncTask());
                                                }
                                            });
                                        }
                                    });
                            // The cancel button gets gray text and the greeting button red text,
                            // replacing the layout's defaults.
                            Button bt = (Button) rootView.findViewById(R.id.id_nagetive);
                            bt.setText("取消");
                            bt.setTextColor(getResources().getColor(R.color.color_text_gray));
                            Button bt1 = (Button) rootView.findViewById(R.id.id_positive);
                            bt1.setText("打招呼");
                            bt1.setTextColor(getResources().getColor(R.color.color_text_red));
                            dc.setContentView(rootView);
                            // 80 percent of the screen width, cast down to whole pixels: a 1080 px
                            // screen gives 864 px.
                            dc.setWidth((int) (getResources().getDisplayMetrics().widthPixels * 0.8));

                            // Shown under the same CONFIRM key that the comment dialog uses.
                            activity.showDialogIfActive("com.dalvoro.framework.common.CONFIRM",
                                    DialogGeneratorFragment.newInstance(dc));
                        }
                    }
                });
            }

            @Override
            protected void onPreExecute() {
                activity.showLoading(R.string.string_dialog_requesting, false);
            }

            /**
             * Pays for the gift in the background, then looks up the target's IM account and sends
             * a gift message. A failed payment keeps the server's code; onPostExecute opens a
             * recharge prompt for code "1501" and shows a toast for the rest.
             */
            class PayAsyncTask extends RequestAsyncTask {
                String payChatCode;

                @Override
                protected HttpResponse doInBackground(String... unused) {
                    HttpResponse result = null;
                    try {
                        RequestFelling rc = new RequestFelling(activity);
                        // Charges the viewer for a gift to chatUserId.
                        result = rc.supportBaseFellingGiftByAmount(activity.getAccount().getUserId(), chatUserId);
                        // The code is kept only from failed responses.
                        if (!result.isSuccess()) {
                            if (result.getJsonResult().has("code")) {
                                payChatCode = result.getJsonResult().getString("code");
                            }
                        } else {
                            // The gift returned by the server supplies the message's image, name,
                            // points and price.
                            VirtualGift mVirtualGift = mJSONSerializer.deSerialize(result.getJsonData(), VirtualGift.class);
                            if (mVirtualGift != null) {
                                // 送百合成功发送交互消息
                                RequestMessage r = new RequestMessage(activity);
                                // The message goes out only when this lookup succeeds and returns
                                // a user name.
                                result = r.getHuanXinIMAccount(chatUserId);
                                if (result.isSuccess()) {
                                    String toChatUsername = result.getJsonData().getString("userName");
                                    if (toChatUsername != null) {
                                        // Gift attributes are all strings. The info line is the
                                        // gift name, a line break and the points; e.g. name "Lily"
                                        // with support count 5 gives "Lily\n总易元+5".
                                        EMMessage message = EMMessage.createTxtSendMessage("gift message", toChatUsername);
                                        message.setAttribute("count", "1");
                                        message.setAttribute("ext_type", "gift");
                                        message.setAttribute("imgName", mVirtualGift.getImage());
                                        message.setAttribute("info", String.format("%1$s\n总易元+%2$d", mVirtualGift.getName(), mVirtualGift.getSupportCount()));
                                        message.setAttribute("name", mVirtualGift.getName());
                                        message.setAttribute("price", String.valueOf(mVirtualGift.getPrice()));
                                        // A one-to-one chat message, sent through the IM client's
                                        // chat manager.
                                        message.setChatType(EMMessage.ChatType.Chat);
                                        EMClient.getInstance().chatManager().sendMessage(message);
                                    }
                                    isChatAble = true;
                                }
                            }
                        }
                    } catch (Exception e) {
                        Mylog.printStackTrace(e);
                        result = HttpResponse.createException(e);
                    }
                    return result;
                }

                @Override
                protected void onPostExecute(HttpResponse result) {
                    activity.dismissLoading();
                    // Success opens the chat with the target user.
                    if (result.isSuccess()) {
                        Bundle extras = new Bundle();
                        extras.putInt("com.dalvoro.framework.common.ID", chatUserId);
                        activity.startActivity(ActivityChat.class, new Bundle[] { extras });
                    } else {
                        // Only code "1501" gets the confirm dialog; its positive button opens the
                        // recharge screen in a posted runnable.
                        if ("1501".equals(payChatCode)) {
                            activity.confirmDialog(R.string.string_uyeo, result.getMessage(), R.string.string_negative, R.string.string_positive,
                                    new DialogGenerator.DialogListenerConfirm() {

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
                            activity.alertToast(result);
                        }
                    }
                }

                @Override
                protected void onPreExecute() {
                    activity.showLoading(R.string.string_dialog_requesting, false);

                }
            }
        }

        /**
         * Likes a post for MyAdapter. The background step sends the like, parses an optional match
         * with common interests, marks the Felling liked, raises its count and puts the liker sent
         * by the server first. onPostExecute refreshes the tapped row and opens the matching
         * dialog if a match came back.
         */
        class SupportRequestAsyncTask extends RequestAsyncTask {
            Felling felling;
            ViewHolder2 viewHolder;
            SupportMatch supportMatch;

            public SupportRequestAsyncTask(ViewHolder2 viewHolder, Felling mFelling) {
                felling = mFelling;
                this.viewHolder = viewHolder;
            }

            @Override
            protected HttpResponse doInBackground(String... unused) {
                HttpResponse result = null;
                RequestFelling r = new RequestFelling(activity);
                try {
                    result = r.supportFelling(activity.getAccount().getUserId(), felling.getId(), 1);
                    if (result.isSuccess()) {
                        // A data object in the reply means a match; commonInterests strings are
                        // added to its interest list.
                        if (result.getJsonResult().has("data")){
                            supportMatch = activity.getJSONSerializer()
                                    .deSerialize(result.getJsonData(),SupportMatch.class);

                            if (result.getJsonData().has("commonInterests")){
                                JSONArray array = result.getJsonData().getJSONArray("commonInterests");
                                for (int i = 0; array != null && i < array.length(); i++) {
                                    supportMatch.getInterests().add(array.getString(i));
                                }
                            }
                        }
                        felling.setSupportType(1);
                        // A null count becomes 1, otherwise it grows by one: 4 becomes 5.
                        felling.setSupportCount(felling.getSupportCount() == null ? 1 : felling.getSupportCount() + 1);
                        if (result.getJsonResult().has("sayGoodUserVO")) {
                            Person p = mJSONSerializer.deSerialize(result.getJsonResult().getJSONObject("sayGoodUserVO"), Person.class);
                            if (p != null) {
                                // Inserted at index 0, so the new liker becomes the first avatar,
                                // in grid cell 1.
                                felling.getListSupportPerson().add(0, p);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    result = HttpResponse.createException(e);
                }
                return result;
            }

            @Override
            protected void onPostExecute(HttpResponse result) {
                activity.dismissLoading();
                if (!result.isSuccess()) {
                    activity.alertToast(result);
                } else {
                    // Refreshes only the tapped row's like icon and likers grid from the changed
                    // Felling; the adapter is not notified.
                    viewHolder.textSendSupport
                            .setCompoundDrawablesWithIntrinsicBounds(felling.isSupported() ? R.drawable.status_support_home_1
                                    : R.drawable.status_support_home_0, 0, 0, 0);
                    viewHolder.setUpSupportImage(felling);

                    if (supportMatch != null){
                        Bundle extras = new Bundle();
                        extras.putParcelable("com.dalvoro.framework.common.PARCELABLE",supportMatch);
                        activity.startActivity(ActivityDialogMatching.class,15,new Bundle[]{extras});
                        // Zoom-in enter animation for the matching dialog and no exit animation.
                        activity.overridePendingTransition(R.anim.set_zoom_in_match, 0);
                    }
                }
            }

            @Override
            protected void onPreExecute() {
                activity.showLoading(false);
            }
        }

        /**
         * Follows or unfollows the author of the post, based on the Felling's current state, and
         * sets attentionType to 1 or 0 only after the server accepts.
         */
        class AttentionRequestAsyncTask extends RequestAsyncTask {
            Felling felling;
            ViewHolder2 viewHolder;

            public AttentionRequestAsyncTask(ViewHolder2 viewHolder, Felling mFelling) {
                felling = mFelling;
                this.viewHolder = viewHolder;
            }

            @Override
            protected HttpResponse doInBackground(String... unused) {
                HttpResponse result = null;
                RequestPerson r = new RequestPerson(activity);
                try {
                    if (felling.isAttentionPerson()) {
                        // Unfollow path; the Felling keeps its old state if the server refuses.
                        result = r.removeMyAttention(activity.getAccount().getUserId(), felling.getUserId());
                        if (result.isSuccess()) {
                            felling.setAttentionType(0);
                        }
                    } else {
                        result = r.addToMyAttention(activity.getAccount().getUserId(), felling.getUserId());
                        if (result.isSuccess()) {
                            felling.setAttentionType(1);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    result = HttpResponse.createException(e);
                }
                return result;
            }

            @Override
            protected void onPostExecute(HttpResponse result) {
                activity.dismissLoading();
                if (!result.isSuccess()) {
                    activity.toast(result);
                } else {
                    viewHolder.textAttention.setSelected(felling.isAttentionPerson());
                    viewHolder.textAttention.setText(felling.isAttentionPerson() ? "已关注" : "关注");
                    // After a follow or unfollow, every other post in listData by the same user
                    // gets the same attention state, so all of that user's rows agree.
                    for (Felling f : listData) {
                        if (f != null) {
                            // Matches by author id and skips the tapped post by post id; null
                            // entries are skipped first.
                            if (felling.getUserId().equals(f.getUserId()) && !felling.getId().equals(f.getId())) {
                                f.setAttentionType(felling.getAttentionType());
                            }
                        }
                    }
                    // The row that was tapped is updated directly above. This redraws the other
                    // rows whose state the loop above changed.
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            protected void onPreExecute() {
                activity.showLoading(R.string.string_dialog_requesting, false);

            }
        }

        /**
         * Posts a comment of type "MOMENT" on the Felling. If the reply has an id, a local Comment
         * is built so the row shows the new comment without a reload.
         */
        class CommentAsyncTask extends RequestAsyncTask {
            String text;
            Comment comment;
            Felling felling;

            public CommentAsyncTask(Felling mFelling, String t) {
                text = t;
                felling = mFelling;
            }

            @Override
            protected HttpResponse doInBackground(String... unused) {
                HttpResponse result = null;
                RequestComment r = new RequestComment(activity);
                try {
                    result = r.comment(activity.getAccount().getUserId(), null, text, felling.getId(), "MOMENT", null);
                    if (result.isSuccess()) {
                        if (result.getJsonResult().has("id")) {
                            comment = new Comment();
                            // The local copy takes the server's id, the typed text, the current
                            // time in milliseconds and status 1.
                            comment.setId(result.getJsonResult().getInt("id"));
                            comment.setContent(text);
                            comment.setDate(System.currentTimeMillis());
                            comment.setStatus(1);
                            comment.setTargetId(felling.getId());
                            // mPerson was filled by the page task. The comment's author fields
                            // come from it when it is set, not from the server reply.
                            if (mPerson != null) {
                                comment.setUserHeaderFrom(mPerson.getHeader());
                                comment.setUserIdFrom(mPerson.getUserId());
                                comment.setUserNameFrom(mPerson.getName());
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    result = HttpResponse.createException(e);
                }
                return result;
            }

            @Override
            protected void onPostExecute(HttpResponse result) {
                activity.dismissLoading();
                if (result.isSuccess()) {
                    if (comment != null) {
                        // Appended at the end. A post that already previews two comments keeps
                        // showing its first two, while the footer count goes up by one, e.g. 7 to
                        // 8.
                        felling.getListComment().add(comment);
                        felling.setCommentCount(felling.getCommentCount() == null ? 1 : felling.getCommentCount() + 1);
                    }
                    // Redraws all visible rows, including this post's comment preview.
                    mAdapter.notifyDataSetChanged();

                } else {
                    activity.alertToast(result);
                }
            }

            @Override
            protected void onPreExecute() {
                activity.showLoading(R.string.string_dialog_commiting, false);

            }
        }
    }

    /**
     * Reacts only when the changed key maps to the "myDynamics" tip. A set tip triggers a fetch of
     * the newest followed user's photos before the header is redrawn; a cleared tip redraws the
     * header at once, which hides the tip views.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if("myDynamics".equals(mMyUtilUseShareProperty.getChangedNewtip(key))){
            if(mMyUtilUseShareProperty.hasNewtip("myDynamics")){
                activity.executeAsyncTask(new UpdateNewFellingUserHeader());
            }else {
                if(groupTitle != null){
                    setupNewAttentionView();
                }
            }
        }
    }

    //--Event----------------------------------------------------------------------------------------------------------
    public static class EventNew{}
    /**
     * Only the TYPE_NEW instance reloads on this event. The call is posted through the host with
     * mPullRefresh instead of running in the bus callback, and initializingData loads only when
     * listData is empty.
     */
    @Subscribe
    public void onEventFragmentDataUpdateNew(EventNew event){
        if(dataType == TYPE_NEW) {
            activity.post(mPullRefresh, new Runnable() {
                @Override
                public void run() {
                    initializingData();
                }
            });
        }
    }
    public static class EventAttention{}
    /**
     * Same as the EventNew handler, for the TYPE_ATTENTION instance; that tab also rechecks login
     * state and swaps the list and the login prompt.
     */
    @Subscribe
    public void onEventFragmentDataUpdateAttention(EventAttention event){
        if(dataType == TYPE_ATTENTION) {
            activity.post(mPullRefresh, new Runnable() {
                @Override
                public void run() {
                    initializingData();
                }
            });
        }
    }

    /**
     * Runs for both tab types. Clears the profile and rows and invalidates the adapter, then
     * reloads in a second posted step; the empty listData makes initializingData fetch again for
     * the new account.
     */
    @Subscribe
    public void onAccountLogin(UtilBus.EventLogin event) {
        activity.post(mPullRefresh, new Runnable() {
            @Override
            public void run() {
                // Cleared so the next page task fetches the newly logged-in account's profile.
                mPerson = null;
                listData.clear();
                mAdapter.notifyDataSetInvalidated();

                // The reload is posted separately, so it runs only after the clearing step has
                // finished.
                activity.post(mPullRefresh, new Runnable() {
                    @Override
                    public void run() {
                        initializingData();
                    }
                });
            }
        });
    }

    /**
     * Same steps as the login handler. Afterwards the TYPE_ATTENTION tab shows the login prompt
     * and loads nothing, while TYPE_NEW reloads as a guest.
     */
    @Subscribe
    public void onAccountLogout(UtilBus.EvenLogout event) {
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


    //--Life Cycle-----------------------------------------------------------------------------------------------------
    @Override
    public void onDestroy() {
        // Undoes both registrations from onCreate so the bus and preferences no longer call a
        // destroyed fragment.
        super.onDestroy();
        mUtilBus.unregister(this);
        mMyUtilUseShareProperty.unregisterOnSharedPreferenceChangeListener(this);
        // Ends the banner auto-advance loop, which checks this field on every pass.
        advThread = null;
    }

    /**
     * Banner list that the current pager's click handlers index by page. The banner bind assigns
     * it from the banner row, and BannerAsyncTask also assigns it.
     */
    List<BannerVo> bannerVos;
    /**
     * Raw banner JSON, stored by the page task and by BannerAsyncTask.
     */
    JSONArray bannerArray;
    JSONArray adArray;


    /**
     * Fetches the banner list into bannerArray and bannerVos in the background; the post step only
     * closes the loading indicator and does not rebuild the pager.
     */
    class BannerAsyncTask extends RequestAsyncTask {

        @Override
        protected HttpResponse doInBackground(String... unused) {
            HttpResponse result = null;
            RequestComment r = new RequestComment(activity);
            try {
                result = r.getTopBannerImage();
                if (result.isSuccess()) {
                    bannerArray = result.getJsonDataList();
                    bannerVos   = new ArrayList<BannerVo>();
                    bannerVos   = mJSONSerializer.deSerialize(result.getJsonDataList(), BannerVo.class);
                }
            } catch (Exception e) {
                e.printStackTrace();
                result = HttpResponse.createException(e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(HttpResponse result) {
            activity.dismissLoading();
        }
    }

    /**
     * Pager adapter over ready-made page views. instantiateItem adds the page to the pager and
     * attaches a click handler that opens the screen for the banner at the same index in
     * bannerVos.
     */
    private final class AdvAdapter extends PagerAdapter {

        private List<View> views = null;

        public AdvAdapter(List<View> views){
            this.views = views;
        }

        /**
         * Removes the page view for that position from the pager.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager)container).removeView(views.get(position));
        }

        @Override
        public void finishUpdate(View container) {}

        @Override
        public int getCount() {
            return views.size();
        }

        /**
         * The type, url and title are read when the page is created; the target id is read from
         * bannerVos again at click time.
         */
        @Override
        public Object instantiateItem(View container, final int position) {
            ((ViewPager) container).addView(views.get(position), 0);
            final String bannerType = bannerVos.get(position).getType();
            final String targetUrl = bannerVos.get(position).getTargetUrl();
            final String tittle = bannerVos.get(position).getTitle();
            // The branches match those of the ad row in getView: fixed type strings choose the
            // VIP, party, exchange or special screens by id, "URL" opens a web view, and other
            // types do nothing.
            views.get(position).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (bannerType.equals("VIP")) {
                        Bundle extras = new Bundle();
                        Integer id = bannerVos.get(position).getTargetId();
                        extras.putInt("com.dalvoro.framework.common.ID", id == null ? 0 : id);
                        activity.startActivity(ActivityVIP.class, new Bundle[] { extras });
                    } else if (bannerType.equals("活动")) {
                        Bundle extras = new Bundle();
                        extras.putInt("com.dalvoro.framework.common.ID", bannerVos.get(position).getTargetId());
                        extras.putInt("com.dalvoro.framework.common.TYPE", ActivityPartyDetail.TYPE_PARTY);
                        activity.startActivity(ActivityPartyDetail.class, new Bundle[] { extras });
                    } else if (bannerType.equals("商品")) {
                        Integer id = bannerVos.get(position).getTargetId();
                        Bundle extras = new Bundle();
                        extras.putInt("com.dalvoro.framework.common.ID", id);

                        activity.startActivity(ActivityExchangeDetail.class,
                                new Bundle[] { extras });

                    } else if (bannerType.equals("专题")) {
                        Integer id = bannerVos.get(position).getTargetId();
                        Bundle extras = new Bundle();
                        extras.putInt("com.dalvoro.framework.common.ID", id);
                        activity.startActivity(ActivitySpecialDetail.class,
                                new Bundle[] { extras });

                    } else if (bannerType.equals("URL")) {
                        Bundle extras = new Bundle();
                        extras.putString("com.dalvoro.framework.common.URL", targetUrl);
                        extras.putString("com.dalvoro.framework.common.TITLE", tittle);
                        Log.d("URL", targetUrl + "-----" + tittle);
                        activity.startActivity(ActivityWebView.class, new Bundle[] { extras });
                    }
                }
            });
            // The page view itself is the key object, which isViewFromObject compares by identity.
            return views.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        /**
         * Returns null, so no pager state is kept across recreation, and restoreState has nothing
         * to read.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }

    }

    /**
     * Set when a banner row is inflated and shared by viewHandler, the page listener and the dot
     * code.
     */
    private ViewPager advPager = null;
    private ViewGroup group = null;
    private ImageView imageView = null;
    /**
     * Dot views, created on the first banner bind; their count is also the wrap point of
     * advanceBannerIndex.
     */
    private ImageView[] imageViews = null;
    /**
     * Written by the page listener on the main thread and read and changed by advThread, so it is
     * an AtomicInteger.
     */
    private AtomicInteger bannerIndex = new AtomicInteger(0);//原子整数AtomicInteger
    /**
     * Created with the looper of the thread that builds the fragment, so handleMessage runs there
     * and not on advThread.
     */
    private final Handler viewHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            advPager.setCurrentItem(msg.what);
            super.handleMessage(msg);
        }
    };

    /**
     * False while a finger is on the pager; advThread only advances while it is true.
     */
    private boolean isContinue = true;//判断轮播

    /**
     * The single banner auto-advance thread. It runs while this field still refers to it.
     */
    private volatile Thread advThread;

    /**
     * Keeps bannerIndex and the dots in step with the page shown, including pages reached by
     * swiping, so auto-advance continues from where the user left off.
     */
    private final class GuidePageChangeListener implements ViewPager.OnPageChangeListener{

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            bannerIndex.getAndSet(position);//获取并更新原子值
            // After the loop only the dot at position is focused and all others are blurred.
            // Example: with 3 dots and position 1, dot 1 is focused and dots 0 and 2 blurred.
            for(int i=0; i<imageViews.length; i++){
                imageViews[position].setBackgroundResource(R.drawable.banner_dian_focus);
                if(position != i){
                    imageViews[i].setBackgroundResource(R.drawable.banner_dian_blur);
                }
            }
        }
    }

    /**
     * Moves the auto-advance index one step forward and wraps it past the last dot. With 3 dots,
     * bannerIndex goes 0, 1, 2, then 3; 3 > 2, so 3 is subtracted and it is back at 0. The caller
     * then sleeps 10 seconds between pages.
     */
    private void advanceBannerIndex() {
        bannerIndex.incrementAndGet();//以原子方式将当前值加 1
        if(bannerIndex.get() > imageViews.length-1){//获取当前值
            bannerIndex.getAndAdd(-imageViews.length);//以原子方式将一对象减去某一数值并返回减去前的数值
        }
        // The sleep runs on advThread, so it pauses only the advance loop; an interrupt just ends
        // the wait early.
        try {
            Thread.sleep(10000);
        } catch (InterruptedException e) {
        }
    }

    /**
     * Fetches the newest followed user's photo name and post photos for the header tip. The photos
     * are appended to attentionNewFelling, and onPostExecute redraws the header only on success.
     */
    class UpdateNewFellingUserHeader extends RequestAsyncTask {
        @Override
        protected HttpResponse doInBackground(String... unused) {
            HttpResponse result = null;
            RequestFelling r = new RequestFelling(activity);
            try {
                // A null account throws here and the catch turns it into a failed response, so the
                // header is left as it is.
                Integer mUserId = activity.getAccount().getUserId();
                if(mUserId != null) {
                    result = r.getFellingAttentionPerson(mUserId);
                    if (result.isSuccess()) {
                        // getString throws when userPhotoName is missing; the catch then fails the
                        // whole task and the header is not redrawn.
                        attentionNewFellingUserHeader = result.getJsonResult().getString("userPhotoName");
                        JSONArray array = result.getJsonResult().getJSONArray("momentPhotoList");
                        for (int i = 0; array != null && i < array.length(); i++) {
                            if (attentionNewFelling == null) {
                                attentionNewFelling = new ArrayList<String>();
                            }
                            attentionNewFelling.add(array.getString(i));
                        }
                    }
                }else {
                    // Without a user id no request is made and a locally built response is
                    // returned instead.
                    result = new HttpResponse("error","");
                }
            } catch (Exception e) {
                result = HttpResponse.createException(e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(HttpResponse result) {
            if(result.isSuccess()){
                setupNewAttentionView();
            }
        }
    }
    /**
     * Shows the followed user's avatar and the new-tip marker only while the "myDynamics" tip is
     * set. INVISIBLE rather than GONE keeps their space, so the header layout does not shift.
     */
    void setupNewAttentionView(){
        if(groupTitle != null) {
            ImageView imageTip = (ImageView) groupTitle.findViewById(R.id.id_0);
            View viewTip = groupTitle.findViewById(R.id.id_new_tip);
            activity.getUtilImageLoader().displayCornerImageName(attentionNewFellingUserHeader, imageTip,
                    R.dimen.dimen_image_header_small);
            imageTip.setVisibility(mMyUtilUseShareProperty.hasNewtip("myDynamics")
                    ?View.VISIBLE : View.INVISIBLE);
            viewTip.setVisibility(mMyUtilUseShareProperty.hasNewtip("myDynamics")
                    ?View.VISIBLE:View.INVISIBLE);
        }
    }

    /**
     * RecyclerView version of the feed with a header row. It repeats MyAdapter's row wiring with
     * its own tasks and a ViewHolder that injects itself, and its page task requests the all-posts
     * feed whatever dataType is, adding no banner or ad rows.
     */
    class MyAdapter_ extends MyViewFrameLayoutPullRefreshRecycleView.PullRefreshRecycleViewAdapter<Felling>{

        DisplayMetrics dm = FragmentFavourite.this.getResources().getDisplayMetrics();
        public MyAdapter_(MyViewFrameLayoutPullRefreshRecycleView listView, List<Felling> listData) {
            super(listView, listData);
        }
        @Override
        public void loadingPageData(int currentPage, int pageSize) {
            activity.executeAsyncTask(new MyAsyncTask(currentPage, pageSize));
        }

        /**
         * After the base class handles the page, attentionNewFelling, collected by the page task,
         * is passed to setHeader.
         */
        @Override
        public void onLoadingSuccess(List<Felling> loadedData) {
            super.onLoadingSuccess(loadedData);
            setHeader(attentionNewFelling);
        }

        /**
         * Tapping the header clears the "userSub" tip if it is set, then opens the attention-posts
         * screen. groupTitle is stored here so preference changes can redraw the tip later.
         */
        @Override
        protected RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
            View convertView = LayoutInflater.from(activity).inflate(R.layout.item_fragment_favourite_title, parent, false);
            convertView.findViewById(R.id.id_root).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mMyUtilUseShareProperty.hasNewtip("userSub")){
                        activity.executeAsyncTask(new CleanNewtipAsyncTask(activity, mUtilBus),
                                "userSub");
                    }
                    activity.startActivity(ActivityAttentionFelling.class);
                }
            });
            groupTitle = (LinearLayout) convertView.findViewById(R.id.id_root);
            // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the header
            // view.
            return new RecyclerView.ViewHolder(convertView) {
            };
        }



        @Override
        protected void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The header is redrawn from the current tip state on each bind.
            setupNewAttentionView();
        }

        /**
         * Creates and wires a post row. The holder injects its views in its constructor and is
         * also stored as the view's tag, which the click handlers read back with getTag().
         */
        @Override
        public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            View convertView = LayoutInflater.from(activity).inflate(R.layout.item_fragment_favourite, parent, false);
            ViewHolder viewHolder = new ViewHolder(convertView);

            convertView.findViewById(R.id.id_header).setOnClickListener(new MyOnClickListener<View>(convertView) {
                @Override
                public void onClick(View v) {
                    if (!activity.isLoginAccount()) {
                        activity.loginAccount();
                    } else {
                        activity.postEnable(v);
                        Felling felling = (Felling) getInitParams(0).getTag(R.id.id_value);
                        activity.startActivityPersonInformation(felling.getUserId(),
                                felling.isVip(),
                                17446,
                                null);
                    }
                }
            });
            viewHolder.textAttention.setOnClickListener(new MyOnClickListener<View>(convertView) {
                @Override
                public void onClick(View v) {
                    if (!activity.isLoginAccount()) {
                        activity.loginAccount();
                    } else if (!activity.isPerfectAccountInfo()){
                        activity.perfectAccountInfo();
                    } else {
                        // The tracking labels in this adapter's handlers are fixed to the
                        // newest-posts tab, whatever dataType is.
                        UtilZhugeSDK.track(getActivity(),"首页-精选-最新-关注点击");
                        activity.postEnable(v);
                        activity.executeAsyncTask(new AttentionRequestAsyncTask((ViewHolder) getInitParams(0)
                                .getTag(), (Felling) getInitParams(0).getTag(R.id.id_value)));
                        UtilUMAnalytics.onEventAttentionMain(activity);
                    }
                }
            });
            viewHolder.textChat.setOnClickListener(new MyOnClickListener<View>(convertView) {
                @Override
                public void onClick(View v) {
                    if (!activity.isLoginAccount()) {
                        activity.loginAccount();
                    } else if (!activity.isPerfectAccountInfo()){
                        activity.perfectAccountInfo();
                    } else {
                        UtilZhugeSDK.track(getActivity(),"首页-精选-最新-私聊点击");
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
                    } else if (!activity.isPerfectAccountInfo()){
                        activity.perfectAccountInfo();
                    } else {
                        Felling felling = (Felling) getInitParams(0).getTag(R.id.id_value);
                        if (felling.isSupported()) {
                            MyToast.toast(activity, "您已经点过赞了");
                        } else {
                            activity.postEnable(v);
                            ViewHolder viewHolder = (ViewHolder) getInitParams(0).getTag();
                            // The like button is flipped to the liked state before the request is
                            // sent, so it changes as soon as it is tapped.
                            viewHolder.vtbSupport.setFlipped(true,true);
                            activity.executeAsyncTask(new SupportRequestAsyncTask(viewHolder,
                                    felling));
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
                    } else if (!activity.isPerfectAccountInfo()){
                        activity.perfectAccountInfo();
                    } else {
                        Felling felling = (Felling) getInitParams(0).getTag(R.id.id_value);
                        if (felling.getSupportCount() != null && felling.getSupportCount() > 0) {
                            Bundle extras = new Bundle();
                            extras.putInt("com.dalvoro.framework.common.ID", felling.getId());
                            activity.startActivity(ActivityFellingSupport.class, new Bundle[]{extras});
                        }
                    }
                }
            });
            viewHolder.groupSendComment.setOnClickListener(new MyOnClickListener<View>(convertView) {
                @Override
                public void onClick(View v) {
                    if (!activity.isLoginAccount()) {
                        activity.loginAccount();
                    } else if (!activity.isPerfectAccountInfo()){
                        activity.perfectAccountInfo();
                    } else {
                        activity.postEnable(v);
                        Felling felling = (Felling) getInitParams(0).getTag(R.id.id_value);
                        inputCommentText(felling);
                    }
                }
            });

            View.OnClickListener listener = new MyOnClickListener<View>(convertView) {
                @Override
                public void onClick(View v) {
                    if (!activity.isLoginAccount()) {
                        activity.loginAccount();
                    } else {
                        UtilZhugeSDK.track(getActivity(),"首页-精选-最新-大图点击");
                        activity.postEnable(v);
                        Felling felling = (Felling) getInitParams(0).getTag(R.id.id_value);
                        Bundle extras = new Bundle();
                        extras.putInt("com.dalvoro.framework.common.ID", felling.getUserId());
                        extras.putLong("com.dalvoro.framework.common.PARAM_0", felling.getDate());
                        activity.startActivity(ActivityFellingComment.class, 17446, new Bundle[]{extras});
                    }
                }
            };
            viewHolder.imageFelling.setOnClickListener(listener);
            viewHolder.textSupport.setOnClickListener(listener);
            viewHolder.groupComment.setOnClickListener(listener);

            convertView.setTag(viewHolder);

            return viewHolder;
        }

        /**
         * Stores the Felling on the item view, then binds it like MyAdapter's post rows.
         */
        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            super.onBindItemViewHolder(holder, position);
            ViewHolder viewHolder = (ViewHolder) holder;
            Felling felling = getItem(position);
            // viewHolder.convertView is the item view whose R.id.id_value tag the click handlers
            // read.
            viewHolder.convertView.setTag(R.id.id_value, felling);
            {
                mUtilImageLoader.displayCornerImageName(felling.getUserHeader(),
                        viewHolder.imageHeader,
                        R.dimen.dimen_image_header_meddle, R.drawable.shape_oval_solidgray_image);
                mUtilImageLoader.displayImageName(getFellingImageName(felling),
                        viewHolder.imageFelling,
                        R.drawable.bg_image_loading);

                viewHolder.textName.setText(activity.getUtilTextSpan().genStyleSpan(felling.getUserName(), Typeface.BOLD));

                setupUserVerifyInformation(viewHolder, felling);

                viewHolder.textInfo.setText(getFellingInfo(felling));
                setAttention(viewHolder, felling);
                viewHolder.textChat.setVisibility(activity.isCurrentAccountUserId(felling.getUserId()) ? View.GONE : View.VISIBLE);
                viewHolder.textAttention.setVisibility(activity.isCurrentAccountUserId(felling.getUserId()) ? View.GONE : View.VISIBLE);

                viewHolder.textDate.setText(getDateAddress(felling));

                // The liked state is shown through the send button's selected state here, not
                // through a drawable swap as in MyAdapter.
                viewHolder.textSendSupport.setSelected(felling.isSupported());
                // VIP badge shown from isVip rather than from a VIP level.
                viewHolder.imageHeaderVip.setVisibility(felling.isVip() ? View.VISIBLE : View.GONE);

                CharSequence content = formatContent(felling);
                if (content != null) {
                    viewHolder.textContent.setText(content);
                    viewHolder.textContent.setVisibility(View.VISIBLE);
                    viewHolder.textContent.setMovementMethod(LinkMovementMethod.getInstance());
                } else {
                    viewHolder.textContent.setVisibility(View.GONE);
                }

                viewHolder.setUpSupportImage(felling);
                viewHolder.setUpComment(felling);
            }
        }

        /**
         * Same text and span construction as MyAdapter.formatContent.
         */
        CharSequence formatContent(final Felling felling) {
            CharSequence result = null;
            if (felling.getSubject() != null) {
                String content = String.format("%1$s %2$s", felling.getSubject().getName(), felling.getContent());
                result = new SpannableString(content);
                ClickableSpan cs = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        Bundle extras = new Bundle();
                        extras.putSerializable("com.dalvoro.framework.common.SERIALIZABLE", felling.getSubject());
                        activity.startActivity(ActivityPartyFellingComment.class,
                                new Bundle[] { extras });
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.linkColor = getResources().getColor(R.color.color_text_red);
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                    }
                };
                ((SpannableString) result).setSpan(cs, 0, felling.getSubject().getName().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (felling.getContent() != null && !"".equals(felling.getContent())) {
                result = (felling.getContent());
            }
            return result;
        }

        /**
         * First photo name or null, as in MyAdapter.
         */
        String getFellingImageName(Felling mFelling) {
            String result = null;
            if (!mFelling.getListImage().isEmpty()) {
                FellingImage mFellingImage = mFelling.getListImage().get(0);
                result = mFellingImage.getName();
            }
            return result;
        }

        /**
         * Same child positions as MyAdapter's version, but child 1 ends up following only the work
         * check, because the second call decides its visibility.
         */
        void setupUserVerifyInformation(ViewHolder viewHolder, Felling felling) {
            final ViewGroup parent = (ViewGroup) viewHolder.textName.getParent();
            parent.getChildAt(1).setVisibility(felling.isCheckIDCard() ? View.VISIBLE : View.GONE);
            parent.getChildAt(1).setVisibility(felling.isCheckWorking() ? View.VISIBLE : View.GONE);
            parent.getChildAt(2).setVisibility(View.GONE);
        }

        /**
         * Same follow-button logic as MyAdapter.setAttention, applied to this adapter's
         * ViewHolder.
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
         * Same date-and-address format as MyAdapter.getDateAddress.
         */
        String getDateAddress(Felling felling) {
            StringBuffer result = new StringBuffer();
            if (felling.getDate() != null) {
                result.append(activity.getUtilDate().formatDate("%1$Tm月%<Td日 %<TH:%<TM ", felling.getDate()));
            }
            if (felling.getAddresses() != null) {
                result.append(felling.getAddresses());
            }
            return result.toString();
        }

        /**
         * Same "age岁 city industry" line as MyAdapter.getFellingInfo.
         */
        String getFellingInfo(Felling mFelling) {
            StringBuffer textInfo = new StringBuffer();
            if (mFelling.getUserAge() != null) {
                textInfo.append(mFelling.getUserAge());
                textInfo.append("岁 ");
            }
            if (mFelling.getUserCity() != null) {
                textInfo.append(mFelling.getUserCity());
                textInfo.append(" ");
            }
            if (mFelling.getUserIndustry() != null) {
                textInfo.append(mFelling.getUserIndustry());
            }
            return textInfo.toString();
        }

        /**
         * Same bottom comment sheet as MyAdapter.inputCommentText; the differences are which
         * editor actions count as a send and how the keyboard is hidden.
         */
        void inputCommentText(final Felling mFelling) {
            final DialogCustom mDialog = new DialogCustom(activity, R.style.styleDialogSheet);
            mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

            Window window = mDialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.BOTTOM;
            mDialog.getWindow().setAttributes(lp);

            View rootView = LayoutInflater.from(activity).inflate(R.layout.dialog_input_comment, null);
            mDialog.setContentView(rootView);

            final MyFontEditText editText = (MyFontEditText) mDialog.findViewById(R.id.id_0);
            editText.setImeOptions(EditorInfo.IME_ACTION_SEND);
            editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                    boolean result = false;

                    // Accepts an Enter key-down or the DONE action; as in MyAdapter, && binds
                    // tighter than ||.
                    if (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER
                            && keyEvent.getAction() == KeyEvent.ACTION_DOWN || actionId == EditorInfo.IME_ACTION_DONE) {
                        String text = editText.getText().toString().trim();
                        if ("".equals(text)) {
                            UtilToastBroadcast.sendPublicToast(activity, "请输入评论内容.");
                        } else {
                            activity.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    activity.executeAsyncTask(new CommentAsyncTask(mFelling, text));
                                    UtilUMAnalytics.onEventFellingComment(activity);
                                }
                            });
                            activity.dismissDialog("com.dalvoro.framework.common.CONFIRM");
                        }
                        result = true;
                    }
                    return result;
                }
            });
            mDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.
                            INPUT_METHOD_SERVICE);

                    imm.showSoftInput(editText, 0 );
                }
            });
            mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    InputMethodManager inputManager = (InputMethodManager)activity.
                            getSystemService(Context.INPUT_METHOD_SERVICE);

                    // HIDE_IMPLICIT_ONLY hides the keyboard only if it was not shown explicitly.
                    inputManager.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
                }
            });
            mDialog.setSize(getResources().getDisplayMetrics().widthPixels, 0, Gravity.NO_GRAVITY);
            mDialog.setDialogId(R.id.id_dialog_input_edit);
            mDialog.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            activity.showDialogIfActive("com.dalvoro.framework.common.CONFIRM", DialogGeneratorFragment.newInstance(mDialog));
        }

        /**
         * Like animation for a post row: imageSupportAdd pops up, flies to the status icon in the
         * bottom bar while resizing to its height, jumps back invisibly, and only then sends the
         * like. isAnimating blocks a second start until the like request has been started.
         */
        class MyAnimation {
            Felling felling;
            boolean isAnimating;
            AnimatorSet reverseSet;
            AnimatorSet set;
            ViewHolder viewHolder;
            /**
             * Duration in milliseconds of the flight and resize; scaleUpDuration is the length of
             * the first pop-up.
             */
            int duration = 600;
            int scaleUpDuration = 50;
            View convertView;

            public MyAnimation(View convertView) {
                this.convertView = convertView;
            }

            public void start() {
                if (!isAnimating) {
                    // Holder and Felling are read from the row's tags when the animation starts,
                    // so it acts on the post currently bound.
                    viewHolder = (ViewHolder) convertView.getTag();
                    felling = (Felling) convertView.getTag(R.id.id_value);
                    isAnimating = true;

                    // Measured heights are read, so the row has to have been laid out.
                    int heightS = viewHolder.vtbSupport.getMeasuredHeight();
                    int heightTG = viewHolder.imageSupportAdd.getMeasuredHeight();
                    int heightST = viewHolder.imageSupportStatus.getMeasuredHeight();
                    // scaleUp makes the image half as tall as the flip button, and scaleDown makes
                    // it as tall as the status icon, both relative to its own height. Example:
                    // heights 80, 20 and 30 give scaleUp 80/20/2 = 2 and scaleDown 30/20 = 1.5.
                    float scaleUp = (float) heightS / heightTG / 2f;
                    float scaleDown = (float) heightST / heightTG;
                    // fly from the support button to the status icon in the bottom bar
                    float translateX = viewHolder.imageSupportStatus.getX() - viewHolder.imageSupportAdd.getX();
                    // getY is relative to each view's own parent, so the Y distance adds the
                    // bottom bar's and the container's offsets to the icon's Y before subtracting
                    // the image's Y.
                    float translateY = viewHolder.groupBottom.getY() + viewHolder.groupSquareContainer.getY()
                            + viewHolder.imageSupportStatus.getY() - viewHolder.imageSupportAdd.getY();
                    // Resets any offset left from an earlier run before the animators start from
                    // 0.
                    viewHolder.imageSupportAdd.setTranslationX(0f);
                    viewHolder.imageSupportAdd.setTranslationY(0f);

                    ValueAnimator tX = Glider.glide(Skill.Linear, duration,
                            ObjectAnimator.ofFloat(viewHolder.imageSupportAdd, "translationX", 0f, translateX));
                    // BackEaseIn on the vertical move makes the image dip back briefly before it
                    // speeds toward the icon, while the horizontal move stays linear.
                    ValueAnimator tY = Glider.glide(Skill.BackEaseIn, duration,
                            ObjectAnimator.ofFloat(viewHolder.imageSupportAdd, "translationY", 0f, translateY));
                    ValueAnimator sX = Glider.glide(Skill.Linear, scaleUpDuration,
                            ObjectAnimator.ofFloat(viewHolder.imageSupportAdd, "scaleX", 0f, scaleUp));
                    ValueAnimator sY = Glider.glide(Skill.Linear, scaleUpDuration,
                            ObjectAnimator.ofFloat(viewHolder.imageSupportAdd, "scaleY", 0f, scaleUp));
                    ValueAnimator sXD = Glider.glide(Skill.QuadEaseInOut, duration,
                            ObjectAnimator.ofFloat(viewHolder.imageSupportAdd, "scaleX", scaleUp, scaleDown));
                    ValueAnimator sYD = Glider.glide(Skill.QuadEaseInOut, duration,
                            ObjectAnimator.ofFloat(viewHolder.imageSupportAdd, "scaleY", scaleUp, scaleDown));
                    // Animate the translation back to 0 from wherever the flight ended.
                    ValueAnimator tXR = Glider.glide(Skill.Linear, duration,
                            ObjectAnimator.ofFloat(viewHolder.imageSupportAdd, "translationX", 0f));
                    ValueAnimator tYR = Glider.glide(Skill.Linear, duration,
                            ObjectAnimator.ofFloat(viewHolder.imageSupportAdd, "translationY", 0f));

                    // Chain: scaleUpSet (50 ms) starts set when it ends, set (600 ms) starts
                    // reverseSet when it ends, and reverseSet (10 ms) sends the like when it ends.
                    // reverseSet is created before any of them runs, so set's end listener finds
                    // it.
                    set = new AnimatorSet();
                    set.playTogether(sXD, sYD, tX, tY);
                    set.setDuration(duration);
                    set.addListener(new MyAnimatorListener() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // At the end of the flight the status icon turns selected and the
                            // flying image is hidden.
                            viewHolder.imageSupportStatus.setSelected(true);
                            viewHolder.imageSupportAdd.setVisibility(View.INVISIBLE);
                            reverseSet.start();
                        }
                    });

                    reverseSet = new AnimatorSet();
                    reverseSet.playTogether(tXR, tYR);
                    // 10 ms return to the starting point while the image is invisible.
                    reverseSet.setDuration(10);
                    reverseSet.addListener(new MyAnimatorListener() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // The like is sent only after the animation chain finishes, and
                            // isAnimating is cleared at the same time.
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
                        public void onAnimationEnd(Animator animation) {
                            set.start();
                        }

                        @Override
                        public void onAnimationStart(Animator animator) {
                            // When the pop-up begins, the flip button is disabled and the flying
                            // image made visible.
                            viewHolder.vtbSupport.setEnabled(false);
                            viewHolder.imageSupportAdd.setVisibility(View.VISIBLE);
                        }
                    });
                    scaleUpSet.start();
                }
            }

            /**
             * Empty defaults so each listener above overrides only the callbacks it uses.
             */
            abstract class MyAnimatorListener implements Animator.AnimatorListener {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            }
        }

        /**
         * Like task for MyAdapter_. It differs from MyAdapter's in two ways: the liker put first
         * is the viewer's cached mPerson instead of one sent by the server, and success marks the
         * send button selected.
         */
        class SupportRequestAsyncTask extends RequestAsyncTask {
            SupportMatch supportMatch;
            Felling felling;
            ViewHolder viewHolder;

            public SupportRequestAsyncTask(ViewHolder viewHolder, Felling mFelling) {
                felling = mFelling;
                this.viewHolder = viewHolder;
            }

            @Override
            protected HttpResponse doInBackground(String... unused) {
                HttpResponse result = null;
                RequestFelling r = new RequestFelling(activity);
                try {
                    result = r.supportFelling(activity.getAccount().getUserId(), felling.getId(), 1);
                    if (result.isSuccess()) {
                        if (result.getJsonResult().has("data")){
                            supportMatch = activity.getJSONSerializer()
                                    .deSerialize(result.getJsonData(),SupportMatch.class);

                            if (result.getJsonData().has("commonInterests")){
                                JSONArray array = result.getJsonData().getJSONArray("commonInterests");
                                for (int i = 0; array != null && i < array.length(); i++) {
                                    supportMatch.getInterests().add(array.getString(i));
                                }
                            }
                        }
                        felling.setSupportType(1);
                        felling.setSupportCount(felling.getSupportCount() == null ? 1 : felling.getSupportCount() + 1);
                        // Nothing is added while mPerson has not been fetched.
                        if (mPerson != null) {
                            felling.getListSupportPerson().add(0, mPerson);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    result = HttpResponse.createException(e);
                }
                return result;
            }

            @Override
            protected void onPostExecute(HttpResponse result) {
                activity.dismissLoading();
                if (!result.isSuccess()) {
                    activity.alertToast(result);
                } else {
                    viewHolder.textSendSupport.setSelected(true);
                    viewHolder.setUpSupportImage(felling);

                    if (supportMatch != null){
                        Bundle extras = new Bundle();
                        extras.putParcelable("com.dalvoro.framework.common.PARCELABLE",supportMatch);
                        activity.startActivity(ActivityDialogMatching.class,15,new Bundle[]{extras});
                        activity.overridePendingTransition(R.anim.set_zoom_in_match, 0);
                    }
                }
            }

            @Override
            protected void onPreExecute() {
                activity.showLoading(false);
            }
        }

        /**
         * Follow toggle for MyAdapter_. Here the loop that copies attentionType to the author's
         * other posts runs in the background step, right after the request.
         */
        class AttentionRequestAsyncTask extends RequestAsyncTask {
            Felling felling;
            ViewHolder viewHolder;

            public AttentionRequestAsyncTask(ViewHolder viewHolder, Felling mFelling) {
                felling = mFelling;
                this.viewHolder = viewHolder;
            }

            @Override
            protected HttpResponse doInBackground(String... unused) {
                HttpResponse result = null;
                RequestPerson r = new RequestPerson(activity);
                try {
                    if (felling.isAttentionPerson()) {
                        result = r.removeMyAttention(activity.getAccount().getUserId(), felling.getUserId());
                        if (result.isSuccess()) {
                            felling.setAttentionType(0);
                        }
                    } else {
                        result = r.addToMyAttention(activity.getAccount().getUserId(), felling.getUserId());
                        if (result.isSuccess()) {
                            felling.setAttentionType(1);
                        }
                    }
                    // Copies the tapped post's current attentionType to every other post by the
                    // same author, matched by user id and told apart by post id.
                    for (Felling f : listData) {
                        if (f != null) {
                            if (f.getUserId().equals(felling.getUserId()) && !f.getId().equals(felling.getId())) {
                                f.setAttentionType(felling.getAttentionType());
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    result = HttpResponse.createException(e);
                }
                return result;
            }

            @Override
            protected void onPostExecute(HttpResponse result) {
                activity.dismissLoading();
                if (!result.isSuccess()) {
                    activity.toast(result);
                } else {
                    viewHolder.textAttention.setSelected(felling.isAttentionPerson());
                    viewHolder.textAttention.setText(felling.isAttentionPerson() ? "已关注" : "关注");
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            protected void onPreExecute() {
                activity.showLoading(R.string.string_dialog_requesting, false);
            }
        }

        /**
         * Page task for MyAdapter_. For a logged-in viewer it first fetches the header's
         * newest-follow data, and a failure there ends the load; guests get attentionNewFelling
         * cleared. Posts come from the all-posts request, parsed like MyAdapter's but without
         * focusPicture and with no banner row.
         */
        class MyAsyncTask extends RequestAsyncTask {
            List<Felling> fellings = new ArrayList<Felling>();

            public MyAsyncTask(int currentPage, int pageSize) {
                super(currentPage, pageSize);
            }

            @Override
            protected HttpResponse doInBackground(String... unused) {
                HttpResponse result = null;
                RequestFelling r = new RequestFelling(activity);
                try {
                    Integer mUserId;
                    String token;
                    try {
                        mUserId = activity.getAccount().getUserId();
                        token = activity.getAccount().getToken();
                        if (mPerson == null && mUserId != null) {
                            RequestAccount mRequestAccount = new RequestAccount(activity);
                            HttpResponse hr = mRequestAccount.getCurrentAccountInfo(mUserId);
                            if (hr.isSuccess()) {
                                mPerson = mJSONSerializer.deSerialize(hr.getJsonData(), Person.class);
                            }
                        }
                    } catch (ExceptionAccount eA) {
                        mUserId = null;
                        token = null;
                    }

                    if (mUserId != null) {
                        result = r.getFellingAttentionPerson(mUserId);
                        // A failed header request ends the page load with that response.
                        if (!result.isSuccess()) {
                            return result;
                        }
                        // Each field is read only when present, unlike UpdateNewFellingUserHeader.
                        if (result.getJsonResult().has("userPhotoName")) {
                            attentionNewFellingUserHeader = result.getJsonResult().getString("userPhotoName");
                        }
                        if (result.getJsonResult().has("momentPhotoList")) {
                            JSONArray array = result.getJsonResult().getJSONArray("momentPhotoList");
                            for (int i = 0; array != null && i < array.length(); i++) {
                                if (attentionNewFelling == null) {
                                    attentionNewFelling = new ArrayList<String>();
                                }
                                attentionNewFelling.add(array.getString(i));
                            }
                        }
                    } else {
                        // Guests have no header photos.
                        attentionNewFelling = null;
                    }

                    result = r.getAllFelling(mUserId, null, getCurrentPage(), getPageSize(),
                            fragmentHome.getFilterSex(), 1, null, token);
                    if (result.isSuccess()) {
                        JSONArray array = result.getJsonDataList();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject o = array.getJSONObject(i);
                            Felling f = mJSONSerializer.deSerialize(o, Felling.class);
                            if (o.has("momentPhotoList")) {
                                List<FellingImage> list = mJSONSerializer.deSerialize(
                                        o.getJSONArray("momentPhotoList"), FellingImage.class);
                                if (list != null) {
                                    f.getListImage().addAll(list);
                                }
                            }
                            if (o.has("sayGoodUserVOList")) {
                                JSONArray personArray = o.getJSONArray("sayGoodUserVOList");
                                for (int j = 0; j < personArray.length(); j++) {
                                    Person p = mJSONSerializer.deSerialize(personArray.getJSONObject(j),
                                            Person.class);
                                    if (p != null) {
                                        f.getListSupportPerson().add(p);
                                    }
                                }
                            }
                            if (o.has("commentList")) {
                                JSONArray commentArray = o.getJSONArray("commentList");
                                for (int j = 0; j < commentArray.length(); j++) {
                                    Comment c = mJSONSerializer.deSerialize(commentArray.getJSONObject(j),
                                            Comment.class);
                                    f.getListComment().add(c);
                                }
                            }
                            if (o.has("activityLabelNew")) {
                                Subject s = mJSONSerializer.deSerialize(o.getJSONObject("activityLabelNew"), Subject.class);
                                f.setSubject(s);
                            }
                            fellings.add(f);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    result = HttpResponse.createException(e);
                }
                return result;
            }

            @Override
            protected void onPostExecute(HttpResponse result) {
                if (result.isSuccess()) {
                    onLoadingSuccess(fellings);
                } else {
                    onLoadingFail(result.getException());
                    // Every failure shows a toast here, account errors included.
                    MyToast.toast(activity, result);
                }
            }
        }

        /**
         * Chat check for MyAdapter_, built like MyAdapter's.
         */
        class ChatAsyncTask extends RequestAsyncTask {
            Integer chatUserId;

            boolean isChatAble;
            Double amount;
            Double userAmount;

            public ChatAsyncTask(Integer userId) {
                chatUserId = userId;
            }

            @Override
            protected HttpResponse doInBackground(String... unused) {
                HttpResponse result = null;
                RequestMessage rm = new RequestMessage(activity);
                try {
                    result = rm.isLaunchChatToPerson(activity.getAccount().getUserId(), chatUserId);
                    if (result.isSuccess()) {
                        if (result.getJsonResult().has("amount")) {
                            amount = result.getJsonResult().getDouble("amount");
                        }
                        if (result.getJsonResult().has("myAmount")) {
                            userAmount = result.getJsonResult().getDouble("myAmount");
                        }
                        if (result.getJsonResult().has("flag")) {
                            isChatAble = result.getJsonResult().getBoolean("flag");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    result = HttpResponse.createException(e);
                }
                return result;
            }

            /**
             * onPostExecute goes straight to the flag, so a failed check also ends in the gift
             * dialog, since isChatAble stays false.
             */
            @Override
            protected void onPostExecute(HttpResponse result) {
                activity.dismissLoading();

                activity.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isChatAble) {
                            Bundle extras = new Bundle();
                            extras.putInt("com.dalvoro.framework.common.ID", chatUserId);
                            activity.startActivity(ActivityChat.class, new Bundle[] { extras });
                        } else {
                            final DialogCustom dc = new DialogCustom(activity, R.style.styleDialog);
                            Window window = dc.getWindow();
                            WindowManager.LayoutParams lp = window.getAttributes();
                            lp.gravity = Gravity.CENTER;
                            dc.getWindow().setAttributes(lp);
                            View rootView = LayoutInflater.from(activity).inflate(R.layout.dialog_confirm, null);
                            ((TextView) rootView.findViewById(R.id.id_0)).setText(R.string.string_uyeo);
                            ((TextView) rootView.findViewById(R.id.id_1)).setText("送TA一支百合");

                            rootView.findViewById(R.id.id_nagetive).setOnClickListener(
                                    new MyViewOnClickListener<Object>(dc) {

                                        @Override
                                        public void onClick(View v) {
                                            DialogCustom dc = (DialogCustom) getInitParams(0);
                                            dc.dismiss();
                                        }
                                    });
                            rootView.findViewById(R.id.id_positive).setOnClickListener(
                                    new MyViewOnClickListener<Object>(dc) {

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
                            Button bt = (Button) rootView.findViewById(R.id.id_nagetive);
                            bt.setText("取消");
                            bt.setTextColor(getResources().getColor(R.color.color_text_gray));
                            Button bt1 = (Button) rootView.findViewById(R.id.id_positive);
                            bt1.setText("打招呼");
                            bt1.setTextColor(getResources().getColor(R.color.color_text_red));
                            dc.setContentView(rootView);
                            dc.setWidth((int) (getResources().getDisplayMetrics().widthPixels * 0.8));

                            activity.showDialogIfActive("com.dalvoro.framework.common.CONFIRM",
                                    DialogGeneratorFragment.newInstance(dc));
                        }
                    }
                });
            }

            @Override
            protected void onPreExecute() {
                activity.showLoading(R.string.string_dialog_requesting, false);
            }

            /**
             * Gift payment, built like MyAdapter's PayAsyncTask.
             */
            class PayAsyncTask extends RequestAsyncTask {
                String payChatCode;

                @Override
                protected HttpResponse doInBackground(String... unused) {
                    HttpResponse result = null;
                    try {
                        RequestFelling rc = new RequestFelling(activity);
                        result = rc.supportBaseFellingGiftByAmount(activity.getAccount().getUserId(), chatUserId);
                        if (!result.isSuccess()) {
                            if (result.getJsonResult().has("code")) {
                                payChatCode = result.getJsonResult().getString("code");
                            }
                        } else {
                            VirtualGift mVirtualGift = mJSONSerializer.deSerialize(result.getJsonData(), VirtualGift.class);
                            if (mVirtualGift != null) {
                                // 送百合成功发送交互消息
                                RequestMessage r = new RequestMessage(activity);
                                result = r.getHuanXinIMAccount(chatUserId);
                                if (result.isSuccess()) {
                                    String toChatUsername = result.getJsonData().getString("userName");
                                    if (toChatUsername != null) {
                                        EMMessage message = EMMessage.createTxtSendMessage("gift message", toChatUsername);
                                        message.setAttribute("count", "1");
                                        message.setAttribute("ext_type", "gift");
                                        message.setAttribute("imgName", mVirtualGift.getImage());
                                        message.setAttribute("info", String.format("%1$s\n总易元+%2$d", mVirtualGift.getName(), mVirtualGift.getSupportCount()));
                                        message.setAttribute("name", mVirtualGift.getName());
                                        message.setAttribute("price", String.valueOf(mVirtualGift.getPrice()));
                                        message.setChatType(EMMessage.ChatType.Chat);
                                        EMClient.getInstance().chatManager().sendMessage(message);
                                    }
                                    isChatAble = true;
                                }
                            }
                        }
                    } catch (Exception e) {
                        Mylog.printStackTrace(e);
                        result = HttpResponse.createException(e);
                    }
                    return result;
                }

                @Override
                protected void onPostExecute(HttpResponse result) {
                    activity.dismissLoading();
                    if (result.isSuccess()) {
                        Bundle extras = new Bundle();
                        extras.putInt("com.dalvoro.framework.common.ID", chatUserId);
                        activity.startActivity(ActivityChat.class, new Bundle[] { extras });
                    } else {
                        if ("1501".equals(payChatCode)) {
                            activity.confirmDialog(R.string.string_uyeo, result.getMessage(), R.string.string_negative, R.string.string_positive,
                                    new DialogGenerator.DialogListenerConfirm() {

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
                            activity.alertToast(result);
                        }
                    }
                }

                @Override
                protected void onPreExecute() {
                    activity.showLoading(R.string.string_dialog_requesting, false);
                }
            }
        }

        /**
         * Comment task for MyAdapter_; the local Comment's author fields are filled from mPerson.
         */
        class CommentAsyncTask extends RequestAsyncTask {
            Comment comment;
            String text;
            Felling felling;

            public CommentAsyncTask(Felling mFelling, String t) {
                text = t;
                felling = mFelling;
            }

            @Override
            protected HttpResponse doInBackground(String... unused) {
                HttpResponse result = null;
                RequestComment r = new RequestComment(activity);
                try {
                    result = r.comment(activity.getAccount().getUserId(), null, text, felling.getId(), "MOMENT", null);
                    if (result.isSuccess()) {
                        if (result.getJsonResult().has("id")) {
                            comment = new Comment();
                            comment.setId(result.getJsonResult().getInt("id"));
                            comment.setContent(text);
                            comment.setDate(System.currentTimeMillis());
                            comment.setStatus(1);
                            comment.setTargetId(felling.getId());
                            comment.setUserHeaderFrom(mPerson.getHeader());
                            comment.setUserIdFrom(mPerson.getUserId());
                            comment.setUserNameFrom(mPerson.getName());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    result = HttpResponse.createException(e);
                }
                return result;
            }

            @Override
            protected void onPostExecute(HttpResponse result) {
                activity.dismissLoading();
                if (result.isSuccess()) {
                    if (comment != null) {
                        felling.getListComment().add(comment);
                        felling.setCommentCount(felling.getCommentCount() == null ? 1 : felling.getCommentCount() + 1);
                    }
                    mAdapter.notifyDataSetChanged();
                } else {
                    activity.alertToast(result);
                }
            }

            @Override
            protected void onPreExecute() {
                activity.showLoading(R.string.string_dialog_commiting, false);
            }
        }

        class ViewHolder extends RecyclerView.ViewHolder{
            @InjectId(id = R.id.id_6)
            ViewGroup groupSquareContainer;
            @InjectId(id = R.id.id_7)
            ImageView imageFelling;
            @InjectId(id = R.id.id_8)
            ViewGroup groupBottom;
            @InjectId(id = R.id.id_9)
            MyFontTextView textDate;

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

            @InjectId(id = R.id.id_10)
            ImageView imageSupportStatus;
            @InjectId(id = R.id.id_11)
            MyFontTextView textSupport;
            @InjectId(id = R.id.id_12)
            FlipImageView vtbSupport;
            @InjectId(id = R.id.id_13)
            ImageView imageSupportAdd;

            @InjectId(id = R.id.id_15)
            ViewGroup groupSupport;
            @InjectId(id = R.id.id_16)
            MyFontTextView textGroupSupport;
            @InjectId(id = R.id.id_17)
            GridView groupSupportImage;

            @InjectId(id = R.id.id_18)
            LinearLayout groupComment;
            @InjectId(id = R.id.id_19)
            LinearLayout commentItem0;
            @InjectId(id = R.id.id_20)
            LinearLayout commentItem1;
            @InjectId(id = R.id.id_21)
            MyFontTextView textCommentMore;
            @InjectId(id = R.id.id_22)
            ViewGroup groupSendComment;
            @InjectId(id = R.id.id_23)
            MyFontTextView textSendComment;
            @InjectId(id = R.id.id_24)
            ViewGroup groupSendSupport;
            @InjectId(id = R.id.id_25)
            MyFontTextView textSendSupport;

            @InjectId(id = R.id.id_14)
            MyFontTextView textContent;
            /**
             * Grid cell size in pixels from dimen_30.
             */
            int imageWidth = getResources().getDimensionPixelSize(R.dimen.dimen_30);

            MyAdapter_.ViewHolder.GridAdapter mGridAdapter;

            View convertView;
            public ViewHolder(View itemView) {
                super(itemView);
                convertView = itemView;
                Injector.injecting(this, convertView);
            }

            /**
             * Same likers-area logic as ViewHolder2.setUpSupportImage, using this holder's grid
             * adapter.
             */
            void setUpSupportImage(Felling mFelling) {
                if (mFelling.getListSupportPerson().isEmpty()) {
                    groupSupport.setVisibility(View.GONE);
                } else {
                    textGroupSupport.setText("赞过的人");
                    groupSupport.setVisibility(View.VISIBLE);
                    if (groupSupportImage.getAdapter() == null) {
                        mGridAdapter = new MyAdapter_.ViewHolder.GridAdapter(mFelling);
                        groupSupportImage.setAdapter(mGridAdapter);
                    } else {
                        mGridAdapter.notifyDataSetChanged(mFelling);
                    }
                }
            }

            /**
             * Same two-comment preview as ViewHolder2.setUpComment.
             */
            void setUpComment(Felling mFelling) {
                if (mFelling.getListComment().isEmpty()) {
                    groupComment.setVisibility(View.GONE);
                } else {
                    textCommentMore.setText(String.format("查看全部%1$d条评论", mFelling.getCommentCount()));
                    groupComment.setVisibility(View.VISIBLE);
                    Comment mComment = mFelling.getListComment().get(0);

                    MyAdapter_.ViewHolder.CommentItem item0 = (MyAdapter_.ViewHolder.CommentItem) commentItem0.getTag();
                    if (item0 == null) {
                        item0 = new MyAdapter_.ViewHolder.CommentItem();
                        item0.textFrom = (MyFontTextView) commentItem0.findViewById(R.id.id_1);
                        item0.textDivider = (MyFontTextView) commentItem0.findViewById(R.id.id_2);
                        item0.textTo = (MyFontTextView) commentItem0.findViewById(R.id.id_3);
                        item0.textComment = (MyFontTextView) commentItem0.findViewById(R.id.id_5);
                        commentItem0.setTag(item0);
                    }
                    item0.textFrom.setText(mComment.getUserNameFrom());
                    if (!mComment.isReplyComment()) {
                        item0.textDivider.setVisibility(View.GONE);
                        item0.textTo.setVisibility(View.GONE);
                    } else {
                        item0.textDivider.setVisibility(View.VISIBLE);
                        item0.textTo.setVisibility(View.VISIBLE);
                        item0.textTo.setText(mComment.getUserNameTo());
                    }
                    item0.textComment.setText(mComment.getContent());

                    if (mFelling.getListComment().size() > 1) {
                        commentItem1.setVisibility(View.VISIBLE);
                        MyAdapter_.ViewHolder.CommentItem item1 = (MyAdapter_.ViewHolder.CommentItem) commentItem1.getTag();
                        if (item1 == null) {
                            item1 = new MyAdapter_.ViewHolder.CommentItem();
                            item1.textFrom = (MyFontTextView) commentItem1.findViewById(R.id.id_1);
                            item1.textDivider = (MyFontTextView) commentItem1.findViewById(R.id.id_2);
                            item1.textTo = (MyFontTextView) commentItem1.findViewById(R.id.id_3);
                            item1.textComment = (MyFontTextView) commentItem1.findViewById(R.id.id_5);
                            commentItem1.setTag(item1);
                        }
                        mComment = mFelling.getListComment().get(1);
                        item1.textFrom.setText(mComment.getUserNameFrom());
                        if (!mComment.isReplyComment()) {
                            item1.textDivider.setVisibility(View.GONE);
                            item1.textTo.setVisibility(View.GONE);
                        } else {
                            item1.textDivider.setVisibility(View.VISIBLE);
                            item1.textTo.setVisibility(View.VISIBLE);
                            item1.textTo.setText(mComment.getUserNameTo());
                        }
                        item1.textComment.setText(mComment.getContent());
                    } else {
                        commentItem1.setVisibility(View.GONE);
                    }
                }
            }

            class CommentItem {
                MyFontTextView textFrom;
                MyFontTextView textDivider;
                MyFontTextView textTo;
                MyFontTextView textComment;
            }

            /**
             * Likers grid without an icon cell: cells 0 to 7 are avatars of likers 0 to 7, and
             * cell 8 shows the count. Example: 5 likers give 5 cells; 9 or more likers give 9
             * cells, the last one the count bubble.
             */
            class GridAdapter extends BaseAdapter {
                Felling felling;

                public GridAdapter(Felling mFelling) {
                    felling = mFelling;
                }

                @Override
                public int getCount() {
                    return felling.getListSupportPerson().size() < 10
                            ? felling.getListSupportPerson().size() : 9;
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
                public int getItemViewType(int position) {
                    return position < 8 ? 0 : 1;
                }

                @Override
                public int getViewTypeCount() {
                    return 2;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    switch (getItemViewType(position)) {
                    case 0:
                        if (convertView == null) {
                            AbsListView.LayoutParams mLayoutParams = new AbsListView.LayoutParams(imageWidth, imageWidth);
                            FrameLayout.LayoutParams mLayoutParams1 = new FrameLayout.LayoutParams(imageWidth, imageWidth);

                            ImageView imageView = new ImageView(getActivity());
                            imageView.setImageResource(R.drawable.shape_oval_solidgray_image);
                            imageView.setLayoutParams(mLayoutParams);
                            imageView.setId(R.id.id_0);


                            ImageView imageVip = new ImageView(getActivity());
                            imageVip.setImageResource(R.drawable.bg_header_vip);
                            imageVip.setVisibility(View.GONE);
                            imageVip.setId(R.id.id_1);


                            convertView = new FrameLayout(getActivity());
                            ((FrameLayout) convertView).addView(imageView, mLayoutParams1);
                            ((FrameLayout) convertView).addView(imageVip, mLayoutParams1);
                        }
                        // Cell n shows liker n directly, since there is no icon cell here.
                        Person mPerson = (Person) getItem(position);
                        ImageView imageView = (ImageView) convertView.findViewById(R.id.id_0);
                        ImageView imageVip = (ImageView) convertView.findViewById(R.id.id_1);

                        // VIP badge visible for VIP likers, otherwise GONE.
                        imageVip.setVisibility(mPerson.isVip() ? View.VISIBLE : View.GONE);
                        mUtilImageLoader.displayCornerImageName(mPerson.getPicture(), imageView,
                                R.dimen.dimen_30, R.drawable.shape_oval_solidgray_image);

                        break;
                    // Count bubble: the post's like count with one space on each side.
                    case 1:
                        if (convertView == null) {
                            AbsListView.LayoutParams mLayoutParams = new AbsListView.LayoutParams(imageWidth, imageWidth);
                            MyFontTextView textView = new MyFontTextView(getActivity(), null, R.style.styleText_label);
                            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.textsize_label));
                            textView.setBackgroundResource(R.drawable.shape_oval_storegray);
                            textView.setTextColor(getResources().getColor(R.color.color_text_gray));
                            textView.setGravity(Gravity.CENTER);
                            textView.setLayoutParams(mLayoutParams);
                            convertView = textView;
                        }
                        ((MyFontTextView) convertView).setText(String.format(" %1$d ", felling.getSupportCount()));
                        break;
                    }
                    return convertView;
                }

                /**
                 * Points the grid at another Felling and redraws it.
                 */
                public void notifyDataSetChanged(Felling mFelling) {
                    felling = mFelling;
                    notifyDataSetChanged();
                }
            }
        }

    }
}
