/*
 * Shows a business card that arrived as a chat message attachment, and lets the user collect it or
 * cancel a collection when it was sent by someone else. The name, job, phone, company, email and
 * address come straight from the message attributes. A chain of posted handler messages and
 * background tasks runs in this order: the user's own card is fetched, then the viewed card and
 * its collection flag, then the button label is set. A collect click toggles the state on the
 * server and reruns the card fetch so the label follows the new state.
 */
package com.evsavia.appointment.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.evsavia.appointment.R;
import com.evsavia.appointment.common.Mylog;
import com.evsavia.appointment.model.BusinessCard;
import com.evsavia.appointment.model.Person;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAccount;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.view.MyFontTextView;
import com.evsavia.appointment.view.ViewTopToolBar;
import com.hyphenate.chat.EMMessage;
import com.dalvoro.framework.control.DialogGenerator;

public class ActivityBusinessCardInfo extends BaseActivity {

    private TextView tvJob;
    private TextView tvName;
    private TextView tvPhone;
    private TextView tvCompany;
    private TextView tvEmail;
    private TextView tv_address;
    private MyFontTextView btn_collect;
    private ViewTopToolBar vtb;
    private Person mPerson;
    /**
     * Card returned by the server for cardId; stays null until GetCardInfo succeeds, and
     * CollectOrCancel reads its id.
     */
    private BusinessCard businessCard;
    /**
     * Set only when the own-card response contains a "data" key; otherwise it keeps its previous
     * value, which starts as null.
     */
    private BusinessCard myBusinessCard;


    private EMMessage message;
    private String toChatUsername;

    /**
     * -1 means the sender is unknown; initializingData keeps the collect button disabled in that
     * case.
     */
    private Integer userIdFromMessage = -1;

    private static final int SHOWINFO = 1;
    private static final int LOAD = 2;
    private static final int SHOWBTN = 3;
    private static final int GETSELF = 4;

    /**
     * Mirrors the server's collect flag for the viewed card; it picks the loading text and the
     * button label.
     */
    private boolean isCollected;

    /**
     * Created on the main thread, so handleMessage runs on the UI thread, and each posted step
     * runs only after the current callback returns.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOWINFO:
                    try {
                        // Fields come from the chat message, not from the server card; a missing
                        // attribute falls back to "" and then to the placeholder.
                        tvName.setText(checkIsEmpty(message.getStringAttribute("name", "")));
                        tvJob.setText(checkIsEmpty(message.getStringAttribute("job", "")));
                        tvPhone.setText(checkIsEmpty(message.getStringAttribute("mobile", "")));
                        tvCompany.setText(checkIsEmpty(message.getStringAttribute("company", "")));
                        tvEmail.setText(checkIsEmpty(message.getStringAttribute("email", "")));
                        tv_address.setText(checkIsEmpty(message.getStringAttribute("addr", "")));
                        // The title uses the raw name, so an empty name leaves only the suffix.
                        vtb.setTextViewTitle(String.format("%1$s的名片", message.getStringAttribute("name", "")));
                    }
                    catch (Exception e){
                        Mylog.printStackTrace(e);
                        HttpResponse.createException(e);
                    }
                    break;
                case LOAD:
                    executeAsyncTask(new GetCardInfo());
                    break;
                case GETSELF:
                    executeAsyncTask(new GetMyCardAsyncTask());
                default:
                    break;
            }
        }
    };
    /**
     * Stays -1 until initializingData reads it from the message.
     */
    private Integer cardId=-1;

    /**
     * Returns the placeholder text for null or "", otherwise the input unchanged.
     */
    private String checkIsEmpty(String message){
        return TextUtils.isEmpty(message) ? "暂无" : message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no extras, message stays null; the first attribute read in initializingData then
        // throws and is caught there.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            if (b.containsKey("userId")) {
                toChatUsername = b.getString("userId");
            }
            if (b.containsKey("message")) {
                message = b.getParcelable("message");
            }

        }
        // Views must be bound first, because initializingData touches btn_collect and posts
        // handler messages that write to the text views.
        initializingView();
        initializingData();
        initializingListener();
    }

    private void initializingListener() {
        btn_collect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                executeAsyncTask(new CollectOrCancel());
            }
        });
    }

    @Override
    protected void initializingView() {
        setContentView(R.layout.activity_business_card_info);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvJob = (TextView) findViewById(R.id.tv_job);
        tvPhone = (TextView) findViewById(R.id.tv_phone);
        tvEmail = (TextView) findViewById(R.id.tv_email);
        tvCompany = (TextView) findViewById(R.id.tv_company);
        tv_address = (TextView) findViewById(R.id.tv_address);
        vtb = (ViewTopToolBar) findViewById(R.id.id_0);
        btn_collect = (MyFontTextView) findViewById(R.id.btn_collect);
    }

    @Override
    protected void initializingData() {

        try {
            // If this read throws, every later step is skipped, including SHOWINFO and the button
            // setup.
            cardId = message.getIntAttribute("cardId");

            userIdFromMessage=message.getIntAttribute("userId");

            handler.sendEmptyMessage(SHOWINFO);

            btn_collect.setEnabled(false);
            // Only cards sent by someone else can be collected
            if (!userIdFromMessage.equals(getAccount().getUserId())&&userIdFromMessage!=-1) {
                btn_collect.setEnabled(true);
                // Starts the chain GetMyCardAsyncTask, then LOAD, then GetCardInfo.
                handler.sendEmptyMessage(GETSELF);
            }
            else{
                btn_collect.setEnabled(false);
            }
        }
        catch (Exception e){
            Mylog.printStackTrace(e);
            HttpResponse.createException(e);
        }
    }

    /**
     * The positive button sends mPerson's user id, so mPerson must already be loaded by one of the
     * tasks. The negative button only closes the dialog.
     */
    private void showChoose() {
        confirmDialog(R.string.string_uyeo, R.string.create_card, R.string.string_negative, R.string.string_positive, new DialogGenerator.DialogListenerConfirm() {
            @Override
            public boolean onClickConfirmNagetive(View view) {
                return true;
            }

            @Override
            public boolean onClickConfirmPositive(View view) {
                Bundle b = new Bundle();
                b.putInt("com.dalvoro.framework.common.ID", mPerson.getUserId());
                b.putString("com.dalvoro.framework.common.PARAM_0", toChatUsername);
                startActivity(ActivityChatBusinessCardNew.class, b);
                return true;
            }
        });
    }


    /**
     * The same request is sent both to collect and to cancel; the server's state decides the
     * direction, and isCollected only picks the loading text.
     */
    private class CollectOrCancel extends RequestAsyncTask {
        @Override
        protected HttpResponse doInBackground(String... params) {
            RequestAccount r = new RequestAccount((getActivity()));

            HttpResponse response;

            try {
                // If no card has loaded yet, businessCard is null; the NullPointerException is
                // caught and turned into an error response that is shown as a toast.
                response = r.collectOrCancel(getAccount().getUserId(), businessCard.getId());

                if (response.isSuccess()) {
                    Log.d("CollectOrCancel", response.getJsonResult().toString());
                }
            } catch (Exception e) {
                Mylog.printStackTrace(e);
                response = HttpResponse.createException(e);
            }

            return response;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (isCollected) {
                showLoading("取消收藏", false);
            } else {
                showLoading("正在收藏", false);
            }
        }

        @Override
        protected void onPostExecute(HttpResponse result) {
            super.onPostExecute(result);
            dismissLoading();

            if (!result.isSuccess()) {
                alertToast(result);
            } else {
                // Reloads the card so isCollected and the button label reflect the toggled state.
                handler.sendEmptyMessage(LOAD);
            }
        }
    }

    /**
     * Sends two requests in sequence; a failed account request does not stop the card request, and
     * only the card response decides success.
     */
    private class GetCardInfo extends RequestAsyncTask {
        @Override
        protected HttpResponse doInBackground(String... params) {
            RequestAccount r = new RequestAccount((getActivity()));

            HttpResponse cardInfo;

            try {
                HttpResponse hr = r.getCurrentAccountInfo(getAccount().getUserId());

                if (hr.isSuccess()) {
                    mPerson = getJSONSerializer().deSerialize(hr.getJsonData(), Person.class);
                }
                cardInfo = r.getCardInfo(cardId);

                if (cardInfo.isSuccess()) {
                    Log.d("CardInfo", cardInfo.getJsonResult().toString());
                    businessCard = getJSONSerializer().deSerialize(cardInfo.getJsonData(), BusinessCard.class);
                    // Written on the background thread and read in onPostExecute on the UI thread,
                    // after doInBackground has finished.
                    isCollected = businessCard.isCollect();
                }
            } catch (Exception e) {
                Mylog.printStackTrace(e);
                cardInfo = HttpResponse.createException(e);
            }

            return cardInfo;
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
                if (isCollected) {
                    btn_collect.setText("取消收藏TA的名片");
                }
                else {
                    btn_collect.setText("收藏TA的名片");
                }
            }
        }
    }


    private class GetMyCardAsyncTask extends RequestAsyncTask{
        @Override
        protected HttpResponse doInBackground(String... params) {
            RequestAccount r = new RequestAccount((getActivity()));

            HttpResponse myCardInfo;

            try {
                HttpResponse hr = r.getCurrentAccountInfo(getAccount().getUserId());


                if (hr.isSuccess()) {
                    mPerson = getJSONSerializer().deSerialize(hr.getJsonData(), Person.class);
                }
                myCardInfo = r.getMyCardInfo(getAccount().getUserId());

                if (myCardInfo.isSuccess()) {
                    Log.d("mycard",myCardInfo.getJsonResult().toString());
                    // Without a "data" key the request still counts as a success, and the chain
                    // continues.
                    if (myCardInfo.getJsonResult().has("data")) {
                        myBusinessCard = getJSONSerializer().deSerialize(myCardInfo.getJsonData(), BusinessCard.class);
                        Log.d("mycard",myBusinessCard.toString());
                    }
                }
            } catch (Exception e) {
                Mylog.printStackTrace(e);
                myCardInfo = HttpResponse.createException(e);
            }

            return myCardInfo;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            showLoading("正在获取名片信息", false);
        }

        @Override
        protected void onPostExecute(HttpResponse result) {
            dismissLoading();

            if (!result.isSuccess()) {
                alertToast(result);
            } else {
                // GetCardInfo runs only after the own-card request succeeds; on failure the chain
                // stops with a toast.
                handler.sendEmptyMessage(LOAD);
            }
        }
    }
}
