/*
 * Shows one member's profile, chosen by the integer ID in the launching intent, and offers actions
 * on it: follow or unfollow, chat, the meeting-detail screen, the lucky-money screen and a
 * UtilAPIWeiXin share. On creation the layout is bound, and MyAsyncTask loads, in order on a
 * background thread, the signed-in user's record, the viewed person, gift support, tags and recent
 * plans into fields of this activity. Its onPostExecute then calls notifyPersonDataChange, which
 * fills or hides each section from that shared state. Own-profile and other-profile wording and
 * gift display are chosen by comparing userId with myUserId. Action handlers mostly check mPerson
 * and account completeness first, then run small RequestAsyncTask subclasses or start screens with
 * request codes that onActivityResult matches. Chat can lead through a greeting dialog to
 * PayAsyncTask, which sends a gift message over the Hyphenate chat client before the chat screen
 * opens.
 */
package com.evsavia.appointment.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evsavia.appointment.R;
import com.evsavia.appointment.common.AppComponent;
import com.evsavia.appointment.common.MyUtilUseShareProperty;
import com.evsavia.appointment.common.Mylog;
import com.evsavia.appointment.model.InterestNode;
import com.evsavia.appointment.model.Person;
import com.evsavia.appointment.model.VirtualGift;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAccount;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestFelling;
import com.evsavia.appointment.net.RequestMessage;
import com.evsavia.appointment.net.RequestPerson;
import com.evsavia.appointment.util.Util;
import com.evsavia.appointment.util.UtilAPIWeiXin;
import com.evsavia.appointment.util.UtilBitmap;
import com.evsavia.appointment.util.UtilShareDialog;
import com.evsavia.appointment.util.UtilUMAnalytics;
import com.evsavia.appointment.view.FlowLayout;
import com.evsavia.appointment.view.MyFontTextView;
import com.evsavia.appointment.view.MyViewFrameLayoutStretch;
import com.evsavia.appointment.view.PercentageImageView;
import com.evsavia.appointment.view.ViewFrameLayoutSquare;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.dalvoro.framework.common.MyViewOnClickListener;
import com.dalvoro.framework.control.DialogCustom;
import com.dalvoro.framework.control.DialogGenerator;
import com.dalvoro.framework.control.DialogGeneratorFragment;
import com.dalvoro.framework.util.UtilExternalStore;
import com.dalvoro.framework.util.UtilToastBroadcast;
import com.dalvoro.framework.util.view.inject.InjectId;
import com.dalvoro.framework.util.view.inject.Injector;
import com.dalvoro.framework.view.ViewToggleButton;
import com.dalvoro.frameworkxt.android.util.UtilColor;
import com.dalvoro.frameworkxt.android.util.UtilFile;
import com.dalvoro.frameworkxt.serializer.json.JSONEntity;
import com.dalvoro.frameworkxt.serializer.json.JSONField;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityPersonInformation extends BaseActivity {

    public static final String VIEW_NAME_HEADER_IMAGE = "IMAGE";
    @InjectId(id = R.id.id_root)
    MyViewFrameLayoutStretch mViewFrameLayoutStretch;
    @InjectId(id = R.id.view_model_toptoolbar_root_dalvoro)
    LinearLayout topBarContainer;
    @InjectId(id = R.id.view_model_toptoolbar_button_left_dalvoro)
    PercentageImageView topBarLeft;
    @InjectId(id = R.id.view_model_toptoolbar_title_dalvoro)
    MyFontTextView topBarTitle;
    @InjectId(id = R.id.view_model_toptoolbar_button_right_dalvoro)
    PercentageImageView topBarRight;
    @InjectId(id = R.id.id_s)
    PercentageImageView topBarShare;
    /**
     * ID of the profile being shown, taken from the intent extra in onCreate; it stays null when
     * the intent has no extras. It is compared with myUserId to pick own-profile mode and is
     * passed to the person, label and recent-plan requests in MyAsyncTask.
     */
    Integer userId;
    /**
     * Given a value by the component in inject; in this class it serves only to blur the header
     * image into the background of lLayout_.
     */
    @Inject
    UtilBitmap mUtilBitmap;
    @Inject
    MyUtilUseShareProperty mUtilUseShareProperty;
    /**
     * Created in onCreate; the toolbar forward button hands it the loaded person.
     */
    UtilShareDialog mUtilShareDialog;
    /**
     * Signed-in user's record, set by MyAsyncTask; its sex, user ID and services flag gate the
     * meeting, chat, lucky-money and share-button paths.
     */
    Person mPersonMe;
    /**
     * The viewed person, null until a load succeeds; handlers test it before acting, and the load
     * task adds verification states, follow type, level, face score and interest nodes to it after
     * deserialising.
     */
    Person mPerson;
    @InjectId(id = R.id.iv_imageHeader)
    ImageView imageHeader;
    @InjectId(id = R.id.id_4)
    MyFontTextView
            textName;
    @InjectId(id = R.id.id_8)
    MyFontTextView textTitleTa;
    @InjectId(id = R.id.id_14)
    MyFontTextView
            textId;
    @InjectId(id = R.id.id_15)
    MyFontTextView
            textHeight;
    @InjectId(id = R.id.id_16)
    MyFontTextView
            textEducation;
    @InjectId(id = R.id.id_17)
    MyFontTextView
            textAsset;
    @InjectId(id = R.id.id_a0)
    MyFontTextView
            textConstellation;
    @InjectId(id = R.id.id_a1)
    MyFontTextView
            textCity;
    @InjectId(id = R.id.id_a2)
    MyFontTextView
            textCompany;
    @InjectId(id = R.id.id_a3)
    MyFontTextView
            textSchool;
    @InjectId(id = R.id.tv_info)
    MyFontTextView
            textInfo;
    @InjectId(id = R.id.lLayout_blurry)
    LinearLayout
            lLayout_blurry;
    @InjectId(id = R.id.tv_mydetail_label_title)
    MyFontTextView
            tv_mydetail_label_title;
    @InjectId(id = R.id.tv_mydetail_label_program)
    MyFontTextView tv_mydetail_label_program;
    @InjectId(id = R.id.tv_mydetail_interest_title)
    MyFontTextView tv_mydetail_interest_title;
    @InjectId(id = R.id.tv_recent_travel_title)
    MyFontTextView
            tv_recent_travel_title;
    @InjectId(id = R.id.tv_recent_work_title)
    MyFontTextView
            tv_recent_work_title;
    @InjectId(id = R.id.tv_recent_read_title)
    MyFontTextView
            tv_recent_read_title;
    @InjectId(id = R.id.tv_recent_fitness_title)
    MyFontTextView
            tv_recent_fitness_title;
    @InjectId(id = R.id.tv_recent_training_title)
    MyFontTextView
            tv_recent_training_title;
    @InjectId(id = R.id.tv_recent_newinterest_title)
    MyFontTextView
            tv_recent_newinterest_title;
    @InjectId(id = R.id.tv_recent_other_title)
    MyFontTextView
            tv_recent_other_title;
    @InjectId(id = R.id.id_c0)
    RelativeLayout coverFaceScore;
    @InjectId(id = R.id.id_c2)
    ViewToggleButton faceScoreStar0;
    @InjectId(id = R.id.id_c3)
    ViewToggleButton faceScoreStar1;
    @InjectId(id = R.id.id_c4)
    ViewToggleButton faceScoreStar2;
    @InjectId(id = R.id.id_c5)
    ViewToggleButton faceScoreStar3;
    @InjectId(id = R.id.id_c6)
    ViewToggleButton faceScoreStar4;
    @InjectId(id = R.id.id_c7)
    MyFontTextView textTipFaceScore;
    @InjectId(id = R.id.id_c8)
    MyFontTextView textFaceScore;
    @InjectId(id = R.id.id_c9)
    MyFontTextView faceScoreButtonPositive;
    @InjectId(id = R.id.id_7)
    ViewGroup groupFelling;
    @InjectId(id = R.id.id_9)
    ImageView imageFelling0;
    @InjectId(id = R.id.id_10)
    ImageView imageFelling1;
    @InjectId(id = R.id.id_11)
    ImageView imageFelling2;
    @InjectId(id = R.id.id_22)
    LinearLayout groupGift;
    /**
     * Signed-in user's ID, captured at the start of each load; equality with userId selects
     * own-profile headings and the gift grid.
     */
    private Integer myUserId;
    /**
     * Verification block of the person response, kept after its statuses have been copied into
     * mPerson.
     */
    private JSONObject userFire;
    /**
     * Set from the flag field of the gift-support check in MyAsyncTask.
     */
    boolean isGiveMoney;
    @InjectId(id = R.id.id_24)
    GridView gridViewGift;
    @InjectId(id = R.id.id_28)
    GridView gridViewLabel;
    MyAdapter mAdapterLabel;
    /**
     * Recreated on every data refresh for the own-profile gift grid, reading listGift.
     */
    MyAdapterGift mAdapterGift;
    /* 标签 */
    @InjectId(id = R.id.id_26)
    ViewGroup groupLabel;

    private LinearLayout id_root;

    private MyFontTextView btn_hadSubcribe;
    private MyFontTextView btn_chat;
    private MyFontTextView btn_red;
    /**
     * 个人详细资料
     */
    private LinearLayout lLayout_;
    private LinearLayout lLayout_nameInfo;
    private LinearLayout lLayout_temp;
    private ImageView iv_level;
    private ImageView iv_idcard_verify;
    private ImageView iv_job_verify;
    //身高、学历、星座、资产、城市、公司、学校
    private LinearLayout lLayout_account_height;
    private LinearLayout lLayout_account_education;
    private LinearLayout lLayout_account_constellation;
    private LinearLayout lLayout_account_asset;
    private LinearLayout lLayout_account_city;
    private LinearLayout lLayout_account_company;
    private LinearLayout lLayout_account_school;
    /**
     * 我的标签
     */
    private FlowLayout flowLayout;
    private FlowLayout fLayout_sport, fLayout_music, fLayout_food, fLayout_movie, fLayout_book, fLayout_footprint;
    private LinearLayout lLayout_root_mylable, lLayout_root_myinterest, lLayout_mysport, lLayout_mymusic, lLayout_myfood, lLayout_mymovie, lLayout_mybook, lLayout_myfootprint;
    /**
     * 最近在忙的
     */
    private LinearLayout lLayout_root_myrecent;
    private RelativeLayout rLayout_recent_travel, rLayout_recent_work, rLayout_recent_read, rLayout_recent_fitness, rLayout_recent_training, rLayout_recent_newinterest, rLayout_recent_other;
    private MyFontTextView tv_recent_travel, tv_recent_work, tv_recent_read, tv_recent_fitness, tv_recent_training, tv_recent_newinterest, tv_recent_other;
    private ViewFrameLayoutSquare vfl_img;
    private Handler handler;
    private int left;
    private int top;

    /**
     * Photo names from momentPhotoNameList; the first three fill imageFelling0 to imageFelling2.
     * Cleared in onPreExecute so a reload does not append to the old names.
     */
    List<String> fellingImages = new ArrayList<String>();

    private ArrayList<String> listSpecial = new ArrayList<String>();
    /**
     * Gift rows shown by MyAdapterGift; they are replaced only on the UI thread in
     * MyAsyncTask.onPostExecute, while the background pass collects into the task's own
     * loadedGifts.
     */
    private ArrayList<MyGift> listGift = new ArrayList<MyGift>();
    /* 标签 */
    private ArrayList<String> charactersArr = new ArrayList<String>();
    /**
     * This list, the lists after it and charactersArr above receive the label arrays of
     * getCurrentPersonLabels; all are cleared before each load, and an empty list hides its row.
     */
    private ArrayList<String> bookArr = new ArrayList<String>();
    private ArrayList<String> foodArr = new ArrayList<String>();
    private ArrayList<String> movieArr = new ArrayList<String>();
    private ArrayList<String> musicArr = new ArrayList<String>();
    private ArrayList<String> sportArr = new ArrayList<String>();
    private ArrayList<String> travelArr = new ArrayList<String>();
    private LayoutInflater mInflater;
    /* 近期安排 */
    private String job_value = "";
    /**
     * These strings, with job_value above, hold the recent-plan texts; they start empty, are
     * overwritten only when the response carries the key, and an empty value hides its row.
     */
    private String travel_value = "";
    private String reading_value = "";
    private String bodybuilding_value = "";
    private String study_value = "";
    private String interest_value = "";
    private String other_value = "";
    /**
     * Level from the person response; 0 hides the badge, 1 to 4 each pick a badge drawable, and
     * any other value leaves the badge as laid out.
     */
    private int vipLevelNum;

    /**
     * True when every interest list except charactersArr is empty, which hides the whole interest
     * section; computed in the background before the UI pass reads it.
     */
    private boolean interestisEmpty;
    /**
     * True when all seven recent-plan strings are empty, which hides the whole recent section.
     */
    private boolean programIsEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /* 分享对话框 */
        mUtilShareDialog = new UtilShareDialog(this);
        // The profile ID comes from the extra keyed com.dalvoro.framework.common.ID, the same key
        // this screen puts into the bundles it sends when starting other screens for a person.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.userId = extras.getInt("com.dalvoro.framework.common.ID");
        }
        handler = new Handler();
        // Views are bound before the load starts, since notifyPersonDataChange writes into the
        // bound views once the task returns.
        initializingView();
        initializingData();
    }

    @Override
    protected void inject(AppComponent component) {
        // Hands this activity to the component so that the @Inject fields mUtilBitmap and
        // mUtilUseShareProperty get values; the superclass injection runs first.
        super.inject(component);
        component.inject(this);
    }

    @Override
    protected void initializingView() {
        // The layout is set before Injector.injecting and every findViewById below, because those
        // look views up in this layout.
        setContentView(R.layout.activity_person_information);
        Injector.injecting(this);
        // The header here is iv_imageHeader; id_0 is the Me screen's, whose tap this screen lacks.
        // Its parent holds the tap and the word under it, so the parent goes.
        ((View) findViewById(R.id.id_0).getParent()).setVisibility(View.GONE);
        // Views without @InjectId are looked up here one by one; findViewById returns null for an
        // id the layout does not contain.
        this.btn_hadSubcribe = (MyFontTextView) findViewById(R.id.btn_hadSubcribe);
        this.btn_chat = (MyFontTextView) findViewById(R.id.btn_chat);
        this.btn_red = (MyFontTextView) findViewById(R.id.btn_red);
        this.lLayout_ = (LinearLayout) findViewById(R.id.lLayout_);
        this.lLayout_nameInfo = (LinearLayout) findViewById(R.id.lLayout_nameInfo);
        this.lLayout_temp = (LinearLayout) findViewById(R.id.lLayout_temp);
        this.iv_level = (ImageView) findViewById(R.id.iv_level);
        this.iv_idcard_verify = (ImageView) findViewById(R.id.iv_idcard_verify);
        this.iv_job_verify = (ImageView) findViewById(R.id.iv_job_verify);
        this.lLayout_account_height = (LinearLayout) findViewById(R.id.lLayout_account_height);
        this.lLayout_account_education = (LinearLayout) findViewById(R.id.lLayout_account_education);
        this.lLayout_account_constellation = (LinearLayout) findViewById(R.id.lLayout_account_constellation);
        this.lLayout_account_asset = (LinearLayout) findViewById(R.id.lLayout_account_asset);
        this.lLayout_account_city = (LinearLayout) findViewById(R.id.lLayout_account_city);
        this.lLayout_account_company = (LinearLayout) findViewById(R.id.lLayout_account_company);
        this.lLayout_account_school = (LinearLayout) findViewById(R.id.lLayout_account_school);
        this.flowLayout = (FlowLayout) findViewById(R.id.fl_keyword);
        this.fLayout_sport = (FlowLayout) findViewById(R.id.fLayout_sport);
        this.fLayout_music = (FlowLayout) findViewById(R.id.fLayout_music);
        this.fLayout_food = (FlowLayout) findViewById(R.id.fLayout_food);
        this.fLayout_movie = (FlowLayout) findViewById(R.id.fLayout_movie);
        this.fLayout_book = (FlowLayout) findViewById(R.id.fLayout_book);
        this.fLayout_footprint = (FlowLayout) findViewById(R.id.fLayout_footprint);
        this.lLayout_root_mylable = (LinearLayout) findViewById(R.id.lLayout_root_mylable);
        this.lLayout_root_myinterest = (LinearLayout) findViewById(R.id.lLayout_root_myinterest);
        this.lLayout_mysport = (LinearLayout) findViewById(R.id.lLayout_mysport);
        this.lLayout_mymusic = (LinearLayout) findViewById(R.id.lLayout_mymusic);
        this.lLayout_myfood = (LinearLayout) findViewById(R.id.lLayout_myfood);
        this.lLayout_mymovie = (LinearLayout) findViewById(R.id.lLayout_mymovie);
        this.lLayout_mybook = (LinearLayout) findViewById(R.id.lLayout_mybook);
        this.lLayout_myfootprint = (LinearLayout) findViewById(R.id.lLayout_myfootprint);
        this.lLayout_root_myrecent = (LinearLayout) findViewById(R.id.lLayout_root_myrecent);
        this.rLayout_recent_travel = (RelativeLayout) findViewById(R.id.rLayout_recent_travel);
        this.rLayout_recent_work = (RelativeLayout) findViewById(R.id.rLayout_recent_work);
        this.rLayout_recent_read = (RelativeLayout) findViewById(R.id.rLayout_recent_read);
        this.rLayout_recent_fitness = (RelativeLayout) findViewById(R.id.rLayout_recent_fitness);
        this.rLayout_recent_training = (RelativeLayout) findViewById(R.id.rLayout_recent_training);
        this.rLayout_recent_newinterest = (RelativeLayout) findViewById(R.id.rLayout_recent_newinterest);
        this.rLayout_recent_other = (RelativeLayout) findViewById(R.id.rLayout_recent_other);
        this.tv_recent_travel = (MyFontTextView) findViewById(R.id.tv_recent_travel);
        this.tv_recent_work = (MyFontTextView) findViewById(R.id.tv_recent_work);
        this.tv_recent_read = (MyFontTextView) findViewById(R.id.tv_recent_read);
        this.tv_recent_fitness = (MyFontTextView) findViewById(R.id.tv_recent_fitness);
        this.tv_recent_training = (MyFontTextView) findViewById(R.id.tv_recent_training);
        this.tv_recent_newinterest = (MyFontTextView) findViewById(R.id.tv_recent_newinterest);
        this.tv_recent_other = (MyFontTextView) findViewById(R.id.tv_recent_other);
        // The listener sizes the stretch limits from the frame's width: for a frame 1080 px wide
        // and 1920 px tall the top limit becomes 1080 and the bottom 1920 - 1080 = 840.
        mViewFrameLayoutStretch.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            int maxScroll;

            @Override
            public void onGlobalLayout() {
                int w = mViewFrameLayoutStretch.getWidth();
                // maxScroll starts at 0, so the first pass with a real width sets the limits;
                // later passes at the same width only keep the title visible.
                if (w != this.maxScroll) {
                    this.maxScroll = w;
                    mViewFrameLayoutStretch.setMaxStretchTop(this.maxScroll);
                    mViewFrameLayoutStretch.setMaxStretchBottom(mViewFrameLayoutStretch.getHeight() - this.maxScroll);
                }
                topBarTitle.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    protected void initializingData() {
        // Runs the full load; onActivityResult also calls this after the felling screen returns
        // RESULT_OK, which reloads the whole profile.
        executeAsyncTask(new MyAsyncTask());
    }

    @Override
    public void toolbarForwardOnclick(View view) {
        // Does nothing until the profile has loaded.
        if (mPerson != null) {
            mUtilShareDialog.showSharePersonDialog(mPerson);
        }
    }

    public void onClickMeetingTa(View view) {
        postEnable(view);
        // Users with incomplete accounts are sent to complete them first; after that, a pair of
        // the same sex gets an alert instead of the meeting screen.
        if (!isPerfectAccountInfo()) {
            perfectAccountInfo();
        } else if (mPerson != null) {
            if (mPersonMe.getSex().equals(mPerson.getSex())) {
                alert("抱歉,同性不可以约会.");
            } else {
                Bundle extras = new Bundle();
                extras.putInt("com.dalvoro.framework.common.ID", mPerson.getUserId());
                // Request code 17447 brings the result back to onActivityResult, which on
                // RESULT_OK passes RESULT_OK on and closes this screen without a transition
                // animation.
                startActivity(ActivityMeetingDetail.class, 17447, extras);
            }
        }
    }

    public void onClickChat(View view) {
        // Chatting with oneself is refused before the account check; when mPerson is still null
        // the else branch runs, and after the account check nothing more happens.
        if (mPerson != null
                && mPerson.getUserId().equals(mPersonMe.getUserId())) {
            getActivity().alert("不能跟自己私聊.");
        } else {
            postEnable(view);
            if (!isPerfectAccountInfo()) {
                perfectAccountInfo();
            } else if (mPerson != null) {
                // ChatAsyncTask decides between opening the chat directly and offering the paid
                // greeting.
                executeAsyncTask(new ChatAsyncTask(mPerson.getUserId()));
            }
        }
    }

    public void onClickAttention(View view) {
        // The request toggles: AttentionRequestAsyncTask removes the follow when one exists and
        // adds it otherwise. The analytics event is logged when the task starts, not when it
        // succeeds.
        if (mPerson != null) {
            if (!isPerfectAccountInfo()) {
                perfectAccountInfo();
            } else {
                executeAsyncTask(new AttentionRequestAsyncTask());
                UtilUMAnalytics.onEventAttentionPerson(getActivity());
            }
        }
    }

    public void onClickPersonFelling(View view) {
        postEnable(view);
        if (mPerson != null) {
            Bundle extras = new Bundle();
            extras.putInt("com.dalvoro.framework.common.ID", mPerson.getUserId());
            // Request code 17446 returns to onActivityResult, where RESULT_OK reloads all profile
            // data.
            startActivity(ActivityFellingPerson.class, 17446, extras);
        }
    }

    public void onClickSpecial(View view) {
        Bundle extras = new Bundle();
        // Reads userId from the intent rather than mPerson, so this does not wait for the load.
        extras.putInt("com.dalvoro.framework.common.ID", this.userId);
        startActivity(ActivityAttentionSpecial.class, extras);
    }

    public void onClickShareAccount(View view) {
        if (mPerson != null) {
            executeAsyncTask(new ShareAccountAsyncTask());
        }
    }

    public void sendLuckyMoney(View view) {
        // Checks run in order: account completeness, then sending to oneself, then the lucky-money
        // screen with request code 15.
        if (!getActivity().isPerfectAccountInfo()) {
            getActivity().perfectAccountInfo();
        } else if (mPerson != null && mPerson.getUserId().equals(mPersonMe.getUserId())) {
            getActivity().alert("不能给自己发红包.");
        } else if (mPerson != null) {
            getActivity().postEnable(view);
            Bundle personExtra = new Bundle();
            personExtra.putInt("com.dalvoro.framework.common.ID", mPerson.getUserId());
            getActivity().startActivity(ActivityChatLuckyMoneySended.class, 15, personExtra);
        }
    }

    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        // Each code matches a startActivity call in this class: 15 from sendLuckyMoney, 17446 from
        // onClickPersonFelling and 17447 from onClickMeetingTa.
        switch (reqCode) {
            case 15:
                if (resultCode == Activity.RESULT_OK) {
                    // Stores a pending update code; onResume, which follows the result, opens the
                    // chat with this person when it sees 17427.
                    setResumeUpdateTypeCode(17427);
                }
                break;
            case 17446:
                if (resultCode == Activity.RESULT_OK) {
                    initializingData();
                }
                break;
            case 17447:
                if (resultCode == Activity.RESULT_OK) {
                    // RESULT_OK is passed to the screen that opened this profile, and
                    // overridePendingTransition(0, 0) removes the exit animation.
                    setResult(Activity.RESULT_OK);
                    finish();
                    overridePendingTransition(0, 0);
                }
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // resumeUpdateTypeCode returns the code stored by setResumeUpdateTypeCode; only 17427 is
        // acted on, and it reads mPerson, which sendLuckyMoney required to be loaded before
        // opening the lucky-money screen.
        switch (resumeUpdateTypeCode()) {
            case 17427:
                Bundle args = new Bundle();
                args.putInt("com.dalvoro.framework.common.ID", this.mPerson.getUserId());
                startActivity(ActivityChat.class, args);
                break;
        }
    }

    /**
     * Pushes the loaded state into the views, from header and name down to the detail rows, then
     * installs the toolbar fade. It does nothing while mPerson is null. The section and row
     * helpers only hide views, so a row hidden on one pass is not shown again by a later pass.
     */
    public void notifyPersonDataChange() {
        if (mPerson != null) {
            if (mPerson.getHeader() != null) {
                // Shifts the blurred band down by its own height minus half the header height: a
                // 600 px band under an 800 px header moves 600 - 400 = 200 px. Both are measured
                // sizes, set once layout has run.
                lLayout_blurry.setTranslationY(lLayout_blurry.getMeasuredHeight() - imageHeader.getMeasuredHeight() / 2);
                // Moves lLayout_temp horizontally to line up with textName by adding the name
                // block's left edge to the name's left inside that block.
                lLayout_temp.setTranslationX(lLayout_nameInfo.getLeft() + textName.getLeft());
                lLayout_temp.setVisibility(View.VISIBLE);
                //加载大头像
                ImageLoader.getInstance().displayImage(Util.wrapImageUrlByFilename(mPerson.getHeader()), imageHeader, null, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // The blur runs in the load callback because the header bitmap must
                        // already be in imageHeader; the blurred copy becomes the background of
                        // lLayout_.
                        Bitmap bitmap = mUtilBitmap.genViewBlurBitmap(imageHeader, 200, 400, 0, 0, 4, 10);
                        lLayout_.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
                    }
                });
                imageHeader.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A tap opens QrDialog with the raw header file name in the url extra, not
                        // the wrapped URL used for loading.
                        Intent person_fullscreen = new Intent(ActivityPersonInformation.this, QrDialog.class);
                        person_fullscreen.putExtra("url", mPerson.getHeader());
                        startActivity(person_fullscreen);
                    }
                });
            }
            this.textName.setText(mPerson.getName());
            String ageText = "";
            if (mPerson.getAge() != null) {
                // Age renders as, for example, 28岁; textInfo then reads age, city and industry
                // separated by spaces, with a missing city or industry left as an empty string,
                // and it is set to null when age is null.
                ageText = String.format("%1$d岁", mPerson.getAge());
            }
            String liveCity = mPerson.getLiveCity() == null ? "" : mPerson.getLiveCity();
            String industry = mPerson.getIndustry() == null ? "" : mPerson.getIndustry();
            this.textInfo.setText(mPerson.getAge() == null ? null : ageText + " " + liveCity + " " + industry);

            // The button label comes from the follow type; AttentionRequestAsyncTask refreshes it
            // after each toggle.
            this.btn_hadSubcribe.setText(getAttentionTypeName(this.mPerson));
            // Verification badges are shown only for status 1; the statuses are copied from the
            // userFire block when present.
            if (this.mPerson.getCheckIDCard().intValue() == 1) {
                iv_idcard_verify.setVisibility(View.VISIBLE);
            }

            if (this.mPerson.getCheckJob().intValue() == 1) {
                iv_job_verify.setVisibility(View.VISIBLE);
            }
            switch (vipLevelNum) {
                case 0:
                    iv_level.setVisibility(View.GONE);
                    break;
                case 1:
                    iv_level.setBackgroundResource(R.drawable.ic_level_silver);
                    iv_level.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    iv_level.setBackgroundResource(R.drawable.ic_level_gold);
                    iv_level.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    iv_level.setVisibility(View.VISIBLE);
                    iv_level.setBackgroundResource(R.drawable.ic_level_platinum);
                    break;
                case 4:
                    iv_level.setVisibility(View.VISIBLE);
                    iv_level.setBackgroundResource(R.drawable.ic_level_niello);
                    break;
                default:
                    break;
            }

            this.getActivity().getResources().getDisplayMetrics();
            // 初始礼物
            if (userId.equals(this.myUserId) && !listGift.isEmpty()) {
                // Reached only for the signed-in user's own profile with at least one gift; a
                // fresh MyAdapterGift then reads listGift.
                this.groupGift.setVisibility(View.VISIBLE);
                mAdapterGift = new MyAdapterGift();
                this.gridViewGift.setAdapter(mAdapterGift);
                mAdapterGift.notifyDataSetChanged();
            } else {
                this.groupGift.setVisibility(View.GONE);
            }
            List<String> listNodeName = new ArrayList<String>();
            for (InterestNode interestNode : this.mPerson.getListInterestNode()) {
                listNodeName.add(interestNode.getName());
            }

            // Character tags are shown or hidden on their own, outside the interest-section
            // switch.
            checkViewGroup(charactersArr, lLayout_root_mylable, flowLayout);

            // When all six interest lists are empty the section goes; otherwise each empty list
            // hides only its own row.
            if (interestisEmpty) {
                this.lLayout_root_myinterest.setVisibility(View.GONE);
            } else {
                checkViewGroup(sportArr, lLayout_mysport, fLayout_sport);
                checkViewGroup(musicArr, lLayout_mymusic, fLayout_music);
                checkViewGroup(foodArr, lLayout_myfood, fLayout_food);
                checkViewGroup(movieArr, lLayout_mymovie, fLayout_movie);
                checkViewGroup(bookArr, lLayout_mybook, fLayout_book);
                checkViewGroup(travelArr, lLayout_myfootprint, fLayout_footprint);
            }

            if (programIsEmpty) {
                // Same pattern for recent plans: all empty hides the section, otherwise each empty
                // string hides its own row.
                this.lLayout_root_myrecent.setVisibility(View.GONE);
            } else {
                checkViewString(travel_value, rLayout_recent_travel, tv_recent_travel);
                checkViewString(job_value, rLayout_recent_work, tv_recent_work);
                checkViewString(reading_value, rLayout_recent_read, tv_recent_read);
                checkViewString(bodybuilding_value, rLayout_recent_fitness, tv_recent_fitness);
                checkViewString(study_value, rLayout_recent_training, tv_recent_training);
                checkViewString(interest_value, rLayout_recent_newinterest, tv_recent_newinterest);
                checkViewString(other_value, rLayout_recent_other, tv_recent_other);
            }

            // 自己信息
            if (userId.equals(this.myUserId)) {
                // Own profile: headings switch to first-person strings; other profiles keep the
                // layout's text.
                textTitleTa.setText(R.string.my_photo_title);
                tv_mydetail_label_title.setText(R.string.my_label_title);
                tv_mydetail_label_program.setText(R.string.my_recent_program_title);
                tv_mydetail_interest_title.setText(R.string.my_interest_title);
                tv_recent_travel_title.setText(R.string.my_recent_travel_title);
                tv_recent_work_title.setText(R.string.my_recent_work_title);
                tv_recent_read_title.setText(R.string.my_recent_read_title);
                tv_recent_fitness_title.setText(R.string.my_recent_fitness_title);
                tv_recent_training_title.setText(R.string.my_recent_training_title);
                tv_recent_newinterest_title.setText(R.string.my_recent_newInterest_title);
                tv_recent_other_title.setText(R.string.my_recent_other_title);
            }

            // With no moment photos the header image fills the first slot and the other two are
            // hidden; otherwise each slot shows the photo at its index or is hidden when there are
            // fewer, so two photos hide only imageFelling2.
            if (fellingImages.isEmpty()) {
                getUtilImageLoader().displayImage(
                        Util.wrapImageUrlByFilename(mPerson.getHeader()),
                        imageFelling0, R.drawable.ic_launcher);
                imageFelling1.setVisibility(View.INVISIBLE);
                imageFelling2.setVisibility(View.INVISIBLE);
            } else {
                if (fellingImages.size() > 0) {
                    getUtilImageLoader().displayImage(
                            Util.wrapImageUrlByFilename(fellingImages.get(0)),
                            imageFelling0, R.drawable.ic_launcher);
                } else {
                    imageFelling0.setVisibility(View.INVISIBLE);
                }
                if (fellingImages.size() > 1) {
                    getUtilImageLoader().displayImage(
                            Util.wrapImageUrlByFilename(fellingImages.get(1)),
                            imageFelling1, R.drawable.ic_launcher);
                } else {
                    imageFelling1.setVisibility(View.INVISIBLE);
                }
                if (fellingImages.size() > 2) {
                    getUtilImageLoader().displayImage(
                            Util.wrapImageUrlByFilename(fellingImages.get(2)),
                            imageFelling2, R.drawable.ic_launcher);
                } else {
                    imageFelling2.setVisibility(View.INVISIBLE);
                }
            }

            // textId shows the user number, which is read from getUserNo and is separate from the
            // user ID used in requests.
            textId.setText(mPerson.getUserNo());
            // A null or zero height hides the row; otherwise formatHeight builds the text.
            if (mPerson.getHeight() != null && mPerson.getHeight() != 0) {
                textHeight.setText(getUtilString().formatHeight(mPerson.getHeight()));
            } else {
                lLayout_account_height.setVisibility(View.GONE);
            }
            // Each of these rows is hidden when its value is null or empty, through
            // setUpPersonItemInfo.
            setUpPersonItemInfo(textEducation, mPerson.getEducation(), lLayout_account_education);
            setUpPersonItemInfo(textAsset, mPerson.getAsset(), lLayout_account_asset);
            setUpPersonItemInfo(textConstellation, mPerson.getConstellation(), lLayout_account_constellation);
            setUpPersonItemInfo(textCity, mPerson.getLiveCity(), lLayout_account_city);
            setUpPersonItemInfo(textCompany, mPerson.getCompany(), lLayout_account_company);
            setUpPersonItemInfo(textSchool, mPerson.getSchool(), lLayout_account_school);

            // Posted so it runs after the current layout pass; the view is scrolled to the top,
            // and 200 ms later the scroll listener that fades the toolbar is installed.
            mViewFrameLayoutStretch.post(new Runnable() {
                @Override
                public void run() {
                    mViewFrameLayoutStretch.smoothScrollToTop();
                    mViewFrameLayoutStretch.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mViewFrameLayoutStretch.setOnScrollChange(new MyViewFrameLayoutStretch.OnScrollChange() {
                                Integer topBarHeight;
                                Integer maxScroll;
                                int colorFrom = ActivityPersonInformation.this.getResources().getColor(android.R.color.transparent);
                                int colorTo = ActivityPersonInformation.this.getResources().getColor(R.color.color_text_white);
                                int tobg = UtilColor.parse("#EE1d1d1d");

                                @Override
                                public void onScrollChanged(int l, int t, int oldl, int oldt) {
                                    // Both sizes are read on the first scroll event, when layout
                                    // has measured them, and then kept for the listener's
                                    // lifetime.
                                    if (topBarHeight == null) {
                                        topBarHeight = topBarContainer.getMeasuredHeight();
                                    }
                                    if (maxScroll == null) {
                                        maxScroll = mViewFrameLayoutStretch.getWidth();
                                    }
                                    int scrollY = mViewFrameLayoutStretch.getScrollY();
                                    // distance is how far past the frame width the content has
                                    // scrolled. With width 1080, toolbar height 150 and scrollY
                                    // 1155, distance is 75 and factor 1 - (150 - 75) / 150 = 0.5,
                                    // a half blend; below 1080 the toolbar is transparent and
                                    // above 1230 it is fully tobg with colorTo text.
                                    int distance = scrollY - maxScroll;
                                    if (distance < 0) {
                                        topBarTitle.setTextColor(colorFrom);
                                        topBarContainer.setBackgroundColor(colorFrom);
                                    } else if (distance > topBarHeight) {
                                        topBarTitle.setTextColor(colorTo);
                                        topBarContainer.setBackgroundColor(tobg);
                                    } else {
                                        float factor = 1F - (float) (topBarHeight - distance) / (float) topBarHeight;
                                        topBarTitle.setTextColor(UtilColor.convertColor(colorFrom, colorTo, factor));
                                        topBarContainer.setBackgroundColor(UtilColor.convertColor(colorFrom, tobg, factor));
                                    }
                                }
                            });
                        }
                    }, 200);
                }
            });

            // The share button shows only for services accounts; isEmployee, applied later in the
            // load, overrides isEmployeeForScan when both are present.
            this.topBarShare.setVisibility(mPersonMe.isServices() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Hides the row for a null or empty value; a value only sets the text and leaves visibility as
     * it was.
     */
    private void setUpPersonItemInfo(MyFontTextView textView, String value, LinearLayout row) {
        if (TextUtils.isEmpty(value)) {
            row.setVisibility(View.GONE);
        } else {
            textView.setText(value);
        }
    }

    /**
     * Same rule as setUpPersonItemInfo, for the RelativeLayout rows of the recent section.
     */
    private void checkViewString(String value, RelativeLayout row, MyFontTextView textView) {
        if (TextUtils.isEmpty(value)) {
            row.setVisibility(View.GONE);
        } else {
            textView.setText(value);
        }
    }

    /**
     * Builds age, city and industry text, skipping each null part: age 28, city null and industry
     * IT give 28岁 IT. Unlike the textInfo line in notifyPersonDataChange, it keeps city and
     * industry when age is null.
     */
    public String getPersonInfoText(Person person) {
        StringBuffer sb = new StringBuffer();

        if (person.getAge() != null) {
            sb.append(String.format("%1$d岁 ", person.getAge()));
        }

        if (person.getLiveCity() != null) {
            sb.append(person.getLiveCity());
            sb.append(" ");
        }

        if (person.getIndustry() != null) {
            sb.append(person.getIndustry());
        }

        return sb.toString();
    }

    /**
     * Hides the container for an empty list; otherwise hands the list to the flow layout with a
     * click listener that does nothing.
     */
    public void checkViewGroup(ArrayList<String> mArrayList, LinearLayout lLayout, FlowLayout fLayout) {
        if (mArrayList.isEmpty()) {
            lLayout.setVisibility(View.GONE);
        } else {
            fLayout.setFlowLayout(mArrayList, new FlowLayout.OnItemClickListener() {
                @Override
                public void onItemClick(String str) {
                }
            });
        }
    }

    /**
     * Follow types 1 and 2 both read as followed; null and any other value read as not followed.
     */
    String getAttentionTypeName(Person person) {
        return person.getAttentionType() == null ? "关注" : (1 == person
                .getAttentionType().intValue() ? "已关注" : (2 == person
                .getAttentionType().intValue() ? "已关注" : "关注"));
    }

    /**
     * Controls the row two levels above the text view, treating null, empty and whitespace-only
     * data as absent; unlike setUpPersonItemInfo it also makes the row visible again.
     */
    void setUpPersonItemInfoView(MyFontTextView view, String data) {
        if (data == null || "".equals(data.trim())) {
            ((ViewGroup) view.getParent().getParent()).setVisibility(View.GONE);
        } else {
            ((ViewGroup) view.getParent().getParent()).setVisibility(View.VISIBLE);
            view.setText(data);
        }
    }

    /**
     * Toggles the follow relation between the signed-in user and mPerson, changing mPerson's
     * follow type locally only after the server accepts the change.
     */
    class AttentionRequestAsyncTask extends RequestAsyncTask {

        @Override
        protected HttpResponse doInBackground(String... params) {
            RequestPerson r = new RequestPerson(getActivity());
            HttpResponse hr = null;
            try {
                // isAttentionPerson picks the direction; on success the type is set to 0 after
                // removal or 1 after adding, which getAttentionTypeName maps to the two labels.
                if (mPerson.isAttentionPerson()) {
                    hr = r.removeMyAttention(getAccount().getUserId(),
                            mPerson.getUserId());
                    if (hr.isSuccess()) {
                        mPerson.setAttentionType(0);
                    }
                } else {
                    hr = r.addToMyAttention(getAccount().getUserId(),
                            mPerson.getUserId());
                    if (hr.isSuccess()) {
                        mPerson.setAttentionType(1);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // An exception becomes a failed HttpResponse, so onPostExecute gets a failure
                // response instead of the exception.
                hr = HttpResponse.createException(e);
            }
            return hr;
        }

        @Override
        protected void onPostExecute(HttpResponse result) {
            ActivityPersonInformation.this.dismissLoading();
            // A failure is alerted; a success with a message shows it as a public toast, and the
            // button label is then re-read from mPerson.
            if (!result.isSuccess()) {
                alert(result.getMessage());
            } else {
                if (result.getMessage() != null) {
                    UtilToastBroadcast.sendPublicToast(getActivity(),
                            result.getMessage());
                }
                btn_hadSubcribe.setText(getAttentionTypeName(mPerson));
            }
        }

        @Override
        protected void onPreExecute() {
            showLoading(R.string.string_dialog_requesting, false);
        }
    }

    /**
     * Loads everything the screen shows. Each request runs only after the one before it succeeded,
     * except that the recent-plan request runs whether or not the label request succeeded; the
     * response returned is the last one made, so an early failure ends the chain and is alerted.
     */
    class MyAsyncTask extends RequestAsyncTask {
        /**
         * Gifts parsed in the background and copied into listGift on the UI thread; stays null
         * when the response has no gift list.
         */
        List<MyGift> loadedGifts;

        @Override
        protected HttpResponse doInBackground(String... params) {

            HttpResponse hr = null;
            RequestAccount ra = new RequestAccount(getActivity());
            RequestPerson rp = new RequestPerson(getActivity());
            RequestMessage rm = new RequestMessage(getActivity());
            try {
                // myUserId is set before the first request, so it holds a value even if later
                // steps fail.
                myUserId = getAccount().getUserId();
                hr = rp.getCurrentPerson(myUserId);
                JSONObject data;
                if (hr.isSuccess()) {
                    data = hr.getJsonData();
                    if (data.has("userInfo")) {
                        mPersonMe = getJSONSerializer().deSerialize(
                                data.getJSONObject("userInfo"), Person.class);
                        // isEmployeeForScan is read from the outer result, not the data object,
                        // and only once mPersonMe has been deserialised.
                        if (hr.getJsonResult().has("isEmployeeForScan") && mPersonMe != null) {
                            mPersonMe.setServices(hr.getJsonResult().getBoolean("isEmployeeForScan"));
                        }
                    }
                    // The viewed person is fetched only after the signed-in record succeeds. If
                    // this data lacks userInfo the response stays successful while mPerson is left
                    // as it was, so on a first load notifyPersonDataChange changes nothing.
                    hr = rp.queryPersonByUserId(userId);
                    if (hr.isSuccess()) {
                        data = hr.getJsonData();
                        if (data.has("userInfo")) {
                            Log.d("userInfo", "Info---" + data.toString());
                            mPerson = getJSONSerializer().deSerialize(data.getJSONObject("userInfo"), Person.class);
                            if (mPerson == null) {
                                // A person that fails to deserialise is reported as a failed
                                // response with a readable message, ending the load here.
                                hr = new HttpResponse("error", "数据格式错误,请联系客服.");
                                return hr;
                            }
                            // 附加信息
                            if (data.has("userFire")) {
                                // Each verification status is copied only when its key is present,
                                // leaving mPerson's deserialised value otherwise.
                                userFire = data.getJSONObject("userFire");
                                Log.d("userInfo", "userFire---" + userFire.toString());
                                if (userFire.has("assetStatus")) {
                                    mPerson.setCheckAsset(userFire.getInt("assetStatus"));
                                }
                                if (userFire.has("idcardStatus")) {
                                    mPerson.setCheckIDCard(userFire.getInt("idcardStatus"));
                                }
                                if (userFire.has("jobStatus")) {
                                    mPerson.setCheckJob(userFire.getInt("jobStatus"));
                                }
                                if (userFire.has("maritalStatus")) {
                                    mPerson.setCheckMarriage(userFire.getInt("maritalStatus"));
                                }
                                if (userFire.has("degreeStatus")) {
                                    mPerson.setCheckEducation(userFire.getInt("degreeStatus"));
                                }
                                if (userFire.has("videoStatus")) {
                                    mPerson.setCheckVideo(userFire.getInt("videoStatus"));
                                }
                            }
                            // hadSubcribe feeds the follow type that getAttentionTypeName and
                            // AttentionRequestAsyncTask use.
                            if (data.has("hadSubcribe")) {
                                mPerson.setAttentionType(data
                                        .getInt("hadSubcribe"));
                            }
                            if (data.has("hadBlackList")) {
                                mPerson.setBlacklistType(data
                                        .getString("hadBlackList"));
                            }
                            if (data.has("canSend")) {
                                mPerson.setMeetableType(data.getString("canSend"));
                            }
                            if (data.has("level")) {
                                mPerson.setLevel(data.getInt("level"));
                            }
                            if (data.has("userScore")) {
                                mPerson.setFaceScore(data.getInt("userScore"));
                            }
                            if (data.has("vipLevelNum")) {
                                vipLevelNum = data.getInt("vipLevelNum");
                            }
                            if (data.has("interestTabs")) {// 兴趣
                                // Interest nodes are appended to the person's own list, which
                                // MyAdapter reads.
                                List<InterestNode> nodes = getJSONSerializer().deSerialize(data.getJSONArray("interestTabs"), InterestNode.class);
                                if (nodes != null) {
                                    mPerson.getListInterestNode().addAll(nodes);
                                }
                            }
                            if (data.has("momentPhotoNameList")) {
                                // Each photo name is stored as the string form of its array
                                // element.
                                JSONArray array = data.getJSONArray("momentPhotoNameList");
                                for (int i = 0; i < array.length(); i++) {
                                    fellingImages.add(array.get(i).toString());
                                }
                            }

                            if (data.has("isEmployee")) {
                                if (mPersonMe != null) {
                                    mPersonMe.setServices(data.getBoolean("isEmployee"));
                                }
                            }

                            // Gift support is checked only once the person is known; its flag sets
                            // isGiveMoney, while the gift list itself comes from the person data
                            // object, not from this response.
                            hr = rm.isSupportGiftPerson(mPersonMe.getUserId(), mPerson.getUserId());
                            if (hr.isSuccess()) {
                                if (hr.getJsonResult().has("flag")) {
                                    isGiveMoney = hr.getJsonResult().getBoolean("flag");
                                }
                                if (data.has("giftPackageVOList")) {
                                    List<MyGift> gifts = getJSONSerializer().deSerialize(data.getJSONArray("giftPackageVOList"), MyGift.class);
                                    if (gifts != null) {
                                        loadedGifts = gifts;
                                    }
                                }

                                /* 获得人物的标签 */
                                ra = new RequestAccount(getActivity());
                                // Labels are fetched for the viewed user, not the signed-in one; a
                                // failed label request leaves the lists empty but does not stop
                                // the load.
                                hr = ra.getCurrentPersonLabels(userId);
                                if (hr.isSuccess()) {
                                    Log.d("getOthersLabel", "用户标签" + hr.getJsonData().toString());
                                    data = hr.getJsonData();
                                    if (data.has("charactersArr")) {
                                        stringArray2List(data.getJSONArray("charactersArr"), charactersArr);
                                    }
                                    if (data.has("bookArr")) {
                                        stringArray2List(data.getJSONArray("bookArr"), bookArr);
                                    }
                                    if (data.has("foodArr")) {
                                        stringArray2List(data.getJSONArray("foodArr"), foodArr);
                                    }
                                    if (data.has("movieArr")) {
                                        stringArray2List(data.getJSONArray("movieArr"), movieArr);
                                    }
                                    if (data.has("musicArr")) {
                                        stringArray2List(data.getJSONArray("musicArr"), musicArr);
                                    }
                                    if (data.has("sportArr")) {
                                        stringArray2List(data.getJSONArray("sportArr"), sportArr);
                                    }
                                    if (data.has("travelArr")) {
                                        stringArray2List(data.getJSONArray("travelArr"), travelArr);
                                    }
                                }
                                // charactersArr is not part of this test; it drives the tag
                                // section on its own.
                                interestisEmpty = bookArr.isEmpty() && foodArr.isEmpty() && movieArr.isEmpty() && musicArr.isEmpty() && sportArr.isEmpty() && travelArr.isEmpty();

                                // The recent-plan response becomes hr, so once the load gets this
                                // far its success or failure is what onPostExecute sees.
                                hr = ra.getAccountRecentProgram(userId);
                                if (hr.isSuccess()) {
                                    Log.d("getOthersProgram", "用户计划" + hr.getJsonData().toString());
                                    data = hr.getJsonData();
                                    if (data.has("job")) {
                                        job_value = data.getString("job");
                                    }
                                    if (data.has("travel")) {
                                        travel_value = data.getString("travel");
                                    }
                                    if (data.has("reading")) {
                                        reading_value = data.getString("reading");
                                    }
                                    if (data.has("bodybuilding")) {
                                        bodybuilding_value = data.getString("bodybuilding");
                                    }
                                    if (data.has("study")) {
                                        study_value = data.getString("study");
                                    }
                                    if (data.has("interest")) {
                                        interest_value = data.getString("interest");
                                    }
                                    if (data.has("other")) {
                                        other_value = data.getString("other");
                                    }
                                }

                                // Computed from the current strings, which keep values from a
                                // previous load when a key is missing from this response.
                                programIsEmpty = TextUtils.isEmpty(travel_value) && TextUtils.isEmpty(job_value) && TextUtils.isEmpty(reading_value) &&
                                        TextUtils.isEmpty(bodybuilding_value) && TextUtils.isEmpty(study_value) && TextUtils.isEmpty(interest_value) && TextUtils.isEmpty(other_value);
                            }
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
        protected void onPostExecute(HttpResponse result) {
            ActivityPersonInformation.this.dismissLoading();
            // alert receives the whole response, including the message built for a person that
            // failed to deserialise.
            if (!result.isSuccess()) {
                alert(result);
            } else {
                // listGift is replaced here on the UI thread, so MyAdapterGift does not see a list
                // still being filled by the background pass.
                listGift.clear();
                if (loadedGifts != null) {
                    listGift.addAll(loadedGifts);
                }
                notifyPersonDataChange();
            }
        }

        @Override
        protected void onPreExecute() {
            showLoading(R.string.string_loading, false);
            // Lists are emptied before the background pass refills them; the recent-plan strings
            // are not reset here.
            fellingImages.clear();
            charactersArr.clear();
            bookArr.clear();
            foodArr.clear();
            movieArr.clear();
            musicArr.clear();
            sportArr.clear();
            travelArr.clear();
        }
    }

    /**
     * Grid adapter over listGift; item views are inflated once and reused through convertView.
     */
    class MyAdapterGift extends BaseAdapter {

        @Override
        public int getCount() {
            return listGift.size();
        }

        @Override
        public Object getItem(int position) {
            return listGift.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View item = null;

            if (convertView == null) {
                // Inflated with the parent and false, so the grid supplies layout params without
                // the view being attached here.
                item = LayoutInflater.from(getActivity()).inflate(
                        R.layout.item_gridview_gift_personinfo, parent, false);
            } else {
                item = convertView;
            }

            MyGift emt = (MyGift) getItem(position);

            ImageView imageHeader = (ImageView) item.findViewById(R.id.id_0);
            MyFontTextView textName = (MyFontTextView) item.findViewById(R.id.id_1);
            // A gift without an image name leaves the image view unchanged.
            if (emt.image != null) {
                getUtilImageLoader().displayImage(Util.wrapImageUrlByFilename(emt.image), imageHeader);
            }
            // The label is the name, then x, then the count: name Rose and count 3 give Rosex3; a
            // null name becomes empty and a null count 0.
            textName.setText(String.format("%1$sx%2$d", emt.name == null ? ""
                    : emt.name, emt.count == null ? 0 : emt.count));
            return item;
        }
    }

    /**
     * Grid adapter over mPerson's interest nodes, showing each node's name; getCount reads mPerson
     * directly, so it needs a loaded person.
     */
    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mPerson.getListInterestNode().size();
        }

        @Override
        public Object getItem(int position) {
            return mPerson.getListInterestNode().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View item = null;

            if (convertView == null) {
                item = LayoutInflater.from(getActivity()).inflate(
                        R.layout.item_gridview_interest_node, parent, false);
            } else {
                item = convertView;
            }

            InterestNode emt = (InterestNode) getItem(position);

            TextView textName = (TextView) item
                    .findViewById(R.id.id_0);
            textName.setText(emt.getName());
            return item;
        }
    }

    /**
     * JSON mapping for one entry of giftPackageVOList: imgName to image, name, giftSum to count
     * and giftPackageId to id. The private fields are read by MyAdapterGift, which Java allows
     * within the enclosing class.
     */
    @JSONEntity
    public static class MyGift {
        @JSONField(name = "imgName")
        private String image;
        @JSONField(name = "name")
        private String name;
        @JSONField(name = "giftSum", type = JSONField.TYPE_INTEGER)
        private Integer count;
        @JSONField(name = "giftPackageId", type = JSONField.TYPE_INTEGER)
        private Integer id;
    }

    /**
     * Sends a face-score rating for mPerson; on success the score is stored on mPerson and
     * coverFaceScore is hidden, on failure a toast shows the error.
     */
    class EvaluateAsyncTask extends RequestAsyncTask {

        int score;

        public EvaluateAsyncTask(int score) {
            this.score = score;
        }

        @Override
        protected HttpResponse doInBackground(String... params) {
            HttpResponse response = null;
            try {
                RequestPerson r = new RequestPerson(getActivity());
                response = r.evaluateFaceScore(getAccount().getUserId(),
                        mPerson.getUserId(), score);
                if (response.isSuccess()) {
                    // The score is stored locally only after the server reports success.
                    mPerson.setFaceScore(score);
                }
            } catch (Exception e) {
                e.printStackTrace();
                response = HttpResponse.createException(e);
            }
            return response;
        }

        @Override
        protected void onPostExecute(HttpResponse result) {
            dismissLoading();
            if (!result.isSuccess()) {
                alertToast(result);
            } else {
                ActivityPersonInformation.this.coverFaceScore.setVisibility(View.GONE);
            }
        }

        @Override
        protected void onPreExecute() {
            showLoading(false);
        }
    }

    /**
     * Asks whether the signed-in user may open a chat with chatUserId. The response's flag decides
     * between the chat screen and a greeting dialog whose confirm button runs PayAsyncTask; amount
     * and myAmount are kept from the same response.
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
            RequestMessage rm = new RequestMessage(ActivityPersonInformation.this.getActivity());
            HttpResponse hr = null;
            try {
                // The check is made for the signed-in account and chatUserId, and the three values
                // are read from the outer result object rather than the data object.
                hr = rm.isLaunchChatToPerson(getAccount().getUserId(), chatUserId);
                if (hr.isSuccess()) {
                    if (hr.getJsonResult().has("amount")) {
                        amount = hr.getJsonResult().getDouble("amount");
                    }
                    if (hr.getJsonResult().has("myAmount")) {
                        userAmount = hr.getJsonResult().getDouble("myAmount");
                    }
                    if (hr.getJsonResult().has("flag")) {
                        this.isChatAble = hr.getJsonResult().getBoolean("flag");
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
            ActivityPersonInformation.this.dismissLoading();
            // A failed check shows a toast and returns before any dialog or chat.
            if (!result.isSuccess()) {
                alertToast(result);
                return;
            }
            // The decision runs in a posted Runnable, after the loading dialog has been dismissed
            // above.
            postDelayed(new Runnable() {

                @Override
                public void run() {
                    // isChatAble stays false when the answer has no "flag" field; the greeting
                    // dialog is then shown.
                    if (isChatAble) {
                        // Chat allowed: the chat screen opens with the person's ID under the
                        // shared extra key.
                        Bundle args = new Bundle();
                        args.putInt("com.dalvoro.framework.common.ID", ChatAsyncTask.this.chatUserId);
                        startActivity(ActivityChat.class, args);

                    } else {
                        // Otherwise a centred confirm dialog offers the greeting; its buttons get
                        // their texts and colours after their listeners are set.
                        DialogCustom dc = new DialogCustom(getActivity(), R.style.styleDialog);
                        Window window = dc.getWindow();
                        WindowManager.LayoutParams layoutParams = window.getAttributes();
                        layoutParams.gravity = Gravity.CENTER;
                        dc.getWindow().setAttributes(layoutParams);

                        LayoutInflater mInflater = LayoutInflater.from(getActivity());
                        View dialogView = mInflater.inflate(R.layout.dialog_confirm, null);

                        TextView title = (TextView) dialogView.findViewById(R.id.id_0);
                        title.setText(R.string.string_uyeo);

                        TextView content = (TextView) dialogView.findViewById(R.id.id_1);
                        content.setText("送TA一支百合");

                        // MyViewOnClickListener keeps the dialog passed to its constructor,
                        // returned by getInitParams(0), so each handler dismisses the dialog it
                        // belongs to.
                        dialogView.findViewById(R.id.id_nagetive).setOnClickListener(new MyViewOnClickListener<Object>(dc) {
                            @Override
                            public void onClick(View v) {
                                DialogCustom dc = (DialogCustom) getInitParams(0);
                                dc.dismiss();
                            }
                        });
                        dialogView.findViewById(R.id.id_positive).setOnClickListener(new MyViewOnClickListener<Object>(dc) {
                            @Override
                            public void onClick(View v) {
                                DialogCustom dc = (DialogCustom) getInitParams(0);
                                dc.dismiss();
                                // The payment task is posted after dismissal rather than started
                                // inside the click handler.
                                post(new Runnable() {
                                    @Override
                                    public void run() {
                                        executeAsyncTask(new PayAsyncTask());
                                    }
                                });
                            }
                        });
                        Button bt = (Button) dialogView.findViewById(R.id.id_nagetive);
                        bt.setText("取消");
                        bt.setTextColor(getResources().getColor(R.color.color_text_gray));
                        Button bt1 = (Button) dialogView.findViewById(R.id.id_positive);
                        bt1.setText("打招呼");
                        bt1.setTextColor(getResources().getColor(R.color.color_text_red));
                        // After the content view is set the dialog width becomes 80% of the screen
                        // width, the cast truncating: 1080 px gives 864 px.
                        dc.setContentView(dialogView);
                        // 可以使用Activity.getWindowManager()获得DisplayMetrics
                        dc.setWidth((int) (getResources().getDisplayMetrics().widthPixels * 0.8));

                        // Shown through a dialog fragment under the CONFIRM tag, and only while
                        // the activity is active.
                        ActivityPersonInformation.this.showDialogIfActive(
                                "com.dalvoro.framework.common.CONFIRM",
                                DialogGeneratorFragment.newInstance(dc));
                    }
                }
            });
        }

        @Override
        protected void onPreExecute() {
            ActivityPersonInformation.this.showLoading(R.string.string_dialog_requesting, false);
        }

        /**
         * Pays for the greeting gift and, when paid, sends a gift message to the person over the
         * chat client. It sets the enclosing task's isChatAble to true once the chat account
         * lookup succeeds, even if the returned name was null.
         */
        class PayAsyncTask extends RequestAsyncTask {
            String payChatCode;

            @Override
            protected HttpResponse doInBackground(String... params) {
                HttpResponse hr = null;
                try {
                    RequestFelling rc = new RequestFelling(getActivity());
                    // The payment is made by the signed-in user for chatUserId, the same person
                    // the chat check was for.
                    hr = rc.supportBaseFellingGiftByAmount(getAccount().getUserId(), chatUserId);
                    // On failure the error code is kept for onPostExecute; only code 1501 leads to
                    // the recharge prompt.
                    if (!hr.isSuccess()) {
                        if (hr.getJsonResult().has("code")) {
                            payChatCode = hr.getJsonResult().getString("code");
                        }
                    } else {
                        // A successful payment returns the gift, whose image, name, price and
                        // support count go into the message attributes.
                        VirtualGift emt = mJSONSerializer.get().deSerialize(hr.getJsonData(), VirtualGift.class);
                        if (emt != null) {
                            RequestMessage rm = new RequestMessage(getActivity());
                            hr = rm.getHuanXinIMAccount(chatUserId);
                            if (hr.isSuccess()) {
                                // The recipient's chat account name is fetched because the message
                                // is addressed by that name, not by user ID.
                                String toChatUsername = hr.getJsonData().getString("userName");//对方环信id
                                if (toChatUsername != null) {
                                    EMMessage message = EMMessage.createTxtSendMessage("gift message", toChatUsername);
                                    message.setAttribute("count", "1");
                                    message.setAttribute("ext_type", "gift");
                                    message.setAttribute("imgName", emt.getImage());
                                    // info is the gift name, a line break and the support count:
                                    // name Lily with count 5 gives Lily, a newline, then 总易元+5.
                                    message.setAttribute("info", String.format("%1$s\n总易元+%2$d", emt.getName(), emt.getSupportCount()));
                                    message.setAttribute("name", emt.getName());
                                    message.setAttribute("price", String.valueOf(emt.getPrice()));
                                    message.setChatType(EMMessage.ChatType.Chat);
                                    // The message is a one-to-one chat message with the body gift
                                    // message and ext_type gift, sent from this background thread.
                                    EMClient.getInstance().chatManager().sendMessage(message);
                                }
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
                ActivityPersonInformation.this.dismissLoading();
                // Success means the last response succeeded: the chat account lookup, or the
                // payment itself when no gift object came back.
                if (result.isSuccess()) {
                    Bundle args = new Bundle();
                    args.putInt("com.dalvoro.framework.common.ID", chatUserId);
                    startActivity(ActivityChat.class, args);
                } else {
                    // Code 1501 shows a confirm dialog with the server's message, whose positive
                    // button posts a start of ActivityRechargeDiamond; both buttons return true.
                    if ("1501".equals(payChatCode)) {
                        confirmDialog(R.string.string_uyeo, result.getMessage(), R.string.string_negative, R.string.string_positive, new DialogGenerator.DialogListenerConfirm() {
                            @Override
                            public boolean onClickConfirmPositive(View view) {
                                post(new Runnable() {
                                    @Override
                                    public void run() {
                                        startActivity(ActivityRechargeDiamond.class);
                                    }
                                });
                                return true;
                            }

                            @Override
                            public boolean onClickConfirmNagetive(View view) {
                                return true;
                            }
                        });
                    } else {
                        // 錯誤
                        alertToast(result);
                    }
                }
            }

            @Override
            protected void onPreExecute() {
                ActivityPersonInformation.this.showLoading(R.string.string_dialog_requesting, false);
            }
        }
    }

    /**
     * Prepares and sends a web-page share of the viewed profile through UtilAPIWeiXin: the server
     * supplies title, short text and image, the image is downloaded and reduced to a thumbnail,
     * and the send runs on the UI thread afterwards.
     */
    class ShareAccountAsyncTask extends RequestAsyncTask {
        String shareUrl;
        /**
         * These initialisers read mPerson when the task is constructed on the UI thread, so the
         * share is started only once the profile has loaded.
         */
        String title = mPerson.getSexCall();
        /**
         * Stays empty unless the share response carries shortContent.
         */
        String description = "";
        String shareIconUrl = Util.wrapImageUrlByFilename(mPerson.getHeader());
        Bitmap shareIconBitmap;
        /**
         * Captured at construction, so a later reload does not change which profile this task
         * shares.
         */
        Integer shareUserId = mPerson.getUserId();
        UtilAPIWeiXin mUtilWeiXinAPI = new UtilAPIWeiXin(getActivity(), null);

        public ShareAccountAsyncTask() {
            // The API is registered with the app ID when the task is built, before any send.
            mUtilWeiXinAPI.registerApp("YOUR_WEIXIN_APP_ID");
        }

        @Override
        protected HttpResponse doInBackground(String... params) {
            RequestPerson r = new RequestPerson(getActivity());
            HttpResponse hr = null;
            try {
                // Title, description and icon URL start from the person and are replaced by any
                // values the share response carries.
                hr = r.getSharePerson(this.shareUserId);
                if (hr.isSuccess()) {
                    JSONObject jo = hr.getJsonData();
                    if (jo.has("title")) {
                        this.title = jo.getString("title");
                    }
                    if (jo.has("shortContent")) {
                        this.description = jo.getString("shortContent");
                    }
                    if (jo.has("imageName")) {
                        this.shareIconUrl = Util.wrapImageUrlByFilename(jo.getString("imageName"));
                    }
                    // shareUrl is built from both the signed-in user's ID and the shared user's
                    // ID.
                    this.shareUrl = Util.wrapShareAccount(
                            getAccount().getUserId(), this.shareUserId);
                    Util.wrapShareFelling(this.shareUserId);
                    Util.wrapShareFelling(this.shareUserId);
                    Util.wrapShareFelling(this.shareUserId);
                    // 获取Icon
                    String cacheFilePath = new UtilExternalStore(getActivity()).getImagePoolPath("cache_file.tmp");
                    // The icon is downloaded to one fixed cache file in the image pool,
                    // overwritten on each share, and decoded from there; a reply other than 200
                    // leaves shareIconBitmap null and the share still goes ahead without it.
                    try {
                        URL htmlUrl = new URL(this.shareIconUrl);
                        URLConnection conn = htmlUrl.openConnection();
                        HttpURLConnection httpConn = (HttpURLConnection) conn;
                        int rspCode = httpConn.getResponseCode();
                        if (rspCode == HttpURLConnection.HTTP_OK) {
                            InputStream inputStream = httpConn.getInputStream();
                            try {
                                new UtilFile().copyStream(inputStream, new File(cacheFilePath));
                            } finally {
                                inputStream.close();
                                httpConn.disconnect();
                            }
                            // Called with height and width both 128 and no crop, so the icon fits
                            // inside 128 by 128.
                            this.shareIconBitmap = extractThumbNail(cacheFilePath, 128, 128, false);
                        }
                    } catch (Exception e) {
                        // A download or decode error turns the whole result into a failure, so no
                        // share is sent.
                        e.printStackTrace();
                        hr = HttpResponse.createException(e);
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
            // super.onPostExecute runs first, then either a failure toast or the posted send.
            super.onPostExecute(result);
            if (!result.isSuccess()) {
                alertToast(result);
            } else {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Timeline support is switched off just before sendWebPage, which gets the
                        // URL, title, description and thumbnail gathered in the background.
                        mUtilWeiXinAPI.setTimelineSupport(false);
                        mUtilWeiXinAPI.sendWebPage(shareUrl, title, description, shareIconBitmap);
                    }
                });
            }
        }

        /**
         * Decodes the image at path to about height by width: without crop it fits inside the box
         * keeping its aspect ratio, with crop it fills the box and cuts out the centre. Returns
         * null when decoding fails or throws.
         */
        public Bitmap extractThumbNail(final String path, final int height, final int width, final boolean crop) {
            Bitmap bm = null;
            BitmapFactory.Options options = new BitmapFactory.Options();
            try {
                // The first pass reads only the dimensions into options.
                options.inJustDecodeBounds = true;
                bm = BitmapFactory.decodeFile(path, options);
                if (bm != null) {
                    bm.recycle();
                }

                // beY and beX are how many times the source exceeds the box on each axis. Without
                // crop the larger ratio becomes the sample size, with crop the smaller: a 2000
                // wide, 1000 tall image against 128 by 128 gives beX 15.625 and beY 7.8125, so 15
                // without crop and 7 with crop.
                double beY = options.outHeight * 1.0 / height;
                double beX = options.outWidth * 1.0 / width;
                options.inSampleSize = (int) (crop ? (beY > beX ? beX : beY) : (beY < beX ? beX : beY));
                // Sources no larger than the box, and ratios that truncate to 0, decode at full
                // size.
                if (options.inSampleSize <= 1) {
                    options.inSampleSize = 1;
                }

                // The sample size grows until the total pixel count divided by its square is 65536
                // or less. For 1024x768 starting at 8, 786432/64 is 12288, so 8 stays.
                while (options.outHeight * options.outWidth / options.inSampleSize / options.inSampleSize > 65536) {
                    options.inSampleSize++;
                }

                // The target size keeps the aspect ratio. Without crop the 2000 by 1000 example
                // gives width 128 and height 128 * 1000 / 2000 = 64; with crop it gives height 128
                // and width 256, the long side overflowing the box.
                int newHeight = height;
                int newWidth = width;
                if (crop) {
                    if (beY > beX) {
                        newHeight = (int) (newWidth * 1.0 * options.outHeight / options.outWidth);
                    } else {
                        newWidth = (int) (newHeight * 1.0 * options.outWidth / options.outHeight);
                    }
                } else {
                    if (beY < beX) {
                        newHeight = (int) (newWidth * 1.0 * options.outHeight / options.outWidth);
                    } else {
                        newWidth = (int) (newHeight * 1.0 * options.outWidth / options.outHeight);
                    }
                }

                options.inJustDecodeBounds = false;
                // The second pass decodes the pixels at the chosen sample size; a null bitmap ends
                // the method with null.
                bm = BitmapFactory.decodeFile(path, options);
                if (bm == null) {
                    return null;
                }

                // Scaled with filtering to the computed size; the sampled bitmap is recycled once
                // the scaled copy exists.
                Bitmap scale = Bitmap.createScaledBitmap(bm, newWidth, newHeight,
                        true);
                if (scale != null) {
                    bm.recycle();
                    bm = scale;
                }

                if (crop) {
                    // The centre is cut out by halving the overflow with a shift: a 256 by 128
                    // bitmap cut to 128 by 128 starts at x = 64, y = 0.
                    Bitmap cropped = Bitmap.createBitmap(bm,
                            (bm.getWidth() - width) >> 1,
                            (bm.getHeight() - height) >> 1, width, height);
                    if (cropped != null) {
                        bm.recycle();
                        bm = cropped;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                bm = null;
            }
            return bm;
        }
    }
}
