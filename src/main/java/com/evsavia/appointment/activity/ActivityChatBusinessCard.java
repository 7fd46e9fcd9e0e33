/*
 * Shows the user's own business card and sends it into a chat as two Hyphenate text messages. The
 * card is sent first, then an introduction from the edit box. onCreate reads the chat target, chat
 * type, person and optional card from the extras, binds the views, then either draws the passed
 * card at once or starts GetMyCard. GetMyCard fills mPerson, zhimaName and businessCard on a
 * background thread, and SHOWVIEW on the handler reads them to draw either the card or the empty
 * state. After the introduction message is sent, the activity either opens the chat screen or
 * returns a result to its caller.
 */
package com.evsavia.appointment.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.evsavia.appointment.R;
import com.evsavia.appointment.common.AppComponent;
import com.evsavia.appointment.common.ExceptionAccount;
import com.evsavia.appointment.common.Mylog;
import com.evsavia.appointment.model.BusinessCard;
import com.evsavia.appointment.model.Person;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAccount;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.util.PreferencesUtils;
import com.evsavia.appointment.util.UtilEditText;
import com.evsavia.appointment.util.UtilUMAnalytics;
import com.evsavia.appointment.view.MyFontEditText;
import com.evsavia.appointment.view.MyFontTextView;
import com.evsavia.appointment.view.ViewTopToolBar;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

import org.json.JSONObject;

/**
 * Views are bound in initializingView, which must run before any SHOWVIEW message is handled,
 * because the handler writes to these fields without null checks.
 */
public class ActivityChatBusinessCard extends BaseActivity {
    private MyFontTextView tv_name, tv_company, tv_job, tv_phone, tv_email, tv_status;
    LinearLayout lLayoutCard, lLayoutNoData;
    private ViewTopToolBar viewTopToolBar;
    /**
     * A null card means there is nothing to show or send: SHOWVIEW then shows the no-data layout
     * and clears the toolbar's right title.
     */
    private BusinessCard businessCard;
    /**
     * Request code for the card editor screen; a RESULT_OK answer to it triggers a fresh fetch in
     * onActivityResult.
     */
    private static final int TORECEIVEMYCARD = 1;
    /**
     * Chooses the exit path after a successful send: true opens a chat screen and finishes, false
     * returns RESULT_OK to the caller.
     */
    private boolean nofromchat;
    private static final int SHOWVIEW = 2;
    private JSONObject data;
    private MyFontTextView tv_address, tv_limit;

    private String collectMeNum;
    Integer userId;
    String toChatUsername;
    Person mPerson;
    private MyFontEditText edit_myIntroduce;
    /**
     * 2 selects group chat and 3 a chat room; any other value, including the default 0, sends a
     * one-to-one chat. Only the value 1 leads to ActivityChat after sending.
     */
    private int chatType;
    String message;
    /**
     * Certified name taken from "certName" in the account response; it is shown only when the card
     * has no name and the ID check status is 1.
     */
    private String zhimaName;

    /**
     * Null and empty strings both become the placeholder text, so contact rows never render blank.
     */
    private String checkIsEmpty(String str) {
        return TextUtils.isEmpty(str) ? "暂无" : str;
    }

    /**
     * Drawing is routed through this handler so that GetMyCard results, produced off the main
     * thread, reach the views only through a posted message.
     */
    private Handler handler = new Handler() {
        // 重写消息处理函数
        public void handleMessage(Message msg) {
            // 判断发送的消息
            switch (msg.what) {
                case SHOWVIEW:
                    if (businessCard != null) {
                        lLayoutCard.setVisibility(View.VISIBLE);
                        lLayoutNoData.setVisibility(View.GONE);
                        viewTopToolBar.setTextViewRightTitle("确定");
                        // Name display: a card with a name shows it when the card has passed
                        // review or the ID check is 1; otherwise it shows the value stored in
                        // preferences under the user id, falling back to the card name. If the
                        // card has no name and the ID check is 1, zhimaName wins, then the stored
                        // value, then an empty string. With no card name and no ID check, tv_name
                        // keeps whatever the layout or an earlier pass set.
                        if ((businessCard != null) && (!TextUtils.isEmpty(businessCard.getName()))) {
                            if (businessCard.getCardStatus().equals(getString(R.string.card_status_pass))) {
                                tv_name.setText(businessCard.getName());
                            } else if (mPerson.getCheckIDCard()!=null &&
                                    mPerson.getCheckIDCard() == 1) {
                                tv_name.setText(businessCard.getName());
                            } else {
                                tv_name.setText(PreferencesUtils.getString(ActivityChatBusinessCard.this,
                                        mPerson.getUserId().toString(), businessCard.getName()));
                            }
                        } else if (mPerson.getCheckIDCard()!=null &&
                                mPerson.getCheckIDCard() == 1) {
                            if(!TextUtils.isEmpty(zhimaName)){
                                tv_name.setText(zhimaName);
                            }else {
                                tv_name.setText(PreferencesUtils.getString(ActivityChatBusinessCard.this,
                                        mPerson.getUserId().toString(), ""));
                            }
                            Log.d("perference", "获取SP中的内容"+PreferencesUtils.getString(ActivityChatBusinessCard.this,
                                    mPerson.getUserId().toString(), ""));
                        }
                        // Job follows the same pattern, keyed by user id plus "job_value" and
                        // gated by the job check status. Unlike the name, an empty card job always
                        // falls back to the stored value, or "" if none is stored.
                        if ((businessCard != null) && (!TextUtils.isEmpty(businessCard.getJob()))) {
                            if (businessCard.getCardStatus().equals(getString(R.string.card_status_pass))) {
                                tv_job.setText(businessCard.getJob());
                            } else if (mPerson.getCheckJob()!=null && mPerson.getCheckJob() == 1) {
                                tv_job.setText(businessCard.getJob());
                            } else {
                                tv_job.setText(PreferencesUtils.getString(ActivityChatBusinessCard.this,
                                        mPerson.getUserId().toString() + "job_value", businessCard.getJob()));
                            }
                        } else {
                            tv_job.setText(PreferencesUtils.getString(ActivityChatBusinessCard.this,
                                    mPerson.getUserId().toString() + "job_value", ""));
                            Log.d("perference", "获取SP中的内容"+PreferencesUtils.getString(ActivityChatBusinessCard.this,
                                    mPerson.getUserId().toString() + "job_value", ""));
                        }

                        // Company uses the job check status too, not a separate one, with the
                        // preference key user id plus "company_value".
                        if ((businessCard != null) && (!TextUtils.isEmpty(businessCard.getCompany()))) {
                            if (businessCard.getCardStatus().equals(getString(R.string.card_status_pass))) {
                                tv_company.setText(businessCard.getCompany());
                            } else if (mPerson.getCheckJob()!=null && mPerson.getCheckJob() == 1) {
                                tv_company.setText(businessCard.getCompany());
                            } else {
                                tv_company.setText(PreferencesUtils.getString(ActivityChatBusinessCard.this,
                                        mPerson.getUserId().toString() + "company_value", businessCard.getCompany()));
                            }
                        } else {
                            tv_company.setText(PreferencesUtils.getString(ActivityChatBusinessCard.this,
                                    mPerson.getUserId().toString() + "company_value", ""));
                            Log.d("perference", "获取SP中的内容"+PreferencesUtils.getString(ActivityChatBusinessCard.this,
                                    mPerson.getUserId().toString() + "company_value", ""));
                        }

                        tv_phone.setText(checkIsEmpty(businessCard.getMobile()));
                        tv_email.setText(checkIsEmpty(businessCard.getEmail()));
                        tv_address.setText(checkIsEmpty(businessCard.getAddr()));

                        // Status comparisons here ignore case, unlike the exact equals used above.
                        // A passed card hides the status line, a pending one shows a hint, and a
                        // rejected one shows a hint that opens the card editor when tapped. Any
                        // other status leaves the status view as it was.
                        if (businessCard.getCardStatus().equalsIgnoreCase(getString(R.string.card_status_pass))) {
                            tv_status.setVisibility(View.GONE);
                        } else if (businessCard.getCardStatus().equalsIgnoreCase(getString(R.string.card_status_checking))) {
                            tv_status.setText(getString(R.string.card_status_checking_trip));
                        } else if (businessCard.getCardStatus().equalsIgnoreCase(getString(R.string.card_status_reject))) {
                            tv_status.setText(getString(R.string.card_status_reject_trip));
                            tv_status.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startActivity(ActivityChatBusinessCardNew.class, TORECEIVEMYCARD);
                                }
                            });
                        }
                    } else {
                        // The card is null: the empty layout replaces the card layout and the
                        // toolbar's confirm title is blanked.
                        lLayoutCard.setVisibility(View.GONE);
                        lLayoutNoData.setVisibility(View.VISIBLE);
                        viewTopToolBar.setTextViewRightTitle("");
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every extra is optional. A missing person or card falls through to the network fetch in
        // initializingData.
        final Bundle bundle = this.getIntent().getExtras();

        if (bundle != null) {
            if (bundle.containsKey("com.dalvoro.framework.common.ID")) {
                userId = bundle.getInt("com.dalvoro.framework.common.ID");
            }
            if (bundle.containsKey("com.dalvoro.framework.common.PARAM_0")) {
                this.toChatUsername = bundle.getString("com.dalvoro.framework.common.PARAM_0");
            }
            if (bundle.containsKey("com.dalvoro.framework.common.PARAM_1")) {
                chatType = bundle.getInt("com.dalvoro.framework.common.PARAM_1");
            }
            if (bundle.containsKey("com.dalvoro.framework.common.PARAM_2")) {
                this.mPerson = bundle.getParcelable("com.dalvoro.framework.common.PARAM_2");
            }
            if (bundle.containsKey("businessCard")) {
                this.businessCard = bundle.getParcelable("businessCard");
            }
            if (bundle.containsKey("nofromchat")) {
                this.nofromchat = bundle.getBoolean("nofromchat");
            }
        }
        // The view setup must come first, because initializingData may post SHOWVIEW right away.
        initializingView();
        initializingData();
    }

    @Override
    protected void inject(AppComponent component) {
        super.inject(component);
        component.inject(this);
    }

    protected void initializingView() {
        setContentView(R.layout.activity_chat_business_card);
        lLayoutNoData = (LinearLayout) findViewById(R.id.lLayout_no_data);
        lLayoutCard = (LinearLayout) findViewById(R.id.lLayout_card);
        viewTopToolBar = (ViewTopToolBar) findViewById(R.id.id_0);
        // The button in the empty state opens the card editor for a result, the same route as
        // tapping a rejected status.
        findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(ActivityChatBusinessCardNew.class, TORECEIVEMYCARD);
            }
        });

        tv_name = (MyFontTextView) findViewById(R.id.tv_name);
        tv_job = (MyFontTextView) findViewById(R.id.tv_job);
        tv_phone = (MyFontTextView) findViewById(R.id.tv_phone);
        tv_company = (MyFontTextView) findViewById(R.id.tv_company);
        tv_email = (MyFontTextView) findViewById(R.id.tv_email);
        tv_status = (MyFontTextView) findViewById(R.id.tv_status);
        tv_address = (MyFontTextView) findViewById(R.id.tv_address);

        viewTopToolBar.setTextViewRightTitle("");
        edit_myIntroduce = (MyFontEditText) findViewById(R.id.edit_myIntroduce);
        tv_limit = (MyFontTextView) findViewById(R.id.tv_limit);
        // Shows how many characters remain, computed as the edit box's max length minus the
        // current length. For example, a max of 50 with 12 typed shows "38".
        edit_myIntroduce.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                tv_limit.setText("" + (UtilEditText.getMaxLength(edit_myIntroduce) - s.length()));

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The card is cleared before refetching, so if the fetch fails, onPostExecute still posts
        // SHOWVIEW and shows the empty state instead of the stale card.
        if (resultCode == RESULT_OK) {
            if (requestCode == TORECEIVEMYCARD) {
                businessCard = null;
                executeAsyncTask(new GetMyCard());
            }
        }
    }

    protected void initializingData() {
        // Both the card and the person are needed to draw, because SHOWVIEW reads the person's
        // check flags and user id. If either is missing, both are loaded.
        if ((businessCard != null) && (mPerson != null)) {
            handler.sendEmptyMessage(SHOWVIEW);
        } else {
            executeAsyncTask(new GetMyCard());
        }
    }

    /**
     * An account lookup failure is only logged, so nothing is sent and the screen stays open.
     */
    public void sendCard(View v) {
        try {
            sendBusinessCard(getAccount().getUserId());
        } catch (ExceptionAccount exceptionAccount) {
            Mylog.printStackTrace(exceptionAccount);
        }
    }

    /**
     * Builds the card message with the fixed text "[名片]". The sender's profile goes in ext_group_*
     * attributes, and the card's fields go in plain keys, marked by the ext_business_card
     * attribute. Both mPerson and businessCard must be non-null here.
     */
    void sendBusinessCard(Integer myUserId) {
        EMMessage message = EMMessage.createTxtSendMessage("[名片]", toChatUsername);
        message.setAttribute("ext_group_userId", mPerson.getUserId());
        message.setAttribute("ext_group_userName",  mPerson.getName());
        message.setAttribute("ext_group_headerIcon",  mPerson.getHeader());
        message.setAttribute("ext_group_isVip", mPerson.isVip() ? "1" : "0");
        message.setAttribute("ext_group_vipLevelNum", mPerson.getVipLevel().toString());

        message.setAttribute("ext_business_card", "ext_business_card");
        message.setAttribute("cardId", businessCard.getId());
        message.setAttribute("name", businessCard.getName());
        message.setAttribute("job", businessCard.getJob());
        message.setAttribute("mobile", businessCard.getMobile());
        message.setAttribute("company", businessCard.getCompany());
        message.setAttribute("email", businessCard.getEmail());
        message.setAttribute("isCollected", businessCard.isCollect() ? "1" : "0");
        message.setAttribute("addr", businessCard.getAddr());
        message.setAttribute("userId", myUserId);
        message.setAttribute("createTime", businessCard.getCreateTime());
        message.setAttribute("updateTime", businessCard.getUpdateTime());
        message.setAttribute("cardStatus", businessCard.getCardStatus()); // 名片状态

        // This mapping is repeated for the introduction message below, so both messages always
        // share a chat type.
        if (chatType == 2) {
            message.setChatType(EMMessage.ChatType.GroupChat);
        } else if (chatType == 3) {
            message.setChatType(EMMessage.ChatType.ChatRoom);
        } else {
            message.setChatType(EMMessage.ChatType.Chat);
        }
        // The introduction is sent only from the success callback, so it always follows the card
        // in the conversation and is never sent if the card fails.
        message.setMessageStatusCallback(new EMCallBack() {
            @Override
            public void onSuccess() {
                // An empty or whitespace-only introduction is replaced by a default greeting, so a
                // second message is always sent after the card.
                String condate = edit_myIntroduce.getText().toString().trim();
                if (TextUtils.isEmpty(condate)) {
                    condate = "这是我的名片，请惠存！";
                }
                EMMessage message = EMMessage.createTxtSendMessage(condate, toChatUsername);
                message.setAttribute("ext_group_userId", mPerson.getUserId());
                message.setAttribute("ext_group_userName",  mPerson.getName());
                message.setAttribute("ext_group_headerIcon",  mPerson.getHeader());
                message.setAttribute("ext_group_isVip", mPerson.isVip() ? "1" : "0");
                message.setAttribute("ext_group_vipLevelNum", mPerson.getVipLevel().toString());
                if (chatType == 2) {
                    message.setChatType(EMMessage.ChatType.GroupChat);
                } else if (chatType == 3) {
                    message.setChatType(EMMessage.ChatType.ChatRoom);
                } else {
                    message.setChatType(EMMessage.ChatType.Chat);
                }
                EMClient.getInstance().chatManager().sendMessage(message);

                // Each of the two messages records its own analytics event: this one for the chat
                // message, and the one after the card send for the card.
                UtilUMAnalytics.onEventChat(getActivity());

                // Opened outside a chat: a type 1 target opens ActivityChat with the user id, and
                // any other type opens ActivityChatGroup with the chat username. A "SelectLast"
                // broadcast is sent before the screen starts.
                if (nofromchat) {
                    Intent data = null;
                    if (chatType == 1) {
                        data = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putInt("com.dalvoro.framework.common.ID", userId);
                        bundle.putBoolean("com.dalvoro.framework.common.BOOLEAN", false);
                        bundle.putInt("com.dalvoro.framework.common.PARAM_1", chatType);
                        bundle.putString("userId", toChatUsername);
                        data.putExtras(bundle);
                        data.setClass(ActivityChatBusinessCard.this, ActivityChat.class);
                        sendBroadcast(new Intent().setAction("SelectLast"));
                    } else  {
                        data = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putString("com.dalvoro.framework.common.PARAM_0", toChatUsername);
                        data.putExtras(bundle);
                        data.setClass(ActivityChatBusinessCard.this, ActivityChatGroup.class);
                        sendBroadcast(new Intent().setAction("SelectLast"));
                    }
                    startActivity(data);
                    finish();
                } else {
                    // Opened from a chat: the caller gets the chat username back under the ID key,
                    // and this activity closes.
                    Intent data = new Intent();
                    data.putExtra("com.dalvoro.framework.common.ID", toChatUsername);
                    setResult(RESULT_OK, data);
                    finish();
                }
            }

            @Override
            public void onError(int i, String s) {
                // On failure only a toast is shown. The activity stays open and the introduction
                // is not sent, so the user can try again.
                toast("名片发送失败");
            }

            @Override
            public void onProgress(int i, String s) {
            }
        });
        // The status callback is attached before sending, so it is in place before the send can
        // finish.
        EMClient.getInstance().chatManager().sendMessage(message);
        UtilUMAnalytics.onEventBusinessCard(getActivity());
    }

    @Override
    public void toolbarBackOnclick(View view) {
        finish();
    }

    /**
     * Loads the current account first and then the card. Both requests use the logged-in account's
     * user id, not the userId extra.
     */
    class GetMyCard extends RequestAsyncTask {

        @Override
        protected HttpResponse doInBackground(String... params) {
            RequestAccount requestAccount = new RequestAccount(getActivity());
            HttpResponse httpResponse = null;
            try {
                HttpResponse hr= requestAccount.getCurrentAccountInfo(getAccount().getUserId());
                if (hr.isSuccess()) {
                    mPerson = getJSONSerializer().deSerialize(
                            hr.getJsonData(), Person.class);
                    // Check statuses are taken from the nested "userFire" object when present.
                    // Absent keys leave the person's flags null, which SHOWVIEW treats as not
                    // checked.
                    if(hr.getJsonData().has("userFire")){
                        JSONObject dataCheck=hr.getJsonData().getJSONObject("userFire");
                        if(dataCheck.has("jobStatus")){
                            mPerson.setCheckJob(dataCheck.getInt("jobStatus"));
                        }
                        if(dataCheck.has("idcardStatus")){
                            mPerson.setCheckIDCard(dataCheck.getInt("idcardStatus"));
                        }
                    }
                    // zhimaName is only ever set here and is never cleared, so a later fetch
                    // without "certName" keeps the earlier value.
                    if(hr.getJsonData().has("userCertificationDatum")){
                        JSONObject dataCheckCertificationDatum=hr.getJsonData().getJSONObject("userCertificationDatum");
                        if(dataCheckCertificationDatum.has("certName")){
                            zhimaName=dataCheckCertificationDatum.getString("certName");

                        }
                    }
                } else if (mPerson == null) {
                    return hr;
                }
                // The returned response is the card request's, so only it decides success. A
                // failed account request is skipped silently and mPerson keeps its earlier value,
                // unless there is no earlier person, when its response is returned instead.
                httpResponse = requestAccount.getMyCardInfo(getAccount().getUserId());
                if (httpResponse.isSuccess()) {
                    Log.d("mycard", httpResponse.getJsonResult().toString());
                    JSONObject jsonObject = httpResponse.getJsonResult();
                    // collectMeNum is read from the top-level result, while the card itself comes
                    // from the response's data.
                    if (jsonObject.has("collectMeNum")) {
                        collectMeNum = jsonObject.getString("collectMeNum");
                    }
                    // The card is replaced only when "data" is present. Otherwise it keeps its
                    // current value, which is null after onActivityResult, so SHOWVIEW draws the
                    // empty state.
                    if (jsonObject.has("data")) {
                        businessCard = getJSONSerializer().deSerialize(
                                httpResponse.getJsonData(), BusinessCard.class);
                        Log.d("mycard", businessCard.toString());
                    }
                }
            } catch (Exception e) {
                Mylog.printStackTrace(e);
                httpResponse = HttpResponse.createException(e);
            }
            return httpResponse;
        }

        @Override
        protected void onPostExecute(HttpResponse httpResponse) {
            // Loading is dismissed on both outcomes. SHOWVIEW still runs on the handler, which
            // also draws the empty state when no card was returned or the card was cleared.
            dismissLoading();
            // On success the view is redrawn whatever the card holds. On failure the error is
            // shown first, and the redraw happens only when there is no card, so a loaded card
            // stays on screen unchanged.
            if (httpResponse.isSuccess()) {
                handler.sendEmptyMessage(SHOWVIEW);
            } else {
                alertToast(httpResponse);
                if (businessCard == null) {
                    handler.sendEmptyMessage(SHOWVIEW);
                }
            }
        }

        @Override
        protected void onPreExecute() {
            // A loading indicator is shown before the background work starts and is dismissed in
            // onPostExecute on both outcomes.
            showLoading(false);
        }
    }
}
