/*
 * Shows a paged feed of fellings, two per row, in a pull-to-refresh list, and lets a signed-in
 * user like a card, follow a recommended person or open a poster's page. MyAdapter drives paging:
 * loadingPageData runs MyAsyncTask, which fetches a page filtered by typeFilter and hands the
 * parsed items back through onLoadingSuccess or onLoadingFail. A like tap plays MyAnimation, whose
 * last step fires SupportRequestAsyncTask. A returned match opens a dialog with request code 15,
 * and myOnActivityResult turns that dialog's result into a chat. The adapter, its view holders and
 * the tasks all share the fragment's lists and typeFilter.
 */
package com.evsavia.appointment.control;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.easing.Glider;
import com.daimajia.easing.Skill;
import com.evsavia.appointment.R;
import com.evsavia.appointment.activity.ActivityChat;
import com.evsavia.appointment.activity.ActivityDialogMatching;
import com.evsavia.appointment.activity.ActivityMain;
import com.evsavia.appointment.activity.ActivityPartyDetail;
import com.evsavia.appointment.activity.ActivityPersonRecommend;
import com.evsavia.appointment.activity.ActivitySquareDetail;
import com.evsavia.appointment.common.Constants;
import com.evsavia.appointment.common.ExceptionAccount;
import com.evsavia.appointment.common.Mylog;
import com.evsavia.appointment.model.Felling;
import com.evsavia.appointment.model.FellingImage;
import com.evsavia.appointment.model.FellingType;
import com.evsavia.appointment.model.Person;
import com.evsavia.appointment.model.SupportMatch;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestFelling;
import com.evsavia.appointment.net.RequestPerson;
import com.evsavia.appointment.util.Util;
import com.evsavia.appointment.util.UtilBus;
import com.evsavia.appointment.util.UtilUMAnalytics;
import com.evsavia.appointment.util.UtilZhugeSDK;
import com.evsavia.appointment.view.MyFontTextView;
import com.evsavia.appointment.view.MyViewFrameLayoutPullRefreshListView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.squareup.otto.Subscribe;
import com.viewpagerindicator.PageIndicator;
import com.dalvoro.framework.common.MyOnTouchListener;
import com.dalvoro.framework.util.UtilToastBroadcast;
import com.dalvoro.framework.util.view.inject.InjectId;
import com.dalvoro.framework.util.view.inject.Injector;
import com.dalvoro.framework.view.PullRefreshAdapter;
import com.dalvoro.framework.view.ViewFrameLayoutPullRefresh;
import com.dalvoro.frameworkxt.android.common.MyOnClickListener;
import com.dalvoro.frameworkxt.serializer.json.JSONEntity;
import com.dalvoro.frameworkxt.serializer.json.JSONField;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentSquare extends Fragment {

    /**
     * Filled by the app component in onCreate; MyAsyncTask uses it to turn each JSON object of a
     * page into a Felling and its images.
     */
    @Inject
    JSONSerializer mJSONSerializer;

    /**
     * The hosting activity, cast in onCreate; every handler here relies on it for login checks,
     * navigation, image loading and running tasks.
     */
    ActivityMain activity;
    FragmentHome fragmentHome;
    /**
     * Type title the feed is filtered by, or null for no filter; set by a tag click in
     * ViewHolderHeader and read by every page request.
     */
    String typeFilter;
    /**
     * Kept across onCreateView calls so the list, adapter and loaded data survive the view being
     * detached and attached again.
     */
    View rootView;

    MyViewFrameLayoutPullRefreshListView pullRefreshListView;
    /**
     * Backing list of the adapter; each list row shows two consecutive entries of it.
     */
    List<Felling> listData = new ArrayList<>();
    /**
     * Type titles that setupType turns into filter tags and that the header click passes on as a
     * title list.
     */
    List<FellingType> listType = new ArrayList<>();
    /**
     * Only the first three entries are shown, by ViewHolderHeader1.setupData.
     */
    List<MyPerson> listPerson = new ArrayList<>();
    /**
     * Pages of the header ViewPager, one PlaceholderFragment each, read live by the pager adapter.
     */
    List<FellingExtension> listExtension = new ArrayList<>();
    MyAdapter mAdapter;

    /**
     * Attaches the bundle as arguments so the system can recreate the fragment with them.
     */
    public static FragmentSquare instance(Bundle bundle) {
        FragmentSquare newFragment = new FragmentSquare();
        newFragment.setArguments(bundle);
        return newFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be hosted by ActivityMain; any other host makes this cast throw.
        activity = (ActivityMain) getActivity();
        // Injection runs here, before the first page can load, because MyAsyncTask reads
        // mJSONSerializer.
        Constants.getMyApplication(activity).getAppComponent().inject(this);
        // Looked up by tag in the activity's fragment manager; the result is null if no fragment
        // was added under that tag.
        fragmentHome = (FragmentHome) activity.getSupportFragmentManager().findFragmentByTag("FragmentHome");
        UtilZhugeSDK.track(getActivity(), "首页-广场-最新-页面");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // 防止重绘
        if (rootView == null) {
            rootView = initializingView(inflater, container);
        }
        // 缓存的rootView需要判断是否已经被加过parent，
        // 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    /**
     * 初始化View
     */
    private View initializingView(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.fragment_square, container, false);
        pullRefreshListView = (MyViewFrameLayoutPullRefreshListView) rootView.findViewById(R.id.ViewListViewPullRefresh);
        // The adapter wraps listData itself, so the items it receives land in the same list
        // getView reads.
        mAdapter = new MyAdapter(pullRefreshListView, listData);
        // Pages are requested twenty items at a time, which is ten rows of two cards.
        mAdapter.setPageSize(20);
        pullRefreshListView.setPullRefreshAdapter(mAdapter);
        // Also stored in the field so later onCreateView calls reuse this view.
        this.rootView = rootView;
        return this.rootView;
    }

    /**
     * 初始化数据
     */
    public void initializingData() {
        // Loads only on the first show; once data is present, calling this again does not refetch.
        if (listData.isEmpty()) {
            mAdapter.initializingData();
        }
    }

    /**
     * 初始化广场
     */
    public void initializingFitterData() {
        // Reloads unconditionally, for callers that need the list refreshed even when it already
        // has data.
        mAdapter.initializingData();
    }

    /**
     * Otto subscriber: a published felling triggers a full reload of the feed.
     */
    @Subscribe
    public void onEventPublicFelling(UtilBus.EventPublicFelling event) {
        // The reload is handed to activity.post together with the list view instead of running
        // inside the bus callback.
        activity.post(pullRefreshListView, new Runnable() {
            @Override
            public void run() {
                mAdapter.initializingData();
            }
        });
    }

    public void myOnActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are handled; a cancelled result does nothing.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // 15 is the request code SupportRequestAsyncTask uses to open
                // ActivityDialogMatching; its result carries the ID of the user to chat with.
                case 15:
                    // Falls back to -1 when the extra is absent; data itself must not be null
                    // here, or getIntExtra throws.
                    int id = data.getIntExtra("com.dalvoro.framework.common.ID", -1);
                    Bundle argsChat = new Bundle();
                    argsChat.putInt("com.dalvoro.framework.common.ID", id);
                    activity.startActivity(ActivityChat.class, argsChat);
                    break;
            }
        }
    }

    /**
     * Person extended with the numeric userId from the JSON, used to open profiles and to follow
     * or unfollow.
     */
    @JSONEntity
    public static class MyPerson extends Person {

        @JSONField(name = "userId", type = JSONField.TYPE_INTEGER)
        Integer userId;
    }

    /**
     * 实体类
     */
    @JSONEntity
    public static class FellingExtension implements Serializable {

        /**
         * The type is Serializable so it can travel in a Bundle to PlaceholderFragment; id is the
         * party id passed on to ActivityPartyDetail.
         */
        @JSONField(name = "id", type = JSONField.TYPE_INTEGER)
        Integer id;

        @JSONField(name = "title")
        String title;

        /**
         * Image name shown on the header page, read from the headImgName key.
         */
        @JSONField(name = "headImgName")
        String image;

        /**
         * Creation time as read from createTime, kept as a long.
         */
        @JSONField(name = "createTime", type = JSONField.TYPE_LONG)
        Long date;

        @JSONField(name = "status")
        String status;
    }

    /**
     * One header page: shows a FellingExtension's image and opens its party detail when tapped.
     */
    public static class PlaceholderFragment extends Fragment implements View.OnClickListener {

        FellingExtension extension;
        ActivityMain activity;
        ImageView mImageView;

        /**
         * The extension goes into the arguments under IMAGE so it is restored if the system
         * recreates the page.
         */
        public static PlaceholderFragment newInstance(FellingExtension extension) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putSerializable("IMAGE", extension);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            activity = (ActivityMain) getActivity();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Read back on each view creation; the arguments must hold the IMAGE entry set by
            // newInstance.
            extension = (FellingExtension) getArguments().getSerializable("IMAGE");
            View rootView = inflater.inflate(R.layout.item_listview_square_title_image, container, false);
            rootView.setOnClickListener(this);
            mImageView = (ImageView) rootView.findViewById(R.id.id_0);
            activity.getUtilImageLoader().displayImageName(extension.image, mImageView);
            return rootView;
        }

        @Override
        public void onClick(View v) {
            activity.postEnable(v);
            // Guests are sent to login; signed-in users get ActivityPartyDetail with this
            // extension's id and the party type.
            if (!activity.isLoginAccount()) {
                activity.loginAccount();
            } else {
                Bundle bundle = new Bundle();
                bundle.putInt("com.dalvoro.framework.common.ID", extension.id);
                bundle.putInt("com.dalvoro.framework.common.TYPE", ActivityPartyDetail.TYPE_PARTY);
                activity.startActivity(ActivityPartyDetail.class, bundle);
            }
        }
    }

    /**
     * 广场列表适配器
     */
    class MyAdapter extends PullRefreshAdapter<Felling> {

        /**
         * Resolved once when the adapter is built, which needs the fragment attached; filter tags
         * use white text when selected and black otherwise.
         */
        int colorWhite = getResources().getColor(R.color.color_text_white);
        int colorBlack = getResources().getColor(R.color.color_text_black);
        /**
         * True only while the first row is the first visible item; the header pager auto-advances
         * only while this holds.
         */
        boolean isHandlerScroll;

        /**
         * Builds the paging adapter over listData; it lays out two cards per row and owns the
         * header holders, the like animation and the network tasks.
         */
        public MyAdapter(ViewFrameLayoutPullRefresh listView, List<Felling> listData) {
            super(listView, listData);
            // The scroll listener is set in the constructor, so isHandlerScroll tracks the list
            // from the first scroll on.
            listView.getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {

                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // Example: a firstVisibleItem of 0 gives true, and 3 gives false.
                    if (firstVisibleItem == 0) {
                        isHandlerScroll = true;
                    } else {
                        isHandlerScroll = false;
                    }
                }
            });
        }

        @Override
        public void loadingPageData(int currentPage, int pageSize) {
            // Each page request runs MyAsyncTask, which reports back to this adapter through
            // onLoadingSuccess or onLoadingFail.
            activity.executeAsyncTask(new MyAsyncTask(currentPage, pageSize));
        }

        @Override
        public int getCount() {
            // Two fellings per row, with an odd count rounded up: 5 items give 2.5, which rounds
            // to 3 rows, the last with an empty right slot; 4 give 2 rows, and 0 give 0.
            return Math.round(listData.size() / 2f);
        }

        @Override
        public int getViewTypeCount() {
            // Three layouts are declared: the pager header, the recommendation header and the
            // two-card row.
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            // Every position reports type 2, the two-card row.
            return 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The base class sees the call first; its returned view is discarded, and only
            // convertView below is returned.
            super.getView(position, convertView, parent);
            switch (getItemViewType(position)) {
                case 0:
                    ViewHolderHeader viewHolderHeader;
                    // Views and listeners are built only for a fresh convertView; a recycled one
                    // brings its holder in the tag, so only the data steps after the branch run
                    // again.
                    if (convertView == null) {
                        viewHolderHeader = new ViewHolderHeader();
                        convertView = LayoutInflater.from(activity).inflate(R.layout.item_listview_square_title, parent, false);
                        Injector.injecting(viewHolderHeader, convertView);
                        convertView.setTag(viewHolderHeader);

                        new MyOnClickListener<View>(convertView) {
                            @Override
                            public void onClick(View v) {
                                activity.postEnable(v);
                                if (!activity.isLoginAccount()) {
                                    activity.loginAccount();
                                } else {
                                    // The tapped view's tag must be a numeric string; it becomes
                                    // the POSITION extra.
                                    int position = Integer.parseInt((String) v.getTag());
                                    ArrayList<String> title = new ArrayList<>();
                                    for (FellingType fe : listType) {
                                        title.add(fe.getTitle());
                                    }
                                    // This title is appended after all the type titles, so it sits
                                    // at index listType.size().
                                    title.add("全部");
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("com.dalvoro.framework.common.POSITION", position);
                                    bundle.putStringArrayList("com.gmdate.appointment.common.ARRAYLIST_STRING", title);
                                    // 17446 is the request code for the detail screen, the same
                                    // code used for the profile and felling screens below.
                                    activity.startActivity(ActivitySquareDetail.class, 17446, bundle);
                                }
                            }
                        };

                        final MyOnTouchListener<ViewHolderHeader> onTouchListener = new MyOnTouchListener<ViewHolderHeader>(viewHolderHeader) {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                // A press cancels the pending auto-advance and a release restarts
                                // it 3 s later, so the pager does not move under the user's
                                // finger.
                                switch (event.getAction()) {
                                    case MotionEvent.ACTION_DOWN:
                                        getInitParams(0).mHandler.removeMessages(0);
                                        break;
                                    case MotionEvent.ACTION_UP:
                                        getInitParams(0).mHandler.removeMessages(0);
                                        getInitParams(0).mHandler.sendMessageDelayed(getInitParams(0).mHandler.obtainMessage(0), 3000);
                                        break;
                                }
                                // Returning false leaves the touch to the ViewPager, so swiping
                                // still works.
                                return false;
                            }
                        };
                        viewHolderHeader.mViewPager.setOnTouchListener(onTouchListener);

                        // setupAdapter runs here and again after the branch, so on the first build
                        // the timer is reset twice; the pager adapter is created only on the first
                        // call.
                        viewHolderHeader.setupAdapter();
                        viewHolderHeader.mIndicator.setViewPager(viewHolderHeader.mViewPager);
                        viewHolderHeader.mIndicator.setCurrentItem(0);
                    } else {
                        viewHolderHeader = (ViewHolderHeader) convertView.getTag();
                    }
                    viewHolderHeader.setupAdapter();
                    viewHolderHeader.setupType();
                    break;
                case 1:
                    ViewHolderHeader1 viewHolderHeader1;
                    if (convertView == null) {
                        viewHolderHeader1 = new ViewHolderHeader1();
                        convertView = LayoutInflater.from(activity).inflate(R.layout.item_listview_square_title_title, parent, false);
                        Injector.injecting(viewHolderHeader1, convertView);
                        convertView.setTag(viewHolderHeader1);

                        // The listener goes on the parent of textMore, so the whole area around
                        // the text is the tap target.
                        View.OnClickListener listenerMore = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!activity.isLoginAccount()) {
                                    activity.loginAccount();
                                } else {
                                    activity.startActivity(ActivityPersonRecommend.class);
                                }
                            }
                        };
                        ((View) viewHolderHeader1.textMore.getParent()).setOnClickListener(listenerMore);
                        // The gates run in order: login first, then a complete profile, and only
                        // then the follow request, which toggles the person tagged on the tapped
                        // text.
                        View.OnClickListener listenerAttention = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!activity.isLoginAccount()) {
                                    activity.loginAccount();
                                } else if (!activity.isPerfectAccountInfo()) {
                                    activity.perfectAccountInfo();
                                } else {
                                    activity.postEnable(v);
                                    // Only the three attention texts get this listener, so the
                                    // cast to MyFontTextView holds.
                                    activity.executeAsyncTask(new AttentionRequestAsyncTask((MyFontTextView) v));
                                    UtilUMAnalytics.onEventAttentionPerson(activity);
                                }
                            }
                        };
                        viewHolderHeader1.textAttention0.setOnClickListener(listenerAttention);
                        viewHolderHeader1.textAttention1.setOnClickListener(listenerAttention);
                        viewHolderHeader1.textAttention2.setOnClickListener(listenerAttention);

                        View.OnClickListener listenerHeader = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!activity.isLoginAccount()) {
                                    activity.loginAccount();
                                } else {
                                    UtilZhugeSDK.track(getActivity(), "首页-广场-最新-头像点击");
                                    // The tag is the MyPerson that setupData put on this picture
                                    // for its slot.
                                    MyPerson person = (MyPerson) v.getTag(R.id.id_value);
                                    activity.startActivityPersonInformation(person.userId, person.isVip(), 17446, null);
                                }
                            }
                        };
                        viewHolderHeader1.imageHeader0.setOnClickListener(listenerHeader);
                        viewHolderHeader1.imageHeader1.setOnClickListener(listenerHeader);
                        viewHolderHeader1.imageHeader2.setOnClickListener(listenerHeader);
                    } else {
                        viewHolderHeader1 = (ViewHolderHeader1) convertView.getTag();
                    }
                    viewHolderHeader1.setupData();
                    break;
                case 2:
                    ViewHolder viewHolder;
                    if (convertView == null) {
                        viewHolder = new ViewHolder();
                        convertView = LayoutInflater.from(activity).inflate(R.layout.item_listview_square, parent, false);
                        Injector.injecting(viewHolder, convertView);
                        convertView.setTag(viewHolder);

                        // Listeners are created once per row view but read the felling from the
                        // view's tag on each click, so a recycled row opens the profile it
                        // currently shows.
                        View.OnClickListener listenerLeft = new MyOnClickListener<View>(viewHolder.left) {
                            @Override
                            public void onClick(View v) {
                                activity.postEnable(v);
                                if (!activity.isLoginAccount()) {
                                    activity.loginAccount();
                                } else {
                                    UtilZhugeSDK.track(getActivity(), "首页-广场-最新-大图点击");
                                    Felling felling = (Felling) getInitParams(0).getTag(R.id.id_value);
                                    activity.startActivityPersonFelling(felling.getUserId(), 17446, null);
                                }
                            }
                        };
                        viewHolder.left.setOnClickListener(listenerLeft);

                        View.OnClickListener listenerRight = new MyOnClickListener<View>(viewHolder.right) {
                            @Override
                            public void onClick(View v) {
                                activity.postEnable(v);
                                if (!activity.isLoginAccount()) {
                                    activity.loginAccount();
                                } else {
                                    UtilZhugeSDK.track(getActivity(), "首页-广场-最新-大图点击");
                                    Felling felling = (Felling) getInitParams(0).getTag(R.id.id_value);
                                    activity.startActivityPersonFelling(felling.getUserId(), 17446, null);
                                }
                            }
                        };
                        viewHolder.right.setOnClickListener(listenerRight);

                        // Each side keeps one MyAnimation, built on the first like and reused for
                        // later binds of this row view.
                        View.OnClickListener listenerSupport = new MyOnClickListener<ViewHolder>(viewHolder) {
                            MyAnimation animation;

                            @Override
                            public void onClick(View v) {
                                if (!activity.isLoginAccount()) {
                                    activity.loginAccount();
                                } else if (!activity.isPerfectAccountInfo()) {
                                    activity.perfectAccountInfo();
                                } else {
                                    UtilZhugeSDK.track(getActivity(), "首页-广场-最新-点赞点击");
                                    // Built from the left card's views; the animation reads the
                                    // felling from left's tag at each start, so reuse across binds
                                    // stays correct.
                                    if (animation == null) {
                                        View convertView = getInitParams(0).left;
                                        View vtbSupport = getInitParams(0).imageSupport;
                                        ViewGroup groupSquareContainer = (ViewGroup) (getInitParams(0).imageView.getParent());
                                        ViewGroup groupBottom = (ViewGroup) (getInitParams(0).textName.getParent());
                                        ImageView imageSupportAdd = getInitParams(0).imageTranslate;
                                        ImageView imageSupportStatus = getInitParams(0).imageSupportCount;
                                        MyFontTextView textSupport = getInitParams(0).textSupportCount;
                                        animation = new MyAnimation(convertView, vtbSupport, groupSquareContainer, groupBottom, imageSupportAdd, imageSupportStatus, textSupport);
                                    }
                                    animation.start();
                                }
                            }
                        };
                        viewHolder.imageSupport.setOnClickListener(listenerSupport);

                        // Same as the left handler, but wired to the right card's views.
                        View.OnClickListener listenerSupport1 = new MyOnClickListener<ViewHolder>(viewHolder) {
                            MyAnimation animation;

                            @Override
                            public void onClick(View v) {
                                if (!activity.isLoginAccount()) {
                                    activity.loginAccount();
                                } else if (!activity.isPerfectAccountInfo()) {
                                    activity.perfectAccountInfo();
                                } else {
                                    UtilZhugeSDK.track(getActivity(), "首页-广场-最新-点赞点击");
                                    if (animation == null) {
                                        View convertView = getInitParams(0).right;
                                        View vtbSupport = getInitParams(0).imageSupport1;
                                        ViewGroup groupSquareContainer = (ViewGroup) (getInitParams(0).imageView1.getParent());
                                        ViewGroup groupBottom = (ViewGroup) (getInitParams(0).textName1.getParent());
                                        ImageView imageSupportAdd = getInitParams(0).imageTranslate1;
                                        ImageView imageSupportStatus = getInitParams(0).imageSupportCount1;
                                        MyFontTextView textSupport = getInitParams(0).textSupportCount1;
                                        animation = new MyAnimation(convertView, vtbSupport, groupSquareContainer, groupBottom, imageSupportAdd, imageSupportStatus, textSupport);
                                    }
                                    animation.start();
                                }
                            }
                        };
                        viewHolder.imageSupport1.setOnClickListener(listenerSupport1);
                    } else {
                        viewHolder = (ViewHolder) convertView.getTag();
                    }


                    // Row p shows items 2p and 2p+1: row 2 shows items 4 and 5, and with only 5
                    // items the right slot gets null.
                    int index1 = position * 2;
                    Felling feelLeft = listData.get(index1);
                    Felling feelRight = index1 + 1 < listData.size() ? listData.get(index1 + 1) : null;
                    // The tags carry the current felling to the click handlers and MyAnimation,
                    // which must see the item bound now.
                    viewHolder.left.setTag(R.id.id_value, feelLeft);
                    viewHolder.right.setTag(R.id.id_value, feelRight);

                    // Each felling must carry at least one image; get(0) throws on an empty list.
                    FellingImage moment = feelLeft.getListImage().get(0);
                    activity.getUtilImageLoader().displayImageName(moment.getName(), viewHolder.imageView, R.drawable.shape_color_image_loading);
                    activity.getUtilImageLoader().displayCornerImageName(feelLeft.getUserHeader(), viewHolder.imageHeader, R.dimen.dimen_30, R.drawable.shape_oval_solidgray_image);
                    viewHolder.textName.setText(feelLeft.getUserName() == null ? "" : feelLeft.getUserName());
                    // The like button is hidden on the user's own card and disabled once the item
                    // is already liked.
                    viewHolder.imageSupport.setVisibility(activity.isCurrentAccountUserId(feelLeft.getUserId()) ? View.GONE : View.VISIBLE);
                    viewHolder.imageSupport.setEnabled(!feelLeft.isSupported());
                    // Keeps the flying like icon hidden until MyAnimation shows it.
                    viewHolder.imageTranslate.setVisibility(View.INVISIBLE);
                    viewHolder.imageSupportCount.setSelected(feelLeft.isSupported());
                    // A null count shows as 0.
                    viewHolder.textSupportCount.setText(feelLeft.getSupportCount() == null ? "0" : String.valueOf(feelLeft.getSupportCount()));
                    Util.setVipImage(feelLeft.getVipLevel(), viewHolder.imageHeaderVip);

                    // On an odd total the last row has no right item; INVISIBLE keeps its space in
                    // the layout.
                    if (feelRight == null) {
                        viewHolder.right.setVisibility(View.INVISIBLE);
                    } else {
                        // Shown again because a recycled row may have been the short last row.
                        viewHolder.right.setVisibility(View.VISIBLE);
                        FellingImage moment1 = feelRight.getListImage().get(0);
                        activity.getUtilImageLoader().displayImageName(moment1.getName(), viewHolder.imageView1, R.drawable.shape_color_image_loading);
                        activity.getUtilImageLoader().displayCornerImageName(feelRight.getUserHeader(), viewHolder.imageHeader1, R.dimen.dimen_30, R.drawable.shape_oval_solidgray_image);
                        viewHolder.textName1.setText(feelRight.getUserName() == null ? "" : feelRight.getUserName());
                        viewHolder.imageSupport1.setVisibility(activity.isCurrentAccountUserId(feelRight.getUserId()) ? View.GONE : View.VISIBLE);
                        viewHolder.imageSupport1.setEnabled(!feelRight.isSupported());
                        viewHolder.imageTranslate1.setVisibility(View.INVISIBLE);
                        viewHolder.imageSupportCount1.setSelected(feelRight.isSupported());
                        viewHolder.textSupportCount1.setText(feelRight.getSupportCount() == null ? "0" : String.valueOf(feelRight.getSupportCount()));
                        Util.setVipImage(feelRight.getVipLevel(), viewHolder.imageHeaderVip1);
                    }
                    break;
            }
            return convertView;
        }

        /**
         * Header holding an auto-advancing pager over listExtension and a row of type filter tags;
         * it is also the click listener for the tags.
         */
        class ViewHolderHeader implements View.OnClickListener {

            @InjectId(id = R.id.ViewPager)
            ViewPager mViewPager;

            @InjectId(id = R.id.indicator)
            PageIndicator mIndicator;

            @InjectId(id = R.id.id_container)
            LinearLayout typeContainer;

            FragmentPagerAdapter mAdapter;

            /**
             * Auto-advance: each message moves the pager one page on and schedules the next in
             * 3000 ms, wrapping after the last page, so with 4 pages the order is 0, 1, 2, 3, 0.
             */
            Handler mHandler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    // When the first row is scrolled away, the message is dropped without
                    // rescheduling, so the cycle stays stopped until setupAdapter or a touch
                    // release posts again.
                    if (isHandlerScroll) {
                        try {
                            // Nothing advances before the pager has an adapter, and in that case
                            // no new message is scheduled either.
                            if (mViewPager.getAdapter() != null) {
                                int current = mViewPager.getCurrentItem();
                                if (current < mAdapter.getCount() - 1) {
                                    mViewPager.setCurrentItem(current + 1);
                                } else {
                                    mViewPager.setCurrentItem(0);
                                }
                                mHandler.sendMessageDelayed(mHandler.obtainMessage(0), 3000);
                            }
                        } catch (Exception e) {
                            Mylog.printStackTrace(e);
                        }
                    }
                    return true;
                }
            });

            /**
             * 设置Adapter
             */
            void setupAdapter() {
                // Removing first keeps at most one pending advance message, so repeated binds do
                // not speed up the cycle.
                mHandler.removeMessages(0);
                mHandler.sendMessageDelayed(mHandler.obtainMessage(0), 3000);
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                } else {
                    // Uses the child fragment manager because the pages live inside this fragment;
                    // the adapter reads listExtension live, so later notifyDataSetChanged calls
                    // pick up changes.
                    mAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
                        @Override
                        public Fragment getItem(int position) {
                            return PlaceholderFragment.newInstance(listExtension.get(position));
                        }

                        @Override
                        public int getCount() {
                            return listExtension.size();
                        }
                    };
                    mViewPager.setAdapter(mAdapter);
                }
            }

            /**
             * 设置Type
             */
            void setupType() {
                // 按类型列表生成筛选标签
                typeContainer.removeAllViews();
                // Starting at -1 adds the unfiltered tag ahead of the type tags; with two types
                // the loop builds three tags, for i = -1, 0 and 1.
                for (int i = -1; i < listType.size(); i++) {
                    int m5 = getResources().getDimensionPixelOffset(R.dimen.dimen_5);
                    int m10 = getResources().getDimensionPixelOffset(R.dimen.dimen_10);
                    int m20 = getResources().getDimensionPixelOffset(R.dimen.dimen_20);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // The first tag gets a wide left edge and the last a wide right edge (m10 +
                    // m20); the rest get m5 on each side. With no types, only the first-tag case
                    // runs.
                    if (i < 0) {
                        params.setMargins(m10, m10, m5, m10);
                    } else if (i < listType.size() - 1) {
                        params.setMargins(m5, m10, m5, m10);
                    } else {
                        params.setMargins(m5, m10, m10 + m20, m10);
                    }
                    MyFontTextView textView = new MyFontTextView(activity, null, R.style.styleText_label);
                    textView.setPadding(m10, m5, m10, m5);
                    textView.setBackgroundResource(R.drawable.selector_color_selected_red);
                    textView.setText(i == -1 ? "最新" : listType.get(i).getTitle());
                    // The unfiltered tag carries a null tag, so choosing it clears typeFilter in
                    // onClick.
                    textView.setTag(R.id.id_value, i == -1 ? null : listType.get(i).getTitle());
                    // With no filter, the first tag is selected; with a filter, only the tag whose
                    // title equals it is selected, and the first tag's state and colour are left
                    // as they are.
                    if (typeFilter == null) {
                        textView.setSelected(i == -1);
                        textView.setTextColor(i == -1 ? colorWhite : colorBlack);
                    } else {
                        if (i != -1) {
                            textView.setSelected(typeFilter.equals(listType.get(i).getTitle()));
                            textView.setTextColor(typeFilter.equals(listType.get(i).getTitle()) ? colorWhite : colorBlack);
                        }
                    }
                    textView.setOnClickListener(this);
                    typeContainer.addView(textView, params);
                }
            }

            @Override
            public void onClick(View v) {
                // Single choice: the clicked tag becomes selected and white, and every other tag
                // unselected and black.
                for (int i = 0; i < typeContainer.getChildCount(); i++) {
                    TextView textView = (TextView) typeContainer.getChildAt(i);
                    textView.setSelected(v == textView);
                    textView.setTextColor(v == textView ? colorWhite : colorBlack);
                }
                Object tag = v.getTag(R.id.id_value);
                typeFilter = tag == null ? null : (String) tag;
                // The filtered fetch starts at page 1 with 10 items, and its result goes through
                // onLoadingSuccess like any other page.
                activity.executeAsyncTask(new MyAsyncTask(1, 10));
            }
        }

        /**
         * Header with up to three recommended persons, each with a picture, name, industry and
         * follow toggle.
         */
        class ViewHolderHeader1 {

            @InjectId(id = R.id.id_3)
            ImageView imageHeader0;
            @InjectId(id = R.id.id_9)
            ImageView imageHeader1;
            @InjectId(id = R.id.id_15)
            ImageView imageHeader2;

            @InjectId(id = R.id.id_2)
            LinearLayout group0;
            @InjectId(id = R.id.id_8)
            LinearLayout group1;
            @InjectId(id = R.id.id_14)
            LinearLayout group2;

            @InjectId(id = R.id.id_4)
            MyFontTextView textName0;
            @InjectId(id = R.id.id_5)
            MyFontTextView textJob0;
            @InjectId(id = R.id.id_7)
            MyFontTextView textAttention0;

            @InjectId(id = R.id.id_10)
            MyFontTextView textName1;
            @InjectId(id = R.id.id_11)
            MyFontTextView textJob1;
            @InjectId(id = R.id.id_13)
            MyFontTextView textAttention1;

            @InjectId(id = R.id.id_16)
            MyFontTextView textName2;
            @InjectId(id = R.id.id_17)
            MyFontTextView textJob2;
            @InjectId(id = R.id.id_19)
            MyFontTextView textAttention2;

            @InjectId(id = R.id.id_1)
            MyFontTextView textMore;

            /**
             * Slot 0 is filled only when there is a person; slots 1 and 2 are hidden when the list
             * is shorter, so two persons hide only group2.
             */
            void setupData() {
                // 数据为View设置值
                if (listPerson.size() > 0) {
                    MyPerson p = listPerson.get(0);
                    imageHeader0.setBackgroundColor(getResources().getColor(R.color.color_text_white));
                    activity.getUtilImageLoader().displayImageName(p.getHeader(), imageHeader0, R.color.color_text_white);
                    textName0.setText(p.getName());
                    textJob0.setText(p.getIndustry());
                    textAttention0.setSelected(p.isAttentionPerson());
                    // The person is tagged on both the follow text and the picture so their click
                    // handlers can find it.
                    textAttention0.setTag(R.id.id_value, p);
                    imageHeader0.setTag(R.id.id_value, p);
                }
                if (listPerson.size() > 1) {
                    MyPerson p = listPerson.get(1);
                    imageHeader1.setBackgroundColor(getResources().getColor(R.color.color_text_white));
                    activity.getUtilImageLoader().displayImageName(p.getHeader(), imageHeader1, R.color.color_text_white);
                    textName1.setText(p.getName());
                    textJob1.setText(p.getIndustry());
                    textAttention1.setSelected(p.isAttentionPerson());
                    textAttention1.setTag(R.id.id_value, p);
                    imageHeader1.setTag(R.id.id_value, p);
                } else {
                    group1.setVisibility(View.GONE);
                }
                if (listPerson.size() > 2) {
                    MyPerson p = listPerson.get(2);
                    imageHeader2.setBackgroundColor(getResources().getColor(R.color.color_text_white));
                    activity.getUtilImageLoader().displayImageName(p.getHeader(), imageHeader2, R.color.color_text_white);
                    textName2.setText(p.getName());
                    textJob2.setText(p.getIndustry());
                    textAttention2.setSelected(p.isAttentionPerson());
                    textAttention2.setTag(R.id.id_value, p);
                    imageHeader2.setTag(R.id.id_value, p);
                } else {
                    group2.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Views of one two-card row; fields without the 1 suffix belong to the left card, and
         * those with it to the right card.
         */
        class ViewHolder {

            @InjectId(id = R.id.id_left)
            View left;

            @InjectId(id = R.id.id_right)
            View right;

            @InjectId(id = R.id.id_0)
            ImageView imageView;

            @InjectId(id = R.id.id_7)
            ImageView imageView1;

            @InjectId(id = R.id.id_1)
            ImageView imageHeader;

            @InjectId(id = R.id.id_c0)
            ImageView imageHeaderVip;

            @InjectId(id = R.id.id_2)
            MyFontTextView textName;

            @InjectId(id = R.id.id_5)
            ImageView imageSupport;

            @InjectId(id = R.id.id_3)
            ImageView imageSupportCount;

            @InjectId(id = R.id.id_4)
            MyFontTextView textSupportCount;

            @InjectId(id = R.id.id_6)
            ImageView imageTranslate;

            @InjectId(id = R.id.id_8)
            ImageView imageHeader1;

            @InjectId(id = R.id.id_c1)
            ImageView imageHeaderVip1;

            @InjectId(id = R.id.id_9)
            MyFontTextView textName1;

            @InjectId(id = R.id.id_12)
            ImageView imageSupport1;

            @InjectId(id = R.id.id_10)
            ImageView imageSupportCount1;

            @InjectId(id = R.id.id_11)
            MyFontTextView textSupportCount1;

            @InjectId(id = R.id.id_13)
            ImageView imageTranslate1;
        }

        /**
         * Like animation for one card: a small icon grows, flies to the count icon while resizing,
         * and then the like request is sent.
         */
        class MyAnimation {
            View convertView;
            View vtbSupport;
            ViewGroup groupSquareContainer;
            ViewGroup groupBottom;
            AnimatorSet set;
            AnimatorSet reverseSet;
            ImageView imageSupportAdd;
            ImageView imageSupportStatus;
            MyFontTextView textSupport;
            Felling felling;
            /**
             * Length of the flight in ms; the grow phase takes scaleUpDuration instead.
             */
            int duration = 600;
            int scaleUpDuration = 50;
            /**
             * Guards start so a second tap during a run is ignored; it is cleared only when
             * reverseSet ends.
             */
            boolean isAnimating;

            public MyAnimation(View convertView, View vtbSupport, ViewGroup groupSquareContainer, ViewGroup groupBottom, ImageView imageSupportAdd, ImageView imageSupportStatus, MyFontTextView textSupport) {
                this.convertView = convertView;
                this.vtbSupport = vtbSupport;
                this.groupSquareContainer = groupSquareContainer;
                this.groupBottom = groupBottom;
                this.imageSupportAdd = imageSupportAdd;
                this.imageSupportStatus = imageSupportStatus;
                this.textSupport = textSupport;
            }

            public void start() {
                if (!isAnimating) {
                    // The felling is read from the card's tag at start, not in the constructor, so
                    // it is the item bound now.
                    felling = (Felling) convertView.getTag(R.id.id_value);
                    isAnimating = true;
                    int heightS = vtbSupport.getMeasuredHeight();
                    int heightTG = imageSupportAdd.getMeasuredHeight();
                    int heightST = imageSupportStatus.getMeasuredHeight();
                    // The grow target is half the like button's height over the icon's own height:
                    // a 60 px button and a 20 px icon give 1.5.
                    float scaleUp = heightS / (float) heightTG / 2.0f;
                    // The end scale matches the count icon: a 16 px count icon and a 20 px icon
                    // give 0.8.
                    float scaleDown = heightST / (float) heightTG;
                    float translateX = imageSupportStatus.getX() - imageSupportAdd.getX();
                    // getY is relative to each view's parent, so the offsets of groupBottom and
                    // groupSquareContainer are summed with the count icon's Y before the flying
                    // icon's Y is subtracted.
                    float translateY = groupBottom.getY() + groupSquareContainer.getY() + imageSupportStatus.getY() - imageSupportAdd.getY();

                    // Each run starts from the icon's laid-out position.
                    imageSupportAdd.setTranslationX(0f);
                    imageSupportAdd.setTranslationY(0f);

                    // BackEaseIn on the vertical path against linear horizontal motion gives a
                    // curved flight.
                    ValueAnimator tX = Glider.glide(Skill.Linear, duration, ObjectAnimator.ofFloat(imageSupportAdd, "translationX", 0f, translateX));
                    ValueAnimator tY = Glider.glide(Skill.BackEaseIn, duration, ObjectAnimator.ofFloat(imageSupportAdd, "translationY", 0f, translateY));
                    ValueAnimator sX = Glider.glide(Skill.Linear, scaleUpDuration, ObjectAnimator.ofFloat(imageSupportAdd, "scaleX", 0f, scaleUp));
                    ValueAnimator sY = Glider.glide(Skill.Linear, scaleUpDuration, ObjectAnimator.ofFloat(imageSupportAdd, "scaleY", 0f, scaleUp));
                    ValueAnimator sXD = Glider.glide(Skill.QuadEaseInOut, duration, ObjectAnimator.ofFloat(imageSupportAdd, "scaleX", scaleUp, scaleDown));
                    ValueAnimator sYD = Glider.glide(Skill.QuadEaseInOut, duration, ObjectAnimator.ofFloat(imageSupportAdd, "scaleY", scaleUp, scaleDown));
                    // Single-value animators run from the current translation back to 0.
                    ValueAnimator tXR = Glider.glide(Skill.Linear, duration, ObjectAnimator.ofFloat(imageSupportAdd, "translationX", 0f));
                    ValueAnimator tYR = Glider.glide(Skill.Linear, duration, ObjectAnimator.ofFloat(imageSupportAdd, "translationY", 0f));

                    set = new AnimatorSet();
                    set.playTogether(sXD, sYD, tX, tY);
                    // setDuration on the set overrides each child's own duration, so all four
                    // animators run for 600 ms.
                    set.setDuration(duration);
                    set.addListener(new MyAnimatorListener() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            imageSupportStatus.setSelected(true);
                            imageSupportAdd.setVisibility(View.INVISIBLE);
                            // Shows the count one higher than the stored value before the server
                            // answers; a null count shows 1.
                            textSupport.setText(String.format("%1$d", felling.getSupportCount() != null ? felling.getSupportCount() + 1 : 1));
                            // Moves the now hidden icon back so the next run starts at its origin.
                            reverseSet.start();
                        }
                    });

                    reverseSet = new AnimatorSet();
                    reverseSet.playTogether(tXR, tYR);
                    // 10 ms is enough because the icon is already hidden, so the return is
                    // effectively instant.
                    reverseSet.setDuration(10);
                    reverseSet.addListener(new MyAnimatorListener() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // The request is sent only after the animation completes; the task
                            // then confirms or rolls back the count and the button state.
                            activity.executeAsyncTask(new SupportRequestAsyncTask(felling, vtbSupport, imageSupportStatus, textSupport));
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
                            // The button is disabled as soon as the animation begins; only a
                            // failed request enables it again.
                            vtbSupport.setEnabled(false);
                            imageSupportAdd.setVisibility(View.VISIBLE);
                        }
                    });
                    scaleUpSet.start();
                }
            }

            /**
             * No-op base, so each listener above overrides only the callbacks it needs.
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
         * Sends the like for one felling; on success the response may carry a match that opens the
         * matching dialog.
         */
        class SupportRequestAsyncTask extends RequestAsyncTask {
            Felling felling;
            View vtbSupport;
            ImageView imageSupportStatus;
            SupportMatch supportMatch;
            MyFontTextView textSupport;

            public SupportRequestAsyncTask(Felling felling, View vtbSupport, ImageView imageSupportStatus, MyFontTextView textSupport) {
                this.felling = felling;
                this.vtbSupport = vtbSupport;
                this.imageSupportStatus = imageSupportStatus;
                this.textSupport = textSupport;
            }

            @Override
            protected HttpResponse doInBackground(String... params) {
                RequestFelling r = new RequestFelling(activity);
                HttpResponse hr;
                try {
                    // The user id, the felling id and 1 are sent as they are; if getAccount
                    // throws, the catch turns that into an exception response.
                    hr = r.supportFelling(activity.getAccount().getUserId(), felling.getId(), 1);
                    if (hr.isSuccess()) {
                        // Without a data object there is no match, so supportMatch stays null and
                        // no dialog opens.
                        if (hr.getJsonResult().has("data")) {
                            supportMatch = activity.getJSONSerializer().deSerialize(hr.getJsonData(), SupportMatch.class);
                            // The commonInterests strings are appended to the deserialized match
                            // one by one.
                            if (hr.getJsonData().has("commonInterests")) {
                                JSONArray array = hr.getJsonData().getJSONArray("commonInterests");
                                for (int i = 0; array != null && i < array.length(); i++) {
                                    supportMatch.getInterests().add(array.getString(i));
                                }
                            }
                        }
                        // The felling is updated on the background thread so onPostExecute reads
                        // the new count; a null count becomes 1.
                        felling.setSupportType(1);
                        felling.setSupportCount(felling.getSupportCount() == null ? 1 : felling.getSupportCount() + 1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    hr = HttpResponse.createException(e);
                }
                return hr;
            }

            @Override
            protected void onPostExecute(HttpResponse result) {
                // A failure rolls back the early UI change: the button is enabled again, the count
                // icon is cleared, and the count is shown from the unchanged felling.
                if (!result.isSuccess()) {
                    vtbSupport.setEnabled(true);
                    imageSupportStatus.setSelected(false);
                    textSupport.setText(String.format("%1$d", felling.getSupportCount() == null ? 0 : felling.getSupportCount()));
                    activity.alert(result.getMessage());
                } else {
                    if (result.getMessage() != null) {
                        UtilToastBroadcast.sendPublicToast(activity, result.getMessage());
                    }
                    // Success keeps the button disabled and shows the count that doInBackground
                    // already raised.
                    vtbSupport.setEnabled(false);
                    imageSupportStatus.setSelected(true);
                    textSupport.setText(String.format("%1$d", felling.getSupportCount() == null ? 0 : felling.getSupportCount()));
                    if (supportMatch != null) {
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("com.dalvoro.framework.common.PARCELABLE", supportMatch);
                        // Request code 15 brings the dialog's result back to myOnActivityResult,
                        // which opens a chat.
                        activity.startActivity(ActivityDialogMatching.class, 15, bundle);
                        activity.overridePendingTransition(R.anim.set_zoom_in_match, 0);
                    }
                }
            }
        }

        /**
         * Follows or unfollows the person tagged on an attention text, with a blocking loading
         * dialog shown while the request runs.
         */
        class AttentionRequestAsyncTask extends RequestAsyncTask {
            MyFontTextView textAttention;
            MyPerson person;

            public AttentionRequestAsyncTask(MyFontTextView textAttention) {
                // The person is read when the task is built, on the UI thread, from the tag
                // setupData put on the text.
                person = (MyPerson) textAttention.getTag(R.id.id_value);
                this.textAttention = textAttention;
            }

            @Override
            protected HttpResponse doInBackground(String... params) {
                HttpResponse response;
                RequestPerson r = new RequestPerson(activity);
                try {
                    // Toggles on the current state: a followed person is unfollowed and anyone
                    // else is followed; the local attention type changes only on success.
                    if (person.isAttentionPerson()) {
                        response = r.removeMyAttention(activity.getAccount().getUserId(), person.userId);
                        if (response.isSuccess()) {
                            person.setAttentionType(0);
                        }
                    } else {
                        response = r.addToMyAttention(activity.getAccount().getUserId(), person.userId);
                        if (response.isSuccess()) {
                            person.setAttentionType(1);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    response = HttpResponse.createException(e);
                }
                return response;
            }

            @Override
            protected void onPostExecute(HttpResponse result) {
                activity.dismissLoading();
                if (!result.isSuccess()) {
                    activity.toast(result);
                } else {
                    // The selection and the label both follow the person's updated state.
                    textAttention.setSelected(person.isAttentionPerson());
                    textAttention.setText(person.isAttentionPerson() ? "已关注" : "关注");
                }
            }

            @Override
            protected void onPreExecute() {
                activity.showLoading(R.string.string_dialog_requesting, false);
            }
        }

        /**
         * Fetches one page of fellings for the adapter, using the current typeFilter.
         */
        class MyAsyncTask extends RequestAsyncTask {
            /**
             * Filled in doInBackground and handed to the adapter in onPostExecute; after an
             * exception, the failed response goes to onLoadingFail and this list is not used.
             */
            List<Felling> fellings = new ArrayList<>();

            public MyAsyncTask(int currentPage, int pageSize) {
                super(currentPage, pageSize);
            }

            @Override
            protected HttpResponse doInBackground(String... params) {
                RequestFelling r = new RequestFelling(activity);
                HttpResponse response;
                try {
                    Integer userId = null;
                    String userToken = null;
                    // userToken also stays null when no account is available.
                    try {
                        userId = activity.getAccount().getUserId();
                        userToken = activity.getAccount().getToken();
                    } catch (ExceptionAccount e) {
                        // 未登录时不带用户信息请求
                        userId = null;
                    }
                    // typeFilter is read when the task runs, so a tag click made just before it
                    // starts applies to this page.
                    response = r.getAllFelling(userId, null, getCurrentPage(), getPageSize(), null, null, typeFilter, userToken);
                    if (response.isSuccess()) {
                        JSONArray array = response.getJsonDataList();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            Felling felling = mJSONSerializer.deSerialize(object, Felling.class);
                            // Photos come in a separate momentPhotoList array and are appended to
                            // the felling's image list, from which getView needs at least one
                            // entry.
                            if (object.has("momentPhotoList")) {
                                List<FellingImage> images = mJSONSerializer.deSerialize(object.getJSONArray("momentPhotoList"), FellingImage.class);
                                if (images != null) {
                                    felling.getListImage().addAll(images);
                                }
                            }
                            fellings.add(felling);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    response = HttpResponse.createException(e);
                }
                return response;
            }

            @Override
            protected void onPostExecute(HttpResponse result) {
                // Back on the UI thread, the parsed page goes to the adapter; on failure, the
                // response's exception is passed on instead.
                if (result.isSuccess()) {
                    mAdapter.onLoadingSuccess(fellings);
                } else {
                    mAdapter.onLoadingFail(result.getException());
                }
            }
        }
    }
}
