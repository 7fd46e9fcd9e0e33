/*
 * Lets the user pick a virtual gift and a quantity for the user whose ID comes in the launching
 * intent, then pays with the account's diamond balance or an outside payment channel and sends the
 * recipient a chat message. MyAsyncTask loads the recipient's chat name, the current account's
 * balance and profile, and the gift list. notifyDefaultPayChange then recomputes the totals and
 * picks diamond pay when the balance covers them, otherwise WeChat pay. CommitRequestAsyncTask
 * creates the order. An unpaid order opens UnionPay, WeChat or Alipay, and each result comes back
 * through onActivityResult, the resume code in onPostResume, or the Alipay task.
 * ConfirmOrderStatus then asks the server for the order status and finishes with RESULT_OK once it
 * is paid.
 */
package com.evsavia.appointment.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.evsavia.appointment.R;
import com.evsavia.appointment.common.Mylog;
import com.evsavia.appointment.model.MessageLetter;
import com.evsavia.appointment.model.PayResult;
import com.evsavia.appointment.model.Person;
import com.evsavia.appointment.model.VirtualGift;
import com.evsavia.appointment.net.Constants;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAccount;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestFelling;
import com.evsavia.appointment.net.RequestGift;
import com.evsavia.appointment.net.RequestMessage;
import com.evsavia.appointment.util.MyToast;
import com.evsavia.appointment.util.Util;
import com.evsavia.appointment.util.UtilAPIWeiXin;
import com.evsavia.appointment.util.UtilUMAnalytics;
import com.evsavia.appointment.view.MyFontTextView;
import com.evsavia.appointment.wxapi.WXPayEntryActivity;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.rey.material.app.BottomSheetDialog;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;
import com.dalvoro.framework.control.DialogGenerator;
import com.dalvoro.framework.control.DialogGeneratorFragment;
import com.dalvoro.framework.view.ViewGridViewExpandHeight;
import com.dalvoro.frameworkxt.android.common.MyOnClickListener;
import com.dalvoro.frameworkxt.android.common.MyRunnable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ActivitySupportGift extends BaseActivity {

	/**
	 * Resume codes are stored with setResumeUpdateTypeCode and read back in onPostResume, so they
	 * must not clash with 17427 and 17444, which are handled there too.
	 */
	final int RESUME_TYPE_UNIONPAY_SUCCESS = 1;
	final int RESUME_TYPE_UNIONPAY_CANCLE = 2;
	final int RESUME_TYPE_UNIONPAY_ERROR = 3;
	final int RESUME_TYPE_WEIXIN = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 注册
		mUtilAPIWeiXin = new UtilAPIWeiXin(this,savedInstanceState);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// If extras exist but lack the key, getInt yields 0. If there are no extras at all,
			// userId stays null and is still passed to the chat-account and order requests.
			userId = bundle.getInt("com.dalvoro.framework.common.ID");
		}

		// The views must be bound before loading, because MyAsyncTask.onPostExecute writes to
		// gridView and the text views.
		initializingView();
		initializingData();
	}

	ViewGridViewExpandHeight gridView;
	ImageView imageSelectedGift;
	MyFontTextView textSelectedGift;
	MyFontTextView textCount;

	MyFontTextView textPayMoney, textDiamond, textPayDiamon,textPayType;
	LinearLayout containerPayType;

	@Override
	protected void initializingView() {
		setContentView(R.layout.activity_support_gift);

		gridView = (ViewGridViewExpandHeight) findViewById(R.id.GridView);
		imageSelectedGift = (ImageView) findViewById(R.id.id_0);
		textSelectedGift = (MyFontTextView) findViewById(R.id.id_1);
		textCount = (MyFontTextView) findViewById(R.id.id_2);

		textPayMoney = (MyFontTextView) findViewById(R.id.id_4);

		textDiamond = (MyFontTextView) findViewById(R.id.id_5);
		textPayDiamon = (MyFontTextView) findViewById(R.id.id_6);

		containerPayType = (LinearLayout) findViewById(R.id.id_7);
		textPayType = (MyFontTextView) findViewById(R.id.id_8);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				VirtualGift vg = listData.get(position);
				// This is a reference comparison, so tapping the gift that is already selected
				// does nothing. A reload swaps virtualGift for the matching instance in the new
				// list, which keeps this check valid.
				if (vg != virtualGift) {
					virtualGift = vg;
					mAdapter.notifyDataSetChanged();
					notifyDefaultPayChange();
				}
			}
		});
	}

	@Override
	protected void initializingData() {
		executeAsyncTask(new MyAsyncTask());
	}

	public void onClickSubtract(View view) {
		// countGift stays within 1 to 10. At 1, subtract only shows a toast. At 10, onClickAdd
		// only shows a toast and the count stays at 10.
		if (countGift < 2)
			MyToast.toast(getActivity(), "最少选择1个");
		else {
			countGift--;
			notifyDefaultPayChange();
		}
	}

	public void onClickAdd(View view) {
		if (countGift > 9)
			MyToast.toast(getActivity(), "最多选择10个");
		else {
			countGift++;
			notifyDefaultPayChange();
		}
	}

	public void onClickRecharge(View view) {
		// A RESULT_OK return from recharge reaches onActivityResult under request code 17446,
		// which sets resume code 17427, and onPostResume then reloads the balance and gifts.
		if (mPerson != null)
			startActivity(ActivityRechargeDiamond.class,
					17446);
	}

	public void onClickPayType(View view) {
		if (mPerson != null) {
			postEnable(view);
			BottomSheetDialog mDialog = new BottomSheetDialog(this,
					R.style.Material_App_BottomSheetDialog);
			View dialogView = LayoutInflater.from(this).inflate(
					R.layout.dialog_select_paytype_gift, new LinearLayout(this),
					true);
			mDialog.setContentView(dialogView);
			mDialog.setCancelable(true);
			DialogGeneratorFragment dialog = DialogGeneratorFragment
					.newInstance(mDialog);

			dialogView.findViewById(R.id.id_1).setOnClickListener(
					new MyOnClickListener<DialogGeneratorFragment>(dialog) {

						@Override
						public void onClick(View v) {
							// Each option dismisses the sheet and stores the payment kind as the
							// tag of textPayType, which CommitRequestAsyncTask later reads as
							// payType.
							getInitParams(0).dismiss();
							textPayType.setText("银联支付");
							textPayType.setTag("UNION_PAY");
							textPayType
									.setCompoundDrawablesWithIntrinsicBounds(
											R.drawable.status_pay_unionpay_recharge,
											0, R.drawable.bt_right, 0);
						}
					});
			dialogView.findViewById(R.id.id_2).setOnClickListener(
					new MyOnClickListener<DialogGeneratorFragment>(dialog) {

						@Override
						public void onClick(View v) {
							getInitParams(0).dismiss();
							textPayType.setText("支付宝支付");
							textPayType.setTag("ALI_PAY");
							textPayType
									.setCompoundDrawablesWithIntrinsicBounds(
											R.drawable.status_pay_alipay_recharge,
											0, R.drawable.bt_right, 0);
						}
					});
			dialogView.findViewById(R.id.id_3).setOnClickListener(
					new MyOnClickListener<DialogGeneratorFragment>(dialog) {

						@Override
						public void onClick(View v) {
							getInitParams(0).dismiss();
							// Only the WeChat option rewrites the amount: a price of 5 with
							// countGift 3 shows "需支付15元".
							textPayMoney
									.setText(String.format(
											"需支付%1$d元",
											virtualGift.getPrice().intValue()
													* countGift));
							textPayType.setText("微信支付");
							textPayType.setTag("WEIXIN_PAY");
							textPayType
									.setCompoundDrawablesWithIntrinsicBounds(
											R.drawable.status_pay_weixin_recharge,
											0, R.drawable.bt_right, 0);
						}
					});
			dialogView.findViewById(R.id.id_4).setOnClickListener(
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
	 * Nothing happens until the account has loaded. The payment kind is fixed from textPayType's
	 * tag when the task is constructed.
	 */
	public void onClickPositive(View view) {
		if (mPerson != null) {
			if (virtualGift == null)
				alert("请选择礼物");
			else
				executeAsyncTask(new CommitRequestAsyncTask());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Both handled request codes return early, so the payment-result parsing below only runs
		// for other request codes. Code 15 with RESULT_OK passes RESULT_OK up and closes with no
		// transition animation.
		switch (requestCode) {
		case 17446:
			if (resultCode == RESULT_OK) {
				setResumeUpdateTypeCode(17427);
			}
			return;
		case 15:
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK, getIntent());
				finish();
				overridePendingTransition(0,0);
			}
			return;
		}

		// The UnionPay plugin reports through the "pay_result" extra. Success, fail and cancel are
		// matched case-insensitively and only set a resume code; any other value sets nothing. The
		// alert or status check runs later in onPostResume.
		if (data == null)
			return;
		Bundle bd = data.getExtras();
		if (bd != null) {
			if (bd.containsKey("pay_result")) {
				String info = bd.getString("pay_result");
				if (info.equalsIgnoreCase("success")) {
					setResumeUpdateTypeCode(RESUME_TYPE_UNIONPAY_SUCCESS);
				} else if (info
						.equalsIgnoreCase("fail")) {
					errorMsg = "支付失败,请重新支付.";
					setResumeUpdateTypeCode(RESUME_TYPE_UNIONPAY_ERROR);
				} else if (info
						.equalsIgnoreCase("cancel")) {
					errorMsg = "用户取消了支付.";
					setResumeUpdateTypeCode(RESUME_TYPE_UNIONPAY_CANCLE);
				}
			}
		}
	}

	UtilAPIWeiXin mUtilAPIWeiXin;

	String errorMsg;

	@Override
	protected void onPostResume() {
		super.onPostResume();

		// Dispatches on the resume code set before the activity resumed; codes not listed here do
		// nothing.
		switch (resumeUpdateTypeCode()) {
		case RESUME_TYPE_UNIONPAY_SUCCESS:
			executeAsyncTask(new ConfirmOrderStatus());
			return;
		case RESUME_TYPE_UNIONPAY_CANCLE:
		case RESUME_TYPE_UNIONPAY_ERROR:
			alert(errorMsg);
			return;
		case RESUME_TYPE_WEIXIN:
			// A missing stored WeChat response is handled as a cancel. errCode 0 starts the status
			// check, -2 shows the cancel alert, and any other code shows the failure alert.
			WXPayEntryActivity.MyBaseResp mbr = WXPayEntryActivity
					.getRespShareProperty(this);
			if (mbr == null)
				alert("用户取消了支付.");
			else {
				if (mbr.errCode == 0)
					executeAsyncTask(new ConfirmOrderStatus());
				else if (mbr.errCode == -2)
					alert("用户取消了支付.");
				else
					alert("支付失败,请重新支付.");
			}
			return;
		case 17427:
			initializingData();
			return;
		case 17444:
			finish();
			return;
		}
	}

	/**
	 * Grid adapter backed by listData. getView compares each cell with virtualGift using equals to
	 * set the image's selected state and show the marker. A null supportCount or price displays as
	 * 0.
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
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.item_gridview_gift, parent, false);

			ImageView imageView = (ImageView) convertView
					.findViewById(R.id.id_0);
			ImageView imageSelected = (ImageView) convertView
					.findViewById(R.id.id_1);
			MyFontTextView textName = (MyFontTextView) convertView
					.findViewById(R.id.id_2);
			MyFontTextView textDiamond = (MyFontTextView) convertView
					.findViewById(R.id.id_3);
			MyFontTextView textPrice = (MyFontTextView) convertView
					.findViewById(R.id.id_4);

			VirtualGift vg = (VirtualGift) getItem(position);
			if (vg.getImage() != null)
				getUtilImageLoader().displayImage(
						Util.wrapImageUrlByFilename(vg.getImage()), imageView);
			imageView.setSelected(vg.equals(virtualGift));
			imageSelected.setVisibility(vg.equals(virtualGift) ? View.VISIBLE
					: View.GONE);
			textName.setText(vg.getName());
			textDiamond.setText(String
					.format("+%1$d",
							vg.getSupportCount() == null ? 0 : vg
									.getSupportCount().intValue()));
			textPrice.setText(String.format("%1$d元",
					vg.getPrice() == null ? 0 : vg.getPrice().intValue()));

			return convertView;
		}
	}

	/**
	 * countGift starts at 1. diamondCount stays 0 until MyAsyncTask reads the balance, so before
	 * loading diamond pay only fits gifts whose supportCount is 0.
	 */
	Integer countGift = Integer.valueOf(1);
	Double diamondCount = Double.valueOf(0);

	Person mPerson;

	VirtualGift virtualGift;

	Integer userId;

	MyAdapter mAdapter;
	/**
	 * listData is cleared and refilled in place, so the adapter keeps reading the same list object
	 * across reloads.
	 */
	List<VirtualGift> listData = new ArrayList<VirtualGift>();

	/**
	 * Runs three requests in sequence: the recipient's chat account, the current account's balance
	 * and profile, then the default gift list.
	 */
	class MyAsyncTask extends RequestAsyncTask {
		List<VirtualGift> gifts;

		@Override
		protected HttpResponse doInBackground(String... params) {
			RequestGift r = new RequestGift(getActivity());
			RequestAccount ra = new RequestAccount(getActivity());
			RequestMessage rm = new RequestMessage(getActivity());
			try {
				// 获取环信账号
				HttpResponse hr = rm.getHuanXinIMAccount(userId);
				// A failed chat-account lookup does not stop loading. toChatUsername then stays
				// null, and only sendGiftMessage reads it.
				if (hr.isSuccess())
					toChatUsername = hr.getJsonData().getString("userName");

				HttpResponse hr2 = ra.getCurrentAccountInfo(getAccount()
						.getUserId());
				if (hr2.isSuccess()) {
					JSONObject json=hr2.getJsonResult();
					// The balance is read from the JSON result, while the Person is deserialized
					// from the JSON data of the same response.
					if (json.has("diamondAmount"))//账户易元
						diamondCount = json
								.getDouble("diamondAmount");
					mPerson = getJSONSerializer().deSerialize(
							hr2.getJsonData(), Person.class); // 个人信息
					// Gifts are only requested after the account request succeeds. hr2 therefore
					// holds the gift response when that request was made, or the failed account
					// response when it was not.
					hr2 = r.getDefaultVirtualGift();
					if (hr2.isSuccess()) {
						gifts = getJSONSerializer().deSerialize(
								hr2.getJsonDataList(), VirtualGift.class);
					}
				}
				
				return hr2;
			} catch (Exception e) {
				e.printStackTrace();
				return HttpResponse.createException(e);
			}
		}

		@Override
		protected void onPostExecute(HttpResponse result) {
			dismissLoading();
			if (!result.isSuccess()) {
				// On failure the alert's positive button finishes the activity. The code below
				// still runs and rebuilds the grid from whatever was loaded.
				alert(result, new DialogGenerator.DialogListenerAlert() {

					@Override
					public boolean onClickAlterPositive(View view) {
						postDelayed(new Runnable() {
							@Override
							public void run() {
								finish();
							}
						});
						return true;
					}
				});
			}

			if (!listData.isEmpty())
				listData.clear();
			if (gifts != null)
				listData.addAll(gifts);
			// The first load selects the first gift. On a reload, the previous selection is
			// replaced by the new list's gift with the same ID, and if none matches, the old
			// object stays selected. With nothing selected and an empty list, the loop body never
			// runs.
			if (virtualGift == null && !listData.isEmpty())
				virtualGift = listData.get(0);
			else {
				for (VirtualGift vf : listData) {
					if (virtualGift.getId().equals(vf.getId())) {
						virtualGift = vf;
						break;
					}
				}
			}

			// The adapter is created once, on the first successful layout pass; later loads only
			// notify it.
			if (gridView.getAdapter() == null) {
				mAdapter = new MyAdapter();
				gridView.setAdapter(mAdapter);
			} else
				mAdapter.notifyDataSetChanged();

			// The balance is shown with no decimals, so 12.6 shows "13".
			textDiamond.setText(String.format("%1$.0f", diamondCount));
			notifyDefaultPayChange();
		}

		@Override
		protected void onPreExecute() {
			showLoading(R.string.string_loading, false);
		}
	}

	/**
	 * Redraws the count, selected gift and payment block after any change to selection, count or
	 * loaded data. It resets the payment kind to diamond or WeChat, overwriting any choice made in
	 * the sheet. For example, supportCount 20, countGift 3 and balance 50 fail the diamond check,
	 * so the price times 3 and WeChat are shown.
	 */
	void notifyDefaultPayChange() {
		textCount.setText(String.valueOf(countGift));
		if (virtualGift != null) {
			getUtilImageLoader().displayImageName(virtualGift.getImage(),
					imageSelectedGift);
			textSelectedGift.setText(virtualGift.getName());
		}

		// Diamond pay hides containerPayType, so no other channel can be chosen while the balance
		// covers the total.
		if (isPayableDiamond()) {// 支付易元
			textPayMoney.setText(String.format("%1$d易元",
					virtualGift.getSupportCount().intValue() * countGift));
			textPayType.setText("账户易元");
			textPayDiamon.setText("易元支付");
			textPayDiamon.setTextColor(getResources().getColor(
					R.color.color_text_black));
			textPayType.setTag("DIAMOND_PAY");
			containerPayType.setVisibility(View.GONE);
		} else {// 微信支付
			if (virtualGift != null)
				textPayMoney
						.setText(String.format("%1$d元", virtualGift.getPrice().intValue() * countGift));
			textPayType.setText("微信支付");
			textPayDiamon.setText("易元不足");
			textPayDiamon.setTextColor(getResources().getColor(
					R.color.color_text_red));
			textPayType.setTag("WEIXIN_PAY");
			textPayType.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.status_pay_weixin_recharge, 0,
					R.drawable.bt_right, 0);
			containerPayType.setVisibility(View.VISIBLE);
		}
	}

	String toChatUsername;

	String orderId;

	/**
	 * The total supportCount times countGift is compared with the balance, and equality counts as
	 * payable: 20 × 3 = 60 passes with 60 but fails with 59. supportCount must be non-null when a
	 * gift is selected.
	 */
	boolean isPayableDiamond() {
		return virtualGift != null
				&& diamondCount != null
				&& virtualGift.getSupportCount().intValue() * countGift <= diamondCount;
	}

	class CommitRequestAsyncTask extends RequestAsyncTask {

		String status;

		String tn;//银联

		Double payDiamond, payMoney;
		Double supportPrice;
		Integer supportCount, supportGiftId;

		/**
		 * This field initializer runs on the main thread when onClickPositive constructs the task,
		 * so later tag changes do not affect an order in progress.
		 */
		String payType = (String) textPayType.getTag();

		String prepayId, merchantId, nonce, timeStamp, paramsMD5;//微信 paramsMD5为后台获取的签名
		
		String aliPaySignature;

		MessageLetter ml = new MessageLetter();

		@Override
		protected HttpResponse doInBackground(String... params) {
			RequestFelling rc = new RequestFelling(getActivity());
			new RequestMessage(getActivity());
			try {
				// Only one of payDiamond and payMoney is set; the other is sent as null. With
				// price 5, supportCount 20, countGift 3 and diamond pay, the request sends
				// payDiamond 60.0, payMoney null, supportPrice 15.0 and supportCount 60.
				if ("DIAMOND_PAY".equals(payType))
					payDiamond = new Double(virtualGift.getSupportCount().intValue() * countGift);
				else
					payMoney = new Double(virtualGift.getPrice().intValue() * countGift);

				supportGiftId = virtualGift.getId();
				supportPrice = new Double(
						virtualGift.getPrice().intValue() * countGift);
				supportCount = virtualGift.getSupportCount().intValue() * countGift;

				HttpResponse hr = rc.supportFellingGift(getAccount().getUserId(),
						userId, payMoney, payDiamond, supportCount,
						countGift, supportGiftId, supportPrice, payType);
				// Every response key is optional, and a missing key leaves its field null. orderId
				// is an activity field, so ConfirmOrderStatus can read it later.
				if (hr.isSuccess()) {
					JSONObject js = hr.getJsonData();
					if (js.has("tn"))//银联
						tn = hr.getJsonData().getString("tn");
					if (js.has("id"))
						orderId = hr.getJsonData().getString("id");
					if (js.has("payStatus"))//订单状态
						status = hr.getJsonData().getString("payStatus");
					if (js.has("wp")) {//微信
						// js now points at the "wp" object, so when "wp" exists, the aliPayInfo
						// and successTime lookups below read inside it rather than the top-level
						// data.
						js=js.getJSONObject("wp");
						if (js.has("noncestr"))
							nonce=js.getString("noncestr");
						if (js.has("partnerid"))//merchantId
							merchantId=js.getString("partnerid");
						if (js.has("prepayid"))
							prepayId = js.getString("prepayid");
						if (js.has("timestamp"))
							timeStamp = js.getString("timestamp");
                        if (js.has("sign"))
                            paramsMD5 = js.getString("sign");
					}
                    if (js.has("aliPayInfo"))//支付宝
                        aliPaySignature = js.getString("aliPayInfo");

					// When successTime is present, the gift chat message is sent here on the
					// background thread, before onPostExecute runs.
					if (js.has("successTime")) {
						sendGiftMessage();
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
			if (!result.isSuccess()) {
				alert(result);// 出错提示
			} else {
				// Only NONPAYMENT opens a payment channel. Any other status, including a missing
				// one, finishes with RESULT_OK.
				if ("NONPAYMENT".equals(status)) { // 如果未付款
					if ("UNION_PAY".equals(payType)) {
						// The UnionPay result comes back through onActivityResult as the
						// "pay_result" extra.
						UPPayAssistEx.startPayByJAR(getActivity(), PayActivity.class, null, null, tn,
								Constants.Unionpay.MODE);
					} else if ("WEIXIN_PAY".equals(payType)) {
						// The resume code is set before WeChat opens, so returning to this
						// activity makes onPostResume read the WeChat response.
						setResumeUpdateTypeCode(RESUME_TYPE_WEIXIN);
						mUtilAPIWeiXin.openWeiXinAppPay("YOUR_WEIXIN_APP_ID",
								merchantId, prepayId, nonce, timeStamp,paramsMD5);
					}else if ("ALI_PAY".equals(payType)){
						// PayTask.pay waits for the Alipay flow, so it runs in its own task, with
						// the signature passed as the execute argument. The task returns null, and
						// the outcome travels in payResult.
						executeAsyncTask(new AsyncTask<String, Integer, HttpResponse>() {
							String signature;
							PayResult payResult;

							@Override
							protected HttpResponse doInBackground(String... params) {
								signature=params[0];
								PayTask alipay = new PayTask(getActivity());
								String result = alipay.pay(signature,true);
								if (result!=null)
									payResult=new PayResult(result);
								return null;
							}

							@Override
							protected void onPostExecute(HttpResponse result) {
								if(payResult == null){
									alert("支付失败 请重新支付");
									return;
								}
								String resultStatus = payResult.getResultStatus();
								// resultStatus 为“9000”代表支付成功
								if (TextUtils.equals(resultStatus, "9000")) {
									executeAsyncTask(new ConfirmOrderStatus());
								} else {
									// “8000”代表支付结果确认中
									if (TextUtils.equals(resultStatus, "8000")) {
										Toast.makeText(getActivity(), "支付结果确认中 如有疑问请联系客服"
												, Toast.LENGTH_SHORT)
												.show();

									} else {
										// 其他值判断为支付失败
										alert("支付失败 请重新支付");
									}
								}
							}
						}, aliPaySignature);
					}else {
						// An unrecognized payment tag only shows an alert, after a 150 ms delay.
						getHandler().postDelayed(new Runnable() {

							@Override
							public void run() {
								alert("不支持的付款类型!");
							}
						}, 150);
					}
				} else {
					postDelayed(new Runnable() {
						@Override
						public void run() {
							setResult(RESULT_OK,getIntent());
							finish();
						}
					});
				}
			}
		}

		@Override
		protected void onPreExecute() {
			showLoading(R.string.string_dialog_requesting, false);
		}
	}

	/**
	 * Waits 2.5 seconds while showing progress, then queries the order status by orderId. PAID
	 * finishes with RESULT_OK; any other status offers a retry dialog.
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
			RequestFelling rc = new RequestFelling(getActivity());
			try {
				HttpResponse hr = rc.confirmSupportGiftOrderStatus(orderId);
				if (hr.isSuccess()) {
					// Here payStatus is read from the JSON result, while the commit task reads it
					// from the JSON data.
					status = hr.getJsonResult().getString("payStatus");
					if (hr.getJsonResult().has("successTime"))
						sendGiftMessage();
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
				getHandler().postDelayed(
						new MyRunnable<HttpResponse>(result) {
							@Override
							public void run() {
								alert(getInitParams(0));
							}
						}, 150);
			} else {
				// Only the negative callback retries, after 150 ms. The positive callback just
				// closes the dialog and leaves the activity open.
				if ("PAID".equals(status))// 支付成功
					postDelayed(new Runnable() {
						@Override
						public void run() {
							setResult(RESULT_OK,getIntent());
							finish();
						}
					});
				else
					confirmDialog(
							R.string.string_uyeo,
							R.string.string_dialog_confirm_coin_error,
							R.string.string_try_again,
							R.string.string_finish,
							new DialogGenerator.DialogListenerConfirm() {

								@Override
								public boolean onClickConfirmNagetive(View view) {
									getHandler().postDelayed(new Runnable() {

										@Override
										public void run() {
											// The retry waits only 0.5 s. It skips progress step 1
											// and sends the gift message when successTime is
											// present.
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
													RequestFelling rm = new RequestFelling(
															getActivity());
													try {
														HttpResponse hr = rm
																.confirmSupportGiftOrderStatus(orderId);
														if (hr.isSuccess()) {
															status = hr
																	.getJsonResult()
																	.getString("payStatus");
															if (hr.getJsonResult().has("successTime"))
																sendGiftMessage();
														}
														return hr;
													} catch (Exception e) {
														e.printStackTrace();
														return HttpResponse
																.createException(e);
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

		@Override
		protected void onProgressUpdate(Integer... values) {
			// Each step first dismisses the current loading dialog. After 150 ms, step 1 shows the
			// order hint and step 3 shows the confirming dialog, while step 2 leaves nothing shown
			// during the 0.5 s wait.
			dismissLoading();
			postEnable(findViewById(R.id.id_positive));
			getHandler().postDelayed(
					new MyRunnable<Integer>(values[0]) {
						@Override
						public void run() {
							switch (getInitParams(0)) {
							case 1:
								showLoading(R.string.string_hint_confirm_order,
										false);
								break;
							case 3:
								showLoading(R.string.string_dialog_confirm_order,
										false);
								break;
							}
						}
					}, 150);
		}
	}

	// 推送信息
	public void sendGiftMessage() {
		// Called from background threads in both tasks. It builds a text message to toChatUsername
		// and relies on the selected gift's image, name, price and supportCount.
		EMMessage message = EMMessage.createTxtSendMessage("gift message",
				toChatUsername);
		message.setAttribute("count", String.valueOf(countGift));
		message.setAttribute("ext_type", "gift");
		message.setAttribute("imgName", virtualGift.getImage());
		// The info line only adds "*count" when more than one gift is sent. For a gift named Rose
		// with supportCount 20, a count of 1 gives "Rose\n总易元+20", and a count of 3 gives
		// "Rose*3\n总易元+60".
		if (countGift.equals(1))
			message.setAttribute("info", String.format("%1$s\n总易元+%2$d",
					virtualGift.getName(), virtualGift.getSupportCount().intValue()*countGift));
		else
			message.setAttribute(
					"info",
					String.format("%1$s*%2$d\n总易元+%3$d",
							virtualGift.getName(), countGift, virtualGift.getSupportCount().intValue()*countGift));
		message.setAttribute("name", virtualGift.getName());
		message.setAttribute("price", String.valueOf(virtualGift.getPrice()));
		message.setChatType(EMMessage.ChatType.Chat);
		EMClient.getInstance().chatManager().sendMessage(message);
		
		// The analytics chat event is recorded after the message is handed to the chat manager.
		UtilUMAnalytics.onEventChat(getActivity());
	}
}
