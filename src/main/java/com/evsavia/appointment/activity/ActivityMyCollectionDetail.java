/*
 * Shows another user's business card, loaded by card id, and lets the viewer call its number, send
 * their own card into a chat, or collect or remove the card. onCreate reads the intent extras,
 * builds the views, then starts GetCardInfo. That task fills mPerson, businessCard and
 * myBusinessCard off the main thread. On success it sends SHOWVIEW to the handler, which copies
 * the card into the text views. removeCard runs collectOrRemove, which posts EventLuckyMoney, sets
 * RESULT_OK and finishes. The activity is subscribed to that event between onCreate and onDestroy,
 * and reloads the card when it arrives.
 */
package com.evsavia.appointment.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.evsavia.appointment.R;
import com.evsavia.appointment.common.AppComponent;
import com.evsavia.appointment.common.MyUtilUseShareProperty;
import com.evsavia.appointment.common.Mylog;
import com.evsavia.appointment.model.BusinessCard;
import com.evsavia.appointment.model.Person;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAccount;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestPerson;
import com.evsavia.appointment.util.TelephoneUtil;
import com.evsavia.appointment.util.UtilBus;
import com.evsavia.appointment.view.MyFontTextView;
import com.evsavia.appointment.view.ViewTopToolBar;
import com.squareup.otto.Subscribe;

import javax.inject.Inject;

import org.json.JSONObject;

public class ActivityMyCollectionDetail extends BaseActivity {

    /**
     * Created once per activity and reused by sendCard, so each call overwrites the same keys in
     * the same Bundle.
     */
    public ActivityMyCollectionDetail() {
        extras = new Bundle();
    }

    Bundle extras;
    @Inject
    MyUtilUseShareProperty mUtilUseShareProperty;
    @Inject
    UtilBus mUtilBus;
    String toChatUsername;
    LinearLayout lLayoutCard;
    MyFontTextView btnOk;
    String message;
    /**
     * Boxed, so it stays null when the intent has no ID key.
     */
    Integer userId;

    private BusinessCard businessCard;
    private String collectMeNum;
    private JSONObject data;
    private BusinessCard myBusinessCard;
    /**
     * Stays 0 when the intent has no "cardId" key, and that 0 is then sent to getCardInfo.
     */
    private int cardId;
    Person mPerson;

    private ViewTopToolBar viewTopToolBar;

    private MyFontTextView tv_name;
    private MyFontTextView tv_job;
    private MyFontTextView tv_phone;
    private MyFontTextView tv_company;
    private MyFontTextView tv_email;// 邮箱
    private MyFontTextView tv_status;
    private MyFontTextView tv_address;
    /**
     * TORECEIVEMYCARD is the request code passed to startActivity in sendCard; SHOWVIEW is the
     * message what handled by the handler.
     */
    private static final int TORECEIVEMYCARD = 1;
    private static final int SHOWVIEW = 2;

    @Override
    protected void inject(AppComponent injector) {
        super.inject(injector);
        injector.inject(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each key is read only if present, so missing keys leave the fields at their defaults:
        // null for objects, 0 for cardId.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            if (b.containsKey("com.dalvoro.framework.common.ID")) {
                userId = b.getInt("com.dalvoro.framework.common.ID");
            }
            if (b.containsKey("com.dalvoro.framework.common.PARAM_0")) {
                toChatUsername = b.getString("com.dalvoro.framework.common.PARAM_0");
            }
            if (b.containsKey("com.dalvoro.framework.common.PARAM_2")) {
                mPerson = b.getParcelable("com.dalvoro.framework.common.PARAM_2");
            }
            if (b.containsKey("cardId")) {
                cardId = b.getInt("cardId");
            }
        }

        initializingView();
        initializingData();
        // Registered after the first load is started; onDestroy unregisters it, so events reach
        // onLuckyMoneyChangeEvent only while the activity is alive.
        mUtilBus.register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mUtilBus.unregister(this);

    }

    @Override
    protected void initializingView() {
        setContentView(R.layout.activity_my_collection_card_detail);
        lLayoutCard = (LinearLayout) findViewById(R.id.lLayout_card);
        viewTopToolBar = (ViewTopToolBar) findViewById(R.id.id_0);
        tv_name = (MyFontTextView) findViewById(R.id.tv_name);
        tv_job = (MyFontTextView) findViewById(R.id.tv_job);
        tv_phone = (MyFontTextView) findViewById(R.id.tv_phone);
        tv_company = (MyFontTextView) findViewById(R.id.tv_company);
        tv_email = (MyFontTextView) findViewById(R.id.tv_email);
        tv_status = (MyFontTextView) findViewById(R.id.tv_status);
        tv_address = (MyFontTextView) findViewById(R.id.tv_address);
        // The right title stays empty until a card is shown; SHOWVIEW sets it to "确定".
        viewTopToolBar.setTextViewRightTitle("");


        tv_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // businessCard is read at click time, so the number dialled is the one from the
                // most recent successful card fetch.
                TelephoneUtil.callPhone(ActivityMyCollectionDetail.this, businessCard.getMobile());
            }
        });
    }

    @Override
    protected void initializingData() {
        // Starts a new GetCardInfo on every call; this includes calls from
        // onLuckyMoneyChangeEvent.
        executeAsyncTask(new GetCardInfo());


    }

    /**
     * Runs three requests in sequence and reuses hr. A failed fetch of the other user's card is
     * passed to onPostExecute as it is, since SHOWVIEW needs that card; otherwise the response
     * passed on is that of the last request, the own-card fetch. A failed account fetch only
     * leaves mPerson unchanged.
     */
    private class GetCardInfo extends RequestAsyncTask {

        @Override
        protected HttpResponse doInBackground(String... params) {

            HttpResponse hr;
            RequestAccount r = new RequestAccount(getActivity());
            try {

                // If the account fetch fails, the flow continues, because hr is overwritten by the
                // card fetch on the next step.
                hr = r.getCurrentAccountInfo(getAccount().getUserId());
                if (hr.isSuccess()) {
                    mPerson = getJSONSerializer().deSerialize(hr.getJsonData(), Person.class);
                }

                hr = r.getCardInfo(cardId);

                if (hr.isSuccess()) {
                    // 对方的名片信息
                    businessCard = getJSONSerializer().deSerialize(hr.getJsonData(),
                            BusinessCard.class);
                    Log.d("othercard", "对方的名片信息" + businessCard.toString());
                } else {
                    return hr;
                }
                hr = r.getMyCardInfo(getAccount().getUserId());
                if (hr.isSuccess()) {
                    // 自己的名片信息
                    myBusinessCard = getJSONSerializer().deSerialize(hr.getJsonData(),
                            BusinessCard.class);
                    Log.d("othercard", "自己的名片信息" + myBusinessCard.toString());
                }
            } catch (Exception ex) {
                Mylog.printStackTrace(ex);
                // An exception becomes a failed response, so onPostExecute shows a toast instead
                // of the task throwing.
                hr = HttpResponse.createException(ex);
            }
            return hr;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading("正在获取对方名片信息", false);
        }

        @Override
        protected void onPostExecute(HttpResponse result) {
            dismissLoading();
            if (!result.isSuccess()) {
                alertToast(result);
            } else {
                // The handler is created in a field initializer while the activity is constructed
                // on the main thread. SHOWVIEW is therefore handled on the main looper, where the
                // views may be touched.
                handler.sendEmptyMessage(SHOWVIEW);

            }

        }

    }

    /**
     * Does the same account fetch and card fetch as GetCardInfo, but does not fetch the viewer's
     * own card. It also reads collectMeNum from the top-level JSON, and builds businessCard only
     * when the response has a "data" key.
     */
    class GetOtherCard extends RequestAsyncTask {

        @Override
        protected void onPreExecute() {
            showLoading(false);
        }

        @Override
        protected HttpResponse doInBackground(String... params) {
            HttpResponse hr;
            RequestAccount r = new RequestAccount(getActivity());
            try {

                hr = r.getCurrentAccountInfo(getAccount().getUserId());
                if (hr.isSuccess()) {
                    mPerson = getJSONSerializer().deSerialize(hr.getJsonData(), Person.class);
                }

                hr = r.getCardInfo(cardId);

                if (hr.isSuccess()) {
                    Log.d("mycard", hr.getJsonResult().toString());
                    JSONObject json = hr.getJsonResult();
                    // Stored as a string taken from the top-level result object, not from inside
                    // "data".
                    if (json.has("collectMeNum")) {
                        collectMeNum = json.getString("collectMeNum");
                    }
                    if (json.has("data")) {

                        // When the card fetch fails, or has no "data", businessCard keeps its
                        // previous value.
                        businessCard = getJSONSerializer().deSerialize(hr.getJsonData(),
                                BusinessCard.class);
                    }
                }
            } catch (Exception ex) {
                Mylog.printStackTrace(ex);
                hr = HttpResponse.createException(ex);
            }
            return hr;
        }

        @Override
        protected void onPostExecute(HttpResponse result) {
            dismissLoading();
            if (!result.isSuccess()) {
                alertToast(result);
                return;
            }
            handler.sendEmptyMessage(SHOWVIEW);
        }

    }

    /**
     * Returns a placeholder for null or empty text. For example, null or "" becomes "暂无", while
     * "abc" is returned unchanged.
     */
    private String check(String str) {
        if (TextUtils.isEmpty(str)) {
            return "暂无";
        }
        return str;
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOWVIEW:

                    lLayoutCard.setVisibility(View.VISIBLE);
                    viewTopToolBar.setTextViewRightTitle("确定");
                    // The name is not passed through check, so an empty name shows blank while the
                    // other fields show the placeholder.
                    tv_name.setText(businessCard.getName());
                    tv_job.setText(check(businessCard.getJob()));
                    tv_phone.setText(check(businessCard.getMobile()));
                    tv_company.setText(check(businessCard.getCompany()));
                    tv_email.setText(check(businessCard.getEmail()));
                    tv_address.setText(check(businessCard.getAddr()));
                    // For example, a card named "X" gives the title "X的名片".
                    viewTopToolBar.setTextViewTitle(String.format("%1$s的名片", businessCard.getName()));
                    break;
                default:
                    break;
            }
        }

    };

    public void sendCard(View view) {
        // The PASS check runs only when the own card has loaded. If myBusinessCard is null, the
        // else branch runs and puts null under "businessCard".
        if (null != myBusinessCard && !myBusinessCard.getCardStatus().equals("PASS")) {
            ActivityMyCollectionDetail.this.alert("未通过的名片不能递给别人哦");
            return;
        } else {
            // These extras carry the own card, the chat identity, mPerson and a "nofromchat" flag
            // to ActivityChatBusinessCard.
            extras.putParcelable("businessCard", myBusinessCard);
            extras.putInt("com.dalvoro.framework.common.ID", userId);
            extras.putString("com.dalvoro.framework.common.PARAM_0", toChatUsername);
            extras.putInt("com.dalvoro.framework.common.PARAM_1", 1);
            extras.putParcelable("com.dalvoro.framework.common.PARAM_2", mPerson);
            extras.putBoolean("nofromchat", true);
            startActivity(ActivityChatBusinessCard.class, TORECEIVEMYCARD, extras);
        }
    }

    public void removeCard(View view) {
        executeAsyncTask(new collectOrRemove());
    }

    private class collectOrRemove extends RequestAsyncTask {

        @Override
        protected HttpResponse doInBackground(String... params) {
            HttpResponse hr;
            RequestPerson r = new RequestPerson(getActivity());

            try {

                // Sends one request with the current account's user id and the displayed card's
                // id; businessCard must already be loaded here.
                hr = r.getCardCollect(getAccount().getUserId(), businessCard.getId());

                hr.isSuccess();
                return hr;
            } catch (Exception ex) {
                Mylog.printStackTrace(ex);
                hr = HttpResponse.createException(ex);
            }
            return hr;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading("请稍候……", false);
        }

        @Override
        protected void onPostExecute(HttpResponse result) {
            dismissLoading();
            if (!result.isSuccess()) {
                alertToast(result);
            } else {
                // The event is posted before finish, while this activity is still registered, so
                // its own onLuckyMoneyChangeEvent also starts a reload.
                mUtilBus.post(new UtilBus.EventLuckyMoney());
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    @Subscribe
    public void onLuckyMoneyChangeEvent(UtilBus.EventLuckyMoney e) {
        // Reloads on every EventLuckyMoney, including ones posted by other screens.
        initializingData();
    }
}
