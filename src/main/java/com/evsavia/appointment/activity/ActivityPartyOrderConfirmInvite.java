/*
 * Shows an order-confirmation screen where the current user pays for a party on behalf of an
 * invited user, then submits the order and runs the chosen payment channel. onCreate reads the
 * party id, invited user id, chat username, message id and phone from the intent extras.
 * MyRequestAsyncTask then loads the party, the current account, the invited person and the
 * coupons, and updatePartyUIData fills the form. Click handlers change the shared payType and
 * selectedCoupon fields and refresh the button from getPayMoney. onClickPay runs
 * CommitRequestAsyncTask, whose reply either launches UnionPay, WeChat or Alipay, or sends a chat
 * notice and opens the order detail. Payment results come back through onActivityResult or
 * onPostResume, and both lead to ConfirmOrderStatus before the same notice-and-redirect step.
 */
package com.evsavia.appointment.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.evsavia.appointment.R;
import com.evsavia.appointment.common.AppComponent;
import com.evsavia.appointment.model.Account;
import com.evsavia.appointment.model.Coupon;
import com.evsavia.appointment.model.MySQLPersister;
import com.evsavia.appointment.model.Party;
import com.evsavia.appointment.model.PayResult;
import com.evsavia.appointment.model.Person;
import com.evsavia.appointment.model.Vip;
import com.evsavia.appointment.net.Constants;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAccount;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestMeeting;
import com.evsavia.appointment.net.RequestParty;
import com.evsavia.appointment.net.RequestPerson;
import com.evsavia.appointment.util.MyUtilDateTime;
import com.evsavia.appointment.util.UtilAPIWeiXin;
import com.evsavia.appointment.util.UtilUnionpay;
import com.evsavia.appointment.view.MyFontButton;
import com.evsavia.appointment.view.MyFontEditText;
import com.evsavia.appointment.view.MyFontTextView;
import com.evsavia.appointment.view.MyViewFrameLayoutPullRefreshPinnedSectionListView;
import com.evsavia.appointment.wxapi.WXPayEntryActivity;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;
import com.dalvoro.framework.control.DialogCustom;
import com.dalvoro.framework.control.DialogGenerator;
import com.dalvoro.framework.control.DialogGeneratorFragment;
import com.dalvoro.framework.util.UtilTextSpan;
import com.dalvoro.framework.util.UtilToastBroadcast;
import com.dalvoro.framework.util.view.inject.InjectId;
import com.dalvoro.framework.util.view.inject.Injector;
import com.dalvoro.framework.view.PullRefreshAdapter;
import com.dalvoro.framework.view.ViewFrameLayoutPullRefresh;
import com.dalvoro.framework.view.ViewListViewPinnedSection;
import com.dalvoro.framework.view.ViewToggleButton;
import com.dalvoro.frameworkxt.android.common.MyOnClickListener;
import com.dalvoro.frameworkxt.android.common.MyRunnable;
import com.dalvoro.frameworkxt.android.util.UtilColor;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.inject.Inject;

import org.json.JSONObject;

/**
 * Screen state lives in plain fields shared by the activity, its AsyncTasks and the coupon dialog.
 * updatePartyUIData and getPayMoney read mParty and mPerson, so neither may run before the load
 * task has filled those fields.
 */
public class ActivityPartyOrderConfirmInvite extends BaseActivity {

    static final public int PAY_TYPE_SUPPORT = 1;
    static final public int PAY_TYPE_PAYMENT = 2;

    /**
     * Codes stored through setResumeUpdateTypeCode and read back in onPostResume to choose the
     * follow-up step after returning from a payment screen. They must stay distinct from each
     * other and from 17444, which shares the same switch.
     */
    final int RESUME_TYPE_UNIONPAY_SUCCESS = 0x01;
    final int RESUME_TYPE_UNIONPAY_CANCLE = 0x02;
    final int RESUME_TYPE_UNIONPAY_ERROR = 0x03;
    final int RESUME_TYPE_WEIXIN = 0x04;

    @Inject
    UtilTextSpan mUtilTextSpan;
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
    LinearLayout groupPay;

    @InjectId(id = R.id.id_7)
    ViewToggleButton payTypeWeixin;
    @InjectId(id = R.id.id_8)
    ViewToggleButton payTypeAliPay;
    @InjectId(id = R.id.id_9)
    ViewToggleButton payTypeUnion;
    @InjectId(id = R.id.id_10)
    LinearLayout containerQualification;
    @InjectId(id = R.id.id_11)
    MyFontTextView textQualification;
    @InjectId(id = R.id.id_12)
    MyFontTextView textUyeoMoneyLabel;
    @InjectId(id = R.id.id_13)
    MyFontTextView textUyeoMoney;
    @InjectId(id = R.id.id_14)
    MyFontTextView textReplaceLabel;
    @InjectId(id = R.id.id_15)
    MyFontTextView textReplace;
    @InjectId(id = R.id.id_16)
    MyFontButton button;
    @InjectId(id = R.id.id_17)
    LinearLayout containerReplace;
    @InjectId(id = R.id.id_18)
    LinearLayout containerUyeoMoney;
    @Inject
    MySQLPersister mSQLPersister;
    @Inject
    MyUtilDateTime mUtilDateTime;
    /**
     * Filled in the background by MyRequestAsyncTask and read on the UI thread only after that
     * task's onPostExecute, so the AsyncTask ordering makes the values visible there.
     */
    Party mParty;
    Person mPerson;
    Person mPersonInvited;
    /**
     * Stays null when the account response has no diamondAmount. updatePartyUIData then shows a
     * balance of 0 and treats the balance as insufficient.
     */
    Double diamondCount;
    /**
     * One of UNION_PAY, ALI_PAY, WEIXIN_PAY or DIAMOND_PAY, or null. getPayType maps null to
     * WEIXIN_PAY, and picking a voucher resets this field to null.
     */
    String payType;
    String toChatUsername;
    /**
     * Filled from the PARAM_0 extra. It is unboxed when the chat notice is built, so that step
     * needs it set.
     */
    Integer userIdInvited;
    String messageId;
    String connecterName;
    String connecterPhone;
    Integer partyId;
    /**
     * Set from the commit reply's id. ConfirmOrderStatus and the order-detail redirect both unbox
     * it, so they need a reply that contained it.
     */
    Integer orderId;
    Integer supportCountRemain;
    /**
     * The voucher chosen in the dialog. getPayMoney subtracts its price, and its id is sent with
     * the order.
     */
    Coupon selectedCoupon;
    Coupon selectedCouponAdmission;
    UtilAPIWeiXin mUtilAPIWeiXin;
    UtilUnionpay mUtilUnionpay;
    /**
     * Set in onActivityResult and shown by onPostResume for the UnionPay cancel and error codes.
     */
    String errorMsg;
    @Inject
    JSONSerializer mJSONSerializer;

    /**
     * Filled once by the load task. The coupon dialog compares its list with these two fields by
     * reference, not by content, to decide between voucher mode and admission mode.
     */
    List<Coupon> listCoupon = new ArrayList<>();
    List<Coupon> listCouponAdmission = new ArrayList<>();
    Integer discountCount = 0;
    Integer invitationCount = 0;
    /**
     * Multiplies every price. Nothing shown here changes it, so with a price of 80 the amount
     * charged before any coupon is 80.
     */
    Integer personCount = 1;

    ArrayList<String> listDescountString = new ArrayList<>();

    public ActivityPartyOrderConfirmInvite() {
        listDescountString.add("无");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The payment helpers are built before the views. The WeChat helper also receives the
        // saved state.
        mUtilUnionpay = new UtilUnionpay(this);
        mUtilAPIWeiXin = new UtilAPIWeiXin(this, savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        // With no extras, partyId and userIdInvited stay null. Bundle.getInt returns 0 when a key
        // is missing from an existing bundle.
        if (bundle != null) {
            partyId = bundle.getInt("com.dalvoro.framework.common.ID");
            userIdInvited = bundle.getInt("com.dalvoro.framework.common.PARAM_0");
            toChatUsername = bundle.getString("com.dalvoro.framework.common.PARAM_1");
            messageId = bundle.getString("com.dalvoro.framework.common.PARAM_2");
            connecterPhone = bundle.getString("com.gmdate.appointment.common.PHONE");
        }
        // The view must be set up before the data load, because the load task's onPostExecute
        // writes to the injected views.
        initializingView();
        initializingData();
    }


    @Override
    protected void inject(AppComponent component) {
        // The superclass injection runs first, then the component fills this activity's @Inject
        // fields, such as the serializer and the SQL persister used by the load task.
        super.inject(component);
        component.inject(this);
    }

    @Override
    protected void initializingView() {
        setContentView(R.layout.activity_party_order_confirm);
        // Binds the @InjectId fields to views in the layout just set, so it must come after
        // setContentView.
        Injector.injecting(this);
    }

    @Override
    protected void initializingData() {
        // The empty parameter array is ignored by the task, which reads partyId and the account
        // directly.
        executeAsyncTask(new MyRequestAsyncTask(), new String[]{});
    }

    /**
     * v is a pay-type row, and its child at index 1 is the toggle. The toggle is matched by
     * identity to pick the channel, and the other two are cleared so only one stays checked.
     * Resetting the 易元 label icon undoes the highlight set by onClickUyeoMoney. selectedCoupon is
     * left as it is, so a voucher still discounts the amount.
     */
    public void onClickPayType(View v) {
        View tg = ((ViewGroup) v).getChildAt(1);
        if (tg == payTypeUnion) {
            payTypeUnion.setChecked(true);
            payTypeWeixin.setChecked(false);
            payTypeAliPay.setChecked(false);
            payType = "UNION_PAY";
            textUyeoMoneyLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ck_social_normal, 0, 0, 0);
        } else if (tg == payTypeAliPay) {
            payTypeUnion.setChecked(false);
            payTypeAliPay.setChecked(true);
            payTypeWeixin.setChecked(false);

            payType = "ALI_PAY";
            textUyeoMoneyLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ck_social_normal, 0, 0, 0);
        } else if (tg == payTypeWeixin) {
            payTypeUnion.setChecked(false);
            payTypeAliPay.setChecked(false);
            payTypeWeixin.setChecked(true);
            payType = "WEIXIN_PAY";
            textUyeoMoneyLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ck_social_normal, 0, 0, 0);
        }
        // For example, a price of 100 with a 30 voucher gives 70, so the button reads "70元确认". An
        // amount of 0 shows the free-signup text instead.
        if (getPayMoney() > 0)
            button.setText(String.format("%1.0f元" + "确认", getPayMoney()));
        else
            button.setText("免费报名");
    }

    /**
     * Acts only while textUyeoMoney holds the "可用…易元支付" text, which updatePartyUIData sets when
     * the balance covers the diamond price. The insufficient and quota-full texts lack "易元支付", so
     * taps on them do nothing.
     */
    public void onClickUyeoMoney(View v) {
        if (textUyeoMoney.getText().toString().contains("易元支付")) {
            // Diamond payment excludes the voucher. CommitRequestAsyncTask then sends payDiamond
            // instead of payMoney.
            selectedCoupon = null;
            payType = "DIAMOND_PAY";
            textReplaceLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ck_social_normal, 0, 0, 0);
            textUyeoMoneyLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ck_social_hight, 0, 0, 0);
            payTypeUnion.setChecked(false);
            payTypeWeixin.setChecked(false);
            payTypeAliPay.setChecked(false);
            button.setText("免费报名");
        }
    }

    public void onClickReplace(View v) {
        // Opens the voucher list full screen. The dialog itself writes the selection back into
        // selectedCoupon and payType.
        DialogCustom mDialog = new MyDialogCustom(getActivity(), listCoupon, R.style.styleDialog_pushup);
        mDialog.setDialogId(R.id.id_dialog_input_custom);
        mDialog.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        mDialog.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        showDialogIfActive("com.dalvoro.framework.common.DIALOG", DialogGeneratorFragment.newInstance(mDialog));
    }

    public void onClickPay(View v) {
        // The trimmed field values replace any phone taken from the intent extras. Both values
        // must be non-empty, and no other check is made before the order is committed.
        connecterPhone = editPhone.getText().toString().trim();
        connecterName = editName.getText().toString().trim();
        if (connecterName.equals("")) {
            alert("请输入联系人姓名!");
            return;
        }
        if (connecterPhone.equals("")) {
            alert("请输入联系人的手机号码!");
            return;
        }
        executeAsyncTask(new CommitRequestAsyncTask(), new String[]{});
    }

    /**
     * Rebuilds every visible order field from mParty, mPerson, diamondCount, payType and
     * selectedCoupon. The coupon dialog calls it again after each selection.
     */
    void updatePartyUIData() {
        getUtilImageLoader().displayImageName(mParty.getHeadImageName(),
                imageView, R.drawable.shape_color_image_loading);
        textTitle.setText(mParty.getTitle());
        textPrice.setText(getVipSignPrice());
        textAddress.setText(mParty.getAddress());

        // Name and phone are filled only while the fields are empty, so user edits survive later
        // refreshes.
        if ("".equals(editName.getText().toString())) {
            editName.setText(mPerson.getName() == null ? "" : mPerson.getName());
        }
        if ("".equals(editPhone.getText().toString())) {
            // A phone passed in the extras takes priority over the account phone set by the load
            // task.
            editPhone.setText(connecterPhone != null ? connecterPhone : mPerson.getPhoneNumber());
        }

        // With diamond payment no money is charged, so the button shows the free-signup text
        // whatever the price.
        if (payType == "DIAMOND_PAY") {
            button.setText("免费报名");
        } else {
            if (getPayMoney() > 0) {
                button.setText(String.format("%1.0f元" + "确认", getPayMoney()));
            } else {
                button.setText("免费报名");
            }
        }

        // A null balance is shown as 0, and %1.0f drops the decimals, so a balance of 120.0 shows
        // as 120.
        textUyeoMoneyLabel.setText(String.format("账户易元: %1.0f易元", diamondCount == null ? 0d : diamondCount));
        // There are three outcomes. With one person and the exchange quota full, the 易元 row is
        // hidden. If the balance is missing or below priceDiamond × personCount (for example 50
        // against 80), a red message is shown. Otherwise the row offers payment with the diamond
        // price. The WeChat toggle is checked in the first two cases, but payType is not changed.
        if (personCount == 1 && mParty.getExchangeComplete()) {
            textUyeoMoney.setText("易元兑换名额已满");
            textUyeoMoney.setTextColor(getResources().getColor(R.color.color_text_red));
            containerUyeoMoney.setVisibility(View.GONE);
            payTypeWeixin.setChecked(true);
        } else {

            if (diamondCount == null || (diamondCount < mParty.getPriceDiamond() * personCount)) {
                if (mParty.getExchangeComplete()) {
                    textUyeoMoney.setText("易元兑换名额已满");
                    containerUyeoMoney.setVisibility(View.GONE);
                } else {
                    textUyeoMoney.setText("易元不足，无法使用");
                    containerUyeoMoney.setVisibility(View.VISIBLE);
                }
                textUyeoMoney.setTextColor(getResources().getColor(R.color.color_text_red));
                payTypeWeixin.setChecked(true);
            } else {
                textUyeoMoney.setText(String.format("可用%1$.0f易元支付", mParty.getPriceDiamond()));
                textUyeoMoney.setTextColor(getResources().getColor(R.color.color_text_black));
                textUyeoMoney.setVisibility(View.VISIBLE);
            }
        }

        // The voucher row needs both party permission and at least one loaded coupon. It shows
        // either the count, such as "3 张可用", or the chosen voucher's price, such as "30元代金券", and
        // highlights its icon once a voucher is picked.
        if (mParty.getPayByTicketCoupon() && listCoupon.size() > 0) {
            containerReplace.setVisibility(View.VISIBLE);
            textReplace.setText(selectedCoupon == null ? String.format("%1$d 张可用", listCoupon.size()) : String.format("%1$.0f元代金券", selectedCoupon.getPrice()));
            textReplaceLabel.setCompoundDrawablesWithIntrinsicBounds(selectedCoupon == null ? R.drawable.ck_social_normal : R.drawable.ck_social_hight, 0, 0, 0);
        } else {
            containerReplace.setVisibility(View.GONE);
        }
        containerQualification.setVisibility(View.GONE);
        button.setVisibility(View.VISIBLE);
    }

    /**
     * WeChat is the default channel whenever no channel has been chosen, including after a voucher
     * pick cleared payType.
     */
    String getPayType() {
        return payType == null ? "WEIXIN_PAY" : payType;
    }

    /**
     * Uses the VIP price for VIP users and the regular price otherwise, multiplies by personCount,
     * subtracts the voucher and clamps at zero. For example, with a VIP price of 80, one person
     * and a 30 voucher the result is 50; a 120 voucher gives 0. The chosen price must be non-null
     * because it is unboxed.
     */
    Double getPayMoney() {
        Double money = (mPerson.isVip() ? mParty.getPriceVip() : mParty.getPrice()) * personCount;
        if (selectedCoupon != null) {
            money -= selectedCoupon.getPrice();
        }
        if (money < 0) money = 0d;
        return money;
    }

    CharSequence getVipSignPrice() {
        String price1 = null, price2 = null;
        if (mParty.getPrice() != null && mParty.getPrice() > 0) {
            price1 = String.format("会员%1$.0f元/人", mParty.getPrice());
        }
        if (mParty.getPriceVip() != null && mParty.getPriceVip() > 0) {
            price2 = String.format("VIP%1$.0f元/人", mParty.getPriceVip());
        }

        if (price1 != null && price2 != null) {
            return new SpannableString(price1 + "　" + price2);
        }
        if (price1 != null) {
            return new SpannableString(price1);
        }
        if (price2 != null) {
            return new SpannableString(price2);
        }

        return "免费报名";
    }

    /**
     * Commits the order and collects the payment parameters for the chosen channel. The fields are
     * written in doInBackground and read in onPostExecute, which AsyncTask runs afterwards on the
     * UI thread. payBalance is never assigned, so it is sent as null.
     */
    class CommitRequestAsyncTask extends RequestAsyncTask {
        Double payDiamond, payMoney, payBalance;
        String tn, status;
        String nonce, merchantId, prepayId, timeStamp, paramsMD5;
        String aliPaySignature;

        @Override
        protected HttpResponse doInBackground(String... params) {
            RequestParty rp = new RequestParty(ActivityPartyOrderConfirmInvite.this);
            HttpResponse hr;
            // Exactly one of payDiamond and payMoney is set, and the other is sent as null. With a
            // diamond price of 80 and one person, payDiamond is 80.
            if ("DIAMOND_PAY".equals(getPayType())) {
                payDiamond = mParty.getPriceDiamond() * personCount;
            } else {
                payMoney = getPayMoney();
            }

            // A null id is sent when no coupon of that kind has been chosen.
            Integer couponId = selectedCoupon == null ? null : selectedCoupon.getId();
            Integer couponIdAdmission = selectedCouponAdmission == null ? null : selectedCouponAdmission.getId();
            try {
                // The reply is parsed only on success. tn feeds UnionPay, id becomes the
                // activity-wide orderId, payStatus decides the next step, and the wp object
                // carries the WeChat request fields.
                if ((hr = rp.commitOrderPartyInvite(getAccount().getUserId(), userIdInvited, partyId, personCount, payMoney, payBalance, payDiamond, connecterPhone, connecterName, getPayType(), couponId, couponIdAdmission)).isSuccess()) {
                    JSONObject json = hr.getJsonData();
                    if (json.has("tn")) {
                        tn = hr.getJsonData().getString("tn");
                    }
                    if (json.has("id")) {
                        orderId = hr.getJsonData().getInt("id");
                    }
                    if (json.has("payStatus")) {
                        status = hr.getJsonData().getString("payStatus");
                    }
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
                    // aliPayInfo is the order string handed to the Alipay PayTask in
                    // onPostExecute.
                    if (json.has("aliPayInfo")) {
                        aliPaySignature = json.getString("aliPayInfo");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception, including a missing or mistyped JSON value, becomes an exception
                // response, so onPostExecute reports it through the failure branch.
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
                // NONPAYMENT means the order still awaits payment, so the chosen channel is
                // launched. Any other status goes straight to the chat notice and the order-detail
                // redirect.
                if ("NONPAYMENT".equals(status)) {
                    if ("UNION_PAY".equals(getPayType())) {
                        // Starts the UnionPay control with the server's tn. Its outcome returns
                        // through onActivityResult as the pay_result extra.
                        UPPayAssistEx.startPayByJAR(ActivityPartyOrderConfirmInvite.this, PayActivity.class, null, null, tn, Constants.Unionpay.MODE);
                    } else if ("WEIXIN_PAY".equals(getPayType())) {
                        // The resume code is stored before leaving for WeChat, so onPostResume
                        // reads WeChat's response when the user comes back.
                        setResumeUpdateTypeCode(RESUME_TYPE_WEIXIN);
                        mUtilAPIWeiXin.openWeiXinAppPay("YOUR_WEIXIN_APP_ID", merchantId, prepayId, nonce, timeStamp, paramsMD5);
                    } else if ("ALI_PAY".equals(getPayType())) {
                        // PayTask.pay blocks until the user finishes, so it runs in its own
                        // AsyncTask with the signed string as its only parameter.
                        executeAsyncTask(new AsyncTask<String, Integer, HttpResponse>() {

                            PayResult payResult;
                            String signature;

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
                                // A null reply from pay leaves payResult null and counts as
                                // failure. Status 9000 leads to a server check through
                                // ConfirmOrderStatus, 8000 only shows a toast, and any other
                                // status shows the failure alert.
                                if (payResult == null) {
                                    alert("支付失败 请重新支付");
                                } else {
                                    String resultStatus = payResult.getResultStatus();
                                    if (TextUtils.equals(resultStatus, "9000")) {
                                        executeAsyncTask(new ConfirmOrderStatus(), new String[]{});
                                    } else if (TextUtils.equals(resultStatus, "8000")) {
                                        Toast.makeText(getActivity(), "支付结果确认中 如有疑问请联系客服", Toast.LENGTH_SHORT).show();
                                    } else {
                                        alert("支付失败 请重新支付");
                                    }
                                }

                            }
                        }, new String[]{aliPaySignature});
                    } else {
                        // An unrecognised channel gets an alert after 150 ms instead of a payment
                        // attempt.
                        getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                alert("不支持的付款类型!");
                            }
                        }, 150);

                    }
                } else {
                    // The invite notice is sent first. After 150 ms a redirect message shows for
                    // 2000 ms, then the order detail opens with request code 17428, which
                    // onActivityResult watches. orderId must be set because putInt unboxes it.
                    sendInvitationPartyMessageHint(orderId);
                    getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showLoading(R.string.string_dialog_unionpay_success_redirect, false);
                            getHandler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    dismissLoading();
                                    Bundle bundle1 = new Bundle();
                                    bundle1.putInt("com.dalvoro.framework.common.ID", orderId);
                                    bundle1.putBoolean("com.dalvoro.framework.common.BOOLEAN", true);
                                    bundle1.putBoolean("com.dalvoro.framework.common.PARAM_0", true);
                                    bundle1.putInt("com.dalvoro.framework.common.TYPE", ActivityPartyOrderDetail.TYPE_ORDER_PARTY);
                                    startActivity(ActivityPartyOrderDetail.class, 17428, new Bundle[]{bundle1});
                                }
                            }, 2000);
                        }
                    }, 150);
                }
            }
        }

        @Override
        protected void onPreExecute() {
            showLoading("正在提交订单...", false);
        }
    }

    /**
     * Handles two kinds of result. The UnionPay control reports success, fail or cancel, compared
     * case-insensitively. The order detail opened with request code 17428 returns RESULT_OK. The
     * chosen resume code is then acted on in onPostResume.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            Bundle bundle = data.getExtras();
            // result of the UnionPay payment control: success, fail or cancel
            if (bundle != null && bundle.containsKey("pay_result")) {
                String str = bundle.getString("pay_result");
                // Any other pay_result value leaves the resume code unchanged. A missing value
                // would fail on the equalsIgnoreCase call.
                if (str.equalsIgnoreCase("success")) {
                    setResumeUpdateTypeCode(RESUME_TYPE_UNIONPAY_SUCCESS);
                } else if (str.equalsIgnoreCase("fail")) {
                    errorMsg = "支付失败,请重新支付.";
                    setResumeUpdateTypeCode(RESUME_TYPE_UNIONPAY_ERROR);
                } else if (str.equalsIgnoreCase("cancel")) {
                    errorMsg = "用户取消了支付.";
                    setResumeUpdateTypeCode(RESUME_TYPE_UNIONPAY_CANCLE);
                }
            }
            if (resultCode == RESULT_OK) {
                switch (requestCode) {
                    case 17428:
                        // The caller receives RESULT_OK with the same data. Resume code 17444
                        // makes onPostResume finish this screen.
                        setResult(RESULT_OK, data);
                        setResumeUpdateTypeCode(17444);
                        break;
                    default:
                        break;
                }

            }

        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Runs once the activity has resumed, so the alerts and loading dialogs open on a visible
        // window. It acts on whatever code was stored before the screen was left.
        switch (resumeUpdateTypeCode()) {
            case RESUME_TYPE_UNIONPAY_SUCCESS:
                executeAsyncTask(new ConfirmOrderStatus(), new String[]{});
                break;
            case RESUME_TYPE_UNIONPAY_CANCLE:
            case RESUME_TYPE_UNIONPAY_ERROR:
                alert(errorMsg);
                break;
            case 17444:
                finish();
                break;
            case RESUME_TYPE_WEIXIN:
                // WXPayEntryActivity stores WeChat's response; a missing one counts as a cancel.
                // errCode 0 leads to a server check, -2 shows the cancel message, and any other
                // code shows the failure message.
                WXPayEntryActivity.MyBaseResp myBaseResp = WXPayEntryActivity.getRespShareProperty(this);
                if (myBaseResp == null) {
                    alert("用户取消了支付.");
                } else {
                    if (myBaseResp.errCode == 0) {
                        executeAsyncTask(new ConfirmOrderStatus(), new String[]{});
                    } else if (myBaseResp.errCode == -2) {
                        alert("用户取消了支付.");
                    } else {
                        alert("支付失败,请重新支付.");
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sends a one-to-one chat text to toChatUsername with attributes that describe the paid
     * invite: both user ids, both names, the order and party ids, and the sender's profile and VIP
     * data. mPerson, mPersonInvited, userIdInvited, orderId, partyId and the VIP level must be
     * non-null, because they are unboxed or dereferenced here.
     */
    void sendInvitationPartyMessageHint(Integer orderId) {
        EMMessage message = EMMessage.createTxtSendMessage("[活动邀请付款成功提示]", toChatUsername);
        message.setAttribute("ext_activity_invite_tip", "ext_activity_invite_tip");
        message.setAttribute("type", "1");
        message.setAttribute("fromUid", mPerson.getUserId().intValue());
        message.setAttribute("toUid", userIdInvited.intValue());
        message.setAttribute("inviterName", mPerson.getName());
        message.setAttribute("beInviteredName", mPersonInvited.getName());
        message.setAttribute("orderId", orderId.intValue());
        message.setAttribute("activityId", partyId.intValue());
        message.setAttribute("ext_group_userId", mPerson.getUserId().intValue());
        message.setAttribute("ext_group_userName", mPerson.getName());
        message.setAttribute("ext_group_headerIcon", mPerson.getHeader());
        message.setAttribute("ext_group_isVip", mPerson.isVip() ? "1" : "0");
        message.setAttribute("ext_group_vipLevelNum", mPerson.getVipLevel().toString());
        message.setChatType(EMMessage.ChatType.Chat);
        message.setMessageStatusCallback(new EMCallBack() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int code, String error) {
                // Only error codes 201 and 210 produce a toast, each with its own message. Other
                // errors, success and progress are ignored.
                switch (code) {
                    case 201:
                        UtilToastBroadcast.sendPublicToast(getActivity(), "发送失败,请重新发送", new int[]{});
                        break;
                    case 210:
                        UtilToastBroadcast.sendPublicToast(getActivity(), "对方拒绝你发送的消息.", new int[]{});
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
        EMClient.getInstance().chatManager().sendMessage(message);
    }

    /**
     * This loads, in order: party detail, current account info, the invited person, then coupons.
     * Each step runs only if the one before it succeeded. onPostExecute receives the party-detail
     * response, or the account-info response when that one fails.
     */
    class MyRequestAsyncTask extends RequestAsyncTask {

        @Override
        protected HttpResponse doInBackground(String... params) {
            HttpResponse hr, hrPerson;
            RequestAccount rc = new RequestAccount(ActivityPartyOrderConfirmInvite.this);
            RequestParty rp = new RequestParty(ActivityPartyOrderConfirmInvite.this);
            try {
                // Later steps read mParty and the account id, so each request is nested inside the
                // success branch of the one before it.
                if ((hr = rp.getPartyDetail(partyId, getAccount().getUserId())).isSuccess()) {
                    mParty = mJSONSerializer.deSerialize(hr.getJsonData(), Party.class);
                    if ((hrPerson = rc.getCurrentAccountInfo(getAccount().getUserId())).isSuccess()) {
                        mPerson = getJSONSerializer().deSerialize(hrPerson.getJsonData(), Person.class);
                        // The diamond balance, the VIP record and the coupon list come from
                        // getJsonResult, while the person itself comes from getJsonData.
                        JSONObject jsonObject = hrPerson.getJsonResult();
                        if (jsonObject.has("diamondAmount")) {
                            diamondCount = jsonObject.getDouble("diamondAmount");
                        }
                        if (jsonObject.has("userVip")) {
                            Vip vip = mJSONSerializer.deSerialize(jsonObject.getJSONObject("userVip"), Vip.class);
                            if (vip != null) {
                                mPerson.setVip(vip);
                            }
                        }
                        // Takes the most recent login from the local Account table, ordered by
                        // last_login_time descending. Its phone replaces the person's phone and
                        // later pre-fills the phone field.
                        List<Account> listAccount = mSQLPersister.get(Account.class, null, null, null, null, null, "last_login_time DESC", null);
                        if (listAccount != null && !listAccount.isEmpty()) {
                            Account account1 = listAccount.get(0);
                            if (mPerson != null && account1 != null) {
                                mPerson.setPhoneNumber(account1.getPhone());
                            }
                        }

                        // If this lookup fails, hr keeps the successful party response,
                        // mPersonInvited stays null and no coupons are added.
                        hrPerson = new RequestPerson(getActivity()).queryPersonByUserId(userIdInvited);
                        if (hrPerson.isSuccess()) {
                            mPersonInvited = getJSONSerializer().deSerialize(hrPerson.getJsonData().getJSONObject("userInfo"), Person.class);


                            // Coupons are appended only when the party allows ticket coupons and
                            // the response carries couponTicketList.
                            if (mParty.getPayByTicketCoupon() && jsonObject.has("couponTicketList")) {
                                List<Coupon> coupons = mJSONSerializer.deSerialize(jsonObject.getJSONArray("couponTicketList"), Coupon.class);
                                if (coupons != null) {
                                    listCoupon.addAll(coupons);
                                }
                            }
                        }
                    } else {
                        hr = hrPerson;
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
            // On failure the only action is the alert. Its positive button posts finish to the
            // handler, so the screen closes after the click handler returns.
            if (!result.isSuccess()) {
                alert(result.getMessage(), new DialogGenerator.DialogListenerAlert() {
                    @Override
                    public boolean onClickAlterPositive(View v) {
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
                updatePartyUIData();
                // The payment group is hidden when the amount is zero. For example, a price of 0
                // hides it, while 100 with no voucher shows it.
                groupPay.setVisibility(getPayMoney() != 0 ? View.VISIBLE : View.GONE);
            }
        }

        /**
         * Formats the party dates as the start date. If start and end share a day of the year, the
         * times follow in parentheses; otherwise "-" and the end month and day follow.
         */
        String formatDate() {
            StringBuffer sb = new StringBuffer();
            sb.append(mUtilDateTime.formatDate("%1$TY.%1$Tm.%1$Te", mParty.getDateTimeStart()));
            Calendar cs = Calendar.getInstance();
            cs.setTimeInMillis(mParty.getDateTimeStart());
            Calendar ce = Calendar.getInstance();
            ce.setTimeInMillis(mParty.getDateTimeEnd());
            if (cs.get(Calendar.DAY_OF_YEAR) == ce.get(Calendar.DAY_OF_YEAR)) {
                sb.append("(");
                sb.append(mUtilDateTime.formatDate("%1$TM:%1$TH", mParty.getDateTimeStart()));
                sb.append("-");
                sb.append(mUtilDateTime.formatDate("%1$TM:%1$TH", mParty.getDateTimeEnd()));
                sb.append(")");
            } else {
                sb.append("-");
                sb.append(mUtilDateTime.formatDate("%1$Tm.%1$Te", mParty.getDateTimeEnd()));
            }
            return sb.toString();
        }


        @Override
        protected void onPreExecute() {
            showLoading(R.string.string_loading, false);
        }
    }

    /**
     * Full-screen coupon picker. Passing listCouponAdmission by reference selects admission mode,
     * with no right button, and any other list selects voucher mode, whose right button clears the
     * choice. A page size of Integer.MAX_VALUE puts the whole list on one page, and
     * loadingPageData(0, 0) starts the first load.
     */
    class MyDialogCustom extends DialogCustom {
        List<Coupon> listData;
        MyViewFrameLayoutPullRefreshPinnedSectionListView pullRefreshListView;

        MyAdapter mAdapter;

        public MyDialogCustom(Context context, List<Coupon> dataList, int theme) {
            super(context, theme);
            listData = dataList;
            setContentView(R.layout.dialog_alert_fragment_party_order_confirm);
            pullRefreshListView = (MyViewFrameLayoutPullRefreshPinnedSectionListView) findViewById(R.id.ViewListViewPullRefresh);
            mAdapter = new MyAdapter(pullRefreshListView, dataList);
            mAdapter.setPageSize(Integer.MAX_VALUE);
            pullRefreshListView.setPullRefreshAdapter(mAdapter);
            MyFontTextView textLeft = (MyFontTextView) findViewById(R.id.view_model_toptoolbar_button_left_dalvoro);
            MyFontTextView textTitle = (MyFontTextView) findViewById(R.id.view_model_toptoolbar_title_dalvoro);
            MyFontTextView textRight = (MyFontTextView) findViewById(R.id.view_model_toptoolbar_button_right_dalvoro);
            if (listCouponAdmission == dataList) {
                textTitle.setText("选择资格劵");
                textRight.setVisibility(View.GONE);
            } else {
                textTitle.setText("选择代金券");
                textRight.setVisibility(View.VISIBLE);
                textRight.setText("不使用代金劵");
            }
            textLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            textTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            textRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only voucher mode clears selectedCoupon. The label reset and UI refresh are
                    // posted to the activity before the dialog closes.
                    if (listCoupon == listData) {
                        selectedCoupon = null;
                        ActivityPartyOrderConfirmInvite.this.post(new Runnable() {
                            @Override
                            public void run() {
                                textReplaceLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ck_social_normal, 0, 0, 0);
                                updatePartyUIData();
                            }
                        });
                    }
                    dismiss();
                }
            });
            mAdapter.loadingPageData(0, 0);
        }

        class MyAdapter extends PullRefreshAdapter<Coupon> implements ViewListViewPinnedSection.PinnedSectionListAdapter {

            public MyAdapter(ViewFrameLayoutPullRefresh listView, List<Coupon> initData) {
                super(listView, initData);
            }

            @Override
            public void loadingPageData(int currentPage, int pageSize) {
                // Copies listData on a background thread and waits 1000 ms before handing the copy
                // to onLoadingSuccess. A null list yields an empty page. Both paging arguments are
                // ignored.
                ActivityPartyOrderConfirmInvite.this.executeAsyncTask(new RequestAsyncTask() {
                    List<Coupon> coupons = new ArrayList<>();

                    @Override
                    protected HttpResponse doInBackground(String... params) {
                        if (listData != null) {
                            for (Coupon c : listData) {
                                coupons.add(c);
                            }
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(HttpResponse result) {
                        MyAdapter.this.onLoadingSuccess(coupons);
                    }
                }, new String[]{});

            }

            /**
             * Recycles row views through a ViewHolder. The click listener is created only once per
             * inflated view, so it reads the current coupon from the id_value tag, which is
             * rewritten on every bind.
             */
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                super.getView(position, convertView, parent);
                ViewHolder viewHolder = null;
                if (convertView == null) {
                    viewHolder = new ViewHolder();
                    convertView = LayoutInflater.from(ActivityPartyOrderConfirmInvite.this.getActivity()).inflate(R.layout.item_listview_my_coupon, parent, false);
                    Injector.injecting(viewHolder, convertView);
                    convertView.setTag(viewHolder);
                    convertView.setOnClickListener(new MyOnClickListener<View>(convertView) {
                        @Override
                        public void onClick(View v) {
                            Coupon coupon = (Coupon) getInitParams(0).getTag(R.id.id_value);
                            // An admission pick only sets selectedCouponAdmission. A voucher pick
                            // sets selectedCoupon, resets payType to null so WeChat becomes the
                            // default again, and drops the 易元 highlight, which undoes DIAMOND_PAY.
                            if (listCouponAdmission == listData) {
                                selectedCouponAdmission = coupon;
                            } else {
                                payType = null;
                                selectedCoupon = coupon;
                                textUyeoMoneyLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ck_social_normal, 0, 0, 0);
                            }
                            ActivityPartyOrderConfirmInvite.this.post(new Runnable() {
                                @Override
                                public void run() {
                                    updatePartyUIData();
                                }
                            });
                            dismiss();
                        }
                    });
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }
                Coupon coupon = getItem(position);
                convertView.setTag(R.id.id_value, coupon);
                viewHolder.textName.setText(getCouponName(coupon));
                viewHolder.textType.setText(coupon.getNameType());
                viewHolder.textTypeTip.setText("易劵");
                viewHolder.textContent.setText(coupon.getNode());
                viewHolder.rootView.setBackgroundResource(R.drawable.bg_coupon_0);
                viewHolder.textTypeTip.setBackgroundColor(UtilColor.parse("#ffaa03"));
                viewHolder.textPositive.setVisibility(View.GONE);

                // days until the coupon expires, at least one
                long l = coupon.getDateDeal() - System.currentTimeMillis();
                // The millisecond gap is converted to days and clamped below at 1. For example, 36
                // hours gives 1.5, which shows as 1; 10 hours gives about 0.42, which becomes 1;
                // an expired coupon also shows 1.
                float d = (l / 1000f / 3600f / 24f);
                viewHolder.textDate.setText(String.format("%1$d天后过期", (int) (d < 1 ? 1 : d)));
                return convertView;
            }

            String getCouponName(Coupon coupon) {
                // An admission ticket shows its level name. Any other coupon shows its price, so
                // 30 becomes "¥ 30".
                return "ADMISSION_TICKET".equals(coupon.getType()) ? coupon.getNameLevel() : String.format("¥ %1$.0f", coupon.getPrice());
            }

            @Override
            public boolean isItemViewTypePinned(int viewType) {
                // No view type is pinned, so the list shows no pinned section headers.
                return false;
            }

            /**
             * Fields bound by Injector from item_listview_my_coupon when a row is first inflated.
             */
            class ViewHolder {
                @InjectId(id = R.id.id_0)
                MyFontTextView textName;
                @InjectId(id = R.id.id_1)
                MyFontTextView textType;
                @InjectId(id = R.id.id_2)
                MyFontTextView textTypeTip;
                @InjectId(id = R.id.id_3)
                MyFontTextView textContent;
                @InjectId(id = R.id.id_4)
                MyFontTextView textPositive;
                @InjectId(id = R.id.id_5)
                MyFontTextView textDate;
                @InjectId(id = R.id.id_root)
                LinearLayout rootView;
            }
        }
    }

    /**
     * Checks the server's payment status for orderId after a reported payment. publishProgress(1)
     * runs at once, 2 after 2000 ms and 3 after another 500 ms. onProgressUpdate turns these into
     * staged loading messages before the request runs. An interrupt skips the rest of the wait,
     * but the status request still runs.
     */
    class ConfirmOrderStatus extends AsyncTask<String, Integer, HttpResponse> {
        String status;

        @Override
        protected HttpResponse doInBackground(String... params) {
            try {
                publishProgress(1);
                Thread.sleep(2000);
                publishProgress(2);
                Thread.sleep(500);
                publishProgress(3);
            } catch (InterruptedException e) {
            }
            RequestMeeting rm = new RequestMeeting(ActivityPartyOrderConfirmInvite.this);
            HttpResponse hr;
            try {
                if ((hr = rm.confirmOrderStatus(orderId)).isSuccess()) {
                    // status stays null if the request fails. A response without payStatus throws
                    // and becomes an exception response.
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
                // The failed response is carried into the delayed runnable through MyRunnable and
                // alerted after 150 ms.
                getHandler().postDelayed(new MyRunnable<HttpResponse>(result) {
                    @Override
                    public void run() {
                        alert(getInitParams(0));
                    }
                }, 150);
            } else {
//                没有支付成功的 弹框提示 重试 或者 打开 检查状态。
                if ("PAID".equals(status)) {
                    sendInvitationPartyMessageHint(orderId);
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
                                    bundle.putBoolean("com.dalvoro.framework.common.BOOLEAN", true);
                                    bundle.putBoolean("com.dalvoro.framework.common.PARAM_0", true);
                                    bundle.putInt("com.dalvoro.framework.common.TYPE", ActivityPartyOrderDetail.TYPE_ORDER_PARTY);
                                    startActivity(ActivityPartyOrderDetail.class, 17428, new Bundle[]{bundle});
                                }
                            }, 2000);
                        }
                    }, 150);
                } else {
                    // Any other status asks the user what to do next. onClickConfirmNagetive
                    // reruns the check after 150 ms, and onClickConfirmPositive only closes the
                    // dialog.
                    confirmDialog(R.string.string_uyeo, R.string.string_dialog_confirm_order_error, R.string.string_try_again, R.string.string_finish, new DialogGenerator.DialogListenerConfirm() {
                        @Override
                        public boolean onClickConfirmNagetive(View v) {
                            getHandler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // The retry overrides doInBackground to skip stage 1 and the
                                    // 2000 ms wait, so only stage 3's message appears after 500 ms
                                    // before the same status request.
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
                                                if ((hr = rm.confirmOrderStatus(orderId)).isSuccess()) {
                                                    status = hr.getJsonResult().getString("payStatus");
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                hr = HttpResponse.createException(e);
                                            }
                                            return hr;
                                        }
                                    }, new String[]{});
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
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Each update first clears the current loading dialog, then shows the next one after
            // 150 ms. Stage 1 and stage 3 have their own messages, while stage 2 only leaves the
            // screen clear.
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
