/*
 * Shows the diamond recharge packages and the account's diamond balance, lets the user choose a
 * payment channel, and carries a chosen package through payment and a server-side order check.
 * Loading starts in onCreate: MyAsyncTask fills listData and the balance, and MyAdapter renders
 * the list. A package tap runs CommitRequestAsyncTask, which creates the order and hands off to
 * UnionPay, WeChat or Alipay. UnionPay answers through onActivityResult, WeChat through a resume
 * code that onPostResume reads, and Alipay inside its own task. When a channel reports success,
 * ConfirmOrderStatus checks the order using the shared orderId.
 */
package com.evsavia.appointment.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.evsavia.appointment.R;
import com.evsavia.appointment.common.AppComponent;
import com.evsavia.appointment.common.MyUtilUseShareProperty;
import com.evsavia.appointment.common.Mylog;
import com.evsavia.appointment.model.Diamond;
import com.evsavia.appointment.model.MessageLetter;
import com.evsavia.appointment.model.PayResult;
import com.evsavia.appointment.model.Person;
import com.evsavia.appointment.net.CleanNewtipAsyncTask;
import com.evsavia.appointment.net.Constants;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAccount;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestCoin;
import com.evsavia.appointment.net.RequestCommon;
import com.evsavia.appointment.util.UtilAPIWeiXin;
import com.evsavia.appointment.util.UtilBus;
import com.evsavia.appointment.view.MyFontTextView;
import com.evsavia.appointment.wxapi.WXPayEntryActivity;
import com.rey.material.app.BottomSheetDialog;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;
import com.dalvoro.framework.control.DialogGenerator;
import com.dalvoro.framework.control.DialogGeneratorFragment;
import com.dalvoro.framework.util.UtilTextSpan;
import com.dalvoro.frameworkxt.android.common.MyOnClickListener;
import com.dalvoro.frameworkxt.android.common.MyRunnable;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.json.JSONObject;

public class ActivityRechargeDiamond extends BaseActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Resume codes set by the UnionPay and WeChat paths and dispatched in onPostResume after the
     * activity comes back to the front.
     */
    final int RESUME_TYPE_UNIONPAY_SUCCESS = 1;
    final int RESUME_TYPE_UNIONPAY_CANCLE = 2;
    final int RESUME_TYPE_UNIONPAY_ERROR = 3;
    final int RESUME_TYPE_WEIXIN = 4;
    /**
     * orderId is written by CommitRequestAsyncTask and read later by every ConfirmOrderStatus.
     * errorMsg carries the UnionPay failure text from onActivityResult to onPostResume.
     */
    String orderId, errorMsg;
    /**
     * Stays null until the account request in MyAsyncTask succeeds. Every click handler that opens
     * another screen or the payment-type sheet does nothing until then.
     */
    Person mPerson;
    Integer userId;
    /**
     * Balance from the account result's diamondAmount. It stays null when that key is absent, and
     * is then shown as 0.
     */
    Double countDiamond;
    ListView listView;
    BaseAdapter mAdapter;
    View tipRecord;
    MyFontTextView textRecord;
    MyFontTextView textDiamond;
    MyFontTextView textPayType;
    UtilAPIWeiXin mUtilAPIWeiXin;
    /**
     * Package list shared with MyAdapter. MyAsyncTask ends it with one null entry, which the
     * adapter draws as a footer row.
     */
    List<Diamond> listData = new ArrayList<>();
    /**
     * Filled by appComponent.inject(this) in inject().
     */
    @Inject
    UtilBus mUtilBus;
    @Inject
    UtilTextSpan mUtilTextSpan;
    @Inject
    MyUtilUseShareProperty mMyUtilUseShareProperty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built before the views so that it exists before any WeChat payment can start.
        mUtilAPIWeiXin = new UtilAPIWeiXin(this, savedInstanceState);

        initializingView();
        initializingData();

        // Registered after the first load starts, so new-tip changes keep the record badge in step
        // with the stored flag.
        mMyUtilUseShareProperty.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void inject(AppComponent appComponent) {
        super.inject(appComponent);

        appComponent.inject(this);
    }

    @Override
    protected void initializingView() {
        setContentView(R.layout.activity_recharge_diamond);

        // textPayType's tag holds the chosen channel code. CommitRequestAsyncTask reads that tag
        // and sends it to the server as the pay type.
        textRecord = (MyFontTextView) findViewById(R.id.id_2);
        textDiamond = (MyFontTextView) findViewById(R.id.id_3);
        textPayType = (MyFontTextView) findViewById(R.id.id_4);
        tipRecord = findViewById(R.id.id_new_tip);

        listView = (ListView) findViewById(R.id.ListView);
        // The adapter is attached to listView only after the first successful load, in
        // MyAsyncTask.onPostExecute.
        mAdapter = new MyAdapter();
    }

    @Override
    protected void initializingData() {
        // Also run from onPostResume for resume code 17427, so the packages and balance are
        // fetched again.
        executeAsyncTask(new MyAsyncTask());
    }

    @Override
    public void toolbarForwardOnclick(View v) {
        if (mPerson != null) {
            postEnable(v);

            // The record's new-tip flag is cleared on the server before the record screen opens.
            // The tipRecord badge is then updated through onSharedPreferenceChanged when the
            // stored flag changes.
            if (getUtilUserShareProperty().hasNewtip("diamondRecord")) {
                executeAsyncTask(new CleanNewtipAsyncTask(getActivity(), mUtilBus), "diamondRecord");
            }

            startActivity(ActivityDiamondRecord.class);
        }
    }

    public void onClickPayType(View v) {
        if (mPerson != null) {
            postEnable(v);

            // Bottom sheet for choosing the payment channel. It is wrapped in a
            // DialogGeneratorFragment and shown through showDialogIfActive.
            BottomSheetDialog mDialog = new BottomSheetDialog(this, R.style.Material_App_BottomSheetDialog);

            // With attachToRoot true, inflate returns the new LinearLayout wrapper, so the
            // findViewById calls below search the inflated layout beneath it.
            View root = LayoutInflater.from(this).inflate(R.layout.dialog_select_paytype, new LinearLayout(this), true);
            mDialog.setContentView(root);
            mDialog.setCancelable(true);

            DialogGeneratorFragment dialog = DialogGeneratorFragment.newInstance(mDialog);

            // Each option first dismisses the dialog passed to its listener, then sets the label,
            // the channel tag and the icons of textPayType. The tag strings must match the payType
            // values tested in CommitRequestAsyncTask.onPostExecute.
            root.findViewById(R.id.id_0).setOnClickListener(new MyOnClickListener<DialogGeneratorFragment>(dialog) {
                @Override
                public void onClick(View v) {
                    getInitParams(0).dismiss();
                    textPayType.setText("银联支付");
                    textPayType.setTag("UNION_PAY");
                    textPayType.setCompoundDrawablesWithIntrinsicBounds(R.drawable.status_pay_unionpay_recharge, 0, R.drawable.bt_right, 0);
                }
            });
            root.findViewById(R.id.id_1).setOnClickListener(new MyOnClickListener<DialogGeneratorFragment>(dialog) {
                @Override
                public void onClick(View v) {
                    getInitParams(0).dismiss();
                    textPayType.setText("支付宝支付");
                    textPayType.setTag("ALI_PAY");
                    textPayType.setCompoundDrawablesWithIntrinsicBounds(R.drawable.status_pay_alipay_recharge, 0, R.drawable.bt_right, 0);
                }
            });
            root.findViewById(R.id.id_2).setOnClickListener(new MyOnClickListener<DialogGeneratorFragment>(dialog) {
                @Override
                public void onClick(View v) {
                    getInitParams(0).dismiss();
                    textPayType.setText("微信支付");
                    textPayType.setTag("WEIXIN_PAY");
                    textPayType.setCompoundDrawablesWithIntrinsicBounds(R.drawable.status_pay_weixin_recharge, 0, R.drawable.bt_right, 0);
                }
            });
            root.findViewById(R.id.id_3).setOnClickListener(new MyOnClickListener<DialogGeneratorFragment>(dialog) {
                @Override
                public void onClick(View v) {
                    getInitParams(0).dismiss();
                    textPayType.setText("红包支付");
                    textPayType.setTag("RED_PACKET_PAY");
                    textPayType.setCompoundDrawablesWithIntrinsicBounds(R.drawable.status_lucky_money, 0, R.drawable.bt_right, 0);
                }
            });
            // This option only dismisses the sheet and leaves the current channel unchanged.
            root.findViewById(R.id.id_4).setOnClickListener(new MyOnClickListener<DialogGeneratorFragment>(dialog) {
                @Override
                public void onClick(View v) {
                    getInitParams(0).dismiss();
                }
            });

            showDialogIfActive("com.dalvoro.framework.common.DIALOG", dialog);
        }
    }

    /**
     * Called by a package row's price view. The payment type is read when the task is built, so
     * the current selection applies.
     */
    public void onClickPayDiamond(Diamond diamond) {
        executeAsyncTask(new CommitRequestAsyncTask(diamond));
    }

    public void onClickExchangeSupport(View v) {
        if (mPerson != null) {
            // Both the exchange and help screens use request code 17446. A RESULT_OK reply leads
            // to a data reload through resume code 17427.
            startActivity(ActivityExchangeDiamond.class, 17446);
        }
    }

    public void onClickHelp(View v) {
        if (mPerson != null) {
            startActivity(ActivitySupportGiftHelp.class, 17446);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Screens started with 17446 that return RESULT_OK set resume code 17427, so onPostResume
        // reloads the packages and the balance.
        if (requestCode == 17446 && resultCode == RESULT_OK) {
            setResumeUpdateTypeCode(17427);
        }

        //银联
        if (data == null) {
            return;
        }

        Bundle bundle = data.getExtras();
        if (bundle != null && bundle.containsKey("pay_result")) {
            String payResult = bundle.getString("pay_result");

            // success leads to a server check, while fail and cancel only show errorMsg. Any other
            // value sets no resume code.
            if (payResult.equalsIgnoreCase("success")) {
                setResumeUpdateTypeCode(RESUME_TYPE_UNIONPAY_SUCCESS);
            } else if (payResult.equalsIgnoreCase("fail")) {
                errorMsg = "支付失败,请重新支付.";
                setResumeUpdateTypeCode(RESUME_TYPE_UNIONPAY_ERROR);
            } else if (payResult.equalsIgnoreCase("cancel")) {
                errorMsg = "用户取消了支付.";
                setResumeUpdateTypeCode(RESUME_TYPE_UNIONPAY_CANCLE);
            }
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        // The code set in onActivityResult or before the WeChat hand-off picks the action once the
        // activity is back in front.
        switch (resumeUpdateTypeCode()) {
            case RESUME_TYPE_UNIONPAY_SUCCESS:
                executeAsyncTask(new ConfirmOrderStatus());
                break;
            case RESUME_TYPE_UNIONPAY_CANCLE:
            case RESUME_TYPE_UNIONPAY_ERROR:
                alert(errorMsg);
                break;
            case RESUME_TYPE_WEIXIN://微信支付结果
                // The WeChat result is read from what WXPayEntryActivity stored. No stored
                // response is treated like a cancel, errCode 0 leads to a server check, -2 is a
                // cancel, and any other code is a failure.
                WXPayEntryActivity.MyBaseResp resp = WXPayEntryActivity.getRespShareProperty(this);
                if (resp == null) {
                    alert("用户取消了支付.");
                } else if (resp.errCode == 0) {
                    executeAsyncTask(new ConfirmOrderStatus());
                } else if (resp.errCode == -2) {
                    alert("用户取消了支付.");
                } else {
                    alert("支付失败,请重新支付.");
                }
                break;
            // Code 17444 closes this screen. Code 17427 reloads the data.
            case 17444:
                finish();
                break;
            case 17427:
                initializingData();
                break;
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // getChangedNewtip maps the changed preference key to a new-tip name. Only diamondRecord
        // updates the badge. The null check covers calls that arrive before initializingView has
        // run.
        if ("diamondRecord".equals(mMyUtilUseShareProperty.getChangedNewtip(key)) && tipRecord != null) {
            tipRecord.setVisibility(getUtilUserShareProperty().hasNewtip("diamondRecord") ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Loads the packages and then the account, one after the other on the background thread. A
     * failed step leaves its response as the result, which onPostExecute reports with alert.
     */
    class MyAsyncTask extends RequestAsyncTask {
        List<Diamond> diamonds;

        @Override
        protected HttpResponse doInBackground(String... params) {
            RequestCommon requestCommon = new RequestCommon(getActivity());
            RequestAccount requestAccount = new RequestAccount(getActivity());
            HttpResponse response;
            try {
                // The account is requested only if the package list succeeded. If the package list
                // fails, diamonds stays null, but onPostExecute then takes the error branch and
                // never reads it.
                response = requestCommon.getDiamondBag();
                if (response.isSuccess()) {
                    diamonds = getJSONSerializer().deSerialize(response.getJsonDataList(), Diamond.class);
                    if (diamonds == null) {
                        diamonds = new ArrayList<>();
                    }

                    // Null sentinel for the footer row. For example, 3 packages give 4 rows, with
                    // the footer at position 3.
                    diamonds.add(null);

                    response = requestAccount.getCurrentAccountInfo(getAccount().getUserId());
                    if (response.isSuccess()) {
                        if (response.getJsonResult().has("diamondAmount")) {
                            // The balance is read from the result object, while the Person is read
                            // from the data object of the same response.
                            countDiamond = response.getJsonResult().getDouble("diamondAmount");
                        }

                        mPerson = getJSONSerializer().deSerialize(response.getJsonData(), Person.class);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any thrown exception, JSON errors included, is turned into a failed response, so
                // onPostExecute always gets a response to check.
                response = HttpResponse.createException(e);
            }

            return response;
        }

        @Override
        protected void onPostExecute(HttpResponse response) {
            dismissLoading();

            if (!response.isSuccess()) {
                alert(response);
            } else {
                if (!listData.isEmpty()) {
                    listData.clear();
                }

                // The list is replaced instead of appended to, so a reload after returning from
                // another screen does not duplicate rows.
                listData.addAll(diamonds);

                // The first success attaches the adapter, and later reloads only refresh it.
                if (listView.getAdapter() == null) {
                    listView.setAdapter(mAdapter);
                } else {
                    mAdapter.notifyDataSetChanged();
                }

                // A double operand picks the double branch of the conditional, so %f always gets a
                // double. %.0f rounds, so 120.6 shows as "121", and a missing balance shows as
                // "0".
                textDiamond.setText(String.format("%1$.0f", countDiamond == null ? 0 : countDiamond));

                tipRecord.setVisibility(getUtilUserShareProperty().hasNewtip("diamondRecord") ? View.VISIBLE : View.GONE);
            }
        }

        @Override
        protected void onPreExecute() {
            showLoading(R.string.string_loading, false);
        }
    }

    /**
     * Two row types share one ListView: 0 for a package and 1 for the null footer.
     * getViewTypeCount returns 2 so that recycled views are only reused for rows of the same type.
     */
    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return listData.size();
        }

        @Override
        public Object getItem(int position) {
            return listData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            return listData.get(position) == null ? 1 : 0;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            switch (getItemViewType(position)) {
                case 0:
                    if (convertView == null) {
                        convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_rechange_diamond, parent, false);

                        // The click listener is attached only when a row is first inflated. At
                        // click time it reads the Diamond from the row's id_value tag. That tag is
                        // rebound on every getView, so a recycled row pays for the package it
                        // currently shows.
                        convertView.findViewById(R.id.id_2).setOnClickListener(new MyOnClickListener<View>(convertView) {
                            @Override
                            public void onClick(View v) {
                                postEnable(v);

                                onClickPayDiamond((Diamond) getInitParams(0).getTag(R.id.id_value));
                            }
                        });
                    }

                    Diamond diamond = (Diamond) getItem(position);

                    convertView.setTag(R.id.id_value, diamond);

                    MyFontTextView textDiamond = (MyFontTextView) convertView.findViewById(R.id.id_1);
                    MyFontTextView textPrice = (MyFontTextView) convertView.findViewById(R.id.id_2);

                    // A null diamond count shows as 0. For example, 500.0 is formatted as "500易元".
                    textDiamond.setText(String.format("%1$.0f易元", diamond.getDiamond() == null ? 0.0 : diamond.getDiamond().doubleValue()));
                    textPrice.setText(String.format("充值 ¥ %1$.0f", diamond.getPrice()));
                    break;
                case 1:
                    if (convertView == null) {
                        convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_rechange_diamond_foot, parent, false);
                    }
                    break;
            }

            return convertView;
        }
    }

    /**
     * Creates the recharge order and keeps the channel-specific payment parameters from the reply
     * for onPostExecute. These are tn for UnionPay, the wp fields for WeChat and aliPayInfo for
     * Alipay.
     */
    class CommitRequestAsyncTask extends RequestAsyncTask {
        Diamond diamond;
        String tn,
                merchantId, timeStamp, nonce, prepayId, paramsMD5, status,
                aliPaySignature;
        String payType;

        MessageLetter messageLetter = new MessageLetter();

        public CommitRequestAsyncTask(Diamond diamond) {
            super();

            this.diamond = diamond;
            // Read on the UI thread when the task is built, so changing the channel while the
            // request runs does not affect this order.
            payType = (String) textPayType.getTag();
        }

        @Override
        protected HttpResponse doInBackground(String... params) {
            RequestCoin requestCoin = new RequestCoin(getActivity());
            HttpResponse response;

            try {
                response = requestCoin.rechargeDiamond(getAccount().getUserId(), payType, diamond.getPrice(), diamond.getDiamond());
                if (response.isSuccess()) {
                    // Each key is optional. Values that are absent stay null, and onPostExecute
                    // hands whatever is present to the SDK for the chosen channel.
                    JSONObject json = response.getJsonData();

                    if (json.has("tn")) {
                        tn = response.getJsonData().getString("tn");
                    }

                    if (json.has("id")) {
                        // The order id goes into the activity field and not the task, because
                        // every later ConfirmOrderStatus instance reads it from there.
                        orderId = response.getJsonData().getString("id");
                    }

                    if (json.has("payStatus")) {
                        status = response.getJsonData().getString("payStatus");
                    }

                    // The WeChat block maps the server's names to the SDK arguments: noncestr to
                    // nonce, partnerid to merchantId, prepayid to prepayId, timestamp to
                    // timeStamp, and sign to paramsMD5.
                    if (json.has("wp")) {
                        json = json.getJSONObject("wp");

                        if (json.has("noncestr")) {
                            nonce = json.getString("noncestr");
                        }
                        if (json.has("partnerid")) {
                            merchantId = json.getString("partnerid");
                        }
                        if (json.has("prepayid")) {
                            prepayId = json.getString("prepayid");
                        }
                        if (json.has("timestamp")) {
                            timeStamp = json.getString("timestamp");
                        }
                        if (json.has("sign")) {
                            paramsMD5 = json.getString("sign");
                        }
                    }

                    if (json.has("aliPayInfo")) {
                        aliPaySignature = json.getString("aliPayInfo");
                    }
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

            // Only the NONPAYMENT status starts an SDK payment. Any other status from a successful
            // reply, including a null status when payStatus was missing, is treated as already
            // paid and closes the screen with RESULT_OK.
            if (!response.isSuccess()) {
                alert(response);
            } else if ("NONPAYMENT".equals(status)) {
                // UnionPay runs PayActivity, and its outcome arrives in onActivityResult as the
                // pay_result extra.
                if ("UNION_PAY".equals(payType)) {
                    //银联
                    UPPayAssistEx.startPayByJAR(getActivity(), PayActivity.class, null, null, tn, Constants.Unionpay.MODE);
                } else if ("WEIXIN_PAY".equals(payType)) {
                    //微信
                    setResumeUpdateTypeCode(RESUME_TYPE_WEIXIN);
                    // The WeChat resume code is set before the WeChat app opens, so that
                    // onPostResume reads the stored WeChat response when the user comes back.
                    mUtilAPIWeiXin.openWeiXinAppPay("YOUR_WEIXIN_APP_ID", merchantId, prepayId, nonce, timeStamp, paramsMD5);
                } else if ("ALI_PAY".equals(payType)) {
                    //阿里支付
                    executeAsyncTask(new AsyncTask<String, Integer, HttpResponse>() {
                        // Alipay runs in its own AsyncTask because PayTask.pay blocks until the
                        // user finishes. aliPaySignature is passed as params[0], and the parsed
                        // result is kept in payResult for onPostExecute.
                        String signature;
                        PayResult payResult;

                        @Override
                        protected HttpResponse doInBackground(String... params) {
                            signature = params[0];

                            // 构造PayTask 对象
                            PayTask alipay = new PayTask(getActivity());
                            // 调用支付接口，获取支付结果
                            String result = alipay.pay(signature, true);

                            // A null result leaves payResult null, and onPostExecute reports that
                            // as a failed payment.
                            if (result != null) {
                                payResult = new PayResult(result);
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(HttpResponse response) {
                            if (payResult == null) {
                                alert("支付失败 请重新支付");
                            } else {
                                String resultStatus = payResult.getResultStatus();
                                // resultStatus 为"9000"则代表支付成功
                                if (TextUtils.equals(resultStatus, "9000")) {
                                    // Only status 9000 leads to the server check. For 8000 a short
                                    // toast says the result is still being confirmed, and no check
                                    // is started.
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
                    // An unknown or unset channel tag lands here. The alert is posted 150 ms
                    // later, after dismissLoading has run.
                    getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            alert("不支持的付款类型!");
                        }
                    }, 150);
                }
            } else {
                //支付成功
                postDelayed(new Runnable() {
                    // Already-paid orders return RESULT_OK with the incoming intent and close the
                    // screen.
                    @Override
                    public void run() {
                        setResult(RESULT_OK, getIntent());
                        finish();
                    }
                });
            }
        }

        @Override
        protected void onPreExecute() {
            showLoading(R.string.string_dialog_requesting, false);
        }
    }

    /**
     * Checks the order's pay status with the server after a payment is reported done. Before the
     * request it waits about 2.5 s while swapping loading hints. PAID closes the screen with
     * RESULT_OK, and any other status offers a retry.
     */
    class ConfirmOrderStatus extends AsyncTask<String, Integer, HttpResponse> {
        String status;

        @Override
        protected HttpResponse doInBackground(String... params) {
            try {
                // Progress steps drive onProgressUpdate: 1 shows the first hint, 2 only dismisses
                // it, and 3 shows the confirming message. The request itself is sent only after
                // both sleeps.
                publishProgress(1);
                Thread.sleep(2000);

                publishProgress(2);
                Thread.sleep(500);

                publishProgress(3);
            } catch (InterruptedException e) {

            }

            RequestCoin requestCoin = new RequestCoin(getActivity());
            HttpResponse response;
            try {
                // Uses the orderId stored by the last CommitRequestAsyncTask. Status stays null
                // unless the response succeeds, so failures go to the alert branch.
                response = requestCoin.confirmOrderStatus(orderId);

                if (response.isSuccess()) {
                    status = response.getJsonResult().getString("payStatus");

                    response.getJsonResult().has("successTime");
                }
            } catch (Exception e) {
                e.printStackTrace();
                response = HttpResponse.createException(e);
            }

            return response;
        }

        @Override
        protected void onPostExecute(HttpResponse response) {
            dismissLoading();

            // The error alert is delayed 150 ms so that it opens after the loading dialog that was
            // just dismissed.
            if (!response.isSuccess()) {
                getHandler().postDelayed(new MyRunnable<HttpResponse>(response) {
                    @Override
                    public void run() {
                        alert(getInitParams(0));
                    }
                }, 150);
            } else if ("PAID".equals(status)) {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setResult(RESULT_OK, getIntent());
                        finish();
                    }
                });
            } else {
                // Any status other than PAID, for a successful request, shows this dialog. The
                // negative callback schedules a retry 150 ms later, and the positive callback only
                // returns true.
                confirmDialog(R.string.string_uyeo,
                        R.string.string_dialog_confirm_coin_error,
                        R.string.string_try_again, R.string.string_finish, new DialogGenerator.DialogListenerConfirm() {
                            @Override
                            public boolean onClickConfirmNagetive(View v) {
                                getHandler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The retry skips the first 2 s wait and queries the
                                        // recharge order's status again. It inherits
                                        // onPostExecute, so a second unpaid result shows this
                                        // dialog again and the retry can repeat.
                                        executeAsyncTask(new ConfirmOrderStatus() {
                                            @Override
                                            protected HttpResponse doInBackground(String... params) {
                                                try {
                                                    publishProgress(2);
                                                    Thread.sleep(500);

                                                    publishProgress(3);
                                                } catch (InterruptedException e) {

                                                }

                                                RequestCoin requestCoin = new RequestCoin(getActivity());
                                                HttpResponse response;
                                                try {
                                                    response = requestCoin.confirmOrderStatus(orderId);

                                                    if (response.isSuccess()) {
                                                        status = response.getJsonResult().getString("payStatus");
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    response = HttpResponse.createException(e);
                                                }

                                                return response;
                                            }
                                        });
                                    }
                                }, 150);

                                return true;
                            }

                            @Override
                            public boolean onClickConfirmPositive(View v) {
                                return true;
                            }
                        });
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Each step first removes the current loading dialog, then posts the new one 150 ms
            // later. Step 2 has no case, so it only leaves a short gap with no dialog before step
            // 3.
            dismissLoading();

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
