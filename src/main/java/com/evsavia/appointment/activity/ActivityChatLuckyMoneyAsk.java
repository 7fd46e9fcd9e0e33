/*
 * Lets the user ask one chat partner for a red packet. onCreate reads the partner's numeric id and
 * chat username from the intent extras, builds the view, then loads the current account's profile
 * into mPerson in the background. Tapping confirm takes the typed text, or the hint if it is
 * blank, and asks the server to create the request. It then sends a chat message carrying the
 * profile and the order id through the EMClient chat manager, and closes with RESULT_OK.
 */
package com.evsavia.appointment.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.evsavia.appointment.R;
import com.evsavia.appointment.common.Mylog;
import com.evsavia.appointment.model.Person;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAccount;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestLuckyMoney;
import com.evsavia.appointment.view.MyFontEditText;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.dalvoro.framework.util.UtilToastBroadcast;

public class ActivityChatLuckyMoneyAsk extends BaseActivity {
    MyFontEditText editText;
    String message;
    Integer userId;
    Person mPerson;
    String toChatUsername;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 获取用户id
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Bundle.getInt yields 0 when the key is absent; with no extras at all, userId and
            // toChatUsername stay null.
            userId = bundle.getInt("com.dalvoro.framework.common.ID");
            toChatUsername = bundle.getString("com.dalvoro.framework.common.PARAM_0");
        }

        initializingView();

        initializingData();
    }

    @Override
    protected void initializingView() {
        setContentView(R.layout.activity_chat_luckymoney_ask);
        editText = (MyFontEditText) findViewById(R.id.id_1);
    }

    @Override
    protected void initializingData() {
        // Fills mPerson, which onClickConfirmSend and sendAskLuckyMoneyMessage both depend on;
        // success shows nothing, failure shows only a toast.
        executeAsyncTask(new RequestAsyncTask() {
            @Override
            protected void onPreExecute() {
                showLoading(false);
            }

            @Override
            protected HttpResponse doInBackground(String... params) {
                HttpResponse response;

                RequestAccount r = new RequestAccount(getActivity());
                try {
                    // 获取用户信息
                    response = r.getCurrentAccountInfo(getAccount().getUserId());
                    if (response.isSuccess()) {
                        // 数据解析
                        mPerson = getJSONSerializer().deSerialize(response.getJsonData(), Person.class);
                    }
                } catch (Exception e) {
                    Mylog.printStackTrace(e);
                    response = HttpResponse.createException(e);
                }
                return response;
            }

            @Override
            protected void onPostExecute(HttpResponse response) {
                dismissLoading();

                if (response.isSuccess()) {
                    // 获取成功
                } else {
                    alertToast(response);
                }
            }
        });
    }

    /**
     * 确定发送求红包
     *
     * @param view
     */
    public void onClickConfirmSend(View view) {
        // 个人信息接口不正确，则返回
        if (mPerson != null) {
            // Reached only once the profile has loaded; while mPerson is null a tap does nothing,
            // so a request is never built without sender details.
            message = editText.getText().toString().trim();
            // Input of only spaces is empty after trim, so the hint text is sent instead.
            if (message.equals("")) {
                message = editText.getHint().toString().trim();
            }

            executeAsyncTask(new MyRequest());
        }
    }

    /**
     * 发送求红包消息到环信服务器
     *
     * @param userId
     * @param userIdTo
     * @param orderId
     * @param messageNode
     */
    void sendAskLuckyMoneyMessage(Integer userId, Integer userIdTo, Integer orderId, String messageNode) {
        // 自定义字符串
        String stringContent = "[讨红包]";

        // 创建一条文本消息
        EMMessage message = EMMessage.createTxtSendMessage(stringContent, toChatUsername);
        // 新增扩展属性
        message.setAttribute("ext_group_userId", mPerson.getUserId());
        // The ext_group_* attributes copy the sender's profile from mPerson into the message, so
        // mPerson must be loaded and getVipLevel() must not be null.
        message.setAttribute("ext_group_userName", mPerson.getName());
        message.setAttribute("ext_group_headerIcon", mPerson.getHeader());
        message.setAttribute("ext_group_isVip", mPerson.isVip() ? "1" : "0");
        message.setAttribute("ext_group_vipLevelNum", mPerson.getVipLevel().toString());
        message.setAttribute("ext_redPacket", "ext_redPacket_ask");
        // fromUid and toUid come from the parameters (the parameter userId shadows the field), and
        // orderId is attached only when the server returned one.
        message.setAttribute("fromUid", userId);
        message.setAttribute("toUid", userIdTo);
        if (orderId != null) {
            message.setAttribute("orderId", orderId);
        }
        message.setAttribute("msg", messageNode);
        // 如果是群聊，设置chattype,默认是单聊
        message.setChatType(EMMessage.ChatType.Chat);
        // 通过SDK发送消息
        message.setMessageStatusCallback(new EMCallBack() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(int i, String s) {
                // Only codes 210 (refused by the other side) and 201 (send failed) show a toast;
                // any other code is silent.
                switch (i) {
                    case 210:
                        // 被拒绝
                        UtilToastBroadcast.sendPublicToast(getActivity(), "对方拒绝你发送的消息.");
                        break;
                    case 201:
                        // 发送失败
                        UtilToastBroadcast.sendPublicToast(getActivity(), "发送失败,请重新发送");
                        break;
                }
            }

            @Override
            public void onProgress(int i, String s) {

            }
        });
        EMClient.getInstance().chatManager().sendMessage(message);
    }

    /**
     * The server request and the chat send run in one background pass, so the chat message goes
     * out only after the server accepts the request.
     */
    class MyRequest extends RequestAsyncTask {
        @Override
        protected void onPreExecute() {
            showLoading(false);
        }

        @Override
        protected HttpResponse doInBackground(String... params) {
            HttpResponse response;

            RequestLuckyMoney r = new RequestLuckyMoney(getActivity());
            try {
                response = r.askLuckyMoneyBag(getAccount().getUserId(), userId, message);
                if (response.isSuccess()) {
                    // The id field is optional: without it orderId is null and the message carries
                    // no orderId attribute.
                    Integer orderId = response.getJsonData().has("id") ? response.getJsonData().getInt("id") : null;
                    sendAskLuckyMoneyMessage(getAccount().getUserId(), userId, orderId, message);
                }
            } catch (Exception e) {
                // Any failure, including one thrown while sending the chat message, becomes an
                // exception response, so onPostExecute shows it instead of closing.
                e.printStackTrace();
                response = HttpResponse.createException(e);
            }
            return response;
        }

        @Override
        protected void onPostExecute(HttpResponse response) {
            dismissLoading();

            // Success returns RESULT_OK to the caller and closes; failure leaves the screen open
            // so the user can tap again.
            if (response.isSuccess()) {
                // 返回成功
                setResult(Activity.RESULT_OK);
                finish();
            } else {
                alertToast(response);
            }
        }
    }
}
