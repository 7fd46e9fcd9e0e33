/*
 * Shows another user's profile in a stretchable scrolling layout whose top bar fades from
 * transparent to dark as the page scrolls past the header. MyAsyncTask first loads the signed-in
 * user into mPersonMe and then the viewed user into mPerson, together with moment photo names;
 * notifyPersonDataChange then fills every view from those fields. Click handlers start further
 * background tasks: rating the face score, toggling follow state, checking whether a chat may
 * start (with a paid gift as the fallback), and sharing a web page through UtilAPIWeiXin. These
 * tasks read and write mPerson, which stays null until loading succeeds, so most handlers check it
 * first. Results from the detail screens come back through onActivityResult, and one of them is
 * acted on later in onResume.
 */
package com.evsavia.appointment.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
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
import com.evsavia.appointment.view.MyFontTextView;
import com.evsavia.appointment.view.MyViewFrameLayoutStretch;
import com.evsavia.appointment.view.PercentageImageView;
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
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityPersonInformationVIP extends BaseActivity {

    /**
     * Supplied by the component call in inject() rather than constructed here.
     * notifyPersonDataChange uses it to render a blurred copy of the header image into the
     * background view.
     */
    @Inject
    UtilBitmap mUtilBitmap;
    /**
     * Created in onCreate with this activity. toolbarForwardOnclick uses it to show the share
     * dialog for the loaded person.
     */
    UtilShareDialog mUtilShareDialog;
    @InjectId(id = R.id.id_root)
    MyViewFrameLayoutStretch mViewFrameLayoutStretch;
    @InjectId(id = R.id.id_s)
    PercentageImageView topBarShare;
    @InjectId(id = R.id.view_model_toptoolbar_button_right_dalvoro)
    PercentageImageView topBarRight;
    @InjectId(id = R.id.view_model_toptoolbar_button_left_dalvoro)
    PercentageImageView topBarLeft;
    @InjectId(id = R.id.view_model_toptoolbar_title_dalvoro)
    MyFontTextView topBarTitle;
    @InjectId(id = R.id.view_model_toptoolbar_root_dalvoro)
    LinearLayout topBarContainer;
    @InjectId(id = R.id.id_b)
    ImageView imageBackground;
    @InjectId(id = R.id.id_0)
    ImageView imageHeader;
    @InjectId(id = R.id.id_1)
    ViewGroup groupButton;
    @InjectId(id = R.id.id_2)
    MyFontTextView textAttention;
    @InjectId(id = R.id.id_3)
    MyFontTextView textMessage;
    @InjectId(id = R.id.id_4)
    MyFontTextView textName;
    @InjectId(id = R.id.id_5)
    MyFontTextView textInfo;
    @InjectId(id = R.id.id_7)
    ViewGroup groupFelling;
    @InjectId(id = R.id.id_8)
    MyFontTextView textTitleTa;
    @InjectId(id = R.id.id_9)
    ImageView imageFelling0;
    @InjectId(id = R.id.id_10)
    ImageView imageFelling1;
    @InjectId(id = R.id.id_11)
    ImageView imageFelling2;
    @InjectId(id = R.id.id_12)
    MyFontTextView textVerifyIdCard;
    @InjectId(id = R.id.id_13)
    MyFontTextView textVerifyJob;
    @InjectId(id = R.id.id_14)
    MyFontTextView textId;
    @InjectId(id = R.id.id_15)
    MyFontTextView textHeight;
    @InjectId(id = R.id.id_16)
    MyFontTextView textEducation;
    @InjectId(id = R.id.id_17)
    MyFontTextView textAsset;
    @InjectId(id = R.id.id_a)
    MyFontTextView textAge;
    @InjectId(id = R.id.id_a0)
    MyFontTextView textConstellation;
    @InjectId(id = R.id.id_a1)
    MyFontTextView textCity;
    @InjectId(id = R.id.id_a2)
    MyFontTextView textCompany;
    @InjectId(id = R.id.id_a3)
    MyFontTextView textSchool;
    @InjectId(id = R.id.id_a4)
    MyFontTextView textDescription;
    @InjectId(id = R.id.id_18)
    View dividerGroupSpecial;
    @InjectId(id = R.id.id_19)
    ViewGroup groupSpecial;
    @InjectId(id = R.id.id_20)
    MyFontTextView textTitleSpecial;
    @InjectId(id = R.id.id_22)
    ViewGroup groupGift;
    @InjectId(id = R.id.id_23)
    MyFontTextView textTitleGift;
    @InjectId(id = R.id.id_24)
    GridView gridViewGift;
    @InjectId(id = R.id.id_26)
    ViewGroup groupLabel;
    @InjectId(id = R.id.id_27)
    MyFontTextView textTitleLabel;
    @InjectId(id = R.id.id_28)
    GridView gridViewLabel;

    /**
     * Face-score widgets. tipFaceScore is a one-time hint mask and coverFaceScore is the rating
     * overlay opened from the header image. The five toggle stars hold the score, with star0 the
     * lowest and star4 the highest.
     */
    @InjectId(id = R.id.id_c)
    RelativeLayout tipFaceScore;
    @InjectId(id = R.id.id_c0)
    RelativeLayout coverFaceScore;
    @InjectId(id = R.id.id_c7)
    MyFontTextView textTipFaceScore;
    @InjectId(id = R.id.id_c8)
    MyFontTextView textFaceScore;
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
    @InjectId(id = R.id.id_c9)
    MyFontTextView faceScoreButtonPositive;

    /**
     * mPerson is the profile on display and mPersonMe is the signed-in user. MyAsyncTask replaces
     * both and they stay null until its requests succeed. Handlers therefore test mPerson before
     * use, and onClickMeetingTa and notifyPersonDataChange also read mPersonMe.
     */
    Person mPerson;
    Person mPersonMe;
    /**
     * Moment photo names for the viewed user. MyAsyncTask clears and refills the list on each
     * load, and notifyPersonDataChange shows at most the first three.
     */
    List<String> fellingImages = new ArrayList<String>();
    /**
     * Read by notifyPersonDataChange to build a single row of "#label#" chips. The row stops at
     * the first chip that does not fit.
     */
    private ArrayList<String> listSpecial = new ArrayList<String>();
    /**
     * The data behind MyAdapterGift. The adapter reads this list directly, so after the list
     * changes, only notifyDataSetChanged is needed.
     */
    private ArrayList<MyGift> listGift = new ArrayList<MyGift>();
    /**
     * The viewed user's ID from the intent extras. It is sent to queryPersonByUserId and
     * ActivityAttentionSpecial, and stays null if the intent carries no extras.
     */
    Integer userId;

    /**
     * 用于用户收到的礼物
     **/
    MyAdapterGift mAdapterGift;
    /**
     * 用于用户的兴趣爱好等社交数据
     **/
    MyAdapter mAdapterLabel;

    /**
     * Views must be bound before data loads, because the load's completion handler writes into
     * them. Hence initializingView runs before initializingData.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUtilShareDialog = new UtilShareDialog(this);
        Bundle bd = getIntent().getExtras();
        if (bd != null) {
            // If extras exist but lack this key, Bundle.getInt returns 0, so userId becomes 0
            // rather than null.
            userId = bd.getInt("com.dalvoro.framework.common.ID");
        }
        initializingView();
        initializingData();
    }

    @Override
    protected void inject(AppComponent appComponent) {
        super.inject(appComponent);
        appComponent.inject(this);
    }

    @Override
    @SuppressWarnings("deprecation")
    protected void initializingView() {
        setContentView(R.layout.activity_person_information_vip);
        // Binds every @InjectId field from the layout that was just set. It must come after
        // setContentView or the ids would not be found.
        Injector.injecting(this);
        // The layout listener sets the stretch limits from the root's real size, which is only
        // known after layout. It runs again on every later layout pass.
        mViewFrameLayoutStretch.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // The limits are updated only when the width changes. Example: a 1080 px wide,
                // 1920 px tall root gets a top stretch of 1080 and a bottom stretch of 1920 − 1080
                // = 840.
                int w = mViewFrameLayoutStretch.getWidth();
                if (w != maxScroll) {
                    maxScroll = w;
                    mViewFrameLayoutStretch.setMaxStretchTop(maxScroll);
                    mViewFrameLayoutStretch.setMaxStretchBottom(mViewFrameLayoutStretch.getHeight() - maxScroll);
                }
                // Runs on every layout pass. Only visibility is set here; the title colour comes
                // from the scroll listener installed in notifyPersonDataChange.
                topBarTitle.setVisibility(View.VISIBLE);
            }

            // This is the listener's own field. It starts at 0, so the first pass with a nonzero
            // width always applies the limits. It is separate from the maxScroll kept by the
            // scroll listener.
            int maxScroll;
        });
    }

    @Override
    protected void initializingData() {
        // Also called from onActivityResult for request 17446, so each call starts a fresh load
        // that replaces mPerson, mPersonMe and the photo list.
        executeAsyncTask(new MyAsyncTask());
    }

    @Override
    public void toolbarForwardOnclick(View v) {
        // Does nothing until the profile has loaded.
        if (mPerson != null) {
            mUtilShareDialog.showSharePersonDialog(mPerson);
        }

    }
    /**
     * Opens the face-score overlay. If the person reports an unevaluated score, the stars become
     * an input with a submit button. Otherwise the stored score is displayed read-only.
     */
    public void onClickHeaderImage(View v) {
        if (mPerson != null) {
            // Rating path: the overlay opens with the hint text shown, the score text and submit
            // button hidden, and every star cleared.
            if (mPerson.unEvaluateFaceScore()) {
                textTipFaceScore.setVisibility(View.VISIBLE);
                textFaceScore.setVisibility(View.GONE);
                faceScoreButtonPositive.setVisibility(View.GONE);
                coverFaceScore.setVisibility(View.VISIBLE);
                // The stars are cleared here because the overlay can be reopened after an earlier
                // selection.
                faceScoreStar4.setChecked(false);
                faceScoreStar3.setChecked(false);
                faceScoreStar2.setChecked(false);
                faceScoreStar1.setChecked(false);
                faceScoreStar0.setChecked(false);
                // Shared by all five stars. Tapping a star checks it and every lower star, clears
                // the higher ones, and shows the score as 20 per star. It also reveals the submit
                // button, which stays hidden until some star is tapped.
                View.OnClickListener onClickevalua = new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        faceScoreButtonPositive.setVisibility(View.VISIBLE);
                        // Worked example: tapping star2 leaves star0, star1 and star2 checked,
                        // star3 and star4 cleared, and the text reads "60分".
                        if (faceScoreStar4 == v) {
                            faceScoreStar4.setChecked(true);
                            faceScoreStar3.setChecked(true);
                            faceScoreStar2.setChecked(true);
                            faceScoreStar1.setChecked(true);
                            faceScoreStar0.setChecked(true);
                            textTipFaceScore.setVisibility(View.GONE);
                            textFaceScore.setVisibility(View.VISIBLE);
                            textFaceScore.setText("100分");
                        } else if (faceScoreStar3 == v) {
                            faceScoreStar4.setChecked(false);
                            faceScoreStar3.setChecked(true);
                            faceScoreStar2.setChecked(true);
                            faceScoreStar1.setChecked(true);
                            textTipFaceScore.setVisibility(View.GONE);
                            textFaceScore.setVisibility(View.VISIBLE);
                            textFaceScore.setText("80分");
                            faceScoreStar0.setChecked(true);
                        } else if (faceScoreStar2 == v) {
                            faceScoreStar4.setChecked(false);
                            faceScoreStar3.setChecked(false);
                            faceScoreStar2.setChecked(true);
                            faceScoreStar1.setChecked(true);
                            faceScoreStar0.setChecked(true);
                            textTipFaceScore.setVisibility(View.GONE);
                            textFaceScore.setVisibility(View.VISIBLE);
                            textFaceScore.setText("60分");
                        } else if (faceScoreStar1 == v) {
                            faceScoreStar4.setChecked(false);
                            faceScoreStar3.setChecked(false);
                            faceScoreStar2.setChecked(false);
                            faceScoreStar1.setChecked(true);
                            faceScoreStar0.setChecked(true);
                            textTipFaceScore.setVisibility(View.GONE);
                            textFaceScore.setVisibility(View.VISIBLE);
                            textFaceScore.setText("40分");
                        } else if (faceScoreStar0 == v) {
                            faceScoreStar4.setChecked(false);
                            faceScoreStar3.setChecked(false);
                            faceScoreStar2.setChecked(false);
                            faceScoreStar1.setChecked(false);
                            faceScoreStar0.setChecked(true);
                            textTipFaceScore.setVisibility(View.GONE);
                            textFaceScore.setVisibility(View.VISIBLE);
                            textFaceScore.setText("20分");
                        }
                    }
                };
                // The listeners are attached again each time the overlay opens for an unrated
                // person, replacing the earlier ones.
                faceScoreStar4.setOnClickListener(onClickevalua);
                faceScoreStar3.setOnClickListener(onClickevalua);
                faceScoreStar2.setOnClickListener(onClickevalua);
                faceScoreStar1.setOnClickListener(onClickevalua);
                faceScoreStar0.setOnClickListener(onClickevalua);
                faceScoreButtonPositive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The highest checked star gives the score: star4 is 5, down to star0
                        // which is 1. The button only becomes visible after a star tap, and every
                        // star tap checks at least star0, so the submitted score is 1 to 5.
                        int score = 0;
                        if (faceScoreStar4.isChecked()) {
                            score = 5;
                        } else if (faceScoreStar3.isChecked()) {
                            score = 4;
                        } else if (faceScoreStar2.isChecked()) {
                            score = 3;
                        } else if (faceScoreStar1.isChecked()) {
                            score = 2;
                        } else if (faceScoreStar0.isChecked()) {
                            score = 1;
                        }
                        executeAsyncTask(new EvaluateAsyncTask(score));
                    }
                });
                // Tapping the overlay outside the controls closes it without submitting anything.
                coverFaceScore.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        coverFaceScore.setVisibility(View.GONE);
                    }
                });
            } else {
                textTipFaceScore.setVisibility(View.GONE);
                textFaceScore.setVisibility(View.VISIBLE);
                faceScoreButtonPositive.setVisibility(View.GONE);
                // The stored score is 1 to 5 and is shown times 20. Example: a score of 3 displays
                // "60分".
                textFaceScore.setText(String.format("%1$d分", mPerson.getFaceScore() * 20));
                coverFaceScore.setVisibility(View.VISIBLE);
                // The cases fall through on purpose. A score of 3 enters at case 3 and checks
                // star2, star1 and star0 before the break under case 1.
                switch (mPerson.getFaceScore()) {
                    case 5:
                        faceScoreStar4.setChecked(true);
                    case 4:
                        faceScoreStar3.setChecked(true);
                    case 3:
                        faceScoreStar2.setChecked(true);
                    case 2:
                        faceScoreStar1.setChecked(true);
                    case 1:
                        faceScoreStar0.setChecked(true);
                        break;
                    default:
                }
                coverFaceScore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        coverFaceScore.setVisibility(View.GONE);
                    }
                });
            }
        }
    }

    /**
     * Meeting needs a completed account first. After that, it needs a loaded profile of the
     * opposite sex before opening ActivityMeetingDetail.
     */
    public void onClickMeetingTa(View v) {
        postEnable(v);
        if (!isPerfectAccountInfo()) {
            perfectAccountInfo();
        } else {
            if (mPerson != null) {
                // Compares the two users' sex values with equals, so mPersonMe must have loaded
                // with a non-null sex. When they match, an alert is shown instead of navigating.
                if (mPersonMe.getSex().equals(mPerson.getSex())) {
                    alert("抱歉,同性不可以约会.");
                } else {
                    Bundle bd = new Bundle();
                    bd.putInt("com.dalvoro.framework.common.ID", mPerson.getUserId());
                    // Request code 17447 is matched in onActivityResult, where RESULT_OK also
                    // closes this screen.
                    startActivity(ActivityMeetingDetail.class, 17447, bd);
                }
            }
        }
    }

    /**
     * The account-completion check happens only once the profile has loaded. A chat then starts
     * with a server check in ChatAsyncTask rather than opening directly.
     */
    public void onClickChat(View v) {
        postEnable(v);
        if (mPerson != null) {
            if (!isPerfectAccountInfo()) {
                perfectAccountInfo();
            } else {
                // The user ID is captured when the task is built, so a later reload of mPerson
                // does not change which user this chat targets.
                executeAsyncTask(new ActivityPersonInformationVIP.ChatAsyncTask(mPerson.getUserId()));
            }

        }
    }

    /**
     * Toggles follow state through AttentionRequestAsyncTask. The task picks add or remove from
     * mPerson's current attention state.
     */
    public void onClickAttention(View v) {
        if (mPerson != null) {
            if (!isPerfectAccountInfo()) {
                perfectAccountInfo();
            } else {
                executeAsyncTask(new AttentionRequestAsyncTask());
                // The analytics event is logged when the task is queued, before the server has
                // answered.
                UtilUMAnalytics.onEventAttentionPerson(getActivity());
            }
        }
    }

    public void onClickPersonFelling(View v) {
        postEnable(v);
        if (mPerson != null) {
            Bundle bd = new Bundle();
            bd.putInt("com.dalvoro.framework.common.ID", mPerson.getUserId());
            // Request code 17446 comes back to onActivityResult, where RESULT_OK reloads the whole
            // profile.
            startActivity(ActivityFellingPerson.class, 17446, bd);
        }
    }

    public void onClickSpecial(View v) {
        Bundle bd = new Bundle();
        // Uses the intent's userId instead of mPerson's, so this does not wait for the profile to
        // load.
        bd.putInt("com.dalvoro.framework.common.ID", userId);
        startActivity(ActivityAttentionSpecial.class, bd);
    }

    public void onClickShareAccount(View v) {
        if (mPerson != null) {
            // ShareAccountAsyncTask reads mPerson in its field initializers, so this null check
            // must come before the task is constructed.
            executeAsyncTask(new ShareAccountAsyncTask());
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each request code is handled independently, and a result other than RESULT_OK is ignored
        // in all three cases.
        switch (requestCode) {
            case 15:
                if (resultCode == RESULT_OK) {
                    // Only stores a code here; onResume, which runs after this callback when the
                    // screen returns, reads it and opens the chat with mPerson.
                    setResumeUpdateTypeCode(17427);
                }
                break;
            case 17446:
                if (resultCode == RESULT_OK) {
                    // The profile is reloaded so changes made on the moment screen are shown.
                    initializingData();
                }
                break;
            case 17447: {
                if (resultCode == RESULT_OK) {
                    // The meeting result is passed on to this screen's caller, and the screen
                    // closes with no transition animation.
                    setResult(RESULT_OK);
                    finish();
                    overridePendingTransition(0, 0);
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Case 17427 comes from request 15 in onActivityResult. It reads mPerson, so it relies on
        // the profile having loaded before that request was made.
        switch (resumeUpdateTypeCode()) {
            case 17427:
                Bundle bd = new Bundle();
                bd.putInt("com.dalvoro.framework.common.ID", mPerson.getUserId());
                startActivity(ActivityChat.class, bd);
        }
    }

    /**
     * Copies the loaded data into every view. Sections whose data is empty are hidden. Adapters
     * are created on the first call and refreshed on later calls. The page is then scrolled to the
     * top before the top bar fade is attached.
     */
    @SuppressWarnings("deprecation")
    public void notifyPersonDataChange() {
        if (mPerson != null) {
            if (!listSpecial.isEmpty()) {
                this.groupSpecial.setVisibility(View.VISIBLE);
                // The chip row is taken to be the second child of groupSpecial. It is emptied
                // first so a second call does not duplicate chips.
                LinearLayout ll = (LinearLayout) groupSpecial.getChildAt(1);
                ll.removeAllViews();

                // The row's measured width is the space budget, and each added chip subtracts its
                // width and margin. Example: a budget of 600, padding of 20, dimen_5 of 10 and
                // chips 200 wide. The first chip leaves 600 − 230 = 370, the second leaves 150,
                // and the third stops the loop because 150 ≤ 200.
                int scWidth = ll.getMeasuredWidth();
                int padding = this.getResources().getDimensionPixelSize(R.dimen.dimen_10);

                for (int i = 0; i < listSpecial.size(); i++) {
                    String special = listSpecial.get(i);

                    LinearLayout.LayoutParams lp =
                            new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Each chip gets the padding as left, top and bottom margin, with no right
                    // margin.
                    lp.setMargins(padding, padding, 00, padding);
                    MyFontTextView ftv = new MyFontTextView(getActivity(), null, R.style.styleText_label);
                    ftv.setBackgroundResource(R.drawable.shape_rectangle_corner_redborder);
                    ftv.setSingleLine();
                    ftv.setText(String.format("#%1$s#",
                            special));
                    ftv.setPadding(padding, padding, padding, padding);

                    // A measure spec of 0 is UNSPECIFIED with size 0, so this gives the chip's
                    // natural single-line width for the budget check.
                    ftv.measure(0, 0);

                    int width = ftv.getMeasuredWidth();

                    // Stops at the first chip that does not fit, so later and possibly shorter
                    // specials are not tried.
                    if (scWidth <= width) {
                        break;
                    }

                    if (i == 0) {
                        // The first chip also subtracts dimen_5 and gets it as extra left margin,
                        // offsetting the row from the section edge.
                        scWidth -= width + padding + this.getResources().getDimensionPixelSize(R.dimen.dimen_5);
                        lp.setMargins(this.getResources().getDimensionPixelSize(R.dimen.dimen_5) + padding,
                                padding, 00, padding);
                        ll.addView(ftv, lp);
                    } else {
                        scWidth -= width + padding;
                        ll.addView(ftv, lp);
                    }
                }
            } else {
                this.groupSpecial.setVisibility(View.GONE);
            }

            if (listGift.isEmpty()) {
                this.groupGift.setVisibility(View.GONE);
            } else {
                // Null counts are skipped in the total. Example: gifts with counts 2, null and 3
                // give the title "收到的礼物(5)".
                int count = 0;
                for (MyGift g : listGift) {
                    if (g.count != null) {
                        count += g.count;
                    }
                }
                this.textTitleGift.setText(String.format("收到的礼物(%1$d)", count));
                this.groupGift.setVisibility(View.VISIBLE);
                // The adapter is created on the first call and only notified afterwards, so the
                // grid keeps one adapter instance across reloads.
                if (gridViewGift.getAdapter() == null) {
                    mAdapterGift = new MyAdapterGift();
                    gridViewGift.setAdapter(mAdapterGift);
                } else {
                    mAdapterGift.notifyDataSetChanged();
                }
            }

            // Interest labels come from mPerson's own list, which MyAdapter reads directly.
            if (mPerson.getListInterestNode().isEmpty()) {
                this.groupLabel.setVisibility(View.GONE);
            } else if (gridViewLabel.getAdapter() == null) {
                mAdapterLabel = new MyAdapter();
                gridViewLabel.setAdapter(mAdapterLabel);
            } else {
                mAdapterLabel.notifyDataSetChanged();
            }

            if (mPerson.getHeader() != null) {
                // The header image is loaded only when the person has a header file name. The
                // blurred background is built in the completion callback.
                ImageLoader.getInstance().displayImage(Util.wrapImageUrlByFilename(mPerson.getHeader()),
                        imageHeader, null, new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                // The blur is taken from the header view after the image has
                                // loaded into it. That is why it happens in onLoadingComplete
                                // rather than right after displayImage.
                                Bitmap b = mUtilBitmap
                                        .genViewBlurBitmap(imageHeader, 600, 600, 0, 0, 4f, 10);
                                imageBackground
                                        .setImageDrawable(new BitmapDrawable(getResources(), b));
                            }
                        });
            }
            textName.setText(mPerson.getSexCall());
            ViewGroup rlname = (ViewGroup) textName.getParent();
            // The two verification badges are shown or hidden from the person's verification
            // flags.
            textVerifyIdCard.setVisibility(mPerson.verifyedIdCard() ? View.VISIBLE : View.GONE);
            textVerifyJob.setVisibility(mPerson.verifyedJob() ? View.VISIBLE : View.GONE);
            textInfo.setText(getPersonInfoText(this.mPerson));
            // The follow button text is derived from the attention type; AttentionRequestAsyncTask
            // refreshes it the same way after a toggle.
            textAttention.setText(getAttentionTypeName(this.mPerson));

            // Up to three moment photos fill three fixed slots. With no photos the whole group is
            // hidden.
            if (fellingImages.isEmpty()) {
                groupFelling.setVisibility(View.GONE);
            } else {
                if (fellingImages.size() > 0) {
                    getUtilImageLoader().displayCornerImage(Util.wrapImageUrlByFilename(fellingImages.get(0)),
                            imageFelling0, R.dimen.dimen_5);
                } else {
                    // Unused slots become INVISIBLE, not GONE, so they still take their space and
                    // the filled slots keep their positions.
                    imageFelling0.setVisibility(View.INVISIBLE);
                }
                if (fellingImages.size() > 1) {
                    getUtilImageLoader().displayCornerImage(Util.wrapImageUrlByFilename(fellingImages.get(1)),
                            imageFelling1, R.dimen.dimen_5);
                } else {
                    imageFelling1.setVisibility(View.INVISIBLE);
                }
                if (fellingImages.size() > 2) {
                    getUtilImageLoader().displayCornerImage(Util.wrapImageUrlByFilename(fellingImages.get(2)),
                            imageFelling2, R.dimen.dimen_5);
                } else {
                    imageFelling2.setVisibility(View.INVISIBLE);
                }
            }

            textId.setText(mPerson.getUserNo());
            textHeight.setText(getUtilString().formatHeight(mPerson.getHeight()));
            textEducation.setText(mPerson.getEducation());
            textAsset.setText(mPerson.getAsset());
            // Posted so it runs after the current layout. The page first scrolls smoothly to the
            // top, and the fade listener is attached 200 ms later, so scroll changes in that first
            // 200 ms do not reach it.
            mViewFrameLayoutStretch.post(new Runnable() {
                @Override
                public void run() {
                    mViewFrameLayoutStretch.smoothScrollToTop();
                    mViewFrameLayoutStretch.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mViewFrameLayoutStretch.setOnScrollChange(new MyViewFrameLayoutStretch.OnScrollChange() {
                                // Top bar height and scroll limit are read on the first scroll
                                // callback, when the views have been measured, and then kept for
                                // the listener's lifetime.
                                Integer topBarHeight;
                                Integer maxScroll;
                                // The fade runs from transparent to white text and from
                                // transparent to a near-opaque dark background parsed from
                                // "#EE1d1d1d".
                                int from = getResources().getColor(android.R.color.transparent);
                                int to = getResources().getColor(R.color.color_text_white);
                                int tobg = UtilColor.parse("#EE1d1d1d");

                                @Override
                                public void onScrollChanged(int leftOfVisibleView, int topOfVisibleView,
                                        int oldLeftOfVisibleView, int oldTopOfVisibleView) {
                                    if (topBarHeight == null) {
                                        topBarHeight = topBarContainer.getMeasuredHeight();
                                    }
                                    if (maxScroll == null) {
                                        maxScroll = mViewFrameLayoutStretch.getWidth();
                                    }
                                    // distance is how far the scroll has gone past a point equal
                                    // to the frame's width. Below that point the bar is
                                    // transparent. Beyond one bar height past it, the bar is fully
                                    // coloured.
                                    int distance = mViewFrameLayoutStretch.getScrollY() - maxScroll;
                                    if (distance < 0) {
                                        topBarTitle.setTextColor(from);
                                        topBarContainer.setBackgroundColor(from);
                                    } else if (distance > topBarHeight) {
                                        topBarTitle.setTextColor(to);
                                        topBarContainer.setBackgroundColor(tobg);
                                    } else {
                                        // This works out to distance / topBarHeight. Example:
                                        // topBarHeight 120 and distance 30 give 1 − 90/120 = 0.25,
                                        // a quarter of the way from transparent.
                                        float percent = 1.0f - (float) (topBarHeight - distance) / (float) topBarHeight;
                                        topBarTitle.setTextColor(UtilColor.convertColor(from, to, percent));
                                        topBarContainer.setBackgroundColor(UtilColor.convertColor(from, tobg, percent));
                                    }
                                }
                            });
                        }
                    }, 200);
                }
            });

            // A null age hides the age row. "%1d" prints the age as a plain decimal with a minimum
            // width of 1.
            setUpPersonItemInfoView(textAge,
                    mPerson.getAge() == null ? null : String.format("%1d",
                            mPerson.getAge()));
            setUpPersonItemInfoView(textConstellation, mPerson.getConstellation());
            setUpPersonItemInfoView(textCity, mPerson.getLiveCity());
            setUpPersonItemInfoView(textCompany, mPerson.getCompany());
            setUpPersonItemInfoView(textSchool, mPerson.getSchool());
            setUpPersonItemInfoView(textDescription, mPerson.getPersonSign());

            // The share icon is shown only when the signed-in user carries the services flag set
            // during loading.
            topBarShare.setVisibility(mPersonMe.isServices() ? View.VISIBLE : View.GONE);
            // The face-score hint mask shows while the stored property for this key allows it.
            // Tapping the mask hides it and records the key through setupShowCoverMask.
            if (getUtilUserShareProperty().isShowCoverMask("ActivityPersonInformation_FaceScore")) {
                this.tipFaceScore.setVisibility(View.VISIBLE);
                this.tipFaceScore.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        tipFaceScore.setVisibility(View.GONE);
                        getUtilUserShareProperty().setupShowCoverMask("ActivityPersonInformation_FaceScore");
                    }
                });
            } else {
                this.tipFaceScore.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 获得基本的信息显示
     */
    public String getPersonInfoText(Person person) {
        // Joins the parts that are present, each followed by a space except the industry. Example:
        // age 28 with no city or industry gives "28岁 ".
        StringBuffer sb = new StringBuffer();
        if (person.getAge() != null) {
            sb.append(String.format("%1$d岁 ", person.getAge()));
        }
        if (person.getLiveCity() != null) {
            sb.append(person.getLiveCity()).append(" ");
        }
        if (person.getIndustry() != null) {
            sb.append(person.getIndustry());
        }
        return sb.toString();
    }

    String getAttentionTypeName(Person person) {
        // A null type or any value other than 1 or 2 gives "关注". Types 1 and 2 both give "取消关注".
        return person.getAttentionType() == null ? "关注" : 1 == person.getAttentionType() ? "取消关注" : 2 == person.getAttentionType() ? "取消关注" : "关注";
    }

    void setUpPersonItemInfoView(MyFontTextView textView, String value) {
        // A null or whitespace-only value hides the whole parent row, not just the text. Any other
        // value shows the row with the untrimmed value.
        if (value == null || "".equals(value.trim())) {
            ((ViewGroup) textView.getParent()).setVisibility(View.GONE);
        } else {
            ((ViewGroup) textView.getParent()).setVisibility(View.VISIBLE);
            textView.setText(value);
        }

    }

    @JSONEntity
    public static class MyGift {
        @JSONField(name = "giftPackageId", type = JSONField.TYPE_INTEGER)
        private Integer id;
        @JSONField(name = "name")
        private String name;
        @JSONField(name = "imgName")
        private String image;
        @JSONField(name = "giftSum", type = JSONField.TYPE_INTEGER)
        private Integer count;
    }

    /**
     * Submits a 1–5 face score for the viewed user on behalf of the signed-in account.
     */
    class EvaluateAsyncTask extends RequestAsyncTask {
        int score;

        public EvaluateAsyncTask(int score) {
            this.score = score;
        }

        @Override
        protected HttpResponse doInBackground(String... params) {
            try {
                RequestPerson r = new RequestPerson(getActivity());
                HttpResponse response = r.evaluateFaceScore(getAccount().getUserId(), mPerson.getUserId(), score);
                if (response.isSuccess()) {
                    // The local person is updated only when the server accepts the rating, so
                    // later getFaceScore reads return the new score. This write happens on the
                    // background thread.
                    mPerson.setFaceScore(score);
                }
                return response;
            } catch (Exception e) {
                e.printStackTrace();
                return HttpResponse.createException(e);
            }
        }

        @Override
        protected void onPreExecute() {
            // Shows the loading indicator without the cancel option that the false argument turns
            // off.
            showLoading(false);
        }

        @Override
        protected void onPostExecute(HttpResponse result) {
            dismissLoading();
            if (!result.isSuccess()) {
                alertToast(result);
            } else {
                // On success the rating overlay closes. On failure it stays open with the stars as
                // chosen, and the error is toasted.
                coverFaceScore.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The defaults for title, user ID and icon URL are read from mPerson when the task is
     * constructed, on the UI thread. The server response may override them later.
     */
    class ShareAccountAsyncTask extends RequestAsyncTask {

        String shareUrl;
        String title = mPerson.getSexCall();
        String description = "";
        Integer shareUserId = mPerson.getUserId();
        String shareIconUrl = Util.wrapImageUrlByFilename(mPerson.getHeader());
        Bitmap shareIconBitmap;
        UtilAPIWeiXin mUtilWeiXinAPI = new UtilAPIWeiXin(getActivity(), null);

        {
            // The share API is registered in the instance initializer, so it is ready before
            // onPostExecute sends the page.
            mUtilWeiXinAPI.registerApp("YOUR_WEIXIN_APP_ID");
        }

        @Override
        protected HttpResponse doInBackground(String... params) {
            RequestPerson r = new RequestPerson(getActivity());
            HttpResponse response = null;
            try {
                // The server's share data overrides the title, description and icon only for the
                // keys it includes.
                response = r.getSharePerson(shareUserId);
                if (response.isSuccess()) {
                    JSONObject jsonObject = response.getJsonData();
                    if (jsonObject.has("title")) {
                        title = jsonObject.getString("title");
                    }
                    if (jsonObject.has("shortContent")) {
                        description = jsonObject.getString("shortContent");
                    }
                    if (jsonObject.has("imageName")) {
                        shareIconUrl = Util.wrapImageUrlByFilename(jsonObject.getString("imageName"));
                    }

                    // The share URL is built from both the signed-in user's ID and the shared
                    // user's ID.
                    shareUrl = Util.wrapShareAccount(getAccount().getUserId(), shareUserId);
                    Util.wrapShareFelling(shareUserId);
                    Util.wrapShareFelling(shareUserId);
                    Util.wrapShareFelling(shareUserId);
                    // The same cache file name is used on every share, so each download overwrites
                    // the previous icon.
                    String path = new UtilExternalStore(getActivity()).getImagePoolPath("cache_file.tmp");
                    try {
                        URL htmlUrl = new URL(shareIconUrl);
                        URLConnection connection = htmlUrl.openConnection();
                        HttpURLConnection httpConnection = (HttpURLConnection) connection;
                        try {
                            int responseCode = httpConnection.getResponseCode();
                            // With any status other than 200 nothing is downloaded.
                            // shareIconBitmap then stays null while the response remains a
                            // success, so the page is shared without an icon.
                            if (responseCode == HttpURLConnection.HTTP_OK) {
                                InputStream is = httpConnection.getInputStream();
                                try {
                                    new UtilFile().copyStream(is, new File(path));
                                } finally {
                                    // The stream is closed in finally even if copying fails, and
                                    // the connection is disconnected in the outer finally.
                                    is.close();
                                }
                                // The downloaded icon is reduced to fit within 128×128 without
                                // cropping.
                                shareIconBitmap = extractThumbNail(path, 128, 128, false);
                            }
                        } finally {
                            httpConnection.disconnect();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any failure while downloading or decoding replaces the successful
                        // response with an exception response. onPostExecute then shows the error
                        // instead of sharing.
                        response = HttpResponse.createException(e);
                    }
                }
                return response;
            } catch (Exception e) {
                e.printStackTrace();
                return HttpResponse.createException(e);
            }
        }

        @Override
        protected void onPostExecute(HttpResponse result) {
            super.onPostExecute(result);
            if (!result.isSuccess()) {
                alertToast(result);
            } else {
                // The send is posted rather than run inline in this callback.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Timeline support is turned off before this send.
                        mUtilWeiXinAPI.setTimelineSupport(false);
                        mUtilWeiXinAPI.sendWebPage(shareUrl, title, description, shareIconBitmap);
                    }
                });

            }
        }

        /**
         * 根据指定的图像路径和大小来获取缩略图
         * 第一次读取只为获得宽度和高度，第二次读取的bitmap是根据比例压缩过的图像，
         * 然后再缩放（可选裁剪）成所要的缩略图。
         *
         * @param imagePath 图像的路径
         * @param height    指定输出图像的高度
         * @param width     指定输出图像的宽度
         * @param crop      是否裁剪到指定大小
         * @return 生成的缩略图
         */
        public Bitmap extractThumbNail(final String imagePath, final int height, final int width, final boolean crop) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            Bitmap newbm = null;
            try {
                // 当inJustDecodeBounds设为true的时候，拿到的是null的bitmap对象，只读取宽高，
                // 这样可以节省decode bitmap的开销。
                options.inJustDecodeBounds = true;
                // With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight and
                // returns no bitmap. The null check and recycle are defensive.
                Bitmap bm = BitmapFactory.decodeFile(imagePath, options);
                if (bm != null)
                    bm.recycle();
                double beY = options.outHeight * 1.0 / height;
                double beX = options.outWidth * 1.0 / width;
                // Without crop, the larger ratio is used so the whole image fits. With crop, the
                // smaller ratio is used so the image covers the target. Example: a 1000 tall by
                // 800 wide image at 128×128 without crop gives ratios 7.8125 and 6.25, so the
                // sample size is 7.
                options.inSampleSize = (int) (crop ? (beY > beX ? beX : beY) : (beY < beX ? beX : beY));
                if (options.inSampleSize <= 1) {
                    options.inSampleSize = 1;
                }

                // 将SampleSize再处理一下，限定到一定的范围内。
                while (options.outHeight * options.outWidth / options.inSampleSize / options.inSampleSize > 65536) {
                    // Raises the sample size until the decoded pixel count, by integer division,
                    // is at most 65536, which is for instance 256×256.
                    options.inSampleSize++;
                }
                // Keeps the aspect ratio on the side that is not the limit. Continuing the
                // 1000×800 example without crop, the height stays 128 and the width becomes 128 ×
                // 800 / 1000 = 102.
                int newHeight = height;
                int newWidth = width;
                if (crop) {
                    if (beY > beX) {
                        // 根据新的inSampleSize值重新计算一下newHeight值
                        newHeight = (int) (newWidth * 1.0 * options.outHeight / options.outWidth);
                    } else {
                        // 根据新的inSampleSize值重新计算一下newWidth值
                        newWidth = (int) (newHeight * 1.0 * options.outWidth / options.outHeight);
                    }
                } else {
                    if (beY < beX) {
                        // 根据新的inSampleSize值重新计算一下newHeight值
                        newHeight = (int) (newWidth * 1.0 * options.outHeight / options.outWidth);
                    } else {
                        // 根据新的inSampleSize值重新计算一下newWidth值
                        newWidth = (int) (newHeight * 1.0 * options.outWidth / options.outHeight);
                    }
                }

                // 计算出来的newWidth、newHeight就是你想要得到的bitmap的宽、高，接下来只需要重新设置一下inJustDecodeBounds，
                // 然后再对bitmap进行一次真正的decode就OK了
                options.inJustDecodeBounds = false;
                // The real decode uses the sample size found above, giving a bitmap roughly
                // 1/inSampleSize of the original on each side. It is then scaled to the exact
                // size.
                bm = BitmapFactory.decodeFile(imagePath, options);
                if (bm == null) {
                    return null;
                }
                // The scaled bitmap replaces the decoded one. The original is recycled only if a
                // new bitmap was created.
                Bitmap scale = Bitmap.createScaledBitmap(bm, newWidth, newHeight, true);
                if (scale != null) {
                    // createScaledBitmap may return the same bitmap when the size is unchanged
                    if (scale != bm)
                        bm.recycle();
                    bm = scale;
                }
                if (crop) {
                    // The crop is centred: >>1 halves the excess on each axis. Example: a 128
                    // wide, 170 tall bitmap cropped to 128×128 starts at x 0 and y 21.
                    Bitmap cropped = Bitmap.createBitmap(bm, (bm.getWidth() - width) >> 1,
                            (bm.getHeight() - height) >> 1, width, height);
                    if (cropped != null) {
                        if (cropped != bm)
                            bm.recycle();
                        bm = cropped;
                    }
                }
                newbm = bm;
            } catch (Exception e) {
                e.printStackTrace();
                // Any decode or scaling failure gives null, which the share then sends as a
                // missing icon.
                newbm = null;
            }
            return newbm;
        }
    }

    /**
     * Asks the server whether the signed-in user may chat with chatUserId. If so it opens the
     * chat; otherwise it offers a paid greeting through the nested PayAsyncTask.
     */
    class ChatAsyncTask extends RequestAsyncTask {
        Integer chatUserId;
        boolean isChatAble;
        Double amount;
        Double userAmount;

        public ChatAsyncTask(Integer chatUserId) {
            this.chatUserId = chatUserId;
        }

        @Override
        protected HttpResponse doInBackground(String... params) {
            RequestMessage rm = new RequestMessage(getActivity());
            try {
                HttpResponse response = rm.isLaunchChatToPerson(getAccount().getUserId(), chatUserId);
                if (response.isSuccess()) {
                    // Each field is read only when its key is present in the result. amount and
                    // userAmount stay null otherwise.
                    if (response.getJsonResult().has("amount")) {
                        amount = response.getJsonResult().getDouble("amount");
                    }
                    if (response.getJsonResult().has("myAmount")) {
                        userAmount = response.getJsonResult().getDouble("myAmount");
                    }
                    if (response.getJsonResult().has("flag")) {
                        // isChatAble starts false, so a reply without "flag" leads to the
                        // paid-greeting dialog.
                        isChatAble = response.getJsonResult().getBoolean("flag");
                    }
                }
                return response;
            } catch (Exception e) {
                e.printStackTrace();
                return HttpResponse.createException(e);
            }
        }

        @SuppressWarnings("deprecation")
        @Override
        protected void onPostExecute(HttpResponse result) {
            // Hides the indicator from onPreExecute. On failure no dialog or navigation follows.
            dismissLoading();
            if (!result.isSuccess()) {
                alertToast(result);
                return;
            }
            // Whether the chat opens depends only on isChatAble.
            postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (isChatAble) {
                        Bundle bd = new Bundle();
                        bd.putInt("com.dalvoro.framework.common.ID", chatUserId);
                        startActivity(ActivityChat.class, bd);
                    } else {
                        // Builds a centred confirm dialog titled string_uyeo with the text
                        // "送TA一支百合" and two buttons, labelled and coloured further down.
                        final DialogCustom dc = new DialogCustom(getActivity(),
                                R.style.styleDialog);
                        Window w = dc.getWindow();
                        WindowManager.LayoutParams lp = w.getAttributes();
                        lp.gravity = Gravity.CENTER;
                        dc.getWindow().setAttributes(lp);
                        View viewContent = LayoutInflater.from(getActivity()).inflate(
                                R.layout.dialog_confirm, null);
                        TextView title = (TextView) viewContent.findViewById(R.id.id_0);
                        TextView content = (TextView) viewContent.findViewById(R.id.id_1);
                        title.setText(R.string.string_uyeo);
                        content.setText("送TA一支百合");
                        viewContent.findViewById(R.id.id_nagetive).setOnClickListener(
                                new MyViewOnClickListener<Object>(dc) {

                                    @Override
                                    public void onClick(View v) {
                                        // The dialog handed to the listener's constructor is read
                                        // back with getInitParams(0), so the handler does not
                                        // depend on the local variable.
                                        DialogCustom dc = (DialogCustom) getInitParams(0);
                                        dc.dismiss();
                                    }

                                });
                        viewContent.findViewById(R.id.id_positive).setOnClickListener(
                                new MyViewOnClickListener<Object>(dc) {

                                    @Override
                                    public void onClick(View v) {
                                        DialogCustom dc = (DialogCustom) getInitParams(0);
                                        dc.dismiss();
                                        // The dialog is dismissed first and the payment task is
                                        // posted afterwards, so it starts after this click handler
                                        // returns.
                                        ActivityPersonInformationVIP.this.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                executeAsyncTask(new PayAsyncTask());
                                            }
                                        });
                                    }

                                });
                        Button bt = (Button) viewContent.findViewById(R.id.id_nagetive);
                        bt.setText("取消");
                        bt.setTextColor(getResources().getColor(R.color.color_text_gray));
                        Button bt1 = (Button) viewContent.findViewById(R.id.id_positive);
                        bt1.setText("打招呼");
                        bt1.setTextColor(getResources().getColor(R.color.color_text_red));
                        dc.setContentView(viewContent);

                        // The dialog is 80% of the screen width. Example: 1080 px wide gives 864
                        // px.
                        dc.setWidth((int) (getResources().getDisplayMetrics().widthPixels * 0.8));
                        // The dialog is shown through showDialogIfActive under a fixed tag.
                        showDialogIfActive("com.dalvoro.framework.common.CONFIRM",
                                DialogGeneratorFragment.newInstance(dc));
                    }
                }
            });
        }

        @Override
        protected void onPreExecute() {
            showLoading(R.string.string_dialog_requesting, false);
        }

        /**
         * Nested in ChatAsyncTask, so it shares chatUserId and sets the outer isChatAble. It pays
         * for a gift and, once paid, sends the gift to the other user as a chat message before
         * opening the chat.
         */
        class PayAsyncTask extends RequestAsyncTask {
            String payChatCode;

            @Override
            protected HttpResponse doInBackground(String... params) {
                try {
                    RequestFelling rc = new RequestFelling(getActivity());
                    HttpResponse response = rc.supportBaseFellingGiftByAmount(
                            getAccount().getUserId(), chatUserId);
                    if (!response.isSuccess()) {
                        // The server error code is kept only on failure. onPostExecute uses it to
                        // tell the "1501" case from other errors.
                        if (response.getJsonResult().has("code")) {
                            payChatCode = response.getJsonResult().getString("code");
                        }
                    } else {
                        VirtualGift gift = getJSONSerializer().deSerialize(
                                response.getJsonData(), VirtualGift.class);
                        if (gift != null) {
                            // response is replaced by the chat-account lookup. From here on,
                            // success or failure of the task reflects that second request, not the
                            // payment.
                            response = new RequestMessage(getActivity())
                                    .getHuanXinIMAccount(chatUserId);
                            if (response.isSuccess()) {
                                String toChatUsername = response.getJsonData().getString("userName");
                                if (toChatUsername != null) {
                                    // The gift is sent as a text message with extension
                                    // attributes: count, type "gift", image, name, price and an
                                    // info line.
                                    EMMessage message = EMMessage
                                            .createTxtSendMessage(
                                                    "gift message", toChatUsername);
                                    message.setAttribute("count", "1");
                                    message.setAttribute("ext_type", "gift");
                                    message.setAttribute("imgName", gift.getImage());
                                    // Example: a gift named "Rose" with support count 10 gives the
                                    // info "Rose\n总易元+10".
                                    message.setAttribute("info", String.format(
                                            "%1$s\n总易元+%2$d", gift.getName(),
                                            gift.getSupportCount()));
                                    message.setAttribute("name", gift.getName());
                                    message.setAttribute("price",
                                            String.valueOf(gift.getPrice()));

                                    message.setChatType(EMMessage.ChatType.Chat);
                                    EMClient.getInstance().chatManager()
                                            .sendMessage(message);
                                }
                                // isChatAble is set whenever the account lookup succeeds, even if
                                // no user name came back and no message was sent.
                                isChatAble = true;
                            }
                        }
                    }
                    return response;
                } catch (Exception e) {
                    Mylog.printStackTrace(e);
                    return HttpResponse.createException(e);
                }
            }

            @Override
            protected void onPreExecute() {
                showLoading(R.string.string_dialog_requesting, false);
            }

            @SuppressWarnings("deprecation")
            @Override
            protected void onPostExecute(HttpResponse result) {
                dismissLoading();
                // Success opens the chat for the same user. This includes the case where the gift
                // failed to deserialize and the payment response was returned unchanged.
                if (result.isSuccess()) {
                    Bundle bd = new Bundle();
                    bd.putInt("com.dalvoro.framework.common.ID", chatUserId);
                    startActivity(ActivityChat.class, bd);
                } else if ("1501".equals(payChatCode)) {
                    confirmDialog(R.string.string_uyeo, result.getMessage(),
                            R.string.string_negative, R.string.string_positive,
                            new DialogGenerator.DialogListenerConfirm(){

                                @Override
                                public boolean onClickConfirmNagetive(View view) {
                                    return true;
                                }

                                @Override
                                public boolean onClickConfirmPositive(View view) {
                                    // The recharge screen is started from a posted runnable, after
                                    // the dialog callback returns true.
                                    post(new Runnable() {
                                        @Override
                                        public void run() {
                                            startActivity(ActivityRechargeDiamond.class);
                                        }
                                    });
                                    return true;
                                }
                            });
                } else {
                    alertToast(result);
                }
            }
        }
    }

    /**
     * Toggles follow state for the viewed user and updates mPerson's attention type to match.
     */
    class AttentionRequestAsyncTask extends RequestAsyncTask {

        @Override
        protected HttpResponse doInBackground(String... params) {
            RequestPerson r = new RequestPerson(getActivity());
            HttpResponse response = null;
            try {
                // Removing sets type 0 and adding sets type 1, each only after the server
                // succeeds. A failed request leaves the local state unchanged.
                if (mPerson.isAttentionPerson()) {
                    response = r.removeMyAttention(getAccount().getUserId(),
                            mPerson.getUserId());
                    if (response.isSuccess()) {
                        mPerson.setAttentionType(0);
                    }
                } else {
                    response = r.addToMyAttention(getAccount().getUserId(),
                            mPerson.getUserId());
                    if (response.isSuccess()) {
                        mPerson.setAttentionType(1);
                    }
                }

                return response;
            } catch (Exception e) {
                e.printStackTrace();
                return HttpResponse.createException(e);
            }
        }

        @Override
        protected void onPreExecute() {
            showLoading(R.string.string_dialog_requesting, false);
        }

        @Override
        protected void onPostExecute(HttpResponse result) {
            dismissLoading();
            if (!result.isSuccess()) {
                // Failures use a blocking alert here rather than a toast.
                alert(result.getMessage());
            } else {
                if (result.getMessage() != null) {
                    // A server message, when present, is sent as a public toast broadcast.
                    UtilToastBroadcast.sendPublicToast(getActivity(), result.getMessage());
                }
                // The button is refreshed from the new type. After an add, type 1 shows "取消关注";
                // after a removal, type 0 shows "关注".
                textAttention.setText(getAttentionTypeName(mPerson));
            }
        }
    }

    /**
     * Grid adapter for interest labels. It reads mPerson's list on every call, so it shows
     * whatever person object is currently loaded.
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
            // Recycled item views are reused, and only the text and styling are set again.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.item_gridview_interest_node, parent, false);
            }
            InterestNode node = (InterestNode) getItem(position);
            TextView textView = (TextView) convertView.findViewById(R.id.id_0);
            textView.setText(node.getName());
            // Each label gets gold text on the VIP label background.
            textView.setTextColor(getResources().getColor(R.color.color_text_gold));
            textView.setBackgroundResource(R.drawable.shape_background_label_vip);
            return convertView;
        }
    }

    /**
     * Grid adapter for received gifts, backed directly by listGift.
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
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.item_gridview_gift_personinfo, parent, false);
            }
            MyGift g = (MyGift) getItem(position);
            ImageView iv = (ImageView) convertView.findViewById(R.id.id_0);
            MyFontTextView tv = (MyFontTextView) convertView.findViewById(R.id.id_1);
            // The image is requested only when the gift has an image name. A recycled view with no
            // name may keep its earlier image.
            if (g.image != null) {
                getUtilImageLoader().displayImage(Util.wrapImageUrlByFilename(g.image), iv);
            }
            // Missing values fall back to an empty name and a count of 0. Example: name "Rose"
            // with count 3 shows "Rosex3".
            tv.setText(String.format(
                    "%1$sx%2$d",
                    g.name == null ? "" : g.name,
                    g.count == null ? 0 : g.count));
            return convertView;
        }

    }

    /**
     * Loads both users in sequence on one background thread. mPersonMe loads first, then the
     * viewed person with verification, relation, score, interest and photo data. The returned
     * response decides between an error alert and a full view refresh.
     */
    class MyAsyncTask extends RequestAsyncTask {

        @Override
        protected HttpResponse doInBackground(String... params) {
            RequestAccount ra = new RequestAccount(getActivity());
            RequestPerson rp = new RequestPerson(getActivity());
            RequestMessage rm = new RequestMessage(getActivity());
            try {
                // If this first request fails, the viewed person is not requested and this failure
                // is returned.
                HttpResponse hr = rp.getCurrentPerson(getAccount().getUserId());
                if (hr.isSuccess()) {
                    JSONObject jsonObject = hr.getJsonData();
                    if (jsonObject.has("userInfo")) {
                        mPersonMe =
                                getJSONSerializer().deSerialize(jsonObject.getJSONObject("userInfo"),
                                        Person.class);
                        // The result-level "isEmployeeForScan" flag sets the services flag. A
                        // later "isEmployee" key in the second response overrides it.
                        if (hr.getJsonResult().has("isEmployeeForScan") && mPersonMe != null) {
                            mPersonMe.setServices(hr.getJsonResult().getBoolean("isEmployeeForScan"));
                        }
                    }
                    // The viewed user's request reuses hr, so the second response is what the task
                    // returns when the first one succeeded.
                    hr = rp.queryPersonByUserId(userId);
                    if (hr.isSuccess()) {
                        jsonObject = hr.getJsonData();
                        if (jsonObject.has("userInfo")) {
                            mPerson =
                                    getJSONSerializer().deSerialize(jsonObject.getJSONObject("userInfo"),
                                            Person.class);
                            if (mPerson == null) {
                                // A response without a parseable person becomes a synthesized
                                // error. onPostExecute then shows an alert instead of touching the
                                // views.
                                hr =
                                        new HttpResponse("error", "数据格式错误,请联系客服.");
                            } else {
                                // Verification statuses arrive in a separate "userFire" object and
                                // are copied only for the keys present.
                                if (jsonObject.has("userFire")) {
                                    JSONObject jsonObjectCheck =
                                            jsonObject.getJSONObject("userFire");
                                    if (jsonObjectCheck.has("assetStatus")) {
                                        mPerson.setCheckAsset(jsonObjectCheck
                                                .getInt("assetStatus"));
                                    }
                                    if (jsonObjectCheck.has("idcardStatus")) {
                                        mPerson.setCheckIDCard(jsonObjectCheck
                                                .getInt("idcardStatus"));
                                    }
                                    if (jsonObjectCheck.has("jobStatus")) {
                                        mPerson.setCheckJob(jsonObjectCheck
                                                .getInt("jobStatus"));
                                    }
                                    if (jsonObjectCheck.has("maritalStatus")) {
                                        mPerson.setCheckMarriage(jsonObjectCheck
                                                .getInt("maritalStatus"));
                                    }
                                    if (jsonObjectCheck.has("degreeStatus")) {
                                        mPerson.setCheckEducation(jsonObjectCheck
                                                .getInt("degreeStatus"));
                                    }
                                    if (jsonObjectCheck.has("videoStatus")) {
                                        mPerson.setCheckVideo(jsonObjectCheck
                                                .getInt("videoStatus"));
                                    }
                                }
                                // Relation flags and scores are copied only when present. Missing
                                // keys keep whatever the deserialized person already holds.
                                if (jsonObject.has("hadSubcribe")) {
                                    mPerson.setAttentionType(jsonObject
                                            .getInt("hadSubcribe"));
                                }
                                if (jsonObject.has("hadBlackList")) {
                                    mPerson.setBlacklistType(jsonObject
                                            .getString("hadBlackList"));
                                }
                                if (jsonObject.has("canSend")) {
                                    mPerson.setMeetableType(jsonObject
                                            .getString("canSend"));
                                }
                                if (jsonObject.has("level")) {
                                    mPerson.setLevel(jsonObject.getInt("level"));
                                }
                                if (jsonObject.has("userScore")) {
                                    mPerson.setFaceScore(jsonObject.getInt("userScore"));
                                }

                                if (jsonObject.has("interestTabs")) {
                                    List<InterestNode> nodes = getJSONSerializer().deSerialize(
                                            jsonObject.getJSONArray("interestTabs"),
                                            InterestNode.class);
                                    if (nodes != null) {
                                        // Interests are appended to the freshly deserialized
                                        // person's list, and MyAdapter then reads that list.
                                        mPerson.getListInterestNode().addAll(nodes);
                                    }
                                }
                                // Cleared before refilling so a reload does not duplicate photos
                                // from the previous load.
                                fellingImages.clear();
                                if (jsonObject.has("momentPhotoNameList")) {
                                    JSONArray array = jsonObject.getJSONArray("momentPhotoNameList");
                                    for (int i = 0; i < array.length(); i++) {
                                        // Each array element is stored by its toString value.
                                        fellingImages.add(array.get(i).toString());
                                    }
                                }
                                // The "isEmployee" flag applies only when mPersonMe was loaded,
                                // and it overrides the flag set from the first response.
                                if (jsonObject.has("isEmployee") && mPersonMe != null) {
                                    mPersonMe.setServices(jsonObject.getBoolean("isEmployee"));
                                }
                            }
                        }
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
            showLoading(R.string.string_loading, false);
        }

        @Override
        protected void onPostExecute(HttpResponse result) {
            dismissLoading();
            if (!result.isSuccess()) {
                // Failures show an alert and leave the views as they were. Success refreshes
                // everything through notifyPersonDataChange on the UI thread.
                alert(result);
            } else {
                notifyPersonDataChange();
            }
        }
    }
}
