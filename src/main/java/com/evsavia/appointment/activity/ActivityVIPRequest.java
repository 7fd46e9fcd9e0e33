/*
 * Runs a VIP membership purchase screen. It loads the current account and the VIP description
 * named in the launch intent, then fills in the price and the contact fields. On the pay click it
 * submits an order with the chosen channel, UnionPay, WeChat or Alipay, and starts that channel's
 * payment. Once the channel reports success, it asks the server whether the order is paid. The
 * tasks and callbacks share activity fields: orderId from the order task feeds every status check,
 * and a resume type code plus errorMsg carry a payment outcome from onActivityResult or the order
 * task to onPostResume. There, dialogs are shown or the status check is started.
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
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.evsavia.appointment.R;
import com.evsavia.appointment.common.AppComponent;
import com.evsavia.appointment.model.Discount;
import com.evsavia.appointment.model.PayResult;
import com.evsavia.appointment.model.Person;
import com.evsavia.appointment.net.Constants;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAccount;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestComment;
import com.evsavia.appointment.net.RequestMeeting;
import com.evsavia.appointment.net.RequestVip;
import com.evsavia.appointment.util.MyToast;
import com.evsavia.appointment.util.MyUtilDateTime;
import com.evsavia.appointment.util.UtilAPIWeiXin;
import com.evsavia.appointment.util.UtilUnionpay;
import com.evsavia.appointment.view.MyFontButton;
import com.evsavia.appointment.view.MyFontEditText;
import com.evsavia.appointment.view.MyFontTextView;
import com.evsavia.appointment.wxapi.WXPayEntryActivity;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;
import com.dalvoro.framework.control.DialogGenerator;
import com.dalvoro.framework.util.UtilTextSpan;
import com.dalvoro.framework.util.view.inject.InjectId;
import com.dalvoro.framework.util.view.inject.Injector;
import com.dalvoro.framework.view.ViewToggleButton;
import com.dalvoro.frameworkxt.android.common.MyRunnable;
import com.dalvoro.frameworkxt.serializer.json.JSONEntity;
import com.dalvoro.frameworkxt.serializer.json.JSONField;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import java.io.Serializable;
import java.util.Locale;

import javax.inject.Inject;

import org.json.JSONObject;

/**
 * Relies on inherited BaseActivity helpers: executeAsyncTask, alert, showLoading, getHandler and
 * the resume update type code that onPostResume switches on.
 */
public class ActivityVIPRequest extends BaseActivity {

    @InjectId(id = R.id.id_0)
    ImageView imageView;
    @InjectId(id = R.id.id_1)
    MyFontTextView textTitle;
    @InjectId(id = R.id.id_2)
    MyFontTextView textPrice;
    @InjectId(id = R.id.id_3)
    MyFontTextView textAddress;
    @InjectId(id = R.id.id_4)
    MyFontEditText editName;
    @InjectId(id = R.id.id_5)
    MyFontEditText editPhone;
    @InjectId(id = R.id.id_6)
    MyFontTextView textUyeoMoney;
    @InjectId(id = R.id.id_7)
    MyFontTextView textUyeoMoneyStatus;
    @InjectId(id = R.id.id_8)
    LinearLayout groupPay;
    /**
     * The three pay-type toggles act as one single-choice group: onClickPayType checks exactly one
     * of them, and getPayType turns the checked one into the server's pay-type string.
     */
    @InjectId(id = R.id.id_9)
    ViewToggleButton payTypeWeixin;
    @InjectId(id = R.id.id_10)
    ViewToggleButton payTypeAliPay;
    @InjectId(id = R.id.id_11)
    ViewToggleButton payTypeUnion;
    /**
     * Set to the price label and made visible only after the account and VIP data have loaded.
     */
    @InjectId(id = R.id.id_12)
    MyFontButton button;

    /**
     * 接头人姓名
     */
    String connecterName;
    /**
     * 接头电话
     */
    String connecterPhone;

    /**
     * Filled by MyRequestAsyncTask from the VIP lookup; its onPostExecute reads it to draw the
     * image, title and prices.
     */
    VipDescription mVipDescription;
    /**
     * Comes from the launch intent; stays null when the intent has no extras, and is still passed
     * to the VIP lookup.
     */
    String vipId;

    @Inject
    UtilTextSpan mUtilTextSpan;
    @Inject
    JSONSerializer mJSONSerializer;
    /**
     * 余币
     */
    Double diamondCount;

    /**
     * Set only when the account request succeeds; the success branch of MyRequestAsyncTask reads
     * its name and phone.
     */
    Person mPerson;
    @Inject
    MyUtilDateTime mUtilDateTime;

    /**
     * Written by CommitRequestAsyncTask when the order response has an "id"; every
     * ConfirmOrderStatus run sends this value to the server.
     */
    Integer orderId;
    /**
     * Set in onActivityResult for a failed or cancelled UnionPay payment and shown later by
     * onPostResume.
     */
    String errorMsg;

    UtilUnionpay mUtilUnionpay;
    UtilAPIWeiXin mUtilAPIWeiXin;

    /**
     * Resume codes: onActivityResult or the order task stores one, and onPostResume acts on it
     * once the activity is back in front. The literal 17444 is a further code that makes
     * onPostResume finish the activity.
     */
    final int RESUME_TYPE_UNIONPAY_SUCCESS = 1;
    final int RESUME_TYPE_UNIONPAY_CANCLE = 2;
    final int RESUME_TYPE_UNIONPAY_ERROR = 3;
    final int RESUME_TYPE_WEIXIN = 4;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The payment helpers are built before the views and data; the WeChat helper also gets the
        // saved state bundle.
        mUtilUnionpay = new UtilUnionpay(this);
        mUtilAPIWeiXin = new UtilAPIWeiXin(this, savedInstanceState);
        // 传过来的参数
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            vipId = bundle.getString("com.dalvoro.framework.common.ID");
        }
        // The view must be injected before the data task starts, because the task's onPostExecute
        // writes into the injected views.
        initializingView();
        initializingData();
    }


    @Override
    protected void inject(AppComponent appComponent) {
        super.inject(appComponent);
        // Hands this activity to the component so the @Inject fields get filled.
        appComponent.inject(this);
    }

    @Override
    protected void initializingView() {
        setContentView(R.layout.activity_vip_request);
        // Must come after setContentView, since the injector looks the ids up in the inflated
        // layout.
        Injector.injecting(this);
    }

    @Override
    protected void initializingData() {
        // Starts the account and VIP load; all display work happens in that task's onPostExecute.
        executeAsyncTask(new MyRequestAsyncTask());
    }

    public void onClickPayType(View view) {
        // Expects the clicked row to be a ViewGroup whose second child (index 1) is one of the
        // toggles. For example, tapping the Alipay row finds payTypeAliPay, so only Alipay ends up
        // checked. A row whose child matches no toggle changes nothing.
        View tg = ((ViewGroup) view).getChildAt(1);
        if (tg == payTypeUnion) {
            payTypeUnion.setChecked(true);
            payTypeWeixin.setChecked(false);
            payTypeAliPay.setChecked(false);
        } else if (tg == payTypeAliPay) {
            payTypeUnion.setChecked(false);
            payTypeAliPay.setChecked(true);
            payTypeWeixin.setChecked(false);
        } else if (tg == payTypeWeixin) {
            payTypeUnion.setChecked(false);
            payTypeAliPay.setChecked(false);
            payTypeWeixin.setChecked(true);
        }
    }

    public void onClickPay(View view) {
        // Values are trimmed, so a name of only spaces counts as empty. The name is checked before
        // the phone, and the phone's format is not checked.
        connecterPhone = editPhone.getText().toString().trim();
        connecterName = editName.getText().toString().trim();
        if (connecterName.equals("")) {
            alert("请输入姓名!");
        } else if (connecterPhone.equals("")) {
            alert("请输入手机号码!");
        } else {
                // The pay type is not checked here; with no toggle checked, getPayType gives null
                // and that null goes to the server.
                executeAsyncTask(new CommitRequestAsyncTask());
        }
    }

    /**
     * 支付类型
     **/
    String getPayType() {
        // Checks in the order Alipay, UnionPay, WeChat, so if several were somehow checked, Alipay
        // wins; returns null when none is checked.
        return payTypeAliPay.isChecked() ? "ALI_PAY" : payTypeUnion.isChecked() ? "UNION_PAY"
                : payTypeWeixin.isChecked() ? "WEIXIN_PAY" : null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Nothing happens when no result Intent comes back.
        if (data != null) {
            Bundle bundle = data.getExtras();
            // The UnionPay payment screen reports through the "pay_result" extra: "success",
            // "fail" or "cancel" picks a resume code, and any other value leaves the code
            // unchanged.
            if (bundle != null && bundle.containsKey("pay_result")) {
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
            // For request code 17428 with RESULT_OK, the returned data is passed on as this
            // activity's own result, and code 17444 is set so onPostResume closes the activity.
            switch (resultCode) {
                case Activity.RESULT_OK:
                    switch (requestCode) {
                        case 17428:
                            setResult(Activity.RESULT_OK, data);
                            setResumeUpdateTypeCode(17444);
                            break;
                    }
                    break;
            }

        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Runs after the activity is back in front, so dialogs and the status task started here
        // appear over this screen and not over the payment app.
        switch (resumeUpdateTypeCode()) {
            case RESUME_TYPE_UNIONPAY_SUCCESS:
                executeAsyncTask(new ConfirmOrderStatus());
                break;
            case RESUME_TYPE_UNIONPAY_CANCLE:
            case RESUME_TYPE_UNIONPAY_ERROR:
                alert(errorMsg);
                break;

            case RESUME_TYPE_WEIXIN:
                // The WeChat callback activity keeps the last payment response; finding none is
                // treated the same as a user cancel.
                WXPayEntryActivity.MyBaseResp resp = WXPayEntryActivity.getRespShareProperty(this);
                if (resp == null) {
                    alert("用户取消了支付.");
                } else {
                    // 0: 支付成功, -2: 用户取消
                    if (resp.errCode == 0) {
                        executeAsyncTask(new ConfirmOrderStatus());
                    } else if (resp.errCode == -2) {
                        alert("用户取消了支付.");
                    } else {
                        alert("支付失败,请重新支付.");
                    }
                }

                break;
            // Set only after a forwarded RESULT_OK for request 17428; closes this screen.
            case 17444:
                this.finish();
                break;
            default:
                break;
        }
    }


    /**
     * VIP 描述
     */
    @JSONEntity
    public static class VipDescription implements Serializable {
        @JSONField(name = "name", type = JSONField.TYPE_STRING)
        String name;
        @JSONField(name = "id", type = JSONField.TYPE_INTEGER)
        Integer id;
        /**
         * Holds the JSON "imgName" value, which the image loader resolves by name.
         */
        @JSONField(name = "imgName", type = JSONField.TYPE_STRING)
        String image;
        /**
         * A whole amount in yuan per year. For example, 365 is shown as "365元/年" and the button
         * reads "365元确认".
         */
        @JSONField(name = "price", type = JSONField.TYPE_INTEGER)
        Integer price;
        @JSONField(name = "createTime", type = JSONField.TYPE_LONG)
        Long date;
    }


    /***********
     * 加载账户与VIP信息
     ******************/
    class MyRequestAsyncTask extends RequestAsyncTask {

        @Override
        protected void onPreExecute() {
            // Covers the account and VIP requests until onPostExecute dismisses it.
            showLoading(R.string.string_loading, false);
        }

        /**
         * The returned response is the account one, unless the account request succeeds and the
         * VIP lookup does not, in which case the VIP response is returned instead.
         */
        @Override
        protected HttpResponse doInBackground(String... params) {
            RequestAccount rc = new RequestAccount(getActivity());
            try {
                HttpResponse hr = rc.getCurrentAccountInfo(getAccount().getUserId());
                if (hr.isSuccess()) {
                    JSONObject jsonObject = hr.getJsonResult();
                    // The coin balance is read from the result object, while the Person is built
                    // from the data object of the same response.
                    if (jsonObject.has("diamondAmount")) {
                        diamondCount = jsonObject.getDouble("diamondAmount");
                    }
                    mPerson = getJSONSerializer().deSerialize(hr.getJsonData(), Person.class);
                }
                // The VIP lookup runs even if the account request failed; in that case the account
                // failure is what gets returned.
                HttpResponse vipResponse = new RequestComment(getActivity()).getVipDiscretionById(vipId);
                if (vipResponse.isSuccess()) {
                    mVipDescription = getJSONSerializer().deSerialize(vipResponse.getJsonData(), VipDescription.class);
                } else if (hr.isSuccess()) {
                    return vipResponse;
                }
                return hr;
            } catch (Exception e) {
                e.printStackTrace();
                // Exceptions become a failed HttpResponse so onPostExecute handles network and
                // parse errors the same way as server errors.
                return HttpResponse.createException(e);
            }
        }

        @Override
        protected void onPostExecute(HttpResponse result) {
            dismissLoading();
            if (!result.isSuccess()) {
                alert(result.getMessage(), new DialogGenerator.DialogListenerAlert() {
                    @Override
                    public boolean onClickAlterPositive(View view) {
                        // finish is posted to the handler, so it runs after the dialog callback
                        // has returned.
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
                getUtilImageLoader().displayImageName(mVipDescription.image, imageView, R.drawable.shape_color_image_loading);
                textTitle.setText(mVipDescription.name);
                textPrice.setText(String.format("%1$d元/年", mVipDescription.price));
                editName.setText(mPerson.getName() == null ? "" : mPerson.getName());
                // connecterPhone is set only by a pay click, so on the first load the profile
                // phone number fills the field.
                editPhone.setText(connecterPhone != null ? connecterPhone : mPerson.getPhoneNumber());
                button.setText(String.format("%1$d元确认", mVipDescription.price));
                button.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Builds the discount's node text, adds its price rounded to a whole number when positive,
         * then the days left. For example, node "折扣", price 12.6 and 3 days give "折扣13(剩余:3天)".
         */
        String formatDescountString(Discount descount) {
            StringBuffer sb = new StringBuffer(descount.getNode());
            if (descount.getPrice() != null && descount.getPrice() > 0) {
                sb.append(String.format(Locale.CHINA, "%1$.0f", descount.getPrice()));
            }
            if (descount.getOutDay() != null) {
                sb.append(String.format(Locale.CHINA, "(剩余:%1$d天)", descount.getOutDay()));
            }
            return sb.toString();
        }
    }


    /************
     * 确认完成订单
     *********************/
    class ConfirmOrderStatus extends AsyncTask<String, Integer, HttpResponse> {

        /**
         * The order's "payStatus" from the check; only "PAID" counts as success in onPostExecute.
         */
        String status;

        @Override
        protected HttpResponse doInBackground(String... params) {
            try {
                // Progress runs in stages: stage 1 shows the confirming hint at once, stage 2
                // comes after 2 s, and stage 3 comes 0.5 s later and shows the confirm message.
                // The server is queried only after about 2.5 s.
                publishProgress(1);
                Thread.sleep(2000);
                publishProgress(2);
                Thread.sleep(500);
                publishProgress(3);
            } catch (InterruptedException e) {
            }
            RequestMeeting rm = new RequestMeeting(getActivity());
            try {
                // The same order id as the one returned by CommitRequestAsyncTask.
                HttpResponse hr = rm.confirmOrderStatus(orderId);
                if (hr.isSuccess()) {
                    status = hr.getJsonResult().getString("payStatus");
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
                // The failed response travels into the runnable as init parameter 0, and the alert
                // comes 150 ms after the loading dialog is dismissed.
                getHandler().postDelayed(new MyRunnable<HttpResponse>(result) {
                    @Override
                    public void run() {
                        alert(getInitParams(0));
                    }
                }, 150);
            } else {
                if ("PAID".equals(status)) {
                    if (result.getMessage() != null) {
                        MyToast.toast(getActivity(), result.getMessage());
                    }
                    // setResult(RESULT_OK) is done before the success dialog, so the caller sees
                    // success whenever the activity finishes; finish waits for the dialog's button
                    // plus 200 ms.
                    getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoading();
                            setResult(RESULT_OK);
                            alert("恭喜你购买VIP成功.", new DialogGenerator.DialogListenerAlert() {
                                @Override
                                public boolean onClickAlterPositive(View view) {
                                    getHandler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            finish();
                                        }
                                    }, 200);
                                    return true;
                                }
                            });
                        }
                    }, 150);
                } else {
                    // Any status other than "PAID" gets a dialog offering another check. The
                    // negative callback queues a new check, while the positive one only closes the
                    // dialog and leaves the screen open.
                    confirmDialog(R.string.string_uyeo, R.string.string_dialog_confirm_order_error, R.string.string_try_again, R.string.string_finish,
                            new DialogGenerator.DialogListenerConfirm() {
                                @Override
                                public boolean onClickConfirmNagetive(View view) {
                                    getHandler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // This retry overrides doInBackground to start at
                                            // stage 2, skipping the confirming hint and the 2 s
                                            // wait, so the query goes out after about 0.5 s.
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
                                                    try {
                                                        HttpResponse hr = rm.confirmOrderStatus(orderId);
                                                        if (hr.isSuccess()) {
                                                            status = hr.getJsonResult().getString("payStatus");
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
                                    return true;
                                }

                                @Override
                                public boolean onClickConfirmPositive(View view) {
                                    return true;
                                }
                            });
                }
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Each stage first dismisses the current loading dialog, then shows the next one after
            // 150 ms. Stage 2 shows nothing, so no dialog is up during the remaining wait.
            dismissLoading();
            getHandler().postDelayed(new MyRunnable<Integer>(values[0]) {
                @Override
                public void run() {
                    int type = getInitParams(0);
                    switch (type) {
                        case 1:
                            showLoading(R.string.string_hint_confirm_order, false);
                            break;
                        case 2:
                            break;
                        case 3:
                            showLoading(R.string.string_dialog_confirm_order, false);
                            break;
                        default:
                            break;
                    }
                }
            }, 150);
        }
    }


    /*************
     * 提交VIP订单
     **************/
    class CommitRequestAsyncTask extends RequestAsyncTask {

        /**
         * These fields hold the WeChat payment parameters read from the "wp" object of the order
         * response.
         */
        String prepayId;
        /**
         * UnionPay transaction number that the UnionPay SDK needs to start the payment.
         */
        String tn;
        String nonce;
        String merchantId;
        String paramsMD5;
        String timeStamp;
        Double payMoney;
        Double payDiamond;
        /**
         * The order's "payStatus" from the commit response; "NONPAYMENT" means a channel payment
         * must still be started.
         */
        String status;
        /**
         * Order string from "aliPayInfo", passed to the Alipay task as its only parameter.
         */
        String aliPaySignature;
        Double payBalance;

        @Override
        protected void onPreExecute() {
            showLoading("正在提交订单...",false);
        }

        @Override
        protected HttpResponse doInBackground(String... params) {
            RequestVip rp = new RequestVip(getActivity());
            try {
                // Sends the user id, the trimmed contact phone and name, and the chosen pay type.
                HttpResponse hr = rp.commitOrder(getAccount().getUserId(),connecterPhone,connecterName,getPayType());
                if (hr.isSuccess()) {
                    JSONObject jsonData = hr.getJsonData();
                    if (jsonData.has("tn")) {
                        tn = hr.getJsonData().getString("tn");
                    }
                    if(jsonData.has("id")){
                        // Written to the activity field so that later ConfirmOrderStatus runs
                        // query this order.
                        orderId  = hr.getJsonData().getInt("id");
                    }
                    if (jsonData.has("payStatus")) {
                        status = hr.getJsonData().getString("payStatus");
                    }
                    if(jsonData.has("wp")){
                        // The nested "wp" object maps noncestr, partnerid, prepayid, timestamp and
                        // sign to the WeChat fields; any key it lacks leaves that field null.
                        jsonData = jsonData.getJSONObject("wp");
                        if (jsonData.has("noncestr")) {
                            nonce = jsonData.getString("noncestr");
                        }
                        if (jsonData.has("partnerid")) {
                            merchantId = jsonData.getString("partnerid");
                        }
                        if (jsonData.has("prepayid")) {
                            prepayId = jsonData.getString("prepayid");
                        }
                        if (jsonData.has("timestamp")) {
                            timeStamp = jsonData.getString("timestamp");
                        }
                        if (jsonData.has("sign")) {
                            paramsMD5 = jsonData.getString("sign");
                        }
                    }
                    if(jsonData.has("aliPayInfo")){
                        aliPaySignature = jsonData.getString("aliPayInfo");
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
                // Any status other than "NONPAYMENT", including a missing one, takes the success
                // branch without starting a payment channel.
                if("NONPAYMENT".equals(status)){
                    if ("UNION_PAY".equals(getPayType())) {
                        // Starts the UnionPay payment screen with the transaction number; its
                        // answer comes back through onActivityResult as "pay_result".
                        UPPayAssistEx.startPayByJAR(getActivity(), PayActivity.class, null, null, tn, Constants.Unionpay.MODE);
                    } else if ("WEIXIN_PAY".equals(getPayType())) {
                        // The resume code is set before WeChat opens, so onPostResume reads the
                        // WeChat response when the user comes back.
                        setResumeUpdateTypeCode(RESUME_TYPE_WEIXIN);
                        mUtilAPIWeiXin.openWeiXinAppPay("YOUR_WEIXIN_APP_ID", merchantId, prepayId, nonce, timeStamp, paramsMD5);
                    } else if ("ALI_PAY".equals(getPayType())) {
                        // PayTask.pay blocks until Alipay returns, so it runs in its own
                        // background task; a null result leaves payResult null, which is reported
                        // as a failure.
                        executeAsyncTask(new AsyncTask<String, Integer, HttpResponse>() {
                            String signature;
                            PayResult payResult;

                            @Override
                            protected HttpResponse doInBackground(String... params) {
                                signature = params[0];
                                PayTask alipay = new PayTask(getActivity());
                                String result = alipay.pay(signature, true);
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
                                    // Only "9000" leads to a server check. "8000" shows just a
                                    // toast saying the result is being confirmed, and every other
                                    // status is reported as a failure.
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
                    }else{
                        // Pay type matched no channel, for example null when no toggle was
                        // checked; the alert is delayed 150 ms after the loading dialog is
                        // dismissed.
                        getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                alert("不支持的付款类型!");
                            }
                        }, 150);
                    }
                }else{
                    if (result.getMessage() != null) {
                        MyToast.toast(getActivity(), result.getMessage());
                    }
                    getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoading();
                            // Same success ending as ConfirmOrderStatus: the result is set first,
                            // and the activity closes 200 ms after the dialog's button is pressed.
                            setResult(RESULT_OK);
                            alert("恭喜你购买VIP成功.", new DialogGenerator.DialogListenerAlert() {
                                @Override
                                public boolean onClickAlterPositive(View view) {
                                    getHandler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            finish();
                                        }
                                    }, 200);
                                    return true;
                                }
                            });
                        }
                    }, 150);
                }
            }
        }
    }

}
