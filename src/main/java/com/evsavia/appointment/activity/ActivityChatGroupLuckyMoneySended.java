/*
 * Runs the screen where a user funds and sends a lucky-money packet to a group chat. onCreate
 * starts MyRequestAsyncTask, which loads the sender's profile into mPerson and the packet-account
 * balance into luckyMoney. Text watchers keep the amount preview, luckyNumber and payType current.
 * onClickConfirmSend opens a confirm dialog with a nested pay-type chooser, and confirming runs
 * CommitRequestAsyncTask to create the order. That order is then paid from the balance directly,
 * or by UnionPay, WeChat or Alipay; external results return through onActivityResult or
 * onPostResume and are checked by ConfirmOrderStatus before the group message is sent and the
 * activity finishes with RESULT_OK. The fields orderId, payType, payLuckyMoney, luckyNumber and
 * payNode carry state between these steps.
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
import com.evsavia.appointment.util.UtilAPIWeiXin;
import com.evsavia.appointment.util.UtilUMAnalytics;
import com.evsavia.appointment.util.UtilUnionpay;
import com.evsavia.appointment.util.UtilZhugeSDK;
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

/** 群红包发送界面*/
public class ActivityChatGroupLuckyMoneySended extends BaseActivity {
	/**
	 * Tags passed to showDialogIfActive and dismissDialog, so the confirm dialog and the pay-type
	 * chooser can each be closed by name.
	 */
	public static final String DIALOG_CONFIRM_PAY = "com.evsavia.appointment.activity.ActivityChatGroupLuckyMoneySended.PAY";
	public static final String DIALOG_CONFIRM_PAY_TYPE = "com.evsavia.appointment.activity.ActivityChatGroupLuckyMoneySended.PAY_TYPE";


	/**
	 * Codes stored with setResumeUpdateTypeCode and dispatched in onPostResume once the activity
	 * is back in front after an external payment app.
	 */
	final int RESUME_TYPE_UNIONPAY_SUCCESS = 1;
	final int RESUME_TYPE_UNIONPAY_CANCLE = 2;
	final int RESUME_TYPE_UNIONPAY_ERROR = 3;
	final int RESUME_TYPE_WEIXIN = 4;



	//消息的接收者
	String toChatUsername;
	//支付类型
	String payType;
	//金额
	Double payLuckyMoney, luckyMoney;
	//红包个数
	Integer luckyNumber;
	//红包留言
	String payNode;
	//订单号
	Integer orderId;
	//错误信息提示
	String errorMsg;


	/**
	 * textMoney previews the typed amount; textHint is shown only while that amount is above 1000.
	 */
	MyFontTextView textHint, textMoney;
	MyFontEditText editMoney, editNode, editNumber;

	/**
	 * Payment helpers built in onCreate before any view or task can use them.
	 */
	UtilUnionpay mUtilUnionpay;
	UtilAPIWeiXin mUtilAPIWeiXin;

	/**
	 * Filled by mAppComponent.inject(this) in inject(AppComponent), so they are available once the
	 * base class has injected.
	 */
	@Inject
	JSONSerializer mJSONSerializer;
	@Inject
	UtilEditText mUtilEditText;
	/**
	 * Deserialized by MyRequestAsyncTask on a background thread; sendLuckyMoneyMessage
	 * dereferences it, so the account load must have succeeded before a message is sent.
	 */
	Person mPerson;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUtilUnionpay = new UtilUnionpay(this);
		mUtilAPIWeiXin = new UtilAPIWeiXin(this, savedInstanceState);

		// The extras hold the group id used as message recipient and echoed back in the result
		// intent; with no extras toChatUsername stays null.
		Bundle mBundle = getIntent().getExtras();
		if (mBundle != null) {
			toChatUsername = mBundle.getString("com.dalvoro.framework.common.ID");
		}
		// Views must exist before initializingData, because the account load ends by touching the
		// dismissLoading and alert UI.
		initializingView();
		initializingData();
		UtilZhugeSDK.track(getActivity(), "发红包界面-页面");
	}

	@Override
	protected void initializingView() {
		setContentView(R.layout.activity_chat_group_luckymoney_sended);
		textHint = (MyFontTextView) findViewById(R.id.id_0);
		editMoney = (MyFontEditText) findViewById(R.id.id_1);
		editNode = (MyFontEditText) findViewById(R.id.id_2);
		textMoney = (MyFontTextView) findViewById(R.id.id_3);
		editNumber = (MyFontEditText) findViewById(R.id.id_4);

		editMoney.addTextChangedListener(new MyTextWatcher(){
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				super.onTextChanged(s, start, before, count);
				// Reads the whole field rather than the CharSequence argument, then trims it.
				String stringMoney = editMoney.getText().toString().trim();
				// An empty field resets the preview to zero and hides the over-1000 hint, but
				// leaves payLuckyMoney at its last parsed value.
				if ("".equals(stringMoney)) {
					textMoney.setText("¥ 0.00");
					textHint.setVisibility(View.INVISIBLE);
				} else {
					// Unparseable text such as "." is ignored by the empty catch, so the preview
					// and payType keep their previous values.
					try {
						payLuckyMoney = Double.valueOf(stringMoney);
						// The balance account is preselected only when it covers the amount: with
						// luckyMoney 50.0, typing 30 gives RED_PACKET_PAY and typing 80 gives
						// WEIXIN_PAY; while the balance is not yet loaded (null) it is always
						// WEIXIN_PAY.
						payType = luckyMoney != null && luckyMoney >= payLuckyMoney ? "RED_PACKET_PAY" : "WEIXIN_PAY";
						// Two decimals, so typing 12.5 shows "¥ 12.50".
						textMoney.setText(String.format("¥ %1$.2f", payLuckyMoney));
						textHint.setVisibility(payLuckyMoney > 1000 ? View.VISIBLE : View.INVISIBLE);
					} catch (Exception e) {
					}
				}
			}
		});
		editNumber.addTextChangedListener(new MyTextWatcher(){
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				super.onTextChanged(s, start, before, count);
				String number = editNumber.getText().toString().trim();
				if (!"".equals(number)) {
					try {
						// luckyNumber is set before the range check, so a value like 150 is held
						// until the field is reset to 100.
						luckyNumber = Integer.valueOf(number);
						if (luckyNumber>100){
							alert("红包数量最多100个", new DialogGenerator.DialogListenerAlert() {
								@Override
								public boolean onClickAlterPositive(View view) {
									// Setting the text re-runs this watcher with 100, which passes
									// the check, so the alert does not repeat.
									post(new Runnable() {
										@Override
										public void run() {
											editNumber.setText("100");
										}
									});
									return true;
								}
							});
						}
					}catch (Exception e){}
				}
			}
		});
		// The count field gets focus and the keyboard as soon as the screen is built.
		mUtilEditText.showSoftKeyboard(editNumber);
	}

	@Override
	protected void initializingData() {
		// Loads the account and balance; payType is defaulted when it finishes.
		executeAsyncTask(new MyRequestAsyncTask());
	}

	@Override
	protected void inject(AppComponent mAppComponent) {
		// Base injection runs first, then this activity's own @Inject fields are filled.
		super.inject(mAppComponent);
		mAppComponent.inject(this);
	}

	@Override
	public void toolbarBackOnclick(View view) {
		// Keyboards are hidden before leaving so they do not stay open over the previous screen.
		hideKeyboard();
		mUtilEditText.hideSoftKeyboard(editMoney);
		mUtilEditText.hideSoftKeyboard(editNode);
		super.toolbarBackOnclick(view);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only stores a resume code, plus errorMsg for failures; onPostResume does the actual work
		// once the activity resumes.
		switch (requestCode) {
			// A RESULT_OK here stores 17427, which the switch in onPostResume has no case for.
			case 17446:
				if (resultCode == RESULT_OK)
					setResumeUpdateTypeCode(17427);
				break;
			// Any other request code is read as a UnionPay result from the "pay_result" extra;
			// values other than success, fail or cancel are ignored.
			default:
				if (data == null)
					return;
				Bundle mBundleUnPay = data.getExtras();
				if (mBundleUnPay != null && mBundleUnPay.containsKey("pay_result")) {
					String unionPayResult = mBundleUnPay.getString("pay_result");
					if (unionPayResult
							.equalsIgnoreCase("success")) {
						setResumeUpdateTypeCode(RESUME_TYPE_UNIONPAY_SUCCESS);
					}else if (unionPayResult
							.equalsIgnoreCase("fail")){
						errorMsg = "支付失败,请重新支付.";
						setResumeUpdateTypeCode(RESUME_TYPE_UNIONPAY_ERROR);
					}else if (unionPayResult
							.equalsIgnoreCase("cancel")) {
						errorMsg = "用户取消了支付.";
						setResumeUpdateTypeCode(RESUME_TYPE_UNIONPAY_CANCLE);
					}
				}

		}
	}



	@Override
	protected void onPostResume() {
		super.onPostResume();
		switch (resumeUpdateTypeCode()) {
			case RESUME_TYPE_UNIONPAY_SUCCESS:
				// The loading dialog is dropped and the status check starts 200 ms later, giving
				// ConfirmOrderStatus its own loading steps.
				dismissLoading();
				postDelayed(new Runnable() {
					@Override
					public void run() {
						ConfirmOrderStatus mConfirmOrderStatus = new ConfirmOrderStatus();
						executeAsyncTask(mConfirmOrderStatus);
					}
				},200);
				break;
			case RESUME_TYPE_UNIONPAY_CANCLE:
			case RESUME_TYPE_UNIONPAY_ERROR:
				// errorMsg was set in onActivityResult alongside this code.
				alert(errorMsg);
				break;
			case RESUME_TYPE_WEIXIN:
				// The WeChat response is read back through WXPayEntryActivity; a missing response
				// is treated the same as a user cancel.
				WXPayEntryActivity.MyBaseResp baseResp = WXPayEntryActivity.getRespShareProperty(this);
				if (baseResp==null){
					alert("用户取消了支付.");
				}else if (baseResp.errCode == 0){
					executeAsyncTask(new ConfirmOrderStatus());
				}else if (baseResp.errCode == -2){
					alert("用户取消了支付.");
				}else {
					//其他错误码
					alert("支付失败,请重新支付.");
				}
				break;
		}
	}

	public void onClickConfirmSend(View view){
		// The amount and the count must both be non-empty; the count is not parsed here and
		// luckyNumber comes from the count watcher.
		String stringMoney = editMoney.getText().toString().trim();
		if ("".equals(stringMoney)){
			toast("请输入红包金额.");
			return;
		}
		String number = editNumber.getText().toString().trim();
		if ("".equals(number)){
			toast("请输入红包个数.");
			return;
		}
		payNode = editNode.getText().toString().trim();
		if ("".equals(payNode)){
			// A blank message falls back to the field's hint text, so payNode is never empty.
			payNode = editNode.getHint().toString();
		}
		UtilZhugeSDK.track(getActivity(), "发红包界面-塞进红包点击");
		try {
			// The amount is parsed again here, so payLuckyMoney matches the field even if the
			// watcher's last parse failed.
			payLuckyMoney = Double.valueOf(stringMoney);
		} catch (NumberFormatException e) {
			toast("请输入红包金额.");
			return;
		}
		mUtilEditText.hideSoftKeyboard(getCurrentFocus());
		// Builds a centered custom dialog for the confirm step, using the same layout steps as the
		// pay-type chooser below.
		DialogCustom dc = new DialogCustom(this, R.style.styleDialog);
		Window mWindow = dc.getWindow();
		WindowManager.LayoutParams lp = mWindow.getAttributes();
		lp.gravity = Gravity.CENTER;
		dc.getWindow().setAttributes(lp);
		View view1 = LayoutInflater.from(this).inflate(
				R.layout.dialog_confirm_luckymoney_pay, null);
		ImageView image0 = (ImageView) view1.findViewById(R.id.id_0);
		image0.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismissDialog(DIALOG_CONFIRM_PAY);
			}
		});
		((MyFontTextView) view1.findViewById(R.id.id_1)).setText(textMoney.getText());
		MyFontTextView textPayType = (MyFontTextView) view1.findViewById(R.id.id_3);
		// The pay-type row opens a second dialog; textPayType is handed to the listener so the
		// chooser can update the label in this dialog.
		view1.findViewById(R.id.id_2).setOnClickListener(new
				MyViewOnClickListener<MyFontTextView>(textPayType) {
					@Override
					public void onClick(View view) {
						DialogCustom dc = new DialogCustom(getActivity(), R.style.styleDialog);
						Window mWindow = dc.getWindow();
						WindowManager.LayoutParams lp = mWindow.getAttributes();
						lp.gravity = Gravity.CENTER;
						dc.getWindow().setAttributes(lp);
						View view2 = LayoutInflater.from(getActivity()).inflate(
								R.layout.dialog_confirm_luckymoney_pay_type, null);
						ImageView image0 = (ImageView) view2.findViewById(R.id.id_0);
						image0.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								dismissDialog(DIALOG_CONFIRM_PAY_TYPE);
							}
						});
						// One listener serves all four options: each option's tag is the payType
						// string, so a click stores it, relabels the outer row and closes the
						// chooser.
						MyViewOnClickListener<MyFontTextView> mOnClickListener =
								new MyViewOnClickListener<MyFontTextView>(getInitParams(0)) {
									@Override
									public void onClick(View view1) {
										payType = (String) view1.getTag();
										setupPayTypeView(getInitParams(0));
										dismissDialog(DIALOG_CONFIRM_PAY_TYPE);
									}
								};
						MyFontTextView payType0 = (MyFontTextView) view2.findViewById(R.id.id_1);
						MyFontTextView payType1 = (MyFontTextView) view2.findViewById(R.id.id_2);
						MyFontTextView payType2 = (MyFontTextView) view2.findViewById(R.id.id_3);
						MyFontTextView payType3 = (MyFontTextView) view2.findViewById(R.id.id_4);
						payType0.setTag("RED_PACKET_PAY");
						payType1.setTag("WEIXIN_PAY");
						payType2.setTag("ALI_PAY");
						payType3.setTag("UNION_PAY");
						payType0.setOnClickListener(mOnClickListener);
						payType1.setOnClickListener(mOnClickListener);
						payType2.setOnClickListener(mOnClickListener);
						payType3.setOnClickListener(mOnClickListener);
						// The balance row is drawn black with active icons only when the balance
						// covers the amount, otherwise gray; its click listener is set either way.
						boolean mPayLuckyMoney = luckyMoney != null && luckyMoney >= payLuckyMoney;
						payType0.setText(String.format("红包账户 (余额¥%1$.2f)", luckyMoney));
						payType0.setTextColor(getResources()
								.getColor(mPayLuckyMoney ?
										R.color.color_text_black : R.color.color_text_gray));
						payType0.setCompoundDrawablesWithIntrinsicBounds(
								mPayLuckyMoney ? R.drawable.status_lucky_money_0 : R.drawable.status_lucky_money_1,
								0,
								mPayLuckyMoney ?
										R.drawable.status_lucky_next_0 : R.drawable.status_lucky_next_1,
								0);
						dc.setContentView(view2);
						// The dialog is 80% of the screen width, e.g. 864 px on a 1080 px wide
						// screen.
						dc.setWidth((int) (getResources().getDisplayMetrics().widthPixels * 0.8));
						DialogFragment mDialogFragment = DialogGeneratorFragment.newInstance(dc);
						showDialogIfActive(DIALOG_CONFIRM_PAY_TYPE, mDialogFragment);
					}
				});
		// Starts the label from the current payType, which the amount watcher or the account load
		// has set.
		setupPayTypeView(textPayType);
		view1.findViewById(R.id.id_positive).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The dialog is closed first, then the order is committed with the current field
				// values.
				dismissDialog(DIALOG_CONFIRM_PAY);
				executeAsyncTask(new CommitRequestAsyncTask());
			}
		});
		dc.setContentView(view1);
		dc.setWidth((int) (getResources().getDisplayMetrics().widthPixels * 0.8));
		DialogFragment mDialogFragment = DialogGeneratorFragment.newInstance(dc);
		showDialogIfActive(DIALOG_CONFIRM_PAY, mDialogFragment);

	}

	/**
	 * Maps payType to its label and icon; an unknown or null payType leaves the view unchanged.
	 */
	void setupPayTypeView(MyFontTextView textView){
		if ("RED_PACKET_PAY".equals(payType)){
			textView.setText(String.format("红包账户 (余额¥%1$.2f)", luckyMoney));
			textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.status_lucky_money_0, 0, 0, 0);
		}else if ("UNION_PAY".equals(payType)){
			textView.setText("银联支付");
			textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.status_lucky_unionpay, 0, 0, 0);
		}else if ("WEIXIN_PAY".equals(payType)){
			textView.setText("微信支付");
			textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.status_lucky_weixin, 0, 0, 0);
		}else if ("ALI_PAY".equals(payType)){
			textView.setText("支付宝支付");
			textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.status_lucky_alipay, 0, 0, 0);
		}
	}

	/** 发送消息*/
	void sendLuckyMoneyMessage(Integer userId, Integer orderId, String msg){
		// The "[群红包]" prefix plus the note forms the visible text; the attributes below carry the
		// sender's profile from mPerson and the packet data.
		EMMessage message = EMMessage.createTxtSendMessage("[群红包]" + msg, toChatUsername);
		message.setAttribute("ext_group_headerIcon", mPerson.getHeader());
		message.setAttribute("ext_group_vipLevelNum", mPerson.getVipLevel());
		message.setAttribute("ext_group_userId", mPerson.getUserId());
		message.setAttribute("ext_group_userName", mPerson.getName());
		message.setAttribute("ext_group_isVip", mPerson.isVip()?"1":"0");
		message.setAttribute("ext_group_vipLevelNum", mPerson.getVipLevel().toString());
		message.setAttribute("ext_redPacket", "ext_redPacket_group");
		message.setAttribute("userId", userId);
		// orderId and num let receivers refer to the paid order and the packet count.
		message.setAttribute("orderId", orderId);
		message.setAttribute("msg", msg);
		message.setAttribute("num", luckyNumber);
		// Marks the message as group chat, so toChatUsername must be a group id.
		message.setChatType(EMMessage.ChatType.GroupChat);
		message.setMessageStatusCallback(new EMCallBack() {
			@Override
			public void onSuccess() {
			}

			@Override
			public void onError(final int i, final String s) {
				// Only error codes 201 and 210 get a toast; all other failures pass silently.
				switch (i) {
					case 201:
						UtilToastBroadcast.sendPublicToast(getActivity(), "发送失败,请重新发送");
						break;
					case 210:
						UtilToastBroadcast.sendPublicToast(getActivity(), "对方拒绝你发送的消息.");
						break;
				}
			}

			@Override
			public void onProgress(int i, String s) {
			}
		});
		// Sending is asynchronous; the analytics event is logged straight away, whatever the send
		// outcome.
		EMClient.getInstance().chatManager().sendMessage(message);
		UtilUMAnalytics.onEventLuckyMoney(getActivity());
	}

	/**
	 * Checks with the server that an order is paid, sending the message on "PAID" and offering a
	 * retry otherwise; status is written on the background thread and read in onPostExecute.
	 */
	class ConfirmOrderStatus extends AsyncTask<String, Integer, HttpResponse> {
		String status;
		@Override
		protected HttpResponse doInBackground(String... strings) {
			try{
				// Waits about 2.5 s while stepping the loading text (step 1 one message, step 2
				// none, step 3 another); an interrupt skips the rest of the wait, but the request
				// still runs.
				publishProgress(1);
				Thread.sleep(2000);
				publishProgress(2);
				Thread.sleep(500);
				publishProgress(3);
			}catch (InterruptedException mInterruptedException){
			}
			RequestLuckyMoney r = new RequestLuckyMoney(getActivity());
			HttpResponse mHttpResponse;
			try {
				// orderId was set by CommitRequestAsyncTask; if it was never set, the query is
				// sent with "null".
				mHttpResponse = r.confirmLuckyMoneyOrderStatus(String.valueOf(orderId));//一个订单号
				if (mHttpResponse.isSuccess()){
					status = mHttpResponse.getJsonResult().getString("payStatus");
				}
			} catch (Exception e) {
				e.printStackTrace();
				mHttpResponse = HttpResponse.createException(e);
			}
			return mHttpResponse;
		}

		@Override
		protected void onPostExecute(HttpResponse httpResponse) {
			dismissLoading();
			if (!httpResponse.isSuccess()) {
				alert(httpResponse);
			} else if ("PAID".equals(status)){
				try {
					// If the account cannot be read, the error is only logged and the screen still
					// finishes without sending the message.
					sendLuckyMoneyMessage(getAccount().getUserId(), orderId, payNode);
				} catch (ExceptionAccount accountException) {
					Mylog.printStackTrace(accountException);
				}
				// The result hands the group id back to the caller.
				Intent intent = new Intent();
				intent.putExtra("com.dalvoro.framework.common.ID", toChatUsername);
				setResult(RESULT_OK, intent);
				finish();
			}else {
				// Any other status, including null, shows a confirm dialog whose negative button
				// retries the check.
				confirmDialog(R.string.string_uyeo,
						R.string.string_dialog_confirm_order_error,
						R.string.string_try_again,
						R.string.string_finish,
						new DialogGenerator.DialogListenerConfirm() {
					@Override
					public boolean onClickConfirmNagetive(View view) {
						getHandler().postDelayed(new Runnable() {
							@Override
							public void run() {
								// The retry skips the 2 s wait and step 1, and queries
								// confirmOrderStatus instead of confirmLuckyMoneyOrderStatus.
								executeAsyncTask(new ConfirmOrderStatus(){
									@Override
									protected HttpResponse doInBackground(String... strings) {
										try{
											publishProgress(2);
											Thread.sleep(500);
											publishProgress(3);
										}catch (InterruptedException mInterruptedException){
										}
										RequestLuckyMoney r = new RequestLuckyMoney(getActivity());
										HttpResponse mHttpResponse;
										try {
											mHttpResponse = r.confirmOrderStatus(String.valueOf(orderId));//一个订单号
											if (mHttpResponse.isSuccess()) {
												status = mHttpResponse.getJsonResult().getString("payStatus");
											}
										} catch (Exception e) {
											e.printStackTrace();
											mHttpResponse = HttpResponse.createException(e);
										}
										return mHttpResponse;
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

		@Override
		protected void onProgressUpdate(final Integer... values) {
			// Each step closes the current loading dialog and, 150 ms later, shows the step's
			// text; step 2 leaves none showing.
			dismissLoading();
			getHandler().postDelayed(new MyRunnable<Integer>(values[0]) {
				@Override
				public void run() {
					switch (getInitParams(0)) {
						case 1:showLoading(R.string.string_hint_confirm_order, false);
							break;
						case 2:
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
	 * Creates the send order on the server and then starts the matching payment path; its fields
	 * hold the response values that each payment SDK needs.
	 */
	class CommitRequestAsyncTask extends RequestAsyncTask {
		String status;
		String tn;
		String nonce;
		String merchantId;
		String prepayId;
		String paramsMD5;
		String timeStamp;
		String aliPaySignature;

		public CommitRequestAsyncTask() {

		}

		@Override
		protected HttpResponse doInBackground(String... strings) {
			RequestLuckyMoney r = new RequestLuckyMoney(getActivity());
			HttpResponse mHttpResponse;
			try {
				// A null payee and the "group" type mark this as a group packet split into
				// luckyNumber parts.
				mHttpResponse = r.commitSendOrder(getAccount().getUserId(),//支付者
						null,//被支付者
						payLuckyMoney,//红包总金额
						payType,//支付类型
						"group",
						luckyNumber,
						payNode);
				if (mHttpResponse.isSuccess()) {
					JSONObject mJSONObject = mHttpResponse.getJsonData();
					// Every key is optional; a missing key leaves its field null, and status null
					// falls to the direct-send branch below.
					if (mJSONObject.has("tn"))
						tn = mHttpResponse.getJsonData().getString("tn");
					if (mJSONObject.has("id"))
						orderId = mHttpResponse.getJsonData().getInt("id");
					if (mJSONObject.has("payStatus"))
						status = mHttpResponse.getJsonData().getString("payStatus");
					if (mJSONObject.has("wp")){
						// mJSONObject is replaced by the "wp" object, so when "wp" is present the
						// "aliPayInfo" lookup below reads inside it instead of the data object.
						mJSONObject = mJSONObject.getJSONObject("wp");
						if (mJSONObject.has("noncestr"))
							nonce = mJSONObject.getString("noncestr");
						if (mJSONObject.has("partnerid"))
							merchantId = mJSONObject.getString("partnerid");
						if (mJSONObject.has("prepayid"))
							prepayId = mJSONObject.getString("prepayid");
						if (mJSONObject.has("timestamp"))
							timeStamp = mJSONObject.getString("timestamp");
						if (mJSONObject.has("sign"))
							paramsMD5 = mJSONObject.getString("sign");
					}
					if (mJSONObject.has("aliPayInfo"))
						aliPaySignature = mJSONObject.getString("aliPayInfo");
				}
			} catch (Exception e) {
				e.printStackTrace();
				mHttpResponse = HttpResponse.createException(e);
			}
			return mHttpResponse;
		}

		@Override
		protected void onPostExecute(HttpResponse httpResponse) {
			dismissLoading();
			if (!httpResponse.isSuccess()) {
				// The alert is posted 150 ms after the loading dialog is dismissed.
				getHandler().postDelayed(new MyRunnable<HttpResponse>(httpResponse) {
					@Override
					public void run() {
						alert(getInitParams(0));
					}
				}, 150);
			}else if ("NONPAYMENT".equals(status)){
				if ("UNION_PAY".equals(payType)){
					// UnionPay opens its own activity; its result comes back through
					// onActivityResult's default branch.
					UPPayAssistEx.startPayByJAR(getActivity(), PayActivity.class,
							null, null, tn, Constants.Unionpay.MODE);
				}else if ("WEIXIN_PAY".equals(payType)){
					// The resume code is set before WeChat opens, so onPostResume reads the WeChat
					// response on return.
					setResumeUpdateTypeCode(RESUME_TYPE_WEIXIN);
					mUtilAPIWeiXin.openWeiXinAppPay("YOUR_WEIXIN_APP_ID", merchantId, prepayId, nonce, timeStamp, paramsMD5);
				}else if ("ALI_PAY".equals(payType)){
					// PayTask.pay blocks, so it runs in its own background task, with the
					// signature passed as the first execute argument.
					executeAsyncTask(new AsyncTask<String, Integer, HttpResponse>(){
						PayResult payResult;
						String signature;
						@Override
						protected HttpResponse doInBackground(String... strings) {
							signature = strings[0];
							PayTask task = new PayTask(getActivity());
							String result = task.pay(signature, true);
							if (result != null){
								Mylog.info("支付结果: " + result);
								payResult = new PayResult(result);
							}
							return null;
						}

						@Override
						protected void onPostExecute(HttpResponse httpResponse) {
							if (payResult == null){
								alert("支付失败 请重新支付");
								return;
							}
							String resultStatus = payResult.getResultStatus();
							// "9000" leads to a server status check; "8000" only shows a toast and
							// no check, and any other code or a null result is a failure.
							if (TextUtils.equals(resultStatus, "9000")) {
								ConfirmOrderStatus mSendTwiceChatMessage = new ConfirmOrderStatus();
								executeAsyncTask(mSendTwiceChatMessage);
							} else if (TextUtils.equals(resultStatus, "8000")) {
								Toast.makeText(getActivity(), "支付结果确认中 如有疑问请联系客服", Toast.LENGTH_SHORT).show();
							} else {
								alert("支付失败 请重新支付");
							}
						}
					}, aliPaySignature);
				}else {
					getHandler().postDelayed(new Runnable() {
						@Override
						public void run() {
							alert("不支持的付款类型!");
						}
					}, 150);
				}
			}else {
				getHandler().postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							sendLuckyMoneyMessage(getAccount().getUserId(), orderId, payNode);
						} catch (ExceptionAccount accountException) {
							Mylog.printStackTrace(accountException);
						}
						Intent intent = new Intent();
						intent.putExtra("com.dalvoro.framework.common.ID", toChatUsername);
						setResult(RESULT_OK, intent);
						finish();
					}
				}, 150);
			}
		}

		@Override
		protected void onPreExecute() {
		showLoading(R.string.string_dialog_commiting_order, false);
		}
	}

	/**
	 * Loads the current account: the profile from the data object into mPerson and the balance
	 * from the result object's optional "redPacket" key.
	 */
	class MyRequestAsyncTask extends RequestAsyncTask {
		@Override
		protected HttpResponse doInBackground(String... params) {
			RequestAccount r = new RequestAccount(getActivity());
			HttpResponse mHttpResponse;
			try {
				mHttpResponse = r.getCurrentAccountInfo(getAccount().getUserId());
				if (mHttpResponse.isSuccess()) {
					mPerson = mJSONSerializer.deSerialize(mHttpResponse.getJsonData(), Person.class);
					if (mHttpResponse.getJsonResult().has("redPacket"))
						luckyMoney = mHttpResponse.getJsonResult().getDouble("redPacket");
				}
			} catch (Exception e) {
				Mylog.printStackTrace(e);
				mHttpResponse = HttpResponse.createException(e);
			}
			return mHttpResponse;
		}
		@Override
		protected void onPreExecute() {
			showLoading(false);
		}
		@Override
		protected void onPostExecute(HttpResponse httpResponse) {
			dismissLoading();
			if (!httpResponse.isSuccess()) {
				// On failure only a toast is shown; mPerson stays null and payType keeps the value
				// set by the amount watcher.
				alertToast(httpResponse);
			}else {
				// Success always preselects the balance account, even when it is too small; the
				// next amount edit recalculates payType.
				payType = "RED_PACKET_PAY";
			}
		}
	}



}
