/*
 * Runs a checkout screen for one exchange item: it loads the buyer, the item and the account in
 * the background, checks the contact fields, submits the order, and then either pays with diamonds
 * or hands off to UnionPay or WeChat. The intent extras give the exchange id and the mode. The
 * tasks share state through the activity's fields: the load task fills mExchange and the balances,
 * the commit task uses them and sets orderId, and the status check reads orderId. The pay button
 * is shown only after a successful load. After an external payment, onActivityResult or a resume
 * code set before launch makes onPostResume run the status check, and a paid order opens the order
 * detail screen.
 */
package com.evsavia.appointment.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.evsavia.appointment.R;
import com.evsavia.appointment.common.AppComponent;
import com.evsavia.appointment.model.Discount;
import com.evsavia.appointment.model.Exchange;
import com.evsavia.appointment.model.Person;
import com.evsavia.appointment.net.Constants;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAccount;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestExchange;
import com.evsavia.appointment.net.RequestMeeting;
import com.evsavia.appointment.net.RequestPerson;
import com.evsavia.appointment.util.UtilAPIWeiXin;
import com.evsavia.appointment.util.UtilUnionpay;
import com.evsavia.appointment.view.MyFontButton;
import com.evsavia.appointment.view.MyFontEditText;
import com.evsavia.appointment.view.MyFontTextView;
import com.evsavia.appointment.wxapi.WXPayEntryActivity;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;
import com.dalvoro.framework.control.DialogGenerator;
import com.dalvoro.framework.util.UtilDateTime;
import com.dalvoro.framework.util.UtilTextSpan;
import com.dalvoro.framework.util.view.inject.InjectId;
import com.dalvoro.framework.util.view.inject.Injector;
import com.dalvoro.framework.view.ViewToggleButton;
import com.dalvoro.frameworkxt.android.common.MyRunnable;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

import org.json.JSONObject;

public class ActivityExchangeOrderConfirm extends BaseActivity {

    /**
     * Values of the intent's TYPE extra. Only PAY_TYPE_SUPPORT is tested; any other value,
     * including 0 when the extra is missing, takes the money payment path.
     */
    public static final int PAY_TYPE_SUPPORT = 1;
    public static final int PAY_TYPE_PAYMENT = 2;

    /**
     * Codes passed to setResumeUpdateTypeCode and read back in onPostResume. They pick what to do
     * when the screen returns from a payment app.
     */
    final int RESUME_TYPE_UNIONPAY_SUCCESS = 1;
    final int RESUME_TYPE_UNIONPAY_CANCLE = 2;
    final int RESUME_TYPE_UNIONPAY_ERROR = 3;
    final int RESUME_TYPE_WEIXIN = 4;

    UtilUnionpay mUtilUnionpay;
    UtilAPIWeiXin mUtilAPIWeiXin;

    @Inject
    JSONSerializer mJSONSerializer;
    @Inject
    UtilTextSpan mUtilTextSpan;
    @Inject
    UtilDateTime mUtilDateTime;

    @InjectId(id = R.id.id_0)
    MyFontEditText editName;
    @InjectId(id = R.id.id_1)
    MyFontEditText editPhone;
    @InjectId(id = R.id.id_2)
    MyFontEditText editAddress;
    @InjectId(id = R.id.id_3)
    MyFontTextView textPriceLabel;
    @InjectId(id = R.id.id_4)
    MyFontTextView textPrice;
    @InjectId(id = R.id.id_5)
    MyFontTextView textBalanceLabel;
    @InjectId(id = R.id.id_6)
    MyFontTextView textBalance;
    @InjectId(id = R.id.id_7)
    LinearLayout groupPay;
    @InjectId(id = R.id.id_8)
    ViewToggleButton payTypeUnion;
    @InjectId(id = R.id.id_9)
    ViewToggleButton payTypeWeixin;
    @InjectId(id = R.id.id_10)
    MyFontButton button;
    @InjectId(id = R.id.id_50)
    LinearLayout groupBalance;

    /**
     * Order inputs copied from the edit fields in onClickPay and sent by the commit task.
     */
    Integer discountCount = 0,invitationCount=0;
    Exchange mExchange;
    Person mPerson;
    List<Discount> listDescount = new ArrayList<>();

    int payType ;
    String errorMsg;

    String address, name, phone;
    /**
     * Filled by the load task only when the account call succeeds and returns the key. Otherwise
     * it stays null, and the balance split in the commit task is skipped.
     */
    Double accountBalance;
    /**
     * exchangeId comes from the intent, orderId from the commit response, and supportCountRemain
     * from the account's diamond amount.
     */
    Integer exchangeId , orderId , supportCountRemain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The payment helpers are built before the views and before the load task, so they exist
        // by the time any task completes.
        mUtilUnionpay = new UtilUnionpay(this);
        mUtilAPIWeiXin = new UtilAPIWeiXin(this, savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            // Bundle.getInt returns 0 for a missing key, so a missing TYPE extra behaves as the
            // money payment mode.
            exchangeId = bundle.getInt("com.dalvoro.framework.common.ID");
            payType = bundle.getInt("com.dalvoro.framework.common.TYPE");
        }
        // The views must be bound before the load task starts, because its onPostExecute writes
        // into them.
        initializingView();
        initializingData();
    }

    @Override
    protected void inject(AppComponent component) {
        super.inject(component);
        // Fills the @Inject fields (serializer, text span and date helpers) after the base class
        // has done its own injection.
        component.inject(this);
    }

    @Override
    protected void initializingView() {
        setContentView(R.layout.activity_exchange_order_confirm);
        // Binds the @InjectId fields to views in the layout that was just set. Until this runs,
        // those fields are null.
        Injector.injecting(this);
    }

    @Override
    protected void initializingData() {
        executeAsyncTask(new MyRequestAsyncTask());
    }

    /**
     * The clicked view is a row whose second child is one of the two toggles. Checking it and
     * unchecking the other keeps exactly one method selected. A row whose child is neither toggle
     * changes nothing.
     */
    public void onClickPayType(View view) {
        ViewGroup group = (ViewGroup) view;
        View tg = group.getChildAt(1);
        if (tg == payTypeUnion) {
            payTypeUnion.setChecked(true);
            payTypeWeixin.setChecked(false);
        } else if (tg == payTypeWeixin) {
            payTypeUnion.setChecked(false);
            payTypeWeixin.setChecked(true);
        }
    }

    public void onClickPay(View view) {
        name = editName.getText().toString().trim();
        phone = editPhone.getText().toString().trim();
        address = editAddress.getText().toString().trim();
        // Checks run in this order and only the first failure is shown: empty name, empty phone,
        // empty address, then a phone whose trimmed length is not exactly 11, so "1380013800" (10
        // digits) is rejected.
        if (name.equals("")) {
            alert("请输入联系人的姓名!");
        } else if (phone.equals("")) {
            alert("请输入联系人的手机号码!");
        }else if (address.equals("")) {
            alert("请输入收货详细地址!");
        } else if (phone.length() != 11) {
            alert("请输入正确的联系人手机号码!");
        } else {
            executeAsyncTask(new CommitRequestAsyncTask());
        }
    }

    /**
     * Gives the pay_type sent to the server. In support mode it is null. Otherwise the checked
     * toggle decides, and if neither toggle is checked it falls back to "UNION_PAY".
     */
    String getPayType(){
        if(payType == PAY_TYPE_SUPPORT){
            return null;
        }
        return payTypeUnion.isChecked() ? "UNION_PAY" : payTypeWeixin.isChecked() ? "WEIXIN_PAY" : "UNION_PAY";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Without result data the method returns early, so the request code check below is also
        // skipped.
        if (data == null) {
            return;
        }
        Bundle bundle = data.getExtras();
        // UnionPay reports through the "pay_result" extra, compared ignoring case. Values other
        // than success, fail or cancel leave the resume code unchanged.
        if(bundle!=null&&bundle.containsKey("pay_result")){
            String result = bundle.getString("pay_result");
            if (result.equalsIgnoreCase("success")) {
                setResumeUpdateTypeCode(RESUME_TYPE_UNIONPAY_SUCCESS);
            } else if (result.equalsIgnoreCase("fail")) {
                errorMsg = "支付失败,请重新支付.";
                setResumeUpdateTypeCode(RESUME_TYPE_UNIONPAY_ERROR);
            } else if (result.equalsIgnoreCase("cancel")) {
                errorMsg = "用户取消了支付.";
                setResumeUpdateTypeCode(RESUME_TYPE_UNIONPAY_CANCLE);
            }
        }
        // Request code 17428 is the one used when this screen opens the order detail. A RESULT_OK
        // from that screen is passed on to this screen's caller, and resume code 17444 makes
        // onPostResume finish this activity.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 17428:
                    setResult(RESULT_OK, data);
                    // Android delivers onActivityResult before the activity resumes, so codes set
                    // here are already in place when onPostResume runs.
                    setResumeUpdateTypeCode(17444);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        WXPayEntryActivity.MyBaseResp myResp;
        // Acts on the code last set through setResumeUpdateTypeCode, from either onActivityResult
        // or the WeChat launch in the commit task.
        switch (resumeUpdateTypeCode()) {
            case RESUME_TYPE_UNIONPAY_SUCCESS:
                executeAsyncTask(new ConfirmOrderStatus());
                break;
            case RESUME_TYPE_UNIONPAY_CANCLE:
            case RESUME_TYPE_UNIONPAY_ERROR:
                alert(errorMsg);
                break;
            case RESUME_TYPE_WEIXIN:
                // Reads the response that the WeChat entry activity stored. A missing response
                // counts as a cancel, errCode 0 triggers the server check, and any other code
                // besides -2 is reported as a failed payment.
                myResp = WXPayEntryActivity.getRespShareProperty(this);
                if (myResp == null) {
                    alert("用户取消了支付.");
                } else if (myResp.errCode == 0) {// 支付成功
                    executeAsyncTask(new ConfirmOrderStatus());
                } else if (myResp.errCode == -2) {// 用户取消
                    alert("用户取消了支付.");
                } else {
                    alert("支付失败,请重新支付.");
                }
                break;
            case 17444:
                finish();
                break;
        }
    }

    /**
     * Loads everything the screen shows, then sets up the labels and button for the current mode.
     */
    class MyRequestAsyncTask extends RequestAsyncTask {

        @Override
        protected void onPreExecute() {
            showLoading(R.string.string_loading, false);
        }

        @Override
        protected HttpResponse doInBackground(String... params) {
            RequestAccount rc = new RequestAccount(getActivity());
            RequestPerson rps = new RequestPerson(getActivity());
            RequestExchange rp = new RequestExchange(getActivity());
            HttpResponse hr;
            try {
                // The person is fetched only while mPerson is null. A failed or keyless person
                // response is ignored and does not fail the task.
                if(mPerson == null){
                    HttpResponse hrPerson = rps.getCurrentPerson(getAccount().getUserId());
                    if(hrPerson.isSuccess()){
                        JSONObject dataPerson = hrPerson.getJsonData();
                        if (dataPerson.has("userInfo")) {
                            mPerson = mJSONSerializer.deSerialize(dataPerson.getJSONObject("userInfo"), Person.class);
                        }
                    }
                }
                // The overall result comes from the exchange detail call. The account call below
                // cannot turn it into a failure.
                hr = rp.getExchangeDetail(exchangeId,getAccount().getUserId());

                if (hr.isSuccess()) {
                    mExchange = mJSONSerializer.deSerialize(hr.getJsonData(), Exchange.class);
                    if (mExchange == null) {
                        // A successful response that deserializes to null is replaced by an error
                        // response, so onPostExecute shows the message and closes the screen.
                        hr = new HttpResponse("error", "暂无数据,请重试!");
                    } else {
                        HttpResponse h = rc.getCurrentAccountInfo(getAccount().getUserId());
                        // The diamond count and the balance are taken only when the account call
                        // succeeds and has the key; otherwise they stay null.
                        if (h.isSuccess() && h.getJsonResult().has("diamondAmount")) {
                            supportCountRemain = h.getJsonResult().getInt("diamondAmount");
                        }
                        if (h.isSuccess() && h.getJsonResult().has("accountNum")) {
                            accountBalance = h.getJsonResult().getDouble("accountNum");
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
            dismissLoading();
            if (!result.isSuccess()) {
                // On failure the alert's positive button posts finish() to the handler and leaves
                // the screen, because nothing can be bought without the exchange data.
                alert(result.getMessage(), new DialogGenerator.DialogListenerAlert() {
                    @Override
                    public boolean onClickAlterPositive(View view) {
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        });
                        return true;
                    }
                });
            } else {
                if(payType == PAY_TYPE_SUPPORT){
                    // %1$.0f prints the price rounded to a whole number, so 128.6 shows as "129".
                    // The red span starts at index 3, just after the three-character label prefix,
                    // and covers the rest of the text.
                    SpannableString spannableString = new SpannableString(String.format("总价:　%1$.0f元", mExchange.getPrice()));
                    ForegroundColorSpan sp = new ForegroundColorSpan(getResources().getColor(R.color.color_text_red));
                    spannableString.setSpan(sp, 3, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    textPriceLabel.setText(spannableString);
                    textPrice.setText(String.format("需%1$.0f个钻石", mExchange.getPriceDiamond()));
                    textBalanceLabel.setText("可用钻石");
                    textBalance.setText(String.format("%1$d个",supportCountRemain));
                    // Support mode shows the diamond balance group, while payment mode shows the
                    // pay method group. Each mode makes only its own group visible.
                    groupBalance.setVisibility(View.VISIBLE);
                    button.setText("免费报名");
                }else {
                    textPriceLabel.setText("总价");
                    textPrice.setText(String.format("%1$.0f元", mExchange.getPrice()));
                    textBalanceLabel.setText("余额");
                    textBalance.setText(String.format("%1$.0f元", accountBalance));
                    groupPay.setVisibility(View.VISIBLE);
                    button.setText("确认支付");
                }
                // The button appears only after a successful load, so onClickPay cannot run before
                // mExchange is set.
                button.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Starts with the start date. If start and end fall on the same day of the year, it
         * appends the two times in parentheses; otherwise it appends the end month and day after a
         * dash.
         */
        String formatDate(){
            StringBuffer sb = new StringBuffer();
            sb.append(mUtilDateTime.formatDate("%1$TY.%1$Tm.%1$Te", mExchange.getDateTimeStart()));
            Calendar cs = Calendar.getInstance();
            cs.setTimeInMillis(mExchange.getDateTimeStart());
            Calendar ce = Calendar.getInstance();
            ce.setTimeInMillis(mExchange.getDateTimeEnd());
            if (cs.get(Calendar.DAY_OF_YEAR) == ce.get(Calendar.DAY_OF_YEAR)) {
                sb.append("(");
                sb.append(mUtilDateTime.formatDate("%1$TM:%1$TH", mExchange.getDateTimeStart()));
                sb.append("-");
                sb.append(mUtilDateTime.formatDate("%1$TM:%1$TH", mExchange.getDateTimeEnd()));
                sb.append(")");
            } else {
                sb.append("-");
                sb.append(mUtilDateTime.formatDate("%1$Tm.%1$Te", mExchange.getDateTimeEnd()));
            }
            return sb.toString();
        }

        /**
         * Appends the whole-number price only when it is above zero, and the remaining days only
         * when outDay is set.
         */
        String formatDescountString(Discount descount) {
            StringBuffer sb = new StringBuffer(descount.getNode());
            if (descount.getPrice() != null && descount.getPrice() > 0.0) {
                sb.append(String.format(Locale.CHINA, "%1$.0f", descount.getPrice()));
            }
            if (descount.getOutDay() != null) {
                sb.append(String.format(Locale.CHINA, "(剩余:%1$d天)", descount.getOutDay()));
            }
            return sb.toString();
        }

    }

    /**
     * Submits the order and then starts the chosen payment, or goes straight to the order detail
     * when no payment is pending.
     */
    class CommitRequestAsyncTask extends RequestAsyncTask {

        /**
         * Filled in doInBackground and read in onPostExecute. AsyncTask makes the background
         * writes visible there.
         */
        String tn,nonce,merchantId,prepayId,timeStamp,status,paramsMD5;
        Double payMoney,payBalance;
        Integer paySupport;

        @Override
        protected void onPreExecute() {
            showLoading("正在提交订单...", false);
        }

        @Override
        protected HttpResponse doInBackground(String... params) {
            RequestExchange rp = new RequestExchange(getActivity());
            // In support mode the diamond price is cut to an int, so 12.9 diamonds is sent as 12.
            // payMoney and payBalance stay null.
            if(payType == PAY_TYPE_SUPPORT){
                // In support mode the diamond count sent is the diamond price truncated to an int,
                // and payMoney and payBalance stay null.
                paySupport = mExchange.getPriceDiamond().intValue();
            }else{
                payMoney = mExchange.getPrice();
                if(accountBalance!=null){
                    // Only when both the price and the balance are positive is the balance split
                    // off. For example, price 100 and balance 30 give payBalance 30 and payMoney
                    // 70; price 50 and balance 80 give payBalance 50 and payMoney 0. Otherwise
                    // payBalance stays null and the full price is sent.
                    if(payMoney>0.0&&accountBalance>0.0){// 支付金额和余额都大于0,才需要计算
                        if(payMoney>accountBalance){// 支付金额大于余额,支付时支付金额就等于支付金额减去余额,并且支付余额等于全部余额.
                            payBalance = accountBalance;
                            payMoney = payMoney-payBalance;
                        }else{// 支付金额小于或等于余额,支付时支付金额就等于0, 并且支付余额就等于总价
                            payBalance = payMoney;
                            payMoney = 0.0;
                        }
                    }
                    // This covers a negative price that skipped the split. For example, a price of
                    // -5 with a balance of 10 is sent as payMoney 0 and payBalance null.
                    if (payMoney < 0) {
                        payMoney = 0.0;
                    }
                }
            }

            HttpResponse hr;
            try {
                // The last argument is null in support mode. Otherwise it is the selected method
                // string.
                hr = rp.commitOrderExchange(getAccount().getUserId(),exchangeId,payMoney,payBalance,paySupport,name,phone,address,getPayType());
                if (hr.isSuccess()) {
                    JSONObject data = hr.getJsonData();
                    // Each key is read only if present, so any missing one leaves its field null.
                    // tn is the UnionPay transaction number and payStatus decides the next step.
                    if(data.has("tn")){
                        tn = hr.getJsonData().getString("tn");
                    }
                    if (data.has("id")) {
                        orderId = hr.getJsonData().getInt("id");
                    }
                    if(data.has("payStatus")){
                        status = hr.getJsonData().getString("payStatus");
                    }
                    if(data.has("wp")){
                        // data is switched to the nested "wp" object here, after the top-level
                        // keys above have been read. The five WeChat parameters come from this
                        // object.
                        data = data.getJSONObject("wp");
                        if(data.has("noncestr")){
                            nonce = data.getString("noncestr");
                        }
                        if(data.has("partnerid")){
                            merchantId = data.getString("partnerid");
                        }
                        if(data.has("prepayid")){
                            prepayId = data.getString("prepayid");
                        }
                        if(data.has("timestamp")){
                            timeStamp = data.getString("timestamp");
                        }
                        if(data.has("sign")){
                            paramsMD5 = data.getString("sign");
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
            dismissLoading();
            if (!result.isSuccess()) {
                alert(result);
            } else {
                // Only "NONPAYMENT" starts an external payment. Any other status, or none at all,
                // goes straight to the order detail.
                if("NONPAYMENT".equals(status)){
                    if("UNION_PAY".equals(getPayType())){
                        // Starts the UnionPay payment with the tn. The result comes back through
                        // onActivityResult in the "pay_result" extra.
                        UPPayAssistEx.startPayByJAR(getActivity(), PayActivity.class, null, null, tn, Constants.Unionpay.MODE);
                    } else if("WEIXIN_PAY".equals(getPayType())){
                        // The resume code is set before WeChat opens, so onPostResume knows to
                        // read the stored WeChat response when the user returns.
                        setResumeUpdateTypeCode(RESUME_TYPE_WEIXIN);
                        mUtilAPIWeiXin.openWeiXinAppPay("YOUR_WEIXIN_APP_ID", merchantId, prepayId, nonce, timeStamp, paramsMD5);
                    } else {
                        getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                alert("不支持的付款类型!");
                            }
                        }, 150);
                    }
                }else{
                    // The detail screen opens after about 150 ms plus 2000 ms with a loading
                    // message. It uses request code 17428, which onActivityResult checks to close
                    // this screen.
                    getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showLoading(R.string.string_dialog_unionpay_success_redirect, false);
                            getHandler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    dismissLoading();
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("com.dalvoro.framework.common.ID", orderId);
                                    bundle.putInt("com.dalvoro.framework.common.TYPE", ActivityPartyOrderDetail.TYPE_ORDER_EXCHANGE);
                                    startActivity(ActivityPartyOrderDetail.class, 17428, bundle);
                                }
                            }, 2000);
                        }
                    }, 150);
                }
            }
        }

    }

    /**
     * Asks the server whether orderId is now paid. It shows staged loading messages first, to give
     * the payment time to reach the server.
     */
    class ConfirmOrderStatus extends AsyncTask<String, Integer, HttpResponse> {

        String status;

        @Override
        protected HttpResponse doInBackground(String... params) {

            try {
                // Publishes stages 1, 2 and 3 with sleeps of 2000 ms and 500 ms between them, so
                // the query starts about 2.5 seconds later. An interruption skips the remaining
                // waits and stages and goes straight to the query.
                publishProgress(1);// 连接服务器验证订单状态...
                Thread.sleep(2000);
                publishProgress(2);
                Thread.sleep(500);
                publishProgress(3);
            } catch (InterruptedException e) {

            }
            RequestMeeting rm = new RequestMeeting(getActivity());
            HttpResponse hr;
            try {
                hr = rm.confirmOrderStatus(orderId);
                if (hr.isSuccess()) {
                    // payStatus is read from the JSON result here, while the commit task reads its
                    // fields from the JSON data.
                    status = hr.getJsonResult().getString("payStatus");
                }
            } catch (Exception e) {
                e.printStackTrace();
                hr = HttpResponse.createException(e);
            }
            return hr;
        }

        @Override
        protected void onPostExecute(HttpResponse result) {
            dismissLoading();
            if (!result.isSuccess()) {
                // The failed response is handed to the runnable and read back with
                // getInitParams(0). The alert is posted 150 ms later.
                getHandler().postDelayed(new MyRunnable<HttpResponse>(result) {
                    @Override
                    public void run() {
                        alert(getInitParams(0));
                    }
                }, 150);
            } else {
                // "PAID" leads to the same delayed redirect to the order detail as the commit
                // task. Any other status, including a missing one, opens the retry dialog.
                if ("PAID".equals(status)) {
                    getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showLoading(R.string.string_dialog_unionpay_success_redirect, false);
                            getHandler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    dismissLoading();
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("com.dalvoro.framework.common.ID", orderId);
                                    bundle.putInt("com.dalvoro.framework.common.TYPE", ActivityPartyOrderDetail.TYPE_ORDER_EXCHANGE);
                                    startActivity(ActivityPartyOrderDetail.class, 17428, bundle);
                                }
                            }, 2000);
                        }
                    }, 150);
                } else {
                    confirmDialog(R.string.string_uyeo, R.string.string_dialog_confirm_order_error, R.string.string_try_again, R.string.string_finish, new DialogGenerator.DialogListenerConfirm() {
                        @Override
                        public boolean onClickConfirmPositive(View view) {
                            // This button only returns true and starts nothing.
                            return true;
                        }

                        @Override
                        public boolean onClickConfirmNagetive(View view) {
                            getHandler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // The retry is a subclass that skips stage 1 and the 2-second
                                    // wait. It publishes stages 2 and 3 with one 500 ms pause
                                    // before the same query, and its onPostExecute can open this
                                    // dialog again.
                                    executeAsyncTask(new ConfirmOrderStatus() {
                                        @Override
                                        protected HttpResponse doInBackground(String... params) {
                                            try {
                                                publishProgress(2);
                                                Thread.sleep(500);
                                                publishProgress(3);
                                            } catch (InterruptedException e) {

                                            }
                                            RequestMeeting rm = new RequestMeeting(getActivity());
                                            HttpResponse hr;
                                            try {
                                                hr = rm.confirmOrderStatus(orderId);
                                                if (hr.isSuccess()) {
                                                    status = hr.getJsonResult().getString("payStatus");
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                hr = HttpResponse.createException(e);
                                            }
                                            return hr;
                                        }
                                    });
                                }
                            }, 150);
                            return true;
                        }
                    });
                }
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Each stage first hides the current loading view. Stage 1 and stage 3 each show their
            // own message after 150 ms, while stage 2 only hides.
            dismissLoading();
            // The first published value is handed to the runnable and read back with
            // getInitParams(0).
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

}
