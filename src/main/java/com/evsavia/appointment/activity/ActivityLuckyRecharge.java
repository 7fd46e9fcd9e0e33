/*
 * Lets the user top up a lucky-money balance by WeChat, Alipay or UnionPay. On creation it loads
 * the current account into mPerson, and both click handlers do nothing until that load has
 * succeeded. Submitting checks the amount, then CommitRequestAsyncTask sends the recharge using
 * the pay type stored in textPayType's tag; a NONPAYMENT status hands off to the chosen payment
 * SDK. SDK results come back through the Alipay callback, or through onActivityResult and
 * onPostResume via a resume code. A successful payment runs ConfirmOrderStatus, which queries
 * orderId and, on PAID, sets RESULT_OK, finishes and posts EventLuckyMoney on the bus.
 */
package com.evsavia.appointment.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.evsavia.appointment.R;
import com.evsavia.appointment.common.AppComponent;
import com.evsavia.appointment.common.MyTextWatcher;
import com.evsavia.appointment.common.Mylog;
import com.evsavia.appointment.model.MessageLetter;
import com.evsavia.appointment.model.PayResult;
import com.evsavia.appointment.model.Person;
import com.evsavia.appointment.net.Constants;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAccount;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestLuckyMoney;
import com.evsavia.appointment.util.UtilAPIWeiXin;
import com.evsavia.appointment.util.UtilBus;
import com.evsavia.appointment.util.UtilUnionpay;
import com.evsavia.appointment.view.MyFontEditText;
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

import javax.inject.Inject;

import org.json.JSONObject;

public class ActivityLuckyRecharge extends BaseActivity {

	@Inject
	UtilTextSpan mUtilTextSpan;

	/**
	 * Not injected like the fields around it: onCreate builds it from this activity and
	 * savedInstanceState.
	 */
	UtilAPIWeiXin mUtilAPIWeiXin;
	@Inject
	UtilBus mUtilBus;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mUtilUnionpay is declared with the resume fields further down; both helpers are created
		// here, before the views are set up.
		mUtilUnionpay = new UtilUnionpay(this);
		mUtilAPIWeiXin = new UtilAPIWeiXin(this, savedInstanceState);
		initializingView();
		initializingData();
	}

	MyFontTextView textPayType;
	MyFontTextView textHint;
	MyFontEditText editMoney;

	@Override
	protected void initializingView() {
		setContentView(R.layout.activity_lucky_money_recharge);

		textHint = (MyFontTextView) findViewById(R.id.id_0);
		editMoney = (MyFontEditText) findViewById(R.id.id_2);
		textPayType = (MyFontTextView) findViewById(R.id.id_3);

		// WeChat is the default. CommitRequestAsyncTask reads the tag rather than the visible
		// text, so text, tag and icon must be changed together, as every picker option does.
		textPayType.setText("微信支付");
		textPayType.setTag("WEIXIN_PAY");
		textPayType.setCompoundDrawablesWithIntrinsicBounds(
				R.drawable.status_pay_weixin_recharge, 0,
				R.drawable.bt_right, 0);

		// Shows the hint only above 2000, the same cap that onClickPositive enforces. For example,
		// "2000" hides the hint and "2000.5" shows it. Unparseable input such as "." leaves the
		// visibility as it was.
		editMoney.addTextChangedListener(new MyTextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				super.onTextChanged(s, start, before, count);
				// Reads the field rather than s and trims it, so input made only of spaces counts
				// as empty and hides the hint.
				String text = editMoney.getText().toString().trim();
				if ("".equals(text)) {
					textHint.setVisibility(View.GONE);
				} else {
					try {
						Double payLuckyMoney = Double.valueOf(text);
						textHint.setVisibility(payLuckyMoney > 2000 ? View.VISIBLE
								: View.GONE);
					} catch (Exception e) {
					}
				}
			}

		});
	}

	@Override
	protected void initializingData() {
		// Loads the account. onPostResume calls this again when the resume code is 17427.
		executeAsyncTask(new MyAsyncTask());
	}

	class MyAsyncTask extends RequestAsyncTask {
		@Override
		protected HttpResponse doInBackground(String... params) {
			RequestAccount r = new RequestAccount(getActivity());
			HttpResponse response;
			try {
				// mPerson is assigned only on success. After a failure it keeps its previous
				// value, so the handlers stay inactive until a load succeeds.
				response = r.getCurrentAccountInfo(getAccount().getUserId());
				if (response.isSuccess()) {
					mPerson = getJSONSerializer().deSerialize(
							response.getJsonData(), Person.class);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Turns any exception into a failed response, so onPostExecute reports it through
				// alertToast instead of crashing the task.
				response = HttpResponse.createException(e);
			}
			return response;
		}

		@Override
		protected void onPreExecute() {
			showLoading(false);
		}

		@Override
		protected void onPostExecute(HttpResponse result) {
			dismissLoading();
			if (!result.isSuccess()) {
				alertToast(result);
			}
		}
	}

	// Data
	Person mPerson;

	@Override
	protected void inject(AppComponent component) {
		super.inject(component);
		component.inject(this);
	}

	// Listener
	public void onClickPayType(View view) {
		if (mPerson != null) {
			postEnable(view);
			BottomSheetDialog dialog0 = new BottomSheetDialog(this,
					R.style.Material_App_BottomSheetDialog);
			View root = LayoutInflater.from(this).inflate(
					R.layout.dialog_select_paytype_lucymoney,
					new LinearLayout(this), true);
			dialog0.setContentView(root);
			dialog0.setCancelable(true);
			// The fragment wrapper is handed to every listener as init param 0, so each one can
			// dismiss the sheet itself.
			DialogGeneratorFragment dialog = DialogGeneratorFragment
					.newInstance(dialog0);
			root.findViewById(R.id.id_0).setOnClickListener(
					new MyOnClickListener<DialogGeneratorFragment>(dialog) {
						@Override
						public void onClick(View v) {
							getInitParams(0).dismiss();
							textPayType.setText("微信支付");
							textPayType.setTag("WEIXIN_PAY");
							textPayType.setCompoundDrawablesWithIntrinsicBounds(
									R.drawable.status_pay_weixin_recharge, 0,
									R.drawable.bt_right, 0);
						}
					});
			root.findViewById(R.id.id_1).setOnClickListener(
					new MyOnClickListener<DialogGeneratorFragment>(dialog) {
						@Override
						public void onClick(View v) {
							getInitParams(0).dismiss();
							textPayType.setText("支付宝支付");
							textPayType.setTag("ALI_PAY");
							textPayType.setCompoundDrawablesWithIntrinsicBounds(
									R.drawable.status_pay_alipay_recharge, 0,
									R.drawable.bt_right, 0);
						}
					});

			root.findViewById(R.id.id_2).setOnClickListener(
					new MyOnClickListener<DialogGeneratorFragment>(dialog) {
						@Override
						public void onClick(View v) {
							getInitParams(0).dismiss();
							textPayType.setText("银联支付");
							textPayType.setTag("UNION_PAY");
							textPayType.setCompoundDrawablesWithIntrinsicBounds(
									R.drawable.status_pay_unionpay_recharge, 0,
									R.drawable.bt_right, 0);
						}
					});
			root.findViewById(R.id.id_3).setOnClickListener(
					new MyOnClickListener<DialogGeneratorFragment>(dialog) {
						@Override
						public void onClick(View v) {
							getInitParams(0).dismiss();
						}
					});

			showDialogIfActive("com.dalvoro.framework.common.DIALOG", dialog);
		}
	}

	/**
	 * Empty input alerts and non-numeric input alerts, while an amount above 2000 returns silently
	 * and leaves the watcher's hint as the only feedback. For example, "1500" sends a request and
	 * "2500" does not.
	 */
	public void onClickPositive(View view) {
		if (mPerson != null) {
			String mt = editMoney.getText().toString().trim();
			if (mt.equals("")) {
				alert("请输入充值金额.");
				return;
			}
			Double payLuckyMoney;
			try {
				payLuckyMoney = Double.valueOf(mt);
			} catch (NumberFormatException e) {
				alert("请输入正确的充值金额.");
				return;
			}
			if (payLuckyMoney > 2000) {
				return;
			}
			executeAsyncTask(new CommitRequestAsyncTask(Double.parseDouble(mt)));
		}
	}

	class CommitRequestAsyncTask extends RequestAsyncTask {

		Double money;
		String payType;

		public CommitRequestAsyncTask(Double money) {
			this.money = money;
			// Captures the pay type on the UI thread when the task is built, so changing the
			// selection after submitting does not affect this request.
			payType = (String) textPayType.getTag();
		}

		/**
		 * These are filled from the response in doInBackground and read in onPostExecute.
		 */
		String tn;
		String status;

		String merchantId;
		String nonce;
		String timeStamp;
		String prepayId;
		String paramsMD5;

		String aliPaySignature;

		MessageLetter ml = new MessageLetter();

		@Override
		protected HttpResponse doInBackground(String... params) {
			RequestLuckyMoney rc = new RequestLuckyMoney(getActivity());
			HttpResponse response;
			try {
				// The amount is passed as both money arguments.
				response = rc.rechargeLuckyMoney(getAccount().getUserId(),
						payType, money, money);
				if (response.isSuccess()) {

					JSONObject data = response.getJsonData();
					// Every key is optional, and a missing key leaves its field null.
					if (data.has("tn")) {
						tn = response.getJsonData().getString("tn");
					}
					if (data.has("id")) {
						// Writes the activity-level orderId, which ConfirmOrderStatus later
						// queries.
						orderId = response.getJsonData().getString("id");
					}
					if (data.has("payStatus")) {
						status = response.getJsonData().getString("payStatus");
					}
					if (data.has("wp")) {
						// data now points at the nested "wp" object. So when "wp" exists, the
						// aliPayInfo lookup below reads it from there rather than from the
						// top-level data.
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
				}
			} catch (Exception e) {
				Mylog.printStackTrace(e);
				response = HttpResponse.createException(e);
			}
			return response;
		}

		@Override
		protected void onPreExecute() {
			showLoading(R.string.string_dialog_requesting, false);
		}

		@Override
		protected void onPostExecute(HttpResponse result) {
			dismissLoading();
			if (!result.isSuccess()) {
				alert(result);
			} else if ("NONPAYMENT".equals(status)) {
				if ("UNION_PAY".equals(payType)) {
					// The UnionPay outcome comes back as the "pay_result" extra handled in
					// onActivityResult.
					UPPayAssistEx.startPayByJAR(getActivity(),
							PayActivity.class, null, null, tn,
							Constants.Unionpay.MODE);
				} else if ("WEIXIN_PAY".equals(payType)) {
					// Sets the resume code before leaving for WeChat, so onPostResume reads the
					// WeChat response when the user comes back.
					setResumeUpdateTypeCode(RESUME_TYPE_WEIXIN);
					mUtilAPIWeiXin.openWeiXinAppPay(
							"YOUR_WEIXIN_APP_ID", merchantId,
							prepayId, nonce, timeStamp, paramsMD5);
				} else if ("ALI_PAY".equals(payType)) {
					// PayTask.pay blocks while the Alipay flow runs, so it runs in its own
					// background task, with aliPaySignature arriving as params[0].
					executeAsyncTask(
							new AsyncTask<String, Integer, HttpResponse>() {
								String signature;
								PayResult payResult;
								@Override
								protected HttpResponse doInBackground(
										String... params) {
									signature = params[0];
									PayTask alipay = new PayTask(getActivity());
									String result;
									result = alipay.pay(signature, true);
									if (result != null) {
										payResult = new PayResult(result);
									}
									return null;
								}

								@Override
								protected void onPostExecute(HttpResponse result) {
									// A null result string from PayTask counts as a failure.
									if (payResult == null) {
										alert("支付失败 请重新支付");
										return;
									}
									String resultStatus = payResult
											.getResultStatus();
									// 判断resultStatus 为“9000”则代表支付成功
									if (TextUtils.equals(resultStatus, "9000")) {
										executeAsyncTask(new ConfirmOrderStatus());
									} else {
										// “8000”代表支付结果还在等待确认
										if (TextUtils.equals(resultStatus,
												"8000")) {
											Toast.makeText(
													getActivity(),
													"支付结果确认中 如有疑问请联系客服",
													Toast.LENGTH_SHORT).show();

										} else {
											// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
											alert("支付失败 请重新支付");
										}
									}
								}
							}, aliPaySignature);
				} else {
					// An unrecognised tag alerts after 150 ms instead of starting any payment.
					getHandler().postDelayed(new Runnable() {
						@Override
						public void run() {
							alert("不支持的付款类型!");
						}
					}, 150);
				}
			} else {
				// The same completion path ConfirmOrderStatus takes on PAID: set the result,
				// finish, then notify bus listeners.
				postDelayed(new Runnable() {
					@Override
					public void run() {
						setResult(RESULT_OK, getIntent());
						finish();
						mUtilBus.post(new UtilBus.EventLuckyMoney());
					}
				});
			}
		}
	}

	// Alipay Unionpay WeiXin Resume
	final int RESUME_TYPE_UNIONPAY_SUCCESS = 1;
	/**
	 * These resume codes are set before onPostResume and read there through
	 * resumeUpdateTypeCode().
	 */
	final int RESUME_TYPE_UNIONPAY_CANCLE = 2;
	final int RESUME_TYPE_UNIONPAY_ERROR = 3;
	final int RESUME_TYPE_WEIXIN = 4;
	String orderId;
	String errorMsg;
	UtilUnionpay mUtilUnionpay;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 17446 with RESULT_OK sets code 17427, which makes onPostResume reload the
		// account. A "pay_result" extra checked below replaces that code.
		if (requestCode == 17446 && resultCode == RESULT_OK) {
			setResumeUpdateTypeCode(17427);
		}
		if (data != null) {
			Bundle bundle = data.getExtras();
			if (bundle != null && bundle.containsKey("pay_result")) {
				String status = bundle.getString("pay_result");
				// The comparison ignores case. Values other than success, fail or cancel leave the
				// resume code unchanged.
				if (status.equalsIgnoreCase("success")) {
					setResumeUpdateTypeCode(RESUME_TYPE_UNIONPAY_SUCCESS);
				} else if (status.equalsIgnoreCase("fail")) {
					errorMsg = "支付失败,请重新支付.";
					setResumeUpdateTypeCode(RESUME_TYPE_UNIONPAY_ERROR);
				} else if (status.equalsIgnoreCase("cancel")) {
					errorMsg = "用户取消了支付.";
					setResumeUpdateTypeCode(RESUME_TYPE_UNIONPAY_CANCLE);
				}
			}
		}
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		// Dispatches on the code set in onActivityResult or just before WeChat was launched. A
		// UnionPay or WeChat success triggers ConfirmOrderStatus.
		switch (resumeUpdateTypeCode()) {
		case RESUME_TYPE_UNIONPAY_SUCCESS:
			executeAsyncTask(new ConfirmOrderStatus());
			break;
		case RESUME_TYPE_WEIXIN:
			WXPayEntryActivity.MyBaseResp resp = WXPayEntryActivity
					.getRespShareProperty(this);

			// A missing WeChat response is reported as a user cancel.
			if (resp == null) {
				alert("用户取消了支付.");
				return;
			}

			// Follows the WeChat SDK convention: 0 means success and -2 means the user cancelled.
			// Any other value is a failure.
			if (resp.errCode == 0) {
				executeAsyncTask(new ConfirmOrderStatus());
			} else if (resp.errCode == -2) {
				alert("用户取消了支付.");
			} else {
				alert("支付失败,请重新支付.");
			}
			break;
		case RESUME_TYPE_UNIONPAY_CANCLE:
		case RESUME_TYPE_UNIONPAY_ERROR:
			alert(errorMsg);
			break;
		// Code 17444 simply closes the activity.
		case 17444:
			finish();
			break;
		case 17427:
			initializingData();
			break;
		default:
			break;
		}
	}

	/**
	 * Waits about 2.5 s in the background, then asks the server for the payStatus of orderId. PAID
	 * finishes with RESULT_OK, and any other status opens a dialog whose negative button
	 * re-checks.
	 */
	class ConfirmOrderStatus extends AsyncTask<String, Integer, HttpResponse> {

		String status;

		@Override
		protected HttpResponse doInBackground(String... params) {
			try {
				// Progress 1 shows the first loading message, 2 only hides the dialog, and 3 shows
				// the second message. Each step is drawn by onProgressUpdate after 150 ms.
				publishProgress(1);
				Thread.sleep(2000);
				publishProgress(2);
				Thread.sleep(500);
				publishProgress(3);
			} catch (InterruptedException e) {
			}
			RequestLuckyMoney rc = new RequestLuckyMoney(getActivity());
			HttpResponse response;
			try {
				response = rc.confirmOrderStatus(orderId);
				if (response.isSuccess()) {
					status = response.getJsonResult().getString("payStatus");
					if (response.getJsonResult().has("successTime")) {
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				response = HttpResponse.createException(e);
			}
			return response;
		}

		@Override
		protected void onPostExecute(HttpResponse result) {
			dismissLoading();
			if (!result.isSuccess()) {
				// Passes the failed response into the delayed runnable as init param 0 and alerts
				// it 150 ms later.
				getHandler().postDelayed(
						new MyRunnable<HttpResponse>(result) {
							@Override
							public void run() {
								alert((getInitParams(0)));
							}
						}, 150);
			} else if ("PAID".equals(status)) {
				postDelayed(new Runnable() {
					@Override
					public void run() {
						setResult(RESULT_OK, getIntent());
						finish();
						mUtilBus.post(new UtilBus.EventLuckyMoney());
					}
				});
			} else {
				confirmDialog(
						R.string.string_uyeo,
						R.string.string_dialog_confirm_coin_error,
						R.string.string_try_again,
						R.string.string_finish,
						new DialogGenerator.DialogListenerConfirm() {
							@Override
							public boolean onClickConfirmPositive(View view) {
								// Returning true here takes no other action.
								return true;
							}

							@Override
							public boolean onClickConfirmNagetive(View view) {
								getHandler().postDelayed(new Runnable() {
									@Override
									public void run() {
										// The retry subclass skips the first 2 s wait and progress
										// step 1, waiting only 500 ms before querying. It writes
										// the inherited status field, so the same onPostExecute
										// handles the result and the dialog can appear again.
										executeAsyncTask(new ConfirmOrderStatus() {
											@Override
											protected HttpResponse doInBackground(
													String... params) {
												try {
													publishProgress(2);
													Thread.sleep(500);
													publishProgress(3);
												} catch (InterruptedException e) {
												}
												RequestLuckyMoney rm = new RequestLuckyMoney(
														getActivity());
												HttpResponse response;
												try {
													response = rm
															.confirmOrderStatus(orderId);
													if (response.isSuccess()) {
														status = response
																.getJsonResult()
																.getString(
																		"payStatus");
													}
												} catch (Exception e) {
													e.printStackTrace();
													response = HttpResponse
															.createException(e);
												}
												return response;
											}
										});
									}
								}, 150);
								return true;
							}
						});
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// Closes any loading dialog first, so after step 2 none is shown until step 3 opens
			// the next one.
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
					default:
						break;
					}
				}
			}, 150);
		}
	}

}
