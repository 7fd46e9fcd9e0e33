/*
 * Shows a business card received in a chat message and lets the user send their own card into the
 * same conversation. onCreate reads the recipient, the message and the chat type from the extras.
 * initializingData then reads the card owner's userId from the message and starts GetCardInfo,
 * which loads the current user's profile and card in the background and then has the handler show
 * the message's fields. The send button needs both loaded objects; it builds a text message whose
 * attributes carry the sender's profile and the card, sends it and finishes with RESULT_OK.
 */
package com.evsavia.appointment.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.evsavia.appointment.R;
import com.evsavia.appointment.common.AppComponent;
import com.evsavia.appointment.common.Mylog;
import com.evsavia.appointment.model.BusinessCard;
import com.evsavia.appointment.model.Person;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAccount;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

import org.json.JSONObject;

public class ActivityBusinessCard extends BaseActivity {

    /**
     * Owner of the displayed card, read from the message's userId attribute; both buttons compare
     * it with the current user's id to detect the user's own card.
     */
    private int userIdFromMessage;

    private String collectMeNum;

    /**
     * Set by GetCardInfo only when the card reply contains data; until then it is null, and the
     * send button does nothing.
     */
    private BusinessCard businessCard;


    /**
     * Parcelled chat message from the extras; the displayed fields and the card owner's id come
     * from its attributes.
     */
    private EMMessage message;

    /**
     * Chat type code from the extras, mapped in sendBusinessCard: 1 is a one-to-one chat, 2 a chat
     * room and 3 a group chat. It is 0 when the extra is missing.
     */
    private int chatType;

    /**
     * Recipient of the outgoing card message, taken from the userId extra.
     */
    String toChatUsername;

    /**
     * Current user's profile, set in the background by GetCardInfo and used as the sender data in
     * sendBusinessCard.
     */
    Person mPerson;


    TextView tvName;

    TextView tvJob;

    TextView tvPhone;

    TextView tvEmail;

    TextView tvCompany;

    TextView btnSend;

    TextView btnRemove;

    Integer userId;



    private static final int SHOWVIEW = 1;


    /**
     * Fills the views from the chat message's attributes, not from the fetched businessCard. A
     * missing attribute leaves its field empty.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case SHOWVIEW:
                    //给相应的控件设置数据
                    tvName.setText(message.getStringAttribute("name", ""));
                    tvJob.setText(message.getStringAttribute("job", ""));
                    tvPhone.setText(message.getStringAttribute("mobile", ""));
                    tvCompany.setText(message.getStringAttribute("company", ""));
                    tvEmail.setText(message.getStringAttribute("email", ""));

                    break;


            }

        }
    };

    /**
     * Runs two requests in sequence: the current account's profile, then the account's card, but
     * only if the profile request succeeded. The returned response is the last one made, so when
     * the first request fails, that failure is what gets reported and the card is never requested.
     */
    private class GetCardInfo extends RequestAsyncTask {


        @Override
        protected HttpResponse doInBackground(String... params) {
            HttpResponse response = null;
            RequestAccount request = new RequestAccount(getActivity());
            try {
                // getAccount and both requests may throw; any exception becomes an error response
                // in the catch below.
                response = request.getCurrentAccountInfo(getAccount().getUserId());
                if (response.isSuccess()) {
                    mPerson = getJSONSerializer().deSerialize(response.getJsonData(), Person.class);
                    response = request.getMyCardInfo(getAccount().getUserId());
                    if (response.isSuccess()) {
                        Log.d("mycard", response.getJsonResult().toString());
                        JSONObject jsonObject = response.getJsonResult();
                        // The count is kept only when the reply has that key.
                        if (jsonObject.has("collectMeNum")) {
                            collectMeNum = jsonObject.getString("collectMeNum");
                        }
                        // The card is deserialized from the reply's data only when the key exists;
                        // otherwise businessCard keeps its previous value.
                        if (jsonObject.has("data")) {
                            businessCard = getJSONSerializer().deSerialize(response.getJsonData(), BusinessCard.class);
                            Log.d("mycard", businessCard.toString());
                        }
                    }
                }
            } catch (Exception e) {
                Mylog.printStackTrace(e);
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
                // Success only posts SHOWVIEW; the handler fills the views from the chat message,
                // so they are shown even when no card was loaded.
                handler.sendEmptyMessage(SHOWVIEW);
            }
        }

        @Override
        protected void onPreExecute() {
            showLoading(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
            if (bundle.containsKey("userId")) toChatUsername = bundle.getString("userId");
            if (bundle.containsKey("message")) {
                message = bundle.getParcelable("message");
            }
            if (bundle.containsKey("chatType")) {
                chatType = bundle.getInt("chatType");
            }
        }
        initializingView();
        initializingData();
    }

    @Override protected void inject(final AppComponent component) {
        super.inject(component);
        component.inject(this);
    }


    @Override
    protected void initializingView() {
        setContentView(R.layout.activity_business_card);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvJob = (TextView) findViewById(R.id.tv_job);
        tvPhone = (TextView) findViewById(R.id.tv_phone);
        tvEmail = (TextView) findViewById(R.id.tv_email);
        tvCompany = (TextView) findViewById(R.id.tv_company);
        btnSend = (TextView) findViewById(R.id.btn_send);
        btnRemove = (TextView) findViewById(R.id.btn_remove);

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing happens until GetCardInfo has set both the profile and the card.
                if (mPerson == null || businessCard == null) return;
                // The Integer from getUserId is unboxed for the comparison; matching ids mean the
                // shown card is the user's own.
                if (userIdFromMessage == mPerson.getUserId()) {
                    alert("您不能给自己递名片");
                } else {
                    sendBusinessCard(mPerson.getUserId());
                }
            }
        });

        btnRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mPerson == null) return;
                if (userIdFromMessage == mPerson.getUserId()) {
                    alert("您无法从名片夹中移除自己的名片");
                }
            }
        });

    }



    @Override
    protected void initializingData() {
        Log.d("message", message.toString());
        try {
            // If reading this attribute fails, the catch shows the error and no card info is
            // fetched.
            userIdFromMessage = message.getIntAttribute("userId");
            GetCardInfo getCardInfo = new GetCardInfo();
            executeAsyncTask(getCardInfo);
        } catch (Exception e) {
            Mylog.printStackTrace(e);
            alertToast(HttpResponse.createException(e));
        }

    }

    void sendBusinessCard(Integer userId) {

        // The visible text is a fixed card label; receivers recognise the card by the attributes
        // set below.
        final EMMessage emMessage = EMMessage.createTxtSendMessage("[名片]", toChatUsername);
        emMessage.setAttribute("ext_group_userId", mPerson.getUserId().intValue());
        emMessage.setAttribute("ext_group_userName", mPerson.getName());
        emMessage.setAttribute("ext_group_headerIcon", mPerson.getHeader());
        // VIP state is sent as the string "1" or "0", and the level in its string form.
        emMessage.setAttribute("ext_group_isVip", mPerson.isVip() ? "1" : "0");
        // 会员等级
        emMessage.setAttribute("ext_group_vipLevelNum", mPerson.getVipLevel().toString());
        // Marker attribute whose key and value are the same string.
        emMessage.setAttribute("ext_business_card", "ext_business_card");
        emMessage.setAttribute("userId", userId.intValue());
        emMessage.setAttribute("cardId", businessCard.getId().intValue());
        emMessage.setAttribute("name", businessCard.getName());
        emMessage.setAttribute("job", businessCard.getJob());
        emMessage.setAttribute("mobile", businessCard.getMobile());
        emMessage.setAttribute("company", businessCard.getCompany());
        emMessage.setAttribute("email", businessCard.getEmail());
        emMessage.setAttribute("isCollected", businessCard.isCollect());
        emMessage.setAttribute("addr", businessCard.getAddr());
        // Sets the userId key a second time, so the card's own userId replaces the value taken
        // from the parameter.
        emMessage.setAttribute("userId", businessCard.getUserId().intValue());
        // Ids are sent as int values and the two times as long values.
        emMessage.setAttribute("createTime", businessCard.getCreateTime().longValue());
        emMessage.setAttribute("updateTime", businessCard.getUpdateTime().longValue());
        emMessage.setAttribute("cardStatus", businessCard.getCardStatus());
        // Any other chatType leaves the message with the chat type that createTxtSendMessage gave
        // it.
        switch (chatType) {
            case 1:
                emMessage.setChatType(EMMessage.ChatType.Chat);
                break;
            case 2:
                emMessage.setChatType(EMMessage.ChatType.ChatRoom);
                break;
            case 3:
                emMessage.setChatType(EMMessage.ChatType.GroupChat);
                break;
        }
        EMClient.getInstance().chatManager().sendMessage(emMessage);
        // The result is set before finishing so that the caller sees RESULT_OK once the message
        // has been handed to the chat manager.
        setResult(RESULT_OK);
        finish();
    }

}
