/*
 * Shows the details of one saved business card and lets the user remove it from their collection.
 * onCreate reads the intent extras, builds the views, starts GetCardInfo and then registers on the
 * event bus. GetCardInfo fetches the current account and the card with cardId in the background.
 * On success it reveals the card layout and posts SHOWVIEW, and the handler copies the card fields
 * into the text views. removeCard runs collectOrRemove, which sends the card id for the current
 * user, posts EventLuckyMoney, returns RESULT_OK and finishes.
 */
package com.evsavia.appointment.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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

public class ActivityCollectionMyDetail extends BaseActivity {
    // 名片夹列表中某一个成员名片的ID
    private int cardId;
    // 系统中某个成员的ID
    int userId;

    private final static int SHOWVIEW = 2;
    /**
     * First set from the parcelable extra, then replaced in the background when the account
     * request succeeds.
     */
    Person mPerson;
    private final static int TORECEIVEMYCARD = 1;
    Bundle extras = new Bundle();
    @Inject
    UtilBus mUtilBus;
    @Inject
    MyUtilUseShareProperty mUtilUseShareProperty;
    /**
     * Stays null until a card response parses. It is written on the background thread and later
     * read on the main thread by the handler, the phone click and collectOrRemove.
     */
    private BusinessCard businessCard; // 对方名片
    String toChatUsername;
    private JSONObject data;
    private BusinessCard myBusinessCard; // 我的名片

    LinearLayout lLayoutCard;
    /**
     * Built during activity construction, so it runs on the main thread's looper. Only SHOWVIEW is
     * handled; any other message is ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOWVIEW:
                    // The name is not passed through check, so an empty name shows blank rather
                    // than the placeholder.
                    tv_name.setText(businessCard.getName());
                    tv_job.setText(check(businessCard.getJob()));
                    tv_phone.setText(check(businessCard.getMobile()));
                    tv_company.setText(check(businessCard.getCompany()));
                    tv_email.setText(check(businessCard.getEmail()));
                    tv_address.setText(check(businessCard.getAddr()));
                    // Fills the format with the card name; a card named "Anna" gives the title
                    // "Anna的名片".
                    viewTopToolBar.setTextViewTitle(String.format("%1$s的名片", businessCard.getName()));
                    break;
            }
        }
    };

    /**
     * Returns "暂无" for null or empty input and the value itself otherwise: check("") gives "暂无",
     * and check("Engineer") gives "Engineer".
     */
    private String check(String value) {
        String txt = null;
        if (TextUtils.isEmpty(value)) {
            txt = "暂无";
        } else {
            txt = value;
        }
        return txt;
    }

    @Override
    protected void inject(AppComponent component) {
        super.inject(component);
        component.inject(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each key is read only when present, so missing keys leave the fields at their defaults
        // (0 or null).
        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("com.dalvoro.framework.common.ID")) {
                userId = extras.getInt("com.dalvoro.framework.common.ID");
            }
            if (extras.containsKey("com.dalvoro.framework.common.PARAM_0")) {
                toChatUsername = extras.getString("com.dalvoro.framework.common.PARAM_0");
            }
            if (extras.containsKey("cardId")) {
                cardId = extras.getInt("cardId");
            }
            if (extras.containsKey("com.dalvoro.framework.common.PARAM_2")) {
                mPerson = extras.getParcelable("com.dalvoro.framework.common.PARAM_2");
            }

        }

        // Views are bound before the load starts, so the task's result always has views to fill.
        // The bus is registered last and released in onDestroy.
        initializingView();
        initializingData();
        mUtilBus.register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mUtilBus.unregister(this);
    }

    private ViewTopToolBar viewTopToolBar;
    private MyFontTextView tv_name;
    private MyFontTextView tv_job;
    private MyFontTextView tv_phone;
    private MyFontTextView tv_company;
    private MyFontTextView tv_email;
    private MyFontTextView tv_status;
    private MyFontTextView tv_address;

    @Override
    protected void initializingView() {
        setContentView(R.layout.activity_collection_my_card_detail);
        lLayoutCard = (LinearLayout) findViewById(R.id.lLayout_card);
        viewTopToolBar = (ViewTopToolBar) findViewById(R.id.id_0);
        tv_name = (MyFontTextView) findViewById(R.id.tv_name);
        tv_job = (MyFontTextView) findViewById(R.id.tv_job);
        tv_phone = (MyFontTextView) findViewById(R.id.tv_phone);
        tv_company = (MyFontTextView) findViewById(R.id.tv_company);
        tv_email = (MyFontTextView) findViewById(R.id.tv_email);
        tv_status = (MyFontTextView) findViewById(R.id.tv_status);
        tv_address = (MyFontTextView) findViewById(R.id.tv_address);
        // The number is read from businessCard at click time, not when the listener is set.
        tv_phone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TelephoneUtil.callPhone(ActivityCollectionMyDetail.this, businessCard.getMobile());

            }
        });
    }

    @Override
    protected void initializingData() {
        // Also called by the bus subscriber below, so every EventLuckyMoney triggers a full
        // reload.
        executeAsyncTask(new GetCardInfo());

    }

    /**
     * Starts the request that uses businessCard's id, so it relies on a card having been loaded.
     */
    public void removeCard(View v) {
        executeAsyncTask(new collectOrRemove());
    }

    /**
     * 幸运币变化事件
     *
     * @param event
     */
    @Subscribe
    public void onLuckyMoneyChangeEvent(UtilBus.EventLuckyMoney event) {
        // Runs for events from anywhere on the bus, including the one collectOrRemove posts just
        // before this screen finishes.
        initializingData();
    }

    private class GetCardInfo extends RequestAsyncTask {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading("正在获取对方名片信息", false);

        }

        @Override
        protected HttpResponse doInBackground(String... params) {

            RequestAccount r = new RequestAccount(getActivity());
            HttpResponse cardInfo;
            try {
                // The account result only updates mPerson; its failure does not fail the task,
                // because only the card response is returned.
                HttpResponse hr = r.getCurrentAccountInfo(getAccount().getUserId());
                if (hr.isSuccess()) {
                    mPerson = getJSONSerializer().deSerialize(hr.getJsonData(), Person.class);
                }
                cardInfo = r.getCardInfo(cardId);
                if (cardInfo.isSuccess()) {
                    businessCard = getJSONSerializer().deSerialize(cardInfo.getJsonData(),
                            BusinessCard.class);
                }

            } catch (Exception e) {
                Mylog.printStackTrace(e);
                // An exception from either request becomes an exception response, so onPostExecute
                // shows a toast instead of the card.
                cardInfo = HttpResponse.createException(e);
            }
            return cardInfo;
        }

        @Override
        protected void onPostExecute(HttpResponse result) {

            dismissLoading();
            if (!result.isSuccess()) {
                alertToast(result);
                return;
            }

            // The layout becomes visible only when a card was parsed, but SHOWVIEW is sent on
            // every successful response.
            if (businessCard != null) {
                lLayoutCard.setVisibility(View.VISIBLE);
            }
            handler.sendEmptyMessage(SHOWVIEW);
        }

    }

    private class collectOrRemove extends RequestAsyncTask {

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            showLoading("请稍候……", false);

        }

        @Override
        protected HttpResponse doInBackground(String... params) {

            RequestPerson r = new RequestPerson(getActivity());
            HttpResponse cardCollect;
            try {
                // Sends the current user's id with the loaded card's id.
                cardCollect = r.getCardCollect(getAccount().getUserId(), businessCard.getId());
                cardCollect.isSuccess();
                return cardCollect;
            } catch (Exception e) {
                Mylog.printStackTrace(e);
                return HttpResponse.createException(e);
            }

        }

        @Override
        protected void onPostExecute(HttpResponse result) {

            dismissLoading();
            if (!result.isSuccess()) {
                alertToast(result);
                return;
            }
            // Posting the event before finish lets bus subscribers refresh, and RESULT_OK tells
            // the caller that the card was changed.
            mUtilBus.post(new UtilBus.EventLuckyMoney());
            setResult(RESULT_OK);
            finish();
        }
    }

}
