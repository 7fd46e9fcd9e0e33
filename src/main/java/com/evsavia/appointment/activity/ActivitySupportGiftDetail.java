/*
 * Lets the user buy a chosen number of one virtual gift for another user and pay for it, with the
 * user's diamond balance used first. On creation, MyAsyncTask loads both users' profiles, the
 * diamond balance and the recipient's chat user name, and then updatePayMoney shows how much is
 * still owed. Pressing pay runs CommitRequestAsyncTask, which creates the order and then either
 * finishes the activity or hands off to UnionPay, WeChat or Alipay. Each channel's outcome comes
 * back through onActivityResult and onPostResume or through an inner task, and a success starts
 * ConfirmOrderStatus, which re-checks the order and sends a gift chat message once the server
 * reports a success time. orderId, accountBalance and toChatUsername are shared state: one task
 * writes them and later tasks read them.
 */
package com.evsavia.appointment.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.evsavia.appointment.R;
import com.evsavia.appointment.common.AppComponent;
import com.evsavia.appointment.common.Mylog;
import com.evsavia.appointment.model.MessageLetter;
import com.evsavia.appointment.model.PayResult;
import com.evsavia.appointment.model.Person;
import com.evsavia.appointment.model.VirtualGift;
import com.evsavia.appointment.net.Constants;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAccount;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestCommon;
import com.evsavia.appointment.net.RequestFelling;
import com.evsavia.appointment.net.RequestMessage;
import com.evsavia.appointment.net.RequestPerson;
import com.evsavia.appointment.util.MyToast;
import com.evsavia.appointment.util.Util;
import com.evsavia.appointment.util.UtilAPIWeiXin;
import com.evsavia.appointment.view.MyFontTextView;
import com.evsavia.appointment.wxapi.WXPayEntryActivity;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;
import com.dalvoro.framework.control.DialogGenerator;
import com.dalvoro.framework.util.UtilTextSpan;
import com.dalvoro.framework.view.ViewToggleButton;
import com.dalvoro.frameworkxt.android.common.MyRunnable;
import com.dalvoro.frameworkxt.android.common.MyTextWatcher;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import javax.inject.Inject;

import org.json.JSONObject;

public class ActivitySupportGiftDetail extends BaseActivity {
    /**
     * Gift passed in through the intent extras. When it is null, onClickPayType and onClickPay do
     * nothing.
     */
    VirtualGift virtualGift;
    /**
     * Number of gifts. It starts at 1 in onCreate, and onClickSubtract and onClickAdd keep it
     * between 1 and 10.
     */
    Integer countGift;
    /**
     * Recipient's user id. It is used to load their profile and chat account and is sent as the
     * order's target.
     */
    Integer userId;
    UtilAPIWeiXin mUtilAPIWeiXin;
    ImageView imageViewGift;
    MyFontTextView textGiftInfo;
    MyFontTextView textCount;
    MyFontTextView textPrice;
    MyFontTextView textBalance;
    MyFontTextView textMoney;
    /**
     * Diamond balance loaded by MyAsyncTask. It stays null if that request fails or has no
     * diamondAmount, and then nothing is deducted from the price.
     */
    Double accountBalance;
    /**
     * Recipient's chat user name, filled by MyAsyncTask and used as the target of sendGiftMessage.
     */
    String toChatUsername;
    Person mPersonCurrent;
    Person mPerson;
    /**
     * Order id written by CommitRequestAsyncTask and read by every ConfirmOrderStatus run, so
     * confirmation can only start after an order has been created.
     */
    String orderId;
    /**
     * Message written in onActivityResult and shown later by onPostResume for the cancel and error
     * resume codes.
     */
    String errorMsg;
    View btPostive;
    MyTextWatcher mMyTextWatcher;
    /**
     * Codes stored with setResumeUpdateTypeCode and dispatched in onPostResume. The first three
     * come from the UnionPay result; the WeChat code is set just before the WeChat app is opened.
     */
    final int RESUME_TYPE_UNIONPAY_SUCCESS = 1;
    final int RESUME_TYPE_UNIONPAY_CANCLE = 2;
    final int RESUME_TYPE_UNIONPAY_ERROR = 3;
    final int RESUME_TYPE_WEIXIN = 4;
    @Inject JSONSerializer mJSONSerializer;
    @Inject UtilTextSpan mUtilTextSpan;
    /**
     * Payment toggles: index 0 is UnionPay, 1 is WeChat and 2 is Alipay. getPayType relies on this
     * order.
     */
    ViewToggleButton[] mTogglePayType = new ViewToggleButton[3];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            virtualGift = (VirtualGift) bundle.getSerializable("com.dalvoro.framework.common.SERIALIZABLE");
            // Bundle.getInt returns 0 when the id extra is absent.
            userId = bundle.getInt("com.dalvoro.framework.common.ID");
        }
        countGift = 1;
        // Kept as a field because CommitRequestAsyncTask later opens WeChat payment through it.
        mUtilAPIWeiXin = new UtilAPIWeiXin(this, savedInstanceState);

        initializingView();
        initializingData();
    }

    @Override
    protected void inject(AppComponent appComponent) {
        super.inject(appComponent);
        appComponent.inject(this);
    }

    @Override
    protected void initializingView() {
        setContentView(R.layout.activity_support_gift_detail);

        imageViewGift = (ImageView) findViewById(R.id.id_0);
        textGiftInfo = (MyFontTextView) findViewById(R.id.id_1);
        textCount = (MyFontTextView) findViewById(R.id.id_2);
        textPrice = (MyFontTextView) findViewById(R.id.id_3);
        textBalance = (MyFontTextView) findViewById(R.id.id_4);
        textMoney = (MyFontTextView) findViewById(R.id.id_5);
        mTogglePayType[0] = (ViewToggleButton) findViewById(R.id.id_8);
        mTogglePayType[1] = (ViewToggleButton) findViewById(R.id.id_9);
        mTogglePayType[2] = (ViewToggleButton) findViewById(R.id.id_10);

        btPostive = findViewById(R.id.id_positive);
    }

    @Override
    protected void initializingData() {
        // No amount is shown before this load finishes. updatePayMoney first runs in
        // MyAsyncTask.onPostExecute, after the balance is known.
        executeAsyncTask(new MyAsyncTask());
    }

    @Override
    public void toolbarForwardOnclick(View v) {
        // do not thing
    }

    public void onClickSubtract(View v) {
        // A count below 2 means it is already 1, so the count never drops to zero.
        if (countGift < 2) {
            MyToast.toast(getActivity(), "最少选择1个");
        } else {
            countGift--;
            updatePayMoney();
        }
    }

    public void onClickAdd(View v) {
        // A count above 9 means it is already 10, the upper limit.
        if (countGift > 9) {
            MyToast.toast(getActivity(), "最多选择10个");
        } else {
            countGift++;
            updatePayMoney();
        }
    }

    public void onClickPayType(View v) {
        if (virtualGift != null) {
            // The clicked row's second child is its toggle. It is matched by identity against the
            // array, and only that toggle is left checked, so at most one channel is selected.
            View tg = ((ViewGroup) v).getChildAt(1);
            if (tg == mTogglePayType[0]) {
                mTogglePayType[0].setChecked(true);
                mTogglePayType[1].setChecked(false);
                mTogglePayType[2].setChecked(false);

            } else if (tg == mTogglePayType[1]) {
                mTogglePayType[0].setChecked(false);
                mTogglePayType[1].setChecked(true);
                mTogglePayType[2].setChecked(false);

            } else if (tg == mTogglePayType[2]) {
                mTogglePayType[0].setChecked(false);
                mTogglePayType[1].setChecked(false);
                mTogglePayType[2].setChecked(true);
            }
        }
    }

    public void onClickPay(View v) {
        if (virtualGift != null) {
            executeAsyncTask(new CommitRequestAsyncTask());
        }
    }

    /**
     * Maps the checked toggle to the channel name sent to the server and compared in
     * CommitRequestAsyncTask. With nothing checked it falls back to UNION_PAY.
     */
    String getPayType() {
        String payType;
        if (mTogglePayType[0].isChecked()) {
            payType = "UNION_PAY";

        } else if (mTogglePayType[1].isChecked()) {
            payType = "WEIXIN_PAY";

        } else if (mTogglePayType[2].isChecked()) {
            payType = "ALI_PAY";
        } else {
            payType = "UNION_PAY";
        }

        return payType;
    }

    void updatePayMoney() {
        // Full price before the balance. Example: price 5 and count 3 give 15.
        Double payValue = (double) (virtualGift.getPrice() * countGift);

        // Only a positive balance is applied. With a balance of 4 the amount owed is 15 - 4 = 11;
        // with a balance of 20 it is 0, because the balance covers everything.
        if (accountBalance != null && accountBalance > 0) {
            if (accountBalance < payValue) {
                payValue -= accountBalance;
            } else {
                payValue = 0d;
            }
        }

        textCount.setText(String.valueOf(countGift));
        textPrice.setText(String.format("%1$d元", virtualGift.getPrice()));
        textGiftInfo.setText(String.format("%1$sx%2$d", virtualGift.getName(), countGift));
        // %.0f shows the amount with no decimals, matching the integer prices and balances that go
        // into it.
        textMoney.setText(String.format("%1$.0f元", payValue));
    }

    /** 支付结果处理 */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results carrying a pay_result extra from the UnionPay plugin are acted on; any
        // other result is ignored.
        if (data == null) {
            return;
        }
        Bundle bundle = data.getExtras();
        if (bundle == null) {
            return;
        }
        if (bundle.containsKey("pay_result")) {
            String result = bundle.getString("pay_result");
            if (result.equalsIgnoreCase("success")) {
                // The outcome is only recorded here. The alert or the confirmation task runs
                // later, in onPostResume.
                setResumeUpdateTypeCode(RESUME_TYPE_UNIONPAY_SUCCESS);

            } else if (result.equalsIgnoreCase("fail")) {
                errorMsg = "支付失败,请重新支付.";

                setResumeUpdateTypeCode(RESUME_TYPE_UNIONPAY_ERROR);

            } else if (result.equalsIgnoreCase("cancel")) {
                errorMsg = "用户取消了支付.";

                setResumeUpdateTypeCode(RESUME_TYPE_UNIONPAY_CANCLE);
            }
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        // Dispatches the code recorded by onActivityResult or set before opening WeChat, so each
        // payment outcome is handled once the activity is showing again.
        switch (resumeUpdateTypeCode()) {
            case RESUME_TYPE_UNIONPAY_CANCLE:
            case RESUME_TYPE_UNIONPAY_ERROR:
                alert(errorMsg);
                break;

            case RESUME_TYPE_UNIONPAY_SUCCESS:
                executeAsyncTask(new ConfirmOrderStatus());
                break;
            case RESUME_TYPE_WEIXIN:
                // Reads back the response stored by the WeChat callback activity. A missing
                // response is treated as a cancel, errCode 0 as success, -2 as cancel and any
                // other value as failure.
                WXPayEntryActivity.MyBaseResp resp = WXPayEntryActivity.getRespShareProperty(this);
                if (resp == null) {
                    alert("用户取消了支付.");
                } else {
                    if (resp.errCode == 0) {
                        executeAsyncTask(new ConfirmOrderStatus());

                    } else if (resp.errCode == -2) {
                        alert("用户取消了支付.");
                    } else {
                        alert("支付失败,请重新支付.");
                    }
                }
                break;

            // Resume code 17444 closes the activity without setting a result.
            case 17444:
                finish();
                break;
        }
    }

    /**
     * Sends the recipient a text chat message whose attributes describe the gift: count, image
     * name, name, price and an info line with the diamond total.
     */
    public void sendGiftMessage() {
        EMMessage msg = EMMessage.createTxtSendMessage("gift message", toChatUsername);
        msg.setAttribute("count", String.valueOf(countGift));
        msg.setAttribute("ext_type", "gift");
        msg.setAttribute("imgName", virtualGift.getImage());
        // For a single gift the info line omits the count. Example: supportCount 10 and count 3
        // give "name*3" followed by +30.
        if (countGift.equals(1)) {
            msg.setAttribute("info", String.format("%1$s\n总钻石+%2$d", virtualGift.getName(), virtualGift.getSupportCount() * countGift));
        } else {
            msg.setAttribute("info", String.format("%1$s*%2$d\n总钻石+%3$d", virtualGift.getName(), countGift, virtualGift.getSupportCount() * countGift));
        }
        msg.setAttribute("name", virtualGift.getName());
        msg.setAttribute("price", String.valueOf(virtualGift.getPrice()));
        msg.setChatType(EMMessage.ChatType.Chat);
        EMClient.getInstance().chatManager().sendMessage(msg);
    }

    /**
     * Creates the gift order on the server, splits the price between balance and external payment,
     * and keeps the channel data that onPostExecute needs to start payment.
     */
    class CommitRequestAsyncTask extends RequestAsyncTask {
        MessageLetter ml = new MessageLetter();
        /**
         * Field initializer, so the channel is read when the task is constructed on the click, not
         * when it runs.
         */
        String payType = getPayType();
        String tn;
        String status;
        Double payMoney;
        Double payBalance;
        Double supportPrice;
        Integer supportCount;
        Integer supportGiftId;
        String merchantId, prepayId, nonce, paramsMD5,aliPaySignature, timeStamp;

        @Override
        protected HttpResponse doInBackground(String... params) {
            RequestFelling rc = new RequestFelling(getActivity());
            RequestMessage rm = new RequestMessage(getActivity());

            try {
                // payMoney starts at the full price and is reduced below. supportPrice stays at
                // the full price, and supportCount is the per-gift count times countGift.
                payMoney = new Double(virtualGift.getPrice() * countGift);
                supportGiftId = virtualGift.getId();
                supportPrice = new Double(virtualGift.getPrice() * countGift);
                supportCount = virtualGift.getSupportCount() * countGift;

                // Same split as updatePayMoney. Example: a price of 15 with a balance of 4 gives
                // payBalance 4 and payMoney 11; with a balance of 20 it gives payBalance 15 and
                // payMoney 0. payBalance stays null when there is no positive balance.
                if (accountBalance != null && accountBalance > 0) {
                    if (accountBalance < payMoney) {
                        payBalance = accountBalance;
                        payMoney -= accountBalance;
                    } else {
                        payBalance = payMoney;
                        payMoney = 0d;
                    }
                }
                HttpResponse hr = rc.supportFellingGift(getAccount().getUserId(), userId, payMoney, payBalance,
                    supportCount, countGift, supportGiftId, supportPrice, payType);

                if (hr.isSuccess()) {
                    JSONObject data = hr.getJsonData();
                    // tn is the UnionPay transaction number, id becomes orderId for the
                    // confirmation tasks, and payStatus decides the branch in onPostExecute.
                    if (data.has("tn")) {
                        tn = hr.getJsonData().getString("tn");
                    }
                    if (data.has("id")) {
                        orderId = hr.getJsonData().getString("id");
                    }
                    if (data.has("payStatus")) {
                        status = hr.getJsonData().getString("payStatus");
                    }
                    if (data.has("wp")) {
                        // From here data points at the wp object when one is present, so the
                        // aliPayInfo and successTime lookups below read from that object instead
                        // of the top-level data.
                        data = data.getJSONObject("wp");
                        if (data.has("noncestr")) {
                            nonce = data.getString("noncestr");
                        }
                        if (data.has("partnerid")) {
                            merchantId = data.getString("partnerid");
                        }
                        if (data.has("prepayid")) {
                            prepayId = data.getString("prepayid");
                        }
                        if (data.has("timestamp")) {
                            timeStamp = data.getString("timestamp");
                        }
                        if (data.has("sign")) {
                            paramsMD5 = data.getString("sign");
                        }
                    }
                    if (data.has("aliPayInfo")) {
                        aliPaySignature = data.getString("aliPayInfo");
                    }

                    // A successTime in the response sends the gift message at once, without the
                    // confirmation step.
                    if (data.has("successTime")) {
                        sendGiftMessage();
                    }
                }

                // Any failure in the request or JSON parsing is turned into an exception response,
                // which onPostExecute then alerts.
                return hr;

            } catch (Exception e) {
                Mylog.printStackTrace(e);
                return HttpResponse.createException(e);
            }
        }

        @Override
        protected void onPostExecute(HttpResponse result) {
            dismissLoading();
            if (!result.isSuccess()) {
                alert(result);

            } else if ("NONPAYMENT".equals(status)) {
                if ("UNION_PAY".equals(payType)) {
                    // Starts the UnionPay plugin with the transaction number. Its outcome returns
                    // through onActivityResult.
                    UPPayAssistEx.startPayByJAR(getActivity(), PayActivity.class, null, null, tn, Constants.Unionpay.MODE);

                } else if ("WEIXIN_PAY".equals(payType)) {
                    // The code is set before leaving the app, so onPostResume reads the WeChat
                    // response when the user comes back.
                    setResumeUpdateTypeCode(RESUME_TYPE_WEIXIN);
                    mUtilAPIWeiXin.openWeiXinAppPay("YOUR_WEIXIN_APP_ID", merchantId, prepayId, nonce, timeStamp, paramsMD5);

                } else if ("ALI_PAY".equals(payType)){
                    // Runs the Alipay payment off the main thread, with aliPaySignature passed in
                    // as params[0]. payResult stays null if pay returns null.
                    executeAsyncTask(new AsyncTask<String, Integer, HttpResponse>() {
                            PayResult payResult;
                            String signature;
                            @Override
                            protected HttpResponse doInBackground(String... params) {
                                this.signature = params[0];
                                PayTask alipay = new PayTask(getActivity());
                                final String result = alipay.pay(signature, true);
                                if (result != null) {
                                    payResult = new PayResult(result);
                                }

                                return null;
                            }

                            @Override
                            protected void onPostExecute(HttpResponse result) {
                                if (payResult == null) {
                                    alert("支付失败 请重新支付");

                                } else {
                                    String resultStatus = payResult.getResultStatus();
                                    // Status 9000 goes on to confirm the order and 8000 only shows
                                    // a toast. Any other status, or a null result, is treated as a
                                    // failure.
                                    if (TextUtils.equals(resultStatus, "9000")) {
                                        executeAsyncTask(new ConfirmOrderStatus());

                                    } else if (TextUtils.equals(resultStatus, "8000")) {
                                        Toast.makeText(getActivity(), "支付结果确认中 如有疑问请联系客服", Toast.LENGTH_SHORT).show();

                                    } else {
                                        alert("支付失败 请重新支付");
                                    }
                                }
                            }
                        }, aliPaySignature);

                } else {
                    // An unrecognised channel name is alerted after 150 ms.
                    getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            alert("不支持的付款类型!");
                        }
                    }, 150);
                }

            } else {
                // Any status other than NONPAYMENT, including a missing one, closes the activity
                // with RESULT_OK.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setResult(Activity.RESULT_OK, getIntent());
                        finish();
                    }
                });
            }
        }

        @Override
        protected void onPreExecute() {
            // A non-cancelable loading dialog covers the request. Both branches of onPostExecute
            // dismiss it first.
            showLoading(R.string.string_dialog_requesting, false);
        }
    }

    /**
     * 确认订单状态
     */
    class ConfirmOrderStatus extends AsyncTask<String, Integer, HttpResponse> {
        /**
         * payStatus from the latest check. Only PAID closes the activity as a success.
         */
        String status;
        @Override
        protected HttpResponse doInBackground(String... params) {
            try {
                // Progress 1, a 2 s wait, progress 2, a 0.5 s wait, then progress 3. Each step
                // swaps the loading message in onProgressUpdate before the order is queried. An
                // interrupt skips the rest of the waits.
                publishProgress(1);
                Thread.sleep(2000);
                publishProgress(2);
                Thread.sleep(500);
                publishProgress(3);
            } catch (InterruptedException e) {

            }

            RequestFelling rc = new RequestFelling(getActivity());
            RequestMessage rm = new RequestMessage(getActivity());

            try {
                // Like CommitRequestAsyncTask, it sends the gift message as soon as the server
                // response contains successTime.
                HttpResponse hr = rc.confirmSupportGiftOrderStatus(orderId);
                if (hr.isSuccess()) {
                    status = hr.getJsonResult().getString("payStatus");

                    if (hr.getJsonResult().has("successTime")) {
                        sendGiftMessage();
                    }
                }
                return hr;

            } catch (Exception e) {
                e.printStackTrace();
                return HttpResponse.createException(e);
            }
        }

        @Override
        protected void onPostExecute(HttpResponse result) {
            dismissLoading();
            if (!result.isSuccess()) {
                // The failed response is handed to MyRunnable and read back in run() through
                // getInitParams(0), so the alert shows after a 150 ms delay.
                getHandler().postDelayed(new MyRunnable<HttpResponse>(result) {
                    @Override
                    public void run() {
                        alert(getInitParams(0));
                    }
                }, 150);

            } else {
                if ("PAID".equals(status)) {
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setResult(Activity.RESULT_OK, getIntent());
                            finish();
                        }
                    });

                } else {
                    // If the order is not yet PAID, a confirm dialog appears. Its negative
                    // callback starts another check and its positive callback just closes the
                    // dialog.
                    confirmDialog(R.string.string_uyeo,
                            R.string.string_dialog_confirm_coin_error,
                            R.string.string_try_again,
                            R.string.string_finish,
                            new DialogGenerator.DialogListenerConfirm() {
                                @Override
                                public boolean onClickConfirmNagetive(View v) {
                                    getHandler().postDelayed(new Runnable() {

                                        @Override
                                        public void run() {
                                            // The re-check subclass skips progress 1 and the 2 s
                                            // wait, so a retry only waits 0.5 s before querying
                                            // orderId again.
                                            executeAsyncTask(new ConfirmOrderStatus() {

                                                @Override
                                                protected HttpResponse doInBackground(String... params) {
                                                    try {
                                                        publishProgress(2);
                                                        Thread.sleep(500);
                                                        publishProgress(3);
                                                    } catch (InterruptedException e) {

                                                    }

                                                    RequestFelling rm = new RequestFelling(getActivity());

                                                    try {
                                                        HttpResponse hr = rm.confirmSupportGiftOrderStatus(orderId);
                                                        if (hr.isSuccess()) {
                                                            status = hr.getJsonResult().getString("payStatus");

                                                            if (hr.getJsonResult().has("successTime")) {
                                                                sendGiftMessage();
                                                            }
                                                        }
                                                        return hr;

                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                        return HttpResponse.createException(e);
                                                    }
                                                }
                                            });
                                        }
                                    }, 150);

                                    // Returning true from either callback lets the dialog close.
                                    return true;
                                }

                                @Override
                                public boolean onClickConfirmPositive(View v) {
                                    return true;
                                }
                            });
                }
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Each progress step dismisses the current dialog. Steps 1 and 3 show a new loading
            // message 150 ms later, while step 2 leaves none showing.
            dismissLoading();

            postEnable(findViewById(R.id.id_positive));

            getHandler().postDelayed(new MyRunnable<Integer>(values[0]) {
                @Override
                public void run() {
                    int type = getInitParams(0);
                    switch (type) {
                        case 1:
                            showLoading(R.string.string_hint_confirm_order, false);
                            break;
                        case 3:
                            showLoading(R.string.string_dialog_confirm_order, false);
                            break;
                    }
                }
            }, 150);
        }
    }

    /**
     * Loads everything the page needs in a chain of requests. Each later request runs only when
     * the profile requests before it succeed.
     */
    class MyAsyncTask extends RequestAsyncTask {

        @Override
        protected HttpResponse doInBackground(String... params) {
            RequestCommon rcc = new RequestCommon(getActivity());
            RequestAccount rc = new RequestAccount(getActivity());
            RequestPerson rp = new RequestPerson(getActivity());
            RequestMessage rm = new RequestMessage(getActivity());

            try {
                // hr is reassigned at each step, so onPostExecute judges success by the last
                // request that ran. A failed balance request is overwritten by the chat-account
                // request that follows.
                HttpResponse hr = rp.getCurrentPerson(getAccount().getUserId());
                if (hr.isSuccess()) {
                    if (hr.getJsonData().has("userInfo")) {
                        mPersonCurrent = getJSONSerializer().deSerialize(hr.getJsonData().getJSONObject("userInfo"), Person.class);
                    }

                    hr = rp.queryPersonByUserId(userId);
                    if (hr.isSuccess()) {
                        if (hr.getJsonData().has("userInfo")) {
                            mPerson = getJSONSerializer().deSerialize(hr.getJsonData().getJSONObject("userInfo"), Person.class);
                            if (hr.getJsonData().has("hadSubcribe")) {
                                // The follow flag is copied onto the recipient only when a profile
                                // was parsed, since mPerson is set just above.
                                mPerson.setAttentionType(hr.getJsonData().getInt("hadSubcribe"));
                            }
                        }

                        hr = rc.getCurrentAccountInfo(getAccount().getUserId());
                        if (hr.isSuccess() && hr.getJsonResult().has("diamondAmount")) {
                            accountBalance = hr.getJsonResult().getDouble("diamondAmount");
                        }

                        hr = rm.getHuanXinIMAccount(userId);
                        if (hr.isSuccess()) {
                            // The chat name is read without a has check, so a missing userName
                            // throws and is reported as an exception response.
                            toChatUsername = hr.getJsonData().getString("userName");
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
        protected void onPostExecute(HttpResponse result) {
            dismissLoading();
            if (!result.isSuccess()) {
                alert(result);

            } else {
                getUtilImageLoader().displayImage(Util.wrapImageUrlByFilename(virtualGift.getImage()), imageViewGift);
                // Shows 0 when the balance is unknown. The pay button becomes visible only after
                // this load succeeds.
                textBalance.setText(String.format("%1$.0f颗", accountBalance == null ? 0 : accountBalance));
                btPostive.setVisibility(View.VISIBLE);
                // First point at which the amount is calculated, now with accountBalance loaded.
                updatePayMoney();
            }
        }

        @Override
        protected void onPreExecute() {
            showLoading(R.string.string_loading, false);
        }
    }
}
