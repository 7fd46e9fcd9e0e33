/*
 * Lets the user send a red packet of money to one chat partner and then posts it into the chat. At
 * startup, MyRequestAsyncTask loads the partner's chat username, the sender's profile and the
 * red-packet balance. onClickConfirmSend reads the amount and note and opens a confirm dialog
 * where the pay type can be changed. Confirming runs CommitRequestAsyncTask; an order still marked
 * "NONPAYMENT" goes to UnionPay, WeChat Pay or Alipay, and their results come back through
 * onActivityResult, onPostResume or the Alipay task, after which ConfirmOrderStatus re-checks the
 * order. A settled order triggers sendLuckyMoneyMessage and finishes with RESULT_OK, so fields
 * such as payType, payLuckyMoney, payNode and orderId are shared state written by the UI and read
 * by the tasks.
 */
package com.evsavia.appointment.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.evsavia.appointment.R;
import com.evsavia.appointment.common.AppComponent;
import com.evsavia.appointment.common.ExceptionAccount;
import com.evsavia.appointment.common.MyTextWatcher;
import com.evsavia.appointment.common.Mylog;
import com.evsavia.appointment.model.PayResult;
import com.evsavia.appointment.model.Person;
import com.evsavia.appointment.net.Constants;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAccount;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestLuckyMoney;
import com.evsavia.appointment.net.RequestMessage;
import com.evsavia.appointment.util.UtilAPIWeiXin;
import com.evsavia.appointment.util.UtilUMAnalytics;
import com.evsavia.appointment.util.UtilUnionpay;
import com.evsavia.appointment.view.MyFontEditText;
import com.evsavia.appointment.view.MyFontTextView;
import com.evsavia.appointment.wxapi.WXPayEntryActivity;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;
import com.dalvoro.framework.common.MyViewOnClickListener;
import com.dalvoro.framework.control.DialogCustom;
import com.dalvoro.framework.control.DialogGenerator;
import com.dalvoro.framework.control.DialogGeneratorFragment;
import com.dalvoro.framework.util.UtilEditText;
import com.dalvoro.framework.util.UtilToastBroadcast;
import com.dalvoro.frameworkxt.android.common.MyRunnable;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import javax.inject.Inject;

import org.json.JSONObject;

public class ActivityChatLuckyMoneySended extends BaseActivity {

  /**
   * Tags under which showDialogIfActive and dismissDialog find the confirm dialog and the pay-type
   * chooser opened from inside it.
   */
  public static final String DIALOG_CONFIRM_PAY = ActivityChatLuckyMoneySended.class.getName() + ".PAY";
  public static final String DIALOG_CONFIRM_PAY_TYPE = ActivityChatLuckyMoneySended.class.getName() + ".PAY_TYPE";

  @Inject
  UtilEditText mUtilEditText;
  @Inject
  JSONSerializer mJSONSerializer;

  UtilAPIWeiXin mUtilAPIWeiXin;
  UtilUnionpay mUtilUnionpay;

  /**
   * Stays null when the account response has no "redPacket" key; the balance checks below test for
   * null before comparing.
   */
  Double luckyMoney;          // 用户拥有的红包钱数
  String toChatUsername;
  Person person;              // 用户的个人信息
  Double payLuckyMoney;       // 要发红包的钱数
  /**
   * Holds one of "RED_PACKET_PAY", "WEIXIN_PAY", "ALI_PAY" or "UNION_PAY". It is sent unchanged to
   * commitSendOrder and picks the external payment flow afterwards.
   */
  String payType;
  String payNode;             // 要发红包的留言
  /**
   * Id of the chat partner taken from the launching intent. It stays null without extras and is 0
   * when the extras lack the key, since Bundle.getInt defaults to 0.
   */
  Integer userId;
  /**
   * Set from the "id" of the commit response; ConfirmOrderStatus sends it as
   * String.valueOf(orderId), and sendLuckyMoneyMessage unboxes it.
   */
  Integer orderId;            // 后端提供的红包订单号

  /**
   * Written by onActivityResult just before a cancel or error resume code is recorded, then read
   * by onPostResume when it alerts.
   */
  String errorMsg;

  MyFontEditText editMoney;
  MyFontEditText editNode;
  MyFontTextView textHint;
  MyFontTextView textMoney;

  // onPostResume 处理的支付结果类型
  final int RESUME_TYPE_UNIONPAY_SUCCESS = 1;
  final int RESUME_TYPE_UNIONPAY_CANCLE = 2;
  final int RESUME_TYPE_UNIONPAY_ERROR = 3;
  /**
   * WeChat Pay's outcome is read from WXPayEntryActivity instead of an activity result, so this
   * code is recorded before the WeChat app is opened.
   */
  final int RESUME_TYPE_WEIXIN = 4;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    mUtilUnionpay = new UtilUnionpay(this);
    mUtilAPIWeiXin = new UtilAPIWeiXin(this, savedInstanceState);

    Bundle params = getIntent().getExtras();
    if (params != null) {
      userId = params.getInt("com.dalvoro.framework.common.ID");
    }

    // The view is built first so the amount watcher is attached before the data task can fill
    // luckyMoney and payType.
    initializingView();
    initializingData();
  }

  @Override
  protected void initializingView() {
    setContentView(R.layout.activity_chat_luckymoney_sended);

    textHint = (MyFontTextView)findViewById(R.id.id_0);
    editMoney = (MyFontEditText)findViewById(R.id.id_1);
    editNode = (MyFontEditText)findViewById(R.id.id_2);
    textMoney = (MyFontTextView)findViewById(R.id.id_3);

    editMoney.addTextChangedListener(new MyTextWatcher() {

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        super.onTextChanged(s, start, before, count);
        // Reads the field rather than s; both hold the same text here.
        String money = editMoney.getText().toString().trim();
        // Clearing the field only resets the display; payLuckyMoney and payType keep their last
        // parsed values, and onClickConfirmSend parses the text again before use.
        if("".equals(money)) {
          textMoney.setText("¥ 0.00");
          textHint.setVisibility(View.INVISIBLE);
        } else {
          try {
            // Text that does not parse, such as a lone ".", throws and is ignored, leaving the
            // previous amount and display unchanged.
            payLuckyMoney = Double.valueOf(money);
            // The pay type is re-chosen on every edit: a balance of at least the amount selects
            // the red packet account, otherwise WeChat Pay. This replaces any type picked earlier
            // in the dialog. Before account info loads, luckyMoney is null and WeChat Pay is
            // selected.
            payType = luckyMoney != null && luckyMoney>=payLuckyMoney?"RED_PACKET_PAY":"WEIXIN_PAY";
            // Example: input "12.5" shows "¥ 12.50".
            textMoney.setText(String.format("¥ %1$.2f", payLuckyMoney));
            // The hint shows only strictly above 1000: 1000 keeps it hidden, while 1000.01 shows
            // it.
            textHint.setVisibility(payLuckyMoney>1000?View.VISIBLE:View.INVISIBLE);
          } catch (Exception ignore) { }
        }
      }
    });

    mUtilEditText.showSoftKeyboard(editMoney);
  }

  @Override
  protected void initializingData() {
    // Loads the partner's chat username, the sender's profile and the balance before anything can
    // be paid.
    executeAsyncTask(new MyRequestAsyncTask());
  }

  @Override
  protected void inject(AppComponent component) {
    super.inject(component);
    component.inject(this);
  }

  @Override
  public void toolbarBackOnclick(View v) {
    // Both edit fields are closed explicitly so the keyboard does not stay up after the screen
    // goes back.
    hideKeyboard();
    mUtilEditText.hideSoftKeyboard(editMoney);
    mUtilEditText.hideSoftKeyboard(editNode);
    super.toolbarBackOnclick(v);
  }

  // 支付回调
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    switch (requestCode) {
    // On RESULT_OK this request code records resume code 17427; onPostResume then acts on whatever
    // code was stored.
    case 17446: {
      if (resultCode == RESULT_OK) {
        setResumeUpdateTypeCode(17427);
      }
    }
      break;
    // Other request codes are read for the "pay_result" extra that the UnionPay plugin returns,
    // compared without regard to case.
    default: {
      if (data == null) {
        return;
      }
      Bundle bundle = data.getExtras();
      // A missing extra or a value other than success, fail or cancel records no resume code, so
      // onPostResume does nothing for this return.
      if (bundle != null && bundle.containsKey("pay_result")) {
        String res = bundle.getString("pay_result");
        if (res.equalsIgnoreCase("success")) {
          setResumeUpdateTypeCode(RESUME_TYPE_UNIONPAY_SUCCESS);
        } else if (res.equalsIgnoreCase("fail")) {
          errorMsg = "支付失败,请重新支付.";
          setResumeUpdateTypeCode(RESUME_TYPE_UNIONPAY_ERROR);
        } else if (res.equalsIgnoreCase("cancel")) {
          errorMsg = "用户取消了支付.";
          setResumeUpdateTypeCode(RESUME_TYPE_UNIONPAY_CANCLE);
        }
      }
    }
      break;
    }
  }

  @Override
  protected void onPostResume() {
    super.onPostResume();

    // Results are handled here rather than in onActivityResult so alerts and tasks start only once
    // the activity is resumed; codes without a case fall through with no action.
    switch (resumeUpdateTypeCode()) {
      case RESUME_TYPE_UNIONPAY_SUCCESS: {
        // Clears any loading dialog, then waits 200 ms before the server-side check starts its own
        // loading dialogs.
        dismissLoading();
        postDelayed(new Runnable() {

          @Override
          public void run() {
            executeAsyncTask(new ConfirmOrderStatus());
          }
        }, 200);
      }
        break;
      case RESUME_TYPE_UNIONPAY_CANCLE:
      case RESUME_TYPE_UNIONPAY_ERROR: {
        alert(errorMsg);
      }
        break;
      case RESUME_TYPE_WEIXIN: {
        WXPayEntryActivity.MyBaseResp resp = WXPayEntryActivity.getRespShareProperty(this);
        // A missing WeChat response is reported the same way as a user cancel.
        if(resp == null) {
          alert("用户取消了支付.");
          return;
        }
        // 0: 成功, -2: 用户取消
        if (resp.errCode == 0) {
          executeAsyncTask(new ConfirmOrderStatus());
        } else if (resp.errCode == -2) {
          alert("用户取消了支付.");
        } else {
          alert("支付失败,请重新支付.");
        }
      }
        break;
    }
  }

  public void onClickConfirmSend(View v) {
    String money = editMoney.getText().toString().trim();
    // Checks the raw text again instead of trusting payLuckyMoney, which the watcher may have left
    // from an earlier edit.
    if("".equals(money)) {
      toast("请输入红包金额.");
      return;
    }
    payNode = editNode.getText().toString().trim();
    // An empty note falls back to the field's hint text, so payNode is never empty unless the hint
    // is.
    if("".equals(payNode)) {
      payNode = editNode.getHint().toString();
    }
    try {
      payLuckyMoney = Double.valueOf(money);
    } catch (NumberFormatException e) {
      toast("请输入红包金额.");
      return;
    }

    mUtilEditText.hideSoftKeyboard(getCurrentFocus());

    // The dialog is centred, sized to 80% of the screen width and wrapped in a DialogFragment so
    // it is shown through showDialogIfActive.
    DialogCustom dc = new DialogCustom(this, R.style.styleDialog);
    Window dcw = dc.getWindow();
    WindowManager.LayoutParams lp = dcw.getAttributes();
    lp.gravity = Gravity.CENTER;
    dc.getWindow().setAttributes(lp);

    View rootView = LayoutInflater.from(this).inflate(R.layout.dialog_confirm_luckymoney_pay, null);

    ImageView imageClose = (ImageView) rootView.findViewById(R.id.id_0);
    imageClose.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismissDialog(DIALOG_CONFIRM_PAY);
      }
    });

    ((MyFontTextView) rootView.findViewById(R.id.id_1)).setText(textMoney.getText());

    final MyFontTextView textPayType = (MyFontTextView) rootView.findViewById(R.id.id_3);
    // MyViewOnClickListener carries textPayType into the listener, so getInitParams(0) returns the
    // confirm dialog's pay-type label for the chooser to update.
    rootView.findViewById(R.id.id_2).setOnClickListener(new MyViewOnClickListener<MyFontTextView>(new MyFontTextView[]{textPayType}) {
      @Override
      public void onClick(View v) {
        DialogCustom dc = new DialogCustom(getActivity(), R.style.styleDialog);
        Window dcw = dc.getWindow();
        WindowManager.LayoutParams lp = dcw.getAttributes();
        lp.gravity = Gravity.CENTER;
        dc.getWindow().setAttributes(lp);

        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_confirm_luckymoney_pay_type, null);

        ImageView imageClose = (ImageView) rootView.findViewById(R.id.id_0);
        imageClose.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            dismissDialog(DIALOG_CONFIRM_PAY_TYPE);
          }
        });

        // All four options share this listener: each option's tag becomes payType, the confirm
        // dialog's label is redrawn, and the chooser closes.
        MyViewOnClickListener<MyFontTextView> listener = new MyViewOnClickListener<MyFontTextView>(new MyFontTextView[]{getInitParams(0)}) {
          @Override
          public void onClick(View v) {
            payType = (String)v.getTag();
            setupPayTypeView(getInitParams(0));
            dismissDialog(DIALOG_CONFIRM_PAY_TYPE);
          }
        };
        MyFontTextView text1 = (MyFontTextView) rootView.findViewById(R.id.id_1);
        MyFontTextView text2 = (MyFontTextView) rootView.findViewById(R.id.id_2);
        MyFontTextView text3 = (MyFontTextView) rootView.findViewById(R.id.id_3);
        MyFontTextView text4 = (MyFontTextView) rootView.findViewById(R.id.id_4);
        text1.setTag("RED_PACKET_PAY");
        text2.setTag("WEIXIN_PAY");
        text3.setTag("ALI_PAY");
        text4.setTag("UNION_PAY");
        text1.setOnClickListener(listener);
        text2.setOnClickListener(listener);
        text3.setOnClickListener(listener);
        text4.setOnClickListener(listener);

        // Colour and icons only show whether the balance covers the amount; for example, a balance
        // of 5.00 against an amount of 8.00 shows the option in gray.
        boolean isPayLuckyMoney = luckyMoney != null && luckyMoney>=payLuckyMoney;
        text1.setText(String.format("红包账户 (余额¥%1$.2f)", luckyMoney));
        text1.setTextColor(getResources().getColor(isPayLuckyMoney?R.color.color_text_black:R.color.color_text_gray));
        text1.setCompoundDrawablesWithIntrinsicBounds(isPayLuckyMoney?R.drawable.status_lucky_money_0:R.drawable.status_lucky_money_1, 0, isPayLuckyMoney?R.drawable.status_lucky_next_0:R.drawable.status_lucky_next_1, 0);

        dc.setContentView(rootView);
        dc.setWidth((int) (getResources().getDisplayMetrics().widthPixels * 0.8));
        DialogFragment dialog = DialogGeneratorFragment.newInstance(dc);
        showDialogIfActive(DIALOG_CONFIRM_PAY_TYPE, dialog);
      }
    });
    // Draws the label from the payType chosen by the latest amount edit or by the data task.
    setupPayTypeView(textPayType);

    rootView.findViewById(R.id.id_positive).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The confirm dialog closes before the commit starts, so its loading dialog is the only
        // one shown.
        dismissDialog(DIALOG_CONFIRM_PAY);
        executeAsyncTask(new CommitRequestAsyncTask());
      }
    });

    dc.setContentView(rootView);
    dc.setWidth((int) (getResources().getDisplayMetrics().widthPixels * 0.8));
    DialogFragment dialog = DialogGeneratorFragment.newInstance(dc);
    showDialogIfActive(DIALOG_CONFIRM_PAY, dialog);
  }

  /**
   * Redraws the label for the current payType; a null or unknown type leaves the view as it was.
   */
  void setupPayTypeView(MyFontTextView viewPayTypes) {
    if("RED_PACKET_PAY".equals(payType)) {
      viewPayTypes.setText(String.format("红包账户 (余额¥%1$.2f)", luckyMoney));
      viewPayTypes.setCompoundDrawablesWithIntrinsicBounds(R.drawable.status_lucky_money_0, 0, 0, 0);
    } else if("UNION_PAY".equals(payType)) {
      viewPayTypes.setText("银联支付");
      viewPayTypes.setCompoundDrawablesWithIntrinsicBounds(R.drawable.status_lucky_unionpay, 0, 0, 0);
    } else if("WEIXIN_PAY".equals(payType)) {
      viewPayTypes.setText("微信支付");
      viewPayTypes.setCompoundDrawablesWithIntrinsicBounds(R.drawable.status_lucky_weixin, 0, 0, 0);
    } else if("ALI_PAY".equals(payType)) {
      viewPayTypes.setText("支付宝支付");
      viewPayTypes.setCompoundDrawablesWithIntrinsicBounds(R.drawable.status_lucky_alipay, 0, 0, 0);
    }
  }

  /**
   * Commits the order and keeps the parameters of the external payment flows from the response;
   * onPostExecute then chooses between paying externally and finishing directly.
   */
  class CommitRequestAsyncTask extends RequestAsyncTask {
    String tn;
    String status;

    String prepayId;
    String nonce;
    String timeStamp;
    String paramsMD5;
    String merchantId;

    String aliPaySignature;

    public CommitRequestAsyncTask() {}

    @Override
    protected HttpResponse doInBackground(String... params) {
      RequestLuckyMoney rm = new RequestLuckyMoney(getActivity());
      try {
        // The sender is the logged-in account and the recipient is the partner in userId; the
        // amount and pay type are the values confirmed in the dialog.
        HttpResponse hr = rm.commitSendOrder(getAccount().getUserId(), userId, payLuckyMoney, payType, "personal", 1, null);
        if(hr.isSuccess()) {
          JSONObject jsonObject = hr.getJsonData();
          // Every key is optional; a missing key leaves the matching field null, and status then
          // matches neither "NONPAYMENT" nor any pay case.
          if(jsonObject.has("tn")) {
            tn = hr.getJsonData().getString("tn");
          }
          if(jsonObject.has("id")) {
            orderId = hr.getJsonData().getInt("id");
          }
          if(jsonObject.has("payStatus")) {
            status = hr.getJsonData().getString("payStatus");
          }
          // The nested "wp" object supplies the WeChat Pay request fields (partner, prepay id,
          // nonce, timestamp and sign) used by openWeiXinAppPay.
          if(jsonObject.has("wp")) {
            jsonObject = jsonObject.getJSONObject("wp");
            if(jsonObject.has("noncestr")) {
              nonce = jsonObject.getString("noncestr");
            }
            if(jsonObject.has("partnerid")) {
              merchantId = jsonObject.getString("partnerid");
            }
            if(jsonObject.has("prepayid")) {
              prepayId = jsonObject.getString("prepayid");
            }
            if(jsonObject.has("timestamp")) {
              timeStamp = jsonObject.getString("timestamp");
            }
            if(jsonObject.has("sign")) {
              paramsMD5 = jsonObject.getString("sign");
            }
          }
          if(jsonObject.has("aliPayInfo")) {
            aliPaySignature = jsonObject.getString("aliPayInfo");
          }
        }
        return hr;
      } catch (Exception e) {
        e.printStackTrace();
        // Exceptions become a failed HttpResponse, so onPostExecute handles network, JSON and
        // account errors through the single isSuccess check.
        return HttpResponse.createException(e);
      }
    }

    @Override
    protected void onPreExecute() {
      showLoading(R.string.string_dialog_commiting_order, false);
    }

    @Override
    protected void onPostExecute(final HttpResponse result) {
      dismissLoading();
      if (!result.isSuccess()) {
        // The alert is posted 150 ms later so it appears after the loading dialog has gone.
        getHandler().postDelayed(new MyRunnable<HttpResponse>(new HttpResponse[]{result}) {

          @Override
          public void run() {
            alert(getInitParams(0));
          }
        }, 150);
      } else {
        // Only "NONPAYMENT" starts an external payment; any other status on a successful response
        // sends the chat message and finishes at once.
        if("NONPAYMENT".equals(status)) {
          // 调用非账户支付
          if("UNION_PAY".equals(payType)) {
            // Launches the UnionPay plugin with the trade number from the response; its result
            // returns through onActivityResult.
            UPPayAssistEx.startPayByJAR(getActivity(), PayActivity.class, null, null, tn, Constants.Unionpay.MODE);

          } else if("WEIXIN_PAY".equals(payType)) {
            setResumeUpdateTypeCode(RESUME_TYPE_WEIXIN);
            mUtilAPIWeiXin.openWeiXinAppPay("YOUR_WEIXIN_APP_ID", merchantId, prepayId, nonce, timeStamp, paramsMD5);

          } else if("ALI_PAY".equals(payType)) {
            // PayTask.pay runs in the background because it does not return until the Alipay flow
            // ends; the order string reaches it as params[0].
            executeAsyncTask(new AsyncTask<String, Integer, HttpResponse>() {

              PayResult payResult;
              String signature;

              @Override
              protected HttpResponse doInBackground(String... params) {
                signature = params[0];
                PayTask alipay = new PayTask(getActivity());
                String result = alipay.pay(signature, true);
                if (result != null) {
                  Mylog.info("支付结果: " + result);
                  payResult = new PayResult(result);
                }
                return null;
              }

              @Override
              protected void onPostExecute(HttpResponse result) {
                // A null result string from Alipay leaves payResult null and is reported as a
                // failed payment.
                if (payResult == null) {
                  alert("支付失败 请重新支付");
                } else {
                  String resultStatus = payResult.getResultStatus();
                  // 判断resultStatus 为“9000”则代表支付成功
                  if (TextUtils.equals(resultStatus, "9000")) {
                    executeAsyncTask(new ConfirmOrderStatus());
                  } else {
                    // 判断resultStatus 为非“9000”则代表可能支付失败
                    // “8000”代表支付结果还在等待支付结果确认
                    if (TextUtils.equals(resultStatus, "8000")) {
                      Toast.makeText(getActivity(), "支付结果确认中 如有疑问请联系客服", Toast.LENGTH_SHORT).show();
                    } else {
                      // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                      alert("支付失败 请重新支付");
                    }
                  }
                }
              }
            }, aliPaySignature);

          } else {
            getHandler().postDelayed(new Runnable() {

              @Override
              public void run() {
                alert("不支持的付款类型!");
              }
            }, 150);
          }

        } else {
          // The message is sent and the activity finishes after 150 ms, once the loading dialog is
          // dismissed.
          getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
              try {
                sendLuckyMoneyMessage(getAccount().getUserId(), orderId, payNode);
              } catch (ExceptionAccount exceptionAccount) {
                Mylog.printStackTrace(exceptionAccount);
              }

              Intent intent = new Intent();
              intent.putExtra("com.dalvoro.framework.common.ID", userId);
              setResult(RESULT_OK, intent);
              finish();
            }
          }, 150);
        }
      }
    }
  }

  /**
   * Waits, then asks the backend for the order's payStatus; "PAID" finishes the send, and any
   * other status offers a retry.
   */
  class ConfirmOrderStatus extends AsyncTask<String, Integer, HttpResponse> {

    String status;

    @Override
    protected HttpResponse doInBackground(String... params) {
      try {
        // The query starts about 2.5 s after execute. Progress 1 and 3 each swap in a loading
        // message, and progress 2 only clears the current one.
        publishProgress(1);
        Thread.sleep(2000);
        publishProgress(2);
        Thread.sleep(500);
        publishProgress(3);
      } catch (InterruptedException ignore) {
      }

      RequestLuckyMoney rm = new RequestLuckyMoney(getActivity());
      try {
        // A null orderId is sent as the string "null".
        HttpResponse hr = rm.confirmLuckyMoneyOrderStatus(String.valueOf(orderId));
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
    protected void onProgressUpdate(Integer... params) {
      // Each update dismisses the current loading dialog and posts the next one 150 ms later;
      // value 2 matches no case, so nothing is shown between the two waits.
      dismissLoading();
      getHandler().postDelayed(new MyRunnable<Integer>(new Integer[]{params[0]}) {
        @Override
        public void run() {
          switch (getInitParams(0)) {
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

    @Override
    protected void onPostExecute(HttpResponse result) {
      dismissLoading();
      if (!result.isSuccess()) {
        alert(result);
      } else {
        // Only "PAID" counts as settled; a null status, from a missing key or a failed parse, goes
        // to the retry dialog.
        if("PAID".equals(status)) {
          try {
            sendLuckyMoneyMessage(getAccount().getUserId(), orderId, payNode);
          } catch (ExceptionAccount exceptionAccount) {
            Mylog.printStackTrace(exceptionAccount);
          }

          Intent intent = new Intent();
          intent.putExtra("com.dalvoro.framework.common.ID", userId);
          setResult(RESULT_OK, intent);
          finish();
        } else {
          // The positive button just closes the dialog, while the negative button schedules
          // another status check 150 ms later.
          confirmDialog(R.string.string_uyeo, R.string.string_dialog_confirm_order_error, R.string.string_try_again, R.string.string_finish, new DialogGenerator.DialogListenerConfirm() {

            @Override
            public boolean onClickConfirmPositive(View v) {
              return true;
            }

            @Override
            public boolean onClickConfirmNagetive(View v) {
              getHandler().postDelayed(new Runnable() {

                @Override
                public void run() {
                  // The retry skips the 2 s wait and queries through confirmOrderStatus; it
                  // inherits onPostExecute, so a still-unpaid order shows this dialog again.
                  executeAsyncTask(new ConfirmOrderStatus(){
                    @Override
                    protected HttpResponse doInBackground(String... params) {
                      try {
                        publishProgress(2);
                        Thread.sleep(500);
                        publishProgress(3);
                      } catch (InterruptedException ignore) {
                      }

                      RequestLuckyMoney rm = new RequestLuckyMoney(getActivity());
                      try {
                        HttpResponse hr = rm.confirmOrderStatus(String.valueOf(orderId));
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
          });
        }
      }
    }
  }

  /**
   * Sends a "[红包]" text message to toChatUsername, carrying the sender's profile from person and
   * the order id and note. Both callers pass the account's own id as userId, which shadows the
   * field holding the partner's id.
   */
  void sendLuckyMoneyMessage(Integer userId, Integer orderId, String payNode) {
    EMMessage message = EMMessage.createTxtSendMessage("[红包]", toChatUsername);
    message.setAttribute("ext_group_userId", person.getUserId().intValue());
    message.setAttribute("ext_group_userName", person.getName());
    message.setAttribute("ext_group_headerIcon", person.getHeader());
    message.setAttribute("ext_group_isVip", person.isVip()?"1":"0");
    message.setAttribute("ext_group_vipLevelNum", person.getVipLevel().toString());
    message.setAttribute("ext_redPacket", "ext_redPacket");
    message.setAttribute("userId", userId.intValue());
    // orderId is unboxed here, so a null order id throws before the message is sent.
    message.setAttribute("orderId", orderId.intValue());
    message.setAttribute("msg", payNode);

    message.setChatType(EMMessage.ChatType.Chat);
    message.setMessageStatusCallback(new EMCallBack() {
      @Override
      public void onSuccess() {
      }
      @Override
      public void onError(int code, String error) {
        // Only error codes 201 and 210 produce a toast; other failures and success are silent.
        switch (code) {
        case 201:
          UtilToastBroadcast.sendPublicToast(getActivity(), "发送失败,请重新发送");
          break;
        case 210:
          UtilToastBroadcast.sendPublicToast(getActivity(), "对方拒绝你发送的消息.");
          break;
        }
      }
      @Override
      public void onProgress(int progress, String status) {

      }
    });
    // sendMessage only queues the message; delivery is reported later through the callback above.
    EMClient.getInstance().chatManager().sendMessage(message);
    // The analytics event is logged as soon as the message is handed off, whatever the delivery
    // result.
    UtilUMAnalytics.onEventLuckyMoney(getActivity());
  }

  /**
   * Runs two requests in order and returns only the second response; a failed chat-account lookup
   * just leaves toChatUsername null.
   */
  class MyRequestAsyncTask extends RequestAsyncTask {

    @Override
    protected void onPreExecute() {
      showLoading(false);
    }

    @Override
    protected HttpResponse doInBackground(String... params) {
      RequestAccount r = new RequestAccount(getActivity());
      RequestMessage rm = new RequestMessage(getActivity());
      try {
        HttpResponse hr = rm.getHuanXinIMAccount(userId);
        if(hr.isSuccess()) {
          toChatUsername = hr.getJsonData().getString("userName");
        }

        hr = r.getCurrentAccountInfo(getAccount().getUserId());
        if(hr.isSuccess()) {
          // The profile comes from the response data, while the balance is read from the response
          // result object.
          person = mJSONSerializer.deSerialize(hr.getJsonData(), Person.class);
          if(hr.getJsonResult().has("redPacket")) {
            luckyMoney = hr.getJsonResult().getDouble("redPacket");
          }
        }
        return hr;
      } catch (Exception e) {
        Mylog.printStackTrace(e);
        return HttpResponse.createException(e);
      }
    }

    @Override
    protected void onPostExecute(HttpResponse result) {
      dismissLoading();
      if(!result.isSuccess()) {
        alertToast(result);
      } else {
        // After a successful load the pay type defaults to the red packet account, until the next
        // amount edit chooses again by balance.
        payType = "RED_PACKET_PAY";
      }
    }
  }
}
