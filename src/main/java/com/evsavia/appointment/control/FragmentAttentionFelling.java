/*
 * Shows a pull-to-refresh, paged list of Felling posts fetched with getAllAttentionFelling for the
 * current account and FragmentHome's sex filter. Each row shows the author's avatar and details,
 * the first image, the text and a grid of supporters, plus buttons to follow, chat and support.
 * Paging runs from MyAdapter.loadingPageData to MyAsyncTask, which builds Felling objects from the
 * JSON page and hands them to the adapter on the UI thread, switching between the list and the
 * login prompt. The shared field hadSubscribeStatus decides whether a title row sits at position
 * 0, so getCount, getItem and getItemViewType all shift together. Row buttons start
 * SupportRequestAsyncTask, AttentionRequestAsyncTask or ChatAsyncTask, and the chat path may run
 * PayAsyncTask before opening ActivityChat.
 */
package com.evsavia.appointment.control;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.easing.Glider;
import com.daimajia.easing.Skill;
import com.evsavia.appointment.R;
import com.evsavia.appointment.activity.ActivityChat;
import com.evsavia.appointment.activity.ActivityDialogMatching;
import com.evsavia.appointment.activity.ActivityFellingSupport;
import com.evsavia.appointment.activity.ActivityLogin;
import com.evsavia.appointment.activity.ActivityMain;
import com.evsavia.appointment.activity.ActivityRechargeDiamond;
import com.evsavia.appointment.common.Constants;
import com.evsavia.appointment.common.ExceptionAccount;
import com.evsavia.appointment.common.MyUtilUseShareProperty;
import com.evsavia.appointment.common.Mylog;
import com.evsavia.appointment.model.Felling;
import com.evsavia.appointment.model.FellingImage;
import com.evsavia.appointment.model.Person;
import com.evsavia.appointment.model.SupportMatch;
import com.evsavia.appointment.model.VirtualGift;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAccount;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestFelling;
import com.evsavia.appointment.net.RequestMessage;
import com.evsavia.appointment.net.RequestPerson;
import com.evsavia.appointment.util.MyToast;
import com.evsavia.appointment.util.Util;
import com.evsavia.appointment.util.UtilUMAnalytics;
import com.evsavia.appointment.util.UtilVolleyImageLoader;
import com.evsavia.appointment.view.MyFontTextView;
import com.evsavia.appointment.view.MyViewFrameLayoutPullRefreshListView;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.dalvoro.framework.common.MyViewOnClickListener;
import com.dalvoro.framework.control.DialogCustom;
import com.dalvoro.framework.control.DialogGenerator;
import com.dalvoro.framework.control.DialogGeneratorFragment;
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

public class FragmentAttentionFelling extends Fragment {
    public static final String TAG = "FragmentAttentionFelling";
    /**
     * Built once and cached, so the adapter, the list and the loaded pages survive when the
     * fragment's view is destroyed and created again.
     */
    View rootView;
    /**
     * Login prompt that takes the list's place when a page load fails with ExceptionAccount;
     * tapping it opens ActivityLogin.
     */
    View groupLogin;
    MyViewFrameLayoutPullRefreshListView mPullRefresh;
    MyAdapter mAdapter;
    ActivityMain activity;
    @Inject
    UtilVolleyImageLoader mUtilVolleyImageLoader;
    @Inject
    MyUtilUseShareProperty mMyUtilUseShareProperty;
    @Inject
    JSONSerializer mJSONSerializer;
    /**
     * Found by tag in onCreate; MyAsyncTask reads getFilterSex from it on every page request, so a
     * FragmentHome registered under that tag must exist by the first load.
     */
    FragmentHome fragmentHome;

    /**
     * Factory that attaches the caller's Bundle as the fragment arguments, so the framework can
     * restore it with the same extras.
     */
    public static Fragment instance(Bundle extras) {
        FragmentAttentionFelling frag = new FragmentAttentionFelling();
        frag.setArguments(extras);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be ActivityMain; any other activity fails this cast, and every click
        // handler and task below depends on its helper methods.
        activity = (ActivityMain) getActivity();
        // Injection has to happen here, before initializingView or any task touches the image
        // loader, shared properties or mJSONSerializer.
        Constants.getMyApplication(activity).getAppComponent().inject(this);

        // Can be null if no fragment was added under this tag; nothing checks it here, and
        // MyAsyncTask dereferences it later.
        fragmentHome= (FragmentHome) activity.getSupportFragmentManager().findFragmentByTag("FragmentHome");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated only the first time; later calls return the same tree with the same
        // adapter and rows.
        if (rootView == null) {
            rootView = initializingView(inflater, container);
        }
        // A View can have only one parent, so the cached root is detached from its previous
        // container first; returning it still attached would make the framework's addView throw.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) parent.removeView(rootView);
        return rootView;
    }

    private View initializingView(LayoutInflater inflater, ViewGroup container) {
        // attachToRoot is false because the framework adds the returned view to the container
        // itself.
        View root = inflater.inflate(R.layout.fragment_attention, container, false);

        mPullRefresh = (MyViewFrameLayoutPullRefreshListView) root.findViewById(R.id.ViewListViewPullRefresh);
        groupLogin = root.findViewById(R.id.id_0);
        groupLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(ActivityLogin.class,12);
            }
        });

        // The adapter gets the fragment's own listData, the same list initializingData checks for
        // emptiness and AttentionRequestAsyncTask walks after a follow change.
        mAdapter = new MyAdapter(mPullRefresh, listData);
        mPullRefresh.setPullRefreshAdapter(mAdapter);
        return root;
    }

    /**
     * Loads only when nothing is loaded yet, so repeated calls (for example on every tab switch)
     * do not refetch; it shows the list and hides the login prompt before the adapter starts
     * loading. Must be called after onCreateView, since mPullRefresh and groupLogin are created
     * there.
     */
    public void initializingData() {
        if (this.listData.isEmpty()) {
            if (mPullRefresh.getVisibility() != View.VISIBLE) {
                mPullRefresh.setVisibility(View.VISIBLE);
            }
            if (groupLogin.getVisibility() != View.GONE) {
                groupLogin.setVisibility(View.GONE);
            }
            mAdapter.initializingData();
        }
    }

    /**
     * Unlike initializingData, starts the adapter's load even when listData already holds posts.
     */
    public void initializingFitterData() {
        mAdapter.initializingData();
    }

    /**
     * Forwarded from the host. Request code 15 is the one SupportRequestAsyncTask uses to open
     * ActivityDialogMatching; when that screen returns RESULT_OK, the ID extra it sent back (or -1
     * when absent) opens ActivityChat. data must be non-null on RESULT_OK.
     */
    public void myOnActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode== Activity.RESULT_OK){
            switch (requestCode) {
                case 15:
                    Bundle extras = new Bundle();
                    extras.putInt("com.dalvoro.framework.common.ID", data.getIntExtra("com.dalvoro.framework.common.ID", -1));
                    activity.startActivity(ActivityChat.class, extras);
                    break;
            }
        }
    }

    /**
     * 1 means the adapter adds a title row at position 0; any other value shows posts only. It
     * starts at 1 and changes only when a page response carries hadSubscribeStatus.
     */
    int hadSubscribeStatus =1;
    List<Felling> listData = new ArrayList<Felling>();
    /**
     * Current account's own profile, fetched once by MyAsyncTask while null and prepended to a
     * post's supporters after a successful support.
     */
    Person mPerson;

    /**
     * Wraps the paged post list and adds the optional title row, the row binding, and the network
     * tasks that row actions start.
     */
    class MyAdapter extends PullRefreshAdapter<Felling> {
        /**
         * Read from the fragment's resources when the adapter is built, so the fragment must
         * already be attached.
         */
        DisplayMetrics dm = getResources().getDisplayMetrics();

        public MyAdapter(ViewFrameLayoutPullRefresh listView, List<Felling> listData) {
            super(listView, listData);
        }

        @Override
        public void loadingPageData(int currentPage, int pageSize) {
            activity.executeAsyncTask(new MyAsyncTask(currentPage, pageSize));
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            int type=1;
            switch (hadSubscribeStatus){
                case 1:
                    if(position==0) type=0;
                    break;
                case 0:
                    break;
            }
            return type;
        }

        @Override
        public Felling getItem(int position) {
            Felling obj=null;
            switch (hadSubscribeStatus){
                case 0:
                    obj= super.getItem(position);
                    break;
                case 1:
                    obj= super.getItem(position-1);
                    break;
                default:
                    obj= super.getItem(position);
                    break;
            }
            return obj;
        }

        @Override
        public int getCount() {
            int count=0;
            switch (hadSubscribeStatus){
                case 0:
                    count= super.getCount();
                    break;
                case 1:
                    count= super.getCount()+1;
                    break;
                default:
                    count= super.getCount();
                    break;
            }
            return count;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            super.getView(position, convertView, parent);
            View itemView=null;
            switch (getItemViewType(position)){
                case 0:
                    // The title row is inflated anew on every call, even when a convertView is
                    // offered, and has no holder or bound data.
                    itemView=convertView= LayoutInflater.from(activity).inflate(R.layout.item_fragment_attention_felling_title,parent,false);
                    break;
                case 1:
                    ViewHolder viewHolder=null;
                    // Creates a post row. Holder fields are filled from their @InjectId ids, and
                    // the listeners are attached once per row. Each listener holds convertView and
                    // reads the post from its R.id.id_value tag at click time, so a recycled row
                    // always acts on the post it shows now.
                    if (convertView == null) {
                        viewHolder = new ViewHolder();
                        convertView = LayoutInflater.from(activity).inflate(R.layout.item_fragment_favourite, parent, false);
                        Injector.injecting(viewHolder, convertView);
                        convertView.findViewById(R.id.id_header).setOnClickListener(new MyOnClickListener<View>(convertView) {
                            @Override
                            public void onClick(View v) {
                                Felling felling = (Felling) getInitParams(0).getTag(R.id.id_value);
                                // Opens the author's profile using the post's user ID and VIP
                                // flag.
                                activity.startActivityPersonInformation(felling.getUserId(),felling.isVip(),17446,null);
                            }
                        });
                        viewHolder.textAttention.setOnClickListener(new MyOnClickListener<View>(convertView) {
                            @Override
                            public void onClick(View v) {
                                // Following, chatting and supporting all require
                                // isPerfectAccountInfo; otherwise the user is only sent through
                                // perfectAccountInfo and no request is made.
                                if(!activity.isPerfectAccountInfo()){
                                    activity.perfectAccountInfo();
                                }else{
                                    // Passes the row's holder and its current post; the task flips
                                    // that post's attention state and updates this holder after
                                    // the server replies.
                                    activity.executeAsyncTask(new AttentionRequestAsyncTask((ViewHolder) getInitParams(0).getTag(), (Felling) getInitParams(0).getTag(R.id.id_value)));
                                    UtilUMAnalytics.onEventAttentionPerson(activity);

                                }
                            }
                        });

                        viewHolder.textChat.setOnClickListener(new MyOnClickListener<View>(convertView) {
                            @Override
                            public void onClick(View v) {
                                if(!activity.isPerfectAccountInfo()){
                                    activity.perfectAccountInfo();
                                }else{
                                    Felling felling = (Felling) getInitParams(0).getTag(R.id.id_value);
                                    // Chat is not opened directly: ChatAsyncTask first asks the
                                    // server whether chatting with this user is allowed.
                                    activity.executeAsyncTask(new ChatAsyncTask(felling.getUserId()));
                                }
                            }
                        });

                        viewHolder.vtbSupport.setOnClickListener(new MyOnClickListener<View>(convertView) {
                            @Override
                            public void onClick(View v) {
                                if(!activity.isPerfectAccountInfo()){
                                    activity.perfectAccountInfo();
                                }else{
                                    // The flip is shown and the button disabled before the
                                    // request, so a second tap cannot send a second support;
                                    // SupportRequestAsyncTask undoes both if the request fails.
                                    ViewHolder viewHolder = (ViewHolder) getInitParams(0).getTag();
                                    viewHolder.vtbSupport.setFlipped(true, true);
                                    viewHolder.vtbSupport.setEnabled(false);
                                    Felling felling = (Felling) getInitParams(0).getTag(R.id.id_value);
                                    activity.executeAsyncTask(new SupportRequestAsyncTask(viewHolder, felling));
                                    UtilUMAnalytics.onEventSupport(activity);
                                }
                            }
                        });

                        // One listener shared with the supporters header; it opens the supporters
                        // screen only when the post already has a positive support count, so a
                        // null or zero count does nothing.
                        View.OnClickListener onClickSupport = new MyOnClickListener<View>(convertView) {
                            @Override
                            public void onClick(View v) {
                                if(!activity.isPerfectAccountInfo()){
                                    activity.perfectAccountInfo();
                                }else{
                                    Felling felling = (Felling) getInitParams(0).getTag(R.id.id_value);
                                    if (felling.getSupportCount() != null && felling.getSupportCount() > 0) {
                                        Bundle extras = new Bundle();
                                        extras.putInt("com.dalvoro.framework.common.ID", felling.getId());
                                        activity.startActivity(ActivityFellingSupport.class, extras);
                                        UtilUMAnalytics.onEventSupport(activity);
                                    }
                                }

                            }
                        };
                        viewHolder.groupSupport.setOnClickListener(onClickSupport);

                        // Taps on any avatar in the supporters grid behave like the header tap,
                        // except that no analytics event is sent.
                        viewHolder.groupSupportImage.setOnItemClickListener(new MyOnItemClickListener<View>(convertView) {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                if(!activity.isPerfectAccountInfo()){
                                    activity.perfectAccountInfo();
                                }else{
                                    Felling felling = (Felling) getInitParams(0).getTag(R.id.id_value);
                                    if (felling.getSupportCount() != null && felling.getSupportCount() > 0) {
                                        Bundle extras = new Bundle();
                                        extras.putInt("com.dalvoro.framework.common.ID", felling.getId());
                                        activity.startActivity(ActivityFellingSupport.class, extras);
                                    }
                                }
                            }
                        });

                        // Tapping the post image opens that author's post list; this path has no
                        // account-completeness check.
                        viewHolder.imageFelling.setOnClickListener(new MyOnClickListener<View>(convertView) {
                            @Override
                            public void onClick(View v) {
                                Felling felling = (Felling) getInitParams(0).getTag(R.id.id_value);
                                activity.startActivityPersonFelling(felling.getUserId(),
                                        12, null);
                            }
                        });

                        // Both views are hidden once when the row is created, and the binding
                        // below never makes them visible again; it only changes their selected
                        // state.
                        viewHolder.textSupport.setVisibility(View.GONE);
                        viewHolder.imageSupportStatus.setVisibility(View.GONE);
                        // The holder goes in the plain tag and the post in the R.id.id_value tag;
                        // the click listeners and MyAnimation read both.
                        convertView.setTag(viewHolder);
                    } else {
                        viewHolder = (ViewHolder) convertView.getTag();
                    }

                    // Goes through the overridden getItem, so the title-row offset is already
                    // applied.
                    Felling felling = getItem(position);

                    convertView.setTag(R.id.id_value, felling);
                    // Kept beside the tag so SupportRequestAsyncTask can check whether this row
                    // still shows its post when the reply arrives.
                    viewHolder.boundFelling = felling;
                    // Old avatars and images are cleared before the async loads start, so a
                    // recycled row does not briefly show the previous post's pictures.
                    viewHolder.imageHeader.setImageDrawable(null);
                    viewHolder.imageFelling.setImageResource(R.drawable.bg_image_loading);
                    activity.getUtilImageLoader().displayCornerImageName(felling.getUserHeader(), viewHolder.imageHeader, R.dimen.dimen_5,
                            Util.getUserDefaultHeaderRes(felling.getUserSex()));

                    // Only the first image is shown. A null name leaves the loading placeholder; a
                    // post with no images cancels any pending load on this view, so a late result
                    // for the row's previous post cannot land here.
                    if (!felling.getListImage().isEmpty()) {
                        FellingImage image = felling.getListImage().get(0);
                        if (image.getName() != null) {
                            activity.getUtilImageLoader().displayImage(Util.wrapImageUrlByFilename(image.getName()), viewHolder.imageFelling);
                        }
                    } else {
                        activity.getUtilImageLoader().cancelDisplay(viewHolder.imageFelling);
                    }
                    viewHolder.textName.setText(activity.getUtilTextSpan().genStyleSpan(felling.getUserName(), Typeface.BOLD));
                    setupUserVerifyInformation(viewHolder,felling);

                    viewHolder.textInfo.setText(getFellingInfo(felling));
                    viewHolder.setAttention(felling.isAttentionPerson());
                    viewHolder.imageSupportAdd.setVisibility(View.INVISIBLE);

                    // On the user's own posts the follow, chat and support controls are hidden, so
                    // none of their handlers can run for them.
                    viewHolder.textAttention.setVisibility(activity.isCurrentAccountUserId(felling.getUserId())?View.GONE:View.VISIBLE);
                    viewHolder.textChat.setVisibility(activity.isCurrentAccountUserId(felling.getUserId())?View.GONE:View.VISIBLE);
                    viewHolder.vtbSupport.setVisibility(activity.isCurrentAccountUserId(felling.getUserId())?View.GONE:View.VISIBLE);

                    // Rebinding sets the flip without animation, and the button stays disabled
                    // once the post is supported, which keeps a second support from being sent.
                    viewHolder.vtbSupport.setFlipped(felling.isSupported(), false);
                    viewHolder.vtbSupport.setEnabled(!felling.isSupported());


                    viewHolder.textDate.setText(getDateAddress(felling));
                    viewHolder.imageSupportStatus.setSelected(felling.isSupported());
                    // Content is shown only when it is neither null nor empty; otherwise its space
                    // is removed.
                    if (felling.getContent() != null && !"".equals(felling.getContent())) {
                        viewHolder.textContent.setText(felling.getContent());
                        viewHolder.textContent.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.textContent.setVisibility(View.GONE);
                    }
                    viewHolder.setUpSupportImage(felling);

                    itemView=convertView;
                    break;
            }

            return itemView;
        }

        /**
         * Relies on the parent of textName having a badge at child 1 and another view at child 2.
         * Child 1 ends up visible when either isCheckIDCard or isCheckWorking is true; child 2 is
         * always hidden.
         */
        void setupUserVerifyInformation(ViewHolder viewHolder,Felling felling){
            ViewGroup container=(ViewGroup) viewHolder.textName.getParent();
            container.getChildAt(1).setVisibility(felling.isCheckIDCard()? View.VISIBLE:View.GONE);
            container.getChildAt(1).setVisibility(felling.isCheckIDCard()||felling.isCheckWorking()? View.VISIBLE:View.GONE);
            container.getChildAt(2).setVisibility(View.GONE);
        }

        /**
         * The pattern uses Formatter date conversions, with %< reusing the same argument for
         * month, day, 24-hour hour and minute. Example: a date of March 7, 14:05 with address "A"
         * gives "03月07日 14:05 A"; a null date leaves only the address, and both null give an empty
         * string.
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
         * Joins the parts that are not null. Example: age 25, city "B", industry null gives "25岁 B
         * "; all null gives an empty string.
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
         * Flies the imageSupportAdd view from its place to imageSupportStatus, then sends the
         * support request. The chain runs scaleUpSet for 50 ms, then set for 600 ms, then
         * reverseSet for 10 ms, whose end starts SupportRequestAsyncTask. isAnimating blocks a
         * second start until that final step.
         */
        class MyAnimation {
            AnimatorSet set, reverseSet;
             View convertView;
            boolean isAnimating;
            int duration = 600, scaleUpDuration = 50;
            ViewHolder viewHolder;
            Felling felling;

            public MyAnimation(View convertView) {
                this.convertView = convertView;
            }

            public void start() {
                if (!isAnimating) {
                    // The holder and post are read from convertView's tags when start runs, so the
                    // animation and the request use the post the row shows at that moment.
                    viewHolder = (ViewHolder) convertView.getTag();
                    felling = (Felling) convertView.getTag(R.id.id_value);
                    isAnimating = true;
                    // Measured heights are used, so the row must already be laid out; a zero
                    // height for imageSupportAdd would make both scales infinite or NaN, because
                    // this is float division.
                    int heightS = viewHolder.vtbSupport.getMeasuredHeight(), heightTG = viewHolder.imageSupportAdd.getMeasuredHeight(),
                            heightST = viewHolder.imageSupportStatus.getMeasuredHeight();
                    // scaleUp is half the support button's height over the add view's height;
                    // scaleDown is the status icon's height over the add view's height, so the
                    // flight ends at the icon's size. Example: heights 40, 20 and 16 give scaleUp
                    // 1.0 and scaleDown 0.8.
                    float scaleUp = (float) heightS / (float) heightTG / 2, scaleDown = (float) heightST / (float) heightTG;
                    // getY is relative to the direct parent, so the Y offsets of groupBottom and
                    // groupSquareContainer are added to reach the status icon from the add view's
                    // frame; this holds only for that nesting in the row layout.
                    float translateX = viewHolder.imageSupportStatus.getX() - viewHolder.imageSupportAdd.getX(),
                            translateY = viewHolder.groupBottom.getY() + viewHolder.groupSquareContainer.getY() + viewHolder.imageSupportStatus.getY() - viewHolder.imageSupportAdd.getY();
                    // Translation is reset so a second run starts from the view's resting place,
                    // not from where the last flight ended.
                    viewHolder.imageSupportAdd.setTranslationX(0);
                    viewHolder.imageSupportAdd.setTranslationY(0);

                    // tXR and tYR are given a single value each, so they animate from the current
                    // translation back to 0.
                    ValueAnimator tX = Glider.glide(Skill.Linear, duration,
                            ObjectAnimator.ofFloat(viewHolder.imageSupportAdd, "translationX", 0, translateX)),
                            tY = Glider.glide(Skill.BackEaseIn, duration,
                                    ObjectAnimator.ofFloat(viewHolder.imageSupportAdd, "translationY", 0, translateY)),
                            sX = Glider.glide(Skill.Linear, scaleUpDuration,
                                    ObjectAnimator.ofFloat(viewHolder.imageSupportAdd, "scaleX", 0, scaleUp)),
                            sY = Glider.glide(Skill.Linear, scaleUpDuration,
                                    ObjectAnimator.ofFloat(viewHolder.imageSupportAdd, "scaleY", 0, scaleUp)),
                            sXD = Glider.glide(Skill.QuadEaseInOut, duration,
                                    ObjectAnimator.ofFloat(viewHolder.imageSupportAdd, "scaleX", scaleUp, scaleDown)),
                            sYD = Glider.glide(Skill.QuadEaseInOut, duration,
                                    ObjectAnimator.ofFloat(viewHolder.imageSupportAdd, "scaleY", scaleUp, scaleDown)),
                            tXR = Glider.glide(Skill.Linear, duration,
                                    ObjectAnimator.ofFloat(viewHolder.imageSupportAdd, "translationX", 0)),
                            tYR = Glider.glide(Skill.Linear, duration,
                                    ObjectAnimator.ofFloat(viewHolder.imageSupportAdd, "translationY", 0));

                    set = new AnimatorSet();
                    set.playTogether(sXD, sYD, tX, tY);
                    // setDuration on an AnimatorSet applies to every child, so the 600 ms here
                    // overrides each animation's own duration.
                    set.setDuration(duration);
                    set.addListener(new MyAnimatorListener() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // At the end of the flight the row shows the supported state and a
                            // count one higher than the model (1 when the count is null) before
                            // the server has answered.
                            viewHolder.vtbSupport.setEnabled(false);
                            viewHolder.imageSupportStatus.setSelected(true);
                            viewHolder.imageSupportAdd.setVisibility(View.INVISIBLE);
                            viewHolder.textSupport.setText(String.format("%1$d赞",
                                    (felling.getSupportCount() != null ? felling.getSupportCount() + 1 : 1)));
                            reverseSet.start();
                        }
                    });
                    reverseSet = new AnimatorSet();
                    reverseSet.playTogether(tXR, tYR);
                    // The return to the origin takes 10 ms while the view is already invisible.
                    reverseSet.setDuration(10);
                    reverseSet.addListener(new MyAnimatorListener() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // The request is sent only after the whole chain ends, and isAnimating
                            // is cleared so the animation can be started again.
                            activity.executeAsyncTask(new SupportRequestAsyncTask(viewHolder, felling));
                            isAnimating = false;
                        }
                    });
                    AnimatorSet scaleUpSet = new AnimatorSet();
                    scaleUpSet.playTogether(sX, sY);
                    scaleUpSet.setDuration(scaleUpDuration);
                    scaleUpSet.addListener(new MyAnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                            // Disabled at the very start, so the support button cannot be pressed
                            // again during the flight.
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
             * Empty defaults for three of the listener callbacks; because onAnimationEnd is left
             * unimplemented, each subclass must supply it.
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

        class ViewHolder {
            @InjectId(id = R.id.id_0)
            ImageView imageHeader;
            @InjectId(id = R.id.id_2)
            MyFontTextView textName;
            @InjectId(id = R.id.id_4)
            MyFontTextView textAttention;
            @InjectId(id = R.id.id_3)
            MyFontTextView textInfo;
            @InjectId(id = R.id.id_40)
            MyFontTextView textChat;

            @InjectId(id = R.id.id_7)
            ImageView imageFelling;
            @InjectId(id = R.id.id_8)
            ViewGroup groupBottom;
            @InjectId(id = R.id.id_9)
            MyFontTextView textDate;
            @InjectId(id = R.id.id_10)
            ImageView imageSupportStatus;
            @InjectId(id = R.id.id_11)
            MyFontTextView textSupport;
            @InjectId(id = R.id.id_12)
            FlipImageView vtbSupport;
            @InjectId(id = R.id.id_13)
            ImageView imageSupportAdd;
            @InjectId(id = R.id.id_6)
            ViewGroup groupSquareContainer;

            @InjectId(id = R.id.id_14)
            MyFontTextView textContent;

            //support
            @InjectId(id = R.id.id_15)
            ViewGroup groupSupport;
            @InjectId(id = R.id.id_16)
            MyFontTextView textGroupSupport;
            @InjectId(id = R.id.id_17)
            GridView groupSupportImage;
            /**
             * Created on first use and then kept with the grid, which keeps its adapter when the
             * row is recycled.
             */
            GridAdapter mGridAdapter;
            Felling boundFelling;
            /**
             * One supporter cell's width and height in pixels, used for both the avatar and the
             * count cells.
             */
            int imageWidth = getResources().getDimensionPixelSize(R.dimen.dimen_30);

            /**
             * Selected state and label change together: the followed label when atten is true, the
             * follow label otherwise.
             */
            void setAttention(boolean atten) {
                textAttention.setSelected(atten);
                textAttention.setText(atten ? "已关注" : "关注");
            }

            /**
             * Hides the supporters section when the list is empty. Otherwise the grid gets an
             * adapter the first time, and later bindings rebind that same adapter to the new post
             * instead of building another.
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
             * Shows at most nine cells: up to eight avatars, and a ninth cell with the total
             * support count.
             */
            class GridAdapter extends BaseAdapter {

                Felling felling;

                public GridAdapter(Felling felling) {
                    this.felling = felling;
                }

                @Override
                public int getCount() {
                    // min(size, 9). Example: 12 supporters give 9 cells, 8 avatars plus the count
                    // cell; 5 supporters give 5 avatars and no count cell.
                    return felling.getListSupportPerson().size() < 9 ? felling.getListSupportPerson().size() : 9;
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
                    // Positions 0 to 7 are avatars and position 8 is the count cell; 8 can exist
                    // only when there are at least nine supporters.
                    return position < 8 ? 0 : 1;
                }

                @Override
                public int getViewTypeCount() {
                    return 2;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View itemView = null;
                    switch (getItemViewType(position)) {
                        case 0:
                            if (convertView == null) {
                                // The AbsListView params size the cell inside the grid, and the
                                // FrameLayout params size both images inside the cell.
                                AbsListView.LayoutParams params = new AbsListView.LayoutParams(imageWidth, imageWidth);
                                FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(imageWidth, imageWidth);
                                ImageView imageView = new ImageView(FragmentAttentionFelling.this.getActivity());
                                imageView.setImageResource(R.drawable.shape_oval_solidgray_image);
                                imageView.setLayoutParams(params);
                                // The ids are set so the binding below finds both images with
                                // findViewById in new and recycled cells alike.
                                imageView.setId(R.id.id_0);

                                ImageView imageViewVip = new ImageView(FragmentAttentionFelling.this.getActivity());
                                imageViewVip.setImageResource(R.drawable.bg_header_vip);
                                imageViewVip.setVisibility(View.GONE);
                                imageViewVip.setId(R.id.id_1);

                                FrameLayout frameLayout = new FrameLayout(FragmentAttentionFelling.this.getActivity());
                                frameLayout.addView(imageView, params1);
                                frameLayout.addView(imageViewVip, params1);

                                itemView = frameLayout;
                            } else {
                                itemView = convertView;
                            }
                            Person person = (Person) getItem(position);

                            ImageView imageView = (ImageView) itemView.findViewById(R.id.id_0);
                            ImageView imageViewVip = (ImageView) itemView.findViewById(R.id.id_1);
                            // The VIP overlay follows each supporter's flag, so a recycled cell
                            // never keeps the previous person's overlay.
                            imageViewVip.setVisibility(person.isVip() ? View.VISIBLE : View.GONE);

                            activity.getUtilImageLoader().displayCornerImageName(person.getPicture(), imageView, R.dimen.dimen_30
                                    , R.drawable.shape_oval_solidgray_image);
                            break;
                        case 1:
                            if (convertView == null) {
                                AbsListView.LayoutParams params = new AbsListView.LayoutParams(imageWidth, imageWidth);
                                // Built in code with the label style, the label text size in
                                // pixels, a gray outline and centred text, sized like the avatar
                                // cells.
                                MyFontTextView text = new MyFontTextView(FragmentAttentionFelling.this.getActivity(), null,
                                        R.style.styleText_label);
                                text.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.textsize_label));
                                text.setBackgroundResource(R.drawable.shape_rectangle_corners_strokegray);
                                text.setTextColor(getResources().getColor(R.color.color_text_gray));
                                text.setGravity(Gravity.CENTER);
                                text.setLayoutParams(params);
                                itemView = text;
                            } else {
                                itemView = convertView;
                            }
                            ((MyFontTextView) itemView).setText(String.format(" %1$d ", felling.getSupportCount()));
                            break;
                    }
                    return itemView;
                }

                /**
                 * Switches the adapter to another post before refreshing, since the same grid
                 * adapter serves every post its row shows.
                 */
                public void notifyDataSetChanged(Felling felling) {
                    this.felling = felling;
                    super.notifyDataSetChanged();
                }
            }
        }

        /**
         * Loads one page. Results are collected in fellings and subscribeStatus on the background
         * thread, and are applied only in onPostExecute.
         */
        class MyAsyncTask extends RequestAsyncTask {
            List<Felling> fellings = new ArrayList<Felling>();
            Integer subscribeStatus;

            public MyAsyncTask(int currentPage, int pageSize) {
                super(currentPage, pageSize);
            }

            /**
             * The profile request runs only while mPerson is null, and its failure is not
             * reported; hr is overwritten by the page request, so only the page result decides
             * success.
             */
            @Override
            protected HttpResponse doInBackground(String... strings) {
                HttpResponse hr;
                RequestFelling request = new RequestFelling(activity);
                try {
                    if(mPerson==null) {
                        hr = new RequestAccount(activity).getCurrentAccountInfo(activity.getAccount().getUserId());
                        if (hr.isSuccess()) {
                            mPerson = mJSONSerializer.deSerialize(hr.getJsonData(), Person.class);
                        }
                    }
                    hr = request.getAllAttentionFelling(activity.getAccount().getUserId(),getCurrentPage(), getPageSize()
                            ,fragmentHome.getFilterSex());
                    if (hr.isSuccess()) {
                        // Read only when present, so a response without the key keeps the current
                        // hadSubscribeStatus.
                        if(hr.getJsonResult().has("hadSubscribeStatus")){
                            subscribeStatus=hr.getJsonResult().getInt("hadSubscribeStatus");
                        }
                        JSONArray array = hr.getJsonDataList();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            Felling f = mJSONSerializer.deSerialize(object, Felling.class);
                            // Images and supporters come from the nested arrays momentPhotoList
                            // and sayGoodUserVOList; a post missing either simply keeps its list
                            // as it is.
                            if (object.has("momentPhotoList")) {
                                List<FellingImage> images = mJSONSerializer.deSerialize(object.getJSONArray("momentPhotoList"),
                                        FellingImage.class);
                                if (images != null) {
                                    f.getListImage().addAll(images);
                                }
                            }
                            if (object.has("sayGoodUserVOList")) {
                                JSONArray praiseList = object.getJSONArray("sayGoodUserVOList");
                                Person p;
                                for (int j = 0; j < praiseList.length(); j++) {
                                    p = mJSONSerializer.deSerialize(praiseList.getJSONObject(j), Person.class);
                                    // Supporters that deserialize to null are skipped rather than
                                    // added as holes.
                                    if (p != null) {
                                        f.getListSupportPerson().add(p);
                                    }
                                }
                            }
                            fellings.add(f);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure, JSON errors and null pointers included, becomes an exception
                    // response, which onPostExecute handles through isSuccess.
                    hr = HttpResponse.createException(e);
                }
                return hr;
            }

            @Override
            protected void onPostExecute(HttpResponse result) {

                if (result.isSuccess()) {
                    // The new status is applied before onLoadingSuccess, so the title row and the
                    // position offset are already correct when the adapter refreshes.
                    if (subscribeStatus != null) {
                        hadSubscribeStatus = subscribeStatus;
                    }
                    mAdapter.onLoadingSuccess(fellings);
                    if (mPullRefresh.getVisibility() != View.VISIBLE) {
                        mPullRefresh.setVisibility(View.VISIBLE);
                    }
                    if (groupLogin.getVisibility() != View.GONE) {
                        groupLogin.setVisibility(View.GONE);
                    }
                } else {
                    // The adapter learns of every failure. ExceptionAccount swaps the list for the
                    // login prompt; any other failure only shows a toast.
                    mAdapter.onLoadingFail(result.getException());
                    if (result.getException() instanceof ExceptionAccount) {
                        if (mPullRefresh.getVisibility() != View.GONE) {
                            mPullRefresh.setVisibility(View.GONE);
                        }
                        if (groupLogin.getVisibility() != View.VISIBLE) {
                            groupLogin.setVisibility(View.VISIBLE);
                        }
                    } else {
                        activity.alertToast(result);
                    }
                }
            }
        }

        /**
         * Sends one support for a post, updates the local Felling on success, and may open a
         * matching dialog.
         */
        class SupportRequestAsyncTask extends RequestAsyncTask {
            Felling felling;
            ViewHolder viewHolder;
            SupportMatch supportMatch;

            public SupportRequestAsyncTask(ViewHolder viewHolder, Felling felling) {
                this.felling = felling;
                this.viewHolder = viewHolder;
            }

            @Override
            protected HttpResponse doInBackground(String... strings) {
                HttpResponse hr;
                RequestFelling request = new RequestFelling(activity);
                try {
                    // The last argument is always 1 here.
                    hr = request.supportFelling(activity.getAccount().getUserId(), felling.getId(), 1);
                    if (hr.isSuccess()) {
                        // A data object in the reply becomes a SupportMatch, and its
                        // commonInterests strings are appended to that object's interests.
                        if(hr.getJsonResult().has("data")){
                            supportMatch = activity.getJSONSerializer().deSerialize(hr.getJsonData(), SupportMatch.class);
                            if(hr.getJsonData().has("commonInterests")){
                                JSONArray array=hr.getJsonData().getJSONArray("commonInterests");
                                for(int i=0;array!=null&&i<array.length();i++) {
                                    supportMatch.getInterests().add(array.getString(i));
                                }
                            }
                        }
                        // The model is updated only after the server accepts: support type 1 and
                        // count plus one (null becomes 1). The current user is prepended to the
                        // supporters when mPerson is loaded.
                        felling.setSupportType(1);
                        felling.setSupportCount(felling.getSupportCount() == null ? 1 : (felling.getSupportCount() + 1));

                        if(mPerson!=null){
                            felling.getListSupportPerson().add(0,mPerson);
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
                // On failure the optimistic flip from the click is undone with animation, and the
                // button is enabled again, while the row still shows this post.
                if (!result.isSuccess()) {
                    if (viewHolder.boundFelling == felling) {
                        viewHolder.vtbSupport.setEnabled(true);
                        viewHolder.vtbSupport.setFlipped(false, true);
                        viewHolder.imageSupportStatus.setSelected(false);
                    }
                    activity.alert(result.getMessage());
                } else {
                    MyToast.toast(getActivity(), result);
                    // The row is refreshed only if it still shows this post; otherwise the next
                    // getView binds the updated model.
                    if (viewHolder.boundFelling == felling) {
                        viewHolder.vtbSupport.setEnabled(false);
                        viewHolder.imageSupportStatus.setSelected(true);
                        viewHolder.setUpSupportImage(felling);
                    }
                    // Opened with request code 15, which myOnActivityResult answers by opening
                    // ActivityChat.
                    if(supportMatch!=null){
                        Bundle extras=new Bundle();
                        extras.putParcelable("com.dalvoro.framework.common.PARCELABLE",supportMatch);
                        activity.startActivity(ActivityDialogMatching.class,15,extras);
                        activity.overridePendingTransition(R.anim.set_zoom_in_match,0);
                    }
                }
            }
        }

        /**
         * Follows or unfollows a post's author depending on that post's current state, and copies
         * the result to the author's other loaded posts.
         */
        class AttentionRequestAsyncTask extends RequestAsyncTask {
            Felling felling;
            ViewHolder viewHolder;

            public AttentionRequestAsyncTask(ViewHolder viewHolder, Felling felling) {
                this.felling = felling;
                this.viewHolder = viewHolder;
            }

            @Override
            protected void onPreExecute() {
                // A loading dialog covers the request, which keeps repeated taps from starting
                // parallel toggles.
                activity.showLoading(R.string.string_dialog_requesting, false);
            }

            @Override
            protected HttpResponse doInBackground(String... strings) {
                HttpResponse hr;
                RequestPerson request = new RequestPerson(activity);
                try {
                    // Attention type becomes 0 after a successful unfollow and 1 after a
                    // successful follow; on failure it stays unchanged.
                    if (felling.isAttentionPerson()) {
                        hr = request.removeMyAttention(activity.getAccount().getUserId(), felling.getUserId());
                        if (hr.isSuccess()) {
                            felling.setAttentionType(0);
                        }
                    } else {
                        hr = request.addToMyAttention(activity.getAccount().getUserId(), felling.getUserId());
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
            protected void onPostExecute(HttpResponse result) {
                activity.dismissLoading();
                // Runs even on failure, copying the possibly unchanged value. Example: user 7 with
                // posts 1, 2 and 3, followed through post 2, sets posts 1 and 3 to the same type.
                // The post itself is skipped by ID.
                for (Felling felling1 : listData) {
                    if (felling1.getUserId().equals(felling.getUserId()) && !felling1.getId().equals(felling.getId())) {
                        felling1.setAttentionType(felling.getAttentionType());
                    }
                }
                if (!result.isSuccess()) {
                    activity.alert(result);
                } else {
                    MyToast.toast(activity, result);
                    // The tapped row is updated directly, and notifyDataSetChanged rebinds the
                    // other rows of the same author.
                    viewHolder.textAttention.setText(felling.getAttentionTypeName());
                    viewHolder.textAttention.setSelected(felling.isAttentionPerson());
                    mAdapter.notifyDataSetChanged();
                }
            }
        }

        /**
         * Asks the server whether chatting with a user is allowed. If it is, ActivityChat opens;
         * if not, a greeting dialog can pay for a gift through PayAsyncTask.
         */
        class ChatAsyncTask extends RequestAsyncTask {
            Integer chatUserId;
            Double amount, userAmount;
            boolean isChatAble;

            public ChatAsyncTask(Integer userId) {
                chatUserId = userId;
            }

            @Override
            protected void onPreExecute() {
                activity.showLoading(R.string.string_dialog_requesting, false);
            }

            @Override
            protected HttpResponse doInBackground(String... strings) {
                HttpResponse hr;
                RequestMessage rm = new RequestMessage(activity);
                try {

                    // amount, myAmount and flag are read only when the reply succeeds and has each
                    // key; isChatAble keeps false when flag is absent.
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
            protected void onPostExecute(HttpResponse result) {
                activity.dismissLoading();
                    // Any failed check is shown as a toast, and neither the chat nor the dialog
                    // opens.
                    if (!result.isSuccess()) {
                        activity.alertToast(result);
                        return;
                    }
                    // isChatAble is true only if the server returned flag=true, so a successful
                    // check without that flag leads to the greeting dialog.
                    activity.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isChatAble) {
                                Bundle extras = new Bundle();
                                extras.putInt("com.dalvoro.framework.common.ID", chatUserId);
                                activity.startActivity(ActivityChat.class, extras);
                            } else {
                                // A centred dialog from dialog_confirm with a cancel and a greet
                                // button.
                                DialogCustom dc = new DialogCustom(activity,R.style.styleDialog);
                                Window window = dc.getWindow();
                                WindowManager.LayoutParams layoutParams = window.getAttributes();
                                layoutParams.gravity = Gravity.CENTER;
                                dc.getWindow().setAttributes(layoutParams);
                                View view = LayoutInflater.from(activity).inflate(R.layout.dialog_confirm, null);
                                ((TextView) view.findViewById(R.id.id_0)).setText(R.string.string_uyeo);
                                ((TextView) view.findViewById(R.id.id_1)).setText("送TA一支百合");
                                // The dialog is passed to each listener and read back with
                                // getInitParams(0), so each button closes its own dialog.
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
                                        // PayAsyncTask is posted to run after the dismissal rather
                                        // than started inside the click.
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
                                // 80 percent of the screen width; a 1080 px wide screen gives 864
                                // px.
                                dc.setWidth((int) (getResources().getDisplayMetrics().widthPixels * 0.80));
                                // Shown through the activity under the CONFIRM tag, wrapped in a
                                // DialogGeneratorFragment.
                                activity.showDialogIfActive("com.dalvoro.framework.common.CONFIRM", DialogGeneratorFragment.newInstance(dc));
                            }
                        }
                    });
            }

            /**
             * Pays for a gift to chatUserId, sends it as a chat message, then opens ActivityChat.
             */
            class PayAsyncTask extends RequestAsyncTask {
                String payChatCode;

                @Override
                protected void onPreExecute() {
                    activity.showLoading(R.string.string_dialog_requesting, false);
                }

                @Override
                protected HttpResponse doInBackground(String... strings) {
                    HttpResponse hr;

                    try {
                        RequestFelling requestFelling = new RequestFelling(activity);
                        hr = requestFelling.supportBaseFellingGiftByAmount(activity.getAccount().getUserId(), chatUserId);
                        // On failure only the server's code is kept, for onPostExecute to choose
                        // between the recharge prompt and a toast.
                        if (!hr.isSuccess()) {
                            if (hr.getJsonResult().has("code")) {
                                payChatCode = hr.getJsonResult().getString("code");
                            }
                        } else {
                            VirtualGift gift = mJSONSerializer.deSerialize(hr.getJsonData(), VirtualGift.class);
                            if(gift!=null){
                                // hr is replaced by the IM account lookup, so when a gift exists,
                                // success here also depends on that lookup.
                                hr = new RequestMessage(activity).getHuanXinIMAccount(chatUserId);
                                if(hr.isSuccess()){
                                    String toChatUsername= hr.getJsonData().getString("userName");
                                    if(toChatUsername!=null) {
                                        // A text message whose attributes describe the gift. info
                                        // uses a Formatter pattern: name "N" with support count 5
                                        // gives "N", a line break, then "总易元+5".
                                        EMMessage message = EMMessage.createTxtSendMessage("gift message", toChatUsername);
                                        message.setAttribute("count", "1");
                                        message.setAttribute("ext_type", "gift");
                                        message.setAttribute("imgName", gift.getImage());
                                        message.setAttribute("info", String.format("%1$s\n总易元+%2$d",gift.getName(),gift.getSupportCount()));
                                        message.setAttribute("name", gift.getName());
                                        message.setAttribute("price", String.valueOf(gift.getPrice()));
                                        message.setChatType(EMMessage.ChatType.Chat);
                                        // Sent through the chat client's chat manager; the result
                                        // of the send is not checked.
                                        EMClient.getInstance().chatManager().sendMessage(message);
                                    }
                                    // Set after any successful IM account lookup, even when the
                                    // user name is null and no message was sent.
                                    isChatAble=true;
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
                    // Opens the chat when the last response assigned in doInBackground succeeded.
                    if (result.isSuccess()) {
                        Bundle extras = new Bundle();
                        extras.putInt("com.dalvoro.framework.common.ID", chatUserId);
                        activity.startActivity(ActivityChat.class, extras);
                    } else {
                        // Only the server code "1501" leads to the confirmation that opens
                        // ActivityRechargeDiamond; every other failure is shown as a toast.
                        if ("1501".equals(payChatCode)) {
                            activity.confirmDialog(R.string.string_uyeo, result.getMessage(),
                                    R.string.string_negative, R.string.string_positive, new DialogGenerator.DialogListenerConfirm() {
                                        @Override
                                        public boolean onClickConfirmNagetive(View view) {
                                            return true;
                                        }

                                        @Override
                                        public boolean onClickConfirmPositive(View view) {
                                            // The recharge screen is posted to open after the
                                            // confirmation callback returns.
                                            activity.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    activity.startActivity(ActivityRechargeDiamond.class);
                                                }
                                            });
                                            return true;
                                        }
                                    });
                        }else {
                            activity.alertToast(result);
                        }
                    }
                }
            }
        }
    }
}
