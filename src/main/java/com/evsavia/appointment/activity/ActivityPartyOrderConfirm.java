/*
 * Lets a signed-in user confirm a sign-up order for one party and pay for it with diamonds, a
 * coupon-reduced money amount, or an external payment app. On creation it loads the party, the
 * account's balance, VIP data and tickets in the background. updatePartyUIData then fills the
 * screen from the shared fields mParty, mPerson, diamondCount and the two coupon lists. Click
 * handlers and the coupon dialog change payType and the selected coupons, then redraw through
 * updatePartyUIData, and onClickPay submits the order with CommitRequestAsyncTask. UnionPay and
 * WeChat results arrive as a resume code handled in onPostResume, while the Alipay result is read
 * by a background task. Each successful result runs ConfirmOrderStatus, which asks the server for
 * the order status and opens the order detail screen once it reports PAID.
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
import com.evsavia.appointment.util.MyUtilDateTime;
import com.evsavia.appointment.util.UtilAPIWeiXin;
import com.evsavia.appointment.util.UtilUnionpay;
import com.evsavia.appointment.view.MyFontButton;
import com.evsavia.appointment.view.MyFontEditText;
import com.evsavia.appointment.view.MyFontTextView;
import com.evsavia.appointment.view.MyViewFrameLayoutPullRefreshPinnedSectionListView;
import com.evsavia.appointment.wxapi.WXPayEntryActivity;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;
import com.dalvoro.framework.control.DialogCustom;
import com.dalvoro.framework.control.DialogGenerator;
import com.dalvoro.framework.control.DialogGeneratorFragment;
import com.dalvoro.framework.util.UtilTextSpan;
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

public class ActivityPartyOrderConfirm extends BaseActivity {

	public static final int PAY_TYPE_SUPPORT = 1;
	public static final int PAY_TYPE_PAYMENT = 2;

	@Inject
	UtilTextSpan mUtilTextSpan;
	/**
	 * Created in onCreate rather than injected, because it needs this activity instance.
	 */
	UtilUnionpay mUtilUnionpay; // UnionPay
	@InjectId(id = R.id.id_4)
	MyFontEditText editName;
	@InjectId(id = R.id.id_5)
	MyFontEditText editPhone;

	@InjectId(id = R.id.id_0)
	ImageView imageView;
	@InjectId(id = R.id.id_1)
	MyFontTextView textTitle;
	@InjectId(id = R.id.id_2)
	MyFontTextView textPrice;
	@InjectId(id = R.id.id_3)
	MyFontTextView textAddress;

	@InjectId(id = R.id.id_6)
	LinearLayout groupPay; // payment types
	@InjectId(id = R.id.id_7)
	ViewToggleButton payTypeWeixin;
	@InjectId(id = R.id.id_8)
	ViewToggleButton payTypeAliPay;
	@InjectId(id = R.id.id_9)
	ViewToggleButton payTypeUnion;

	@InjectId(id = R.id.id_10)
	LinearLayout containerQualification; // admission ticket
	@InjectId(id = R.id.id_11)
	MyFontTextView textQualification;

	@InjectId(id = R.id.id_18)
	LinearLayout containerUyeoMoney; // diamond payment
	@InjectId(id = R.id.id_12)
	MyFontTextView textUyeoMoneyLabel;
	@InjectId(id = R.id.id_13)
	MyFontTextView textUyeoMoney;

	@InjectId(id = R.id.id_17)
	LinearLayout containerReplace; // coupon
	@InjectId(id = R.id.id_14)
	MyFontTextView textReplaceLabel;
	@InjectId(id = R.id.id_15)
	MyFontTextView textReplace;

	@InjectId(id = R.id.id_16)
	MyFontButton button;

	/**
	 * Codes stored with setResumeUpdateTypeCode and read back in onPostResume. They must stay
	 * distinct from 17444, which shares the same switch.
	 */
	final int RESUME_TYPE_UNIONPAY_SUCCESS = 1;
	final int RESUME_TYPE_UNIONPAY_CANCLE = 2;
	final int RESUME_TYPE_UNIONPAY_ERROR = 3;
	final int RESUME_TYPE_WEIXIN = 4;
	/**
	 * Message set in onActivityResult for the UnionPay fail and cancel cases and shown by
	 * onPostResume.
	 */
	String errorMsg;

	/**
	 * Party id taken from the launching intent. It is used to load the party and to submit the
	 * order.
	 */
	Integer partyId;
	/**
	 * First holds the phone passed in by the caller, which updatePartyUIData prefers over the
	 * account phone. onClickPay overwrites it with the edited field.
	 */
	String connecterPhone;
	Person mPerson;
	/**
	 * Diamond balance from the account response. It stays null when the response has no
	 * diamondAmount, and updatePartyUIData treats null as zero.
	 */
	Double diamondCount;
	/**
	 * Money coupons offered by the coupon dialog. The selected entry is stored in selectedCoupon,
	 * which stays null when no coupon is used.
	 */
	List<Coupon> listCoupon = new ArrayList<Coupon>();
	/**
	 * Admission tickets whose level is at least the party's level. The first one found is
	 * preselected into selectedCouponAdmission.
	 */
	List<Coupon> listCouponAdmission = new ArrayList<Coupon>();
	Coupon selectedCoupon;
	Coupon selectedCouponAdmission;
	Party mParty;
	/**
	 * Order id returned by the commit request. ConfirmOrderStatus and the order detail bundle both
	 * need it, so it must be set before either runs.
	 */
	Integer orderId;
	Integer supportCountRemain;
	/**
	 * Null until a payment choice is made. getPayType reads null as WEIXIN_PAY, and choosing a
	 * coupon resets it to null.
	 */
	String payType;
	String connecterName;
	UtilAPIWeiXin mUtilAPIWeiXin;

	@Inject
	MyUtilDateTime mUtilDateTime;
	@Inject
	JSONSerializer mJSONSerializer;
	@Inject
	MySQLPersister mSQLPersister;

	Integer discountCount = 0;
	Integer invitationCount = 0;
	/**
	 * Multiplier for every price and diamond amount. Nothing in this class changes it from 1, so
	 * getPayMoney is the unit price less any coupon.
	 */
	Integer personCount = 1;

	ArrayList<String> listDescountString = new ArrayList<String>();

	{
		listDescountString.add("\u65e0");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Both payment helpers are built before the views, so they exist when a payment result
		// arrives.
		mUtilUnionpay = new UtilUnionpay(this);
		mUtilAPIWeiXin = new UtilAPIWeiXin(this, savedInstanceState);

		Bundle bundle = getIntent().getExtras();

		if (bundle != null) {
			// Missing extras leave partyId and connecterPhone null, and partyId is then passed to
			// the party request as null.
			partyId = bundle.getInt("com.dalvoro.framework.common.ID");
			connecterPhone = bundle.getString("com.gmdate.appointment.common.PHONE");
		}

		// initializingView must run before initializingData, because the load task's onPostExecute
		// writes into the injected views.
		initializingView();
		initializingData();
	}

	@Override
	protected void inject(AppComponent component) {
		super.inject(component);

		// Fills the @Inject fields such as mJSONSerializer and mSQLPersister, which the background
		// tasks use.
		component.inject(this);
	}

	@Override
	protected void initializingView() {
		setContentView(R.layout.activity_party_order_confirm);
		// The @InjectId fields are looked up in the layout, so injection only works after
		// setContentView has inflated it.
		Injector.injecting(this);
	}

	@Override
	protected void initializingData() {
		executeAsyncTask(new MyRequestAsyncTask());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null intent also skips the request-code branch below, so a result without data never
		// closes this screen.
		if (data == null) {
			return;
		}
		// result delivered by the UnionPay plugin
		Bundle bundle = data.getExtras();
		// Only a result carrying pay_result counts as a UnionPay reply. Each outcome is stored as
		// a resume code so onPostResume handles it once the activity is back in front.
		if (bundle != null && bundle.containsKey("pay_result")) {
			String str = bundle.getString("pay_result");
			if (str.equalsIgnoreCase("success")) {
				setResumeUpdateTypeCode(RESUME_TYPE_UNIONPAY_SUCCESS);
			} else if (str.equalsIgnoreCase("fail")) {
				errorMsg = "\u652f\u4ed8\u5931\u8d25,\u8bf7\u91cd\u65b0\u652f\u4ed8.";
				setResumeUpdateTypeCode(RESUME_TYPE_UNIONPAY_ERROR);
			} else if (str.equalsIgnoreCase("cancel")) {
				errorMsg = "\u7528\u6237\u53d6\u6d88\u4e86\u652f\u4ed8.";
				setResumeUpdateTypeCode(RESUME_TYPE_UNIONPAY_CANCLE);
			}
		}

		// 17428 is the request code used when opening
		// ActivityPartyOrderDetail; its result is handed on to this activity's caller, and 17444
		// makes onPostResume close this screen.
		if (resultCode == RESULT_OK) {
			// Only request code 17428, the order detail screen, is handled here. Any other code
			// with RESULT_OK is ignored.
			switch (requestCode) {
			case 17428: {
				setResult(RESULT_OK, data);
				setResumeUpdateTypeCode(17444);
			} break;
			}
		}
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();

		// Runs after onActivityResult and after returning from the WeChat app, so the code set
		// there decides what happens next.
		switch (resumeUpdateTypeCode()) {
		case RESUME_TYPE_UNIONPAY_SUCCESS:
			executeAsyncTask(new ConfirmOrderStatus());
			break;

		case RESUME_TYPE_UNIONPAY_CANCLE:
		case RESUME_TYPE_UNIONPAY_ERROR:
			alert(errorMsg);
			break;
			
		case RESUME_TYPE_WEIXIN:
			// The WeChat response is fetched from WXPayEntryActivity, which receives the callback.
			// A null response gets the same message as errCode -2.
			WXPayEntryActivity.MyBaseResp mMyBaseResp = WXPayEntryActivity.getRespShareProperty(this);
			if (mMyBaseResp == null) { 
				alert("\u7528\u6237\u53d6\u6d88\u4e86\u652f\u4ed8.");
				break;
			}
			// An errCode of 0 only means the app reported success. ConfirmOrderStatus still asks
			// the server before treating the order as paid.
			if (mMyBaseResp.errCode == 0) {
				executeAsyncTask(new ConfirmOrderStatus());
			} else if (mMyBaseResp.errCode == -2) {
				alert("\u7528\u6237\u53d6\u6d88\u4e86\u652f\u4ed8.");
			} else {
				alert("\u652f\u4ed8\u5931\u8d25,\u8bf7\u91cd\u65b0\u652f\u4ed8.");
			}
			break;
		
		case 17444:
			// order detail returned a result, close this screen
			{
				finish();
			}
			break;
		}
	}

	public void onClickPayType(View view) {
		// The clicked view is the row container, and its second child is the toggle. Matching it
		// by identity against the three fields tells which provider row was tapped.
		ViewGroup group = (ViewGroup) view;
		View viewToogleButton = group
				.getChildAt(1);

		if (viewToogleButton == payTypeUnion) {
			payTypeUnion.setChecked(true);
			payTypeWeixin.setChecked(false);
			payTypeAliPay.setChecked(false);
			payType = "UNION_PAY";
			
			// Choosing any provider resets the diamond row's icon to the unselected drawable, so
			// the diamond and provider choices never both look selected.
			textUyeoMoneyLabel
			.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.ck_social_normal, 0, 0, 0);
		} else if (viewToogleButton == payTypeAliPay) {
			payTypeUnion.setChecked(false);
			payTypeAliPay.setChecked(true);
			payTypeWeixin.setChecked(false);
			payType = "ALI_PAY";
			
			textUyeoMoneyLabel
			.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.ck_social_normal, 0, 0, 0);
		} else if (viewToogleButton == payTypeWeixin) {
			payTypeUnion.setChecked(false);
			payTypeAliPay.setChecked(false);
			payTypeWeixin.setChecked(true);

			payType = "WEIXIN_PAY";
			
			textUyeoMoneyLabel
			.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.ck_social_normal, 0, 0, 0);
		}

		// Rounds to whole units. For example, a price of 100 with a 30 coupon shows 70 on the
		// button, and a result of 0 shows the free text instead.
		if (getPayMoney() > 0) {
			button.setText(String.format("%1.0f\u5143\u786e\u8ba4", getPayMoney()));
		} else {
			button.setText("\u514d\u8d39\u62a5\u540d");
		}
	}

	public void onClickUyeoMoney(View view) {
		// The marker text only appears when updatePartyUIData takes its sufficient-balance branch.
		// Taps while the balance is short or the quota is full therefore do nothing.
		if (textUyeoMoney.getText().toString().contains("\u6613\u5143\u652f\u4ed8")) {
			// Paying with diamonds drops any selected coupon and unchecks all three providers, so
			// only one payment source is submitted.
			selectedCoupon = null;
			payType = "DIAMOND_PAY";
			textReplaceLabel
					.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.ck_social_normal, 0, 0, 0);
			textUyeoMoneyLabel
			.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.ck_social_hight, 0, 0, 0);
			payTypeUnion.setChecked(false);
			payTypeWeixin.setChecked(false);
			payTypeAliPay.setChecked(false);
			button.setText("\u514d\u8d39\u62a5\u540d");
		}
	}

	public void onClickReplace(View view) {

		// The dialog gets the list itself, not a copy. MyDialogCustom compares that reference to
		// decide its title and what a selection updates.
		DialogCustom mDialog = new MyDialogCustom(getActivity(), listCoupon,
				R.style.styleDialog_pushup);
		mDialog.setDialogId(R.id.id_dialog_input_custom);

		mDialog.setWidth(WindowManager.LayoutParams.FILL_PARENT);
		mDialog.setHeight(WindowManager.LayoutParams.FILL_PARENT);

		showDialogIfActive("com.dalvoro.framework.common.DIALOG",
				DialogGeneratorFragment.newInstance(mDialog));
	}

	public void onClickQualification(View view) {

		// With exactly one ticket there is nothing to choose, since the load task already
		// preselected it. With none the row is hidden.
		if (listCouponAdmission.size() > 1) {

			DialogCustom mDialog = new MyDialogCustom(getActivity(),
					listCouponAdmission, R.style.styleDialog_pushup);
			mDialog.setDialogId(R.id.id_dialog_input_custom);

			mDialog.setWidth(WindowManager.LayoutParams.FILL_PARENT);
			mDialog.setHeight(WindowManager.LayoutParams.FILL_PARENT);

			showDialogIfActive("com.dalvoro.framework.common.DIALOG",
					DialogGeneratorFragment.newInstance(mDialog));
		}
	}

	public void onClickPay(View view) {
		connecterPhone = editPhone.getText().toString().trim();
		connecterName = editName.getText().toString().trim();
		// The name is checked before the phone, so only the first missing field is reported. Both
		// values are trimmed, so input made only of spaces counts as empty.
		if (connecterName.equals("")) {
			alert("\u8bf7\u8f93\u5165\u8054\u7cfb\u4eba\u59d3\u540d!");
		} else if (connecterPhone.equals("")) {
			alert("\u8bf7\u8f93\u5165\u8054\u7cfb\u4eba\u7684\u624b\u673a\u53f7\u7801!");
		} else {
			executeAsyncTask(new CommitRequestAsyncTask());
		}
	}

	/**
	 * Needs mParty and mPerson to be loaded, so it runs only after a successful load or from
	 * dialog callbacks opened later.
	 */
	void updatePartyUIData() {

		getUtilImageLoader().displayImageName(mParty.getHeadImageName(),
				imageView, R.drawable.shape_color_image_loading);
		textTitle.setText(mParty.getTitle());
		textPrice.setText(getVipSignPrice());
		textAddress.setText(mParty.getAddress());

		// prefill contact fields only if the user has not typed anything
		if ("".equals(editName.getText().toString())) {
			editName.setText(mPerson.getName() == null ? "" : mPerson.getName());
		}
		if ("".equals(editPhone.getText().toString())) {
			editPhone
					.setText(connecterPhone != null ? connecterPhone : mPerson
							.getPhoneNumber());
		}

		if (payType == "DIAMOND_PAY") {
			button.setText("\u514d\u8d39\u62a5\u540d");
		} else if (getPayMoney() > 0) {
			button.setText(String.format("%1.0f\u5143\u786e\u8ba4", getPayMoney()));
		} else {
			button.setText("\u514d\u8d39\u62a5\u540d");
		}

		textUyeoMoneyLabel.setText(String.format("\u8d26\u6237\u6613\u5143: %1.0f\u6613\u5143",
				diamondCount == null ? 0.0 : diamondCount));

		// diamond payment availability
		if (personCount == 1 && mParty.getExchangeComplete()) {
			textUyeoMoney.setText("\u6613\u5143\u5151\u6362\u540d\u989d\u5df2\u6ee1");
			textUyeoMoney.setTextColor(getResources().getColor(
					R.color.color_text_red));
			containerUyeoMoney.setVisibility(View.GONE);
			// When diamonds cannot be used, WeChat is checked as the default, matching
			// getPayType's fallback for a null payType.
			payTypeWeixin.setChecked(true);
		} else if (diamondCount == null || diamondCount < mParty.getPriceDiamond() * personCount) {

			if (mParty.getExchangeComplete()) {
				textUyeoMoney.setText("\u6613\u5143\u5151\u6362\u540d\u989d\u5df2\u6ee1");
				containerUyeoMoney.setVisibility(View.GONE);
			} else {
				textUyeoMoney.setText("\u6613\u5143\u4e0d\u8db3\uff0c\u65e0\u6cd5\u4f7f\u7528");
				containerUyeoMoney.setVisibility(View.VISIBLE);
			}
			textUyeoMoney.setTextColor(getResources().getColor(
					R.color.color_text_red));

			payTypeWeixin.setChecked(true);
		} else {
			textUyeoMoney.setText(String.format("\u53ef\u7528%1$.0f\u6613\u5143\u652f\u4ed8",
					mParty.getPriceDiamond()));
			textUyeoMoney.setTextColor(getResources().getColor(
					R.color.color_text_black));
			textUyeoMoney.setVisibility(View.VISIBLE);
		}

		// The coupon row appears only when the party accepts coupons and at least one coupon was
		// loaded. It shows the count until a coupon is chosen, then that coupon's value.
		if(mParty.getPayByTicketCoupon() && listCoupon.size() > 0){
			containerReplace.setVisibility(View.VISIBLE);
			textReplace
					.setText(selectedCoupon == null ? String.format("%1$d \u5f20\u53ef\u7528",
							listCoupon.size()) : String.format("%1$.0f\u5143\u4ee3\u91d1\u5238", selectedCoupon.getPrice()));
			textReplaceLabel.setCompoundDrawablesWithIntrinsicBounds(
					selectedCoupon == null ? R.drawable.ck_social_normal
							: R.drawable.ck_social_hight, 0, 0, 0);
		}else{
			containerReplace.setVisibility(View.GONE);
		}

		// The admission row appears only when the user's VIP level is below the party level and a
		// ticket was found.
		if (mParty.getPayByTicketAdmission()
 && mPerson.getVipLevel() <
				mParty.getLevelNumber() && selectedCouponAdmission != null) {
			containerQualification.setVisibility(View.VISIBLE);
			// Milliseconds from now until the ticket's deal date. Dividing by 1000, 3600 and 24
			// turns this into days.
			long countDate = selectedCouponAdmission.getDateDeal()
					- System.currentTimeMillis();

			// remaining days until expiry, at least 1
			float countDate2 = countDate / 1000.0f / 3600.0f / 24.0f;
			
			// Days are truncated and clamped to at least 1. For example, 3.9 days shows 3, and 0.5
			// days or an already negative value shows 1.
			textQualification.setText(String.format("%1$s\u8d44\u683c\u52b5 (%2$d\u5929\u540e\u8fc7\u671f)",
					selectedCouponAdmission.getNameLevel(),
					countDate2 < 1 ? 1 : (int) countDate2));
		} else {
			containerQualification.setVisibility(View.GONE);
		}
		button.setVisibility(View.VISIBLE);
	}

	String getPayType() {
		return payType == null ? "WEIXIN_PAY" : payType;
	}

	Double getPayMoney() {
		// The VIP price applies to VIP users, multiplied by personCount. For example, price 100
		// with a 120 coupon gives -20, which is clamped to 0.
		double money = (mPerson.isVip() ? mParty.getPriceVip() : mParty
				.getPrice()) * personCount;
		if (selectedCoupon != null) {
			money -= selectedCoupon.getPrice();
		}
		if (money < 0) {
			money = 0;
		}
		return money;
	}

	CharSequence getVipSignPrice() {
		String price = null;
		String priceVip = null;
		// Each price is shown only if it is set and positive. Both are joined with a separator,
		// and when neither applies the function returns the text the button uses when nothing is
		// due.
		if (mParty.getPrice() != null &&  mParty.getPrice() > 0) {
			price = String.format("\u4f1a\u5458%1$.0f\u5143/\u4eba", mParty.getPrice());
		}
		if (mParty.getPriceVip() != null && mParty.getPriceVip() > 0) {
			priceVip = String
					.format("VIP%1$.0f\u5143/\u4eba", mParty.getPriceVip());
		}
		return price != null && priceVip != null ? new SpannableString(price
				+ "\u3000" + priceVip) : price != null ? new SpannableString(price)
				: priceVip != null ? new SpannableString(priceVip) : "\u514d\u8d39\u62a5\u540d";
	}

	/**
	 * Loads the party first and the account only if that succeeded. The returned response is
	 * the party one, or the account one when that fails.
	 */
	class MyRequestAsyncTask extends RequestAsyncTask {

		@Override
		protected HttpResponse doInBackground(String... params) {
			RequestAccount rc = new RequestAccount(ActivityPartyOrderConfirm.this);
			RequestParty rp = new RequestParty(ActivityPartyOrderConfirm.this);
			try {
				// The account request is sent only after the party request succeeds. A failed
				// party response is returned unchanged.
				HttpResponse hr = rp.getPartyDetail(partyId, getAccount().getUserId());
				if (hr.isSuccess()) {
					mParty = mJSONSerializer.deSerialize(hr.getJsonData(), Party.class);

					HttpResponse hrPerson = rc.getCurrentAccountInfo(getAccount().getUserId());
					if (hrPerson.isSuccess()) {
						mPerson = getJSONSerializer().deSerialize(hrPerson.getJsonData(), Person.class);

						JSONObject jsonObject = hrPerson.getJsonResult();

						// diamond balance
						if (jsonObject.has("diamondAmount")) {
							diamondCount = jsonObject.getDouble("diamondAmount");
						}

						// vip info
						if (jsonObject.has("userVip")) {
							Vip vip = mJSONSerializer.deSerialize(jsonObject
									.getJSONObject("userVip"), Vip.class);

							if (vip != null) {
								mPerson.setVip(vip);
							}
						}

						// phone number of the last logged in account
						List<Account> list = mSQLPersister.get(Account.class,
								null, null, null, null, null,
								"last_login_time DESC", null);
						if (list != null && ! list.isEmpty()) {
							Account account = list.get(0);
							if (mPerson != null && account != null) {
								mPerson.setPhoneNumber(account.getPhone());
							}
						}

						// admission tickets that cover the party level
						if ( mParty.getPayByTicketAdmission() && mPerson.getVipLevel() < mParty.getLevelNumber()
								&& jsonObject.has("admissionTicketList")) {

							List<Coupon> couponList = mJSONSerializer
									.deSerialize(jsonObject
											.getJSONArray("admissionTicketList"),
											Coupon.class);
 
							// The lists are appended to and never cleared, which relies on this
							// task running once per activity.
							for (int i = 0; couponList != null && i < couponList.size(); i++) {
								Coupon coupon = couponList.get(i);
	 
								if (coupon.getLevelNumber()>=mParty.getLevelNumber()) {
									listCouponAdmission.add(coupon);
								}
							}

							if (!listCouponAdmission.isEmpty()) {
								selectedCouponAdmission = listCouponAdmission
										.get(0);
							}

						}

						// coupons
						if (mParty.getPayByTicketCoupon()
								&& jsonObject
								.has("couponTicketList")
								) {
								List<Coupon> couponList = mJSONSerializer
								.deSerialize(jsonObject
												.getJSONArray("couponTicketList"),
												Coupon.class);
									if (couponList != null) {
										listCoupon.addAll(couponList);
									}
						}

					} else {
						// A failed account request replaces the response, so onPostExecute reports
						// the account error.
						hr = hrPerson;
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
				// A load failure leaves nothing to show, so confirming the alert closes the
				// screen. finish is posted to the handler rather than called inside the dialog
				// callback.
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
				
				updatePartyUIData();
				// The provider choice is hidden when nothing is due, for example a free party or a
				// coupon covering the whole price.
				groupPay.setVisibility( getPayMoney() !=0.0?View.VISIBLE:View.GONE);
				
			}
		}

		@Override
		protected void onPreExecute() {
			showLoading(R.string.string_loading, false);
		}

		/**
		 * Builds the start date and checks whether start and end fall on the same day of the year.
		 * If so it appends both times in parentheses, otherwise a dash and the end month and day.
		 */
		String formatDate() {

			StringBuffer sb = new StringBuffer();

			sb.append(mUtilDateTime.formatDate("%1$TY.%1$Tm.%1$Te",
					mParty.getDateTimeStart()));

			Calendar cs = Calendar.getInstance();
			cs.setTimeInMillis(mParty.getDateTimeStart());

			Calendar ce = Calendar.getInstance();
			ce.setTimeInMillis(mParty.getDateTimeEnd());

			if (cs.get(Calendar.DAY_OF_YEAR) == ce.get(Calendar.DAY_OF_YEAR)) {
				sb.append("(");
				sb.append(mUtilDateTime.formatDate("%1$TM:%1$TH",
						mParty.getDateTimeStart()));
				sb.append("-");
				sb.append(mUtilDateTime.formatDate("%1$TM:%1$TH",
						mParty.getDateTimeEnd()));
				sb.append(")");
			} else {
				sb.append("-");
				sb.append(mUtilDateTime.formatDate("%1$Tm.%1$Te",
						mParty.getDateTimeEnd()));
			}

			return sb.toString();
		}
	}

	class CommitRequestAsyncTask extends RequestAsyncTask {

		String tn = null;
		/**
		 * Only one of payMoney and payDiamond is set by doInBackground. The other is sent as null.
		 */
		Double payBalance;
		Double payMoney;
		Double payDiamond;
		

		// wechat params
		String nonce;
		String merchantId;
		String prepayId;
		String timeStamp;
		String paramsMD5;
		String aliPaySignature;

		@Override
		protected HttpResponse doInBackground(String... params) {
			RequestParty rp = new RequestParty(ActivityPartyOrderConfirm.this);
			

			// Diamond payment sends the diamond price times personCount. Every other type sends
			// getPayMoney, which already subtracts the coupon.
			if ("DIAMOND_PAY".equals(getPayType())) {
				payDiamond = mParty.getPriceDiamond() * personCount;
			} else {
				payMoney = getPayMoney();
			}

			// No selected coupon or ticket is sent as a null id.
			Integer couponId = selectedCoupon == null ? null : selectedCoupon
					.getId();
			Integer couponIdAdmission = selectedCouponAdmission == null ? null
					: selectedCouponAdmission.getId();

			try {
				HttpResponse hr = rp.commitOrderParty(getAccount().getUserId(),
						partyId, personCount,payMoney,
						payBalance, payDiamond, connecterPhone, connecterName,
						getPayType(), couponId, couponIdAdmission);
				if (hr.isSuccess()) {
					JSONObject response = hr.getJsonData();
					if (response.has("tn")) {
						tn = hr.getJsonData().getString("tn");
					}
					if (response.has("id")) {
						orderId = hr.getJsonData().getInt("id");
					}
					if (response.has("payStatus")) {
						// The order status decides onPostExecute's path. NONPAYMENT starts a
						// payment app, and any other value goes straight to the order detail.
						status = hr.getJsonData().getString("payStatus");
					}
					if (response.has("wp")) {
						// From here on response points at the wp object, so the aliPayInfo lookup
						// below reads from wp whenever wp is present.
						response = response.getJSONObject("wp");
						if (response.has("noncestr")) {
							nonce =  response.getString("noncestr");
						}
						if (response.has("partnerid")) {
							merchantId =  response.getString("partnerid");
						}
						if (response.has("prepayid")) {
							prepayId =  response.getString("prepayid");
						}
						if (response.has("timestamp")) {
							timeStamp =  response.getString("timestamp");
						}
						if (response.has("sign")) {
							paramsMD5 =  response.getString("sign");
						}
					}
					
					if (response.has("aliPayInfo")) {
						aliPaySignature = response.getString("aliPayInfo");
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
				// NONPAYMENT means money is still owed, so the chosen provider is launched. Its
				// result returns through onActivityResult, onPostResume or the Alipay task.
				if ("NONPAYMENT".equals(status)) {

					if ("UNION_PAY".equals(getPayType())) {
						// The tn from the commit response identifies the transaction for the
						// UnionPay plugin. Its reply comes back as pay_result in onActivityResult.
						UPPayAssistEx.startPayByJAR(ActivityPartyOrderConfirm.this,
								PayActivity.class, null, null, tn,
								Constants.Unionpay.MODE);
					} else if ("WEIXIN_PAY".equals(getPayType())) {
						// The resume code is set before the WeChat app opens, so onPostResume
						// checks the stored WeChat response when the user returns.
						setResumeUpdateTypeCode(RESUME_TYPE_WEIXIN);
						mUtilAPIWeiXin.openWeiXinAppPay("YOUR_WEIXIN_APP_ID", merchantId, prepayId, nonce, timeStamp, paramsMD5);
					} else if ("ALI_PAY".equals(getPayType())) {

						executeAsyncTask(
								new AsyncTask<String, Integer, HttpResponse>() {
									PayResult payResult;
									String signature;

									@Override
									protected HttpResponse doInBackground(
											String... params) {

										// The signed order string from the commit response is
										// passed as the task's only parameter.
										signature = params[0];

										// PayTask.pay waits for the Alipay flow to finish, so it
										// runs here in doInBackground instead of on the main
										// thread.
										PayTask alipay = new PayTask(
												getActivity());
										String result = alipay.pay(signature,
												true);

										if (result != null) {
											payResult = new PayResult(result);
										}

										return null;
									}

									@Override
									protected void onPostExecute(
											HttpResponse result) {
										// A null result string leaves payResult null, and this is
										// reported as a failed payment.
										if (payResult == null) {
											alert("\u652f\u4ed8\u5931\u8d25 \u8bf7\u91cd\u65b0\u652f\u4ed8");
											return;
										}

										String resultStatus = payResult
												.getResultStatus();

										// 9000: paid, confirm the order status with the server
										if (TextUtils.equals(resultStatus,
												"9000")) {
									
											executeAsyncTask(new ConfirmOrderStatus());
										} else {
											// 8000: payment result still being confirmed
											if (TextUtils.equals(resultStatus,
													"8000")) {
												Toast.makeText(
														getActivity(),
														"\u652f\u4ed8\u7ed3\u679c\u786e\u8ba4\u4e2d \u5982\u6709\u7591\u95ee\u8bf7\u8054\u7cfb\u5ba2\u670d",
														Toast.LENGTH_SHORT)
														.show();

											} else {
												alert("\u652f\u4ed8\u5931\u8d25 \u8bf7\u91cd\u65b0\u652f\u4ed8");
											}
										}

									}
								}, aliPaySignature);
					} else {
						// An unrecognised payType ends here. The alert is delayed 150 ms, like the
						// other dialogs posted after dismissLoading.
						getHandler().postDelayed(new Runnable() {
							@Override
							public void run() {
								alert("\u4e0d\u652f\u6301\u7684\u4ed8\u6b3e\u7c7b\u578b!");
							}
						}, 150);
					}
				} else {
					// The order needs no further payment, for example with diamonds or when
					// nothing is due. A redirect message is shown for 2 seconds before the order
					// detail opens with request code 17428, whose result onActivityResult
					// forwards.
					getHandler().postDelayed(new Runnable() {
						@Override
						public void run() {
							showLoading(R.string.string_dialog_unionpay_success_redirect, false);
							getHandler().postDelayed(new Runnable() {
								@Override
								public void run() {
									dismissLoading();

									Bundle bundle = new Bundle();
									bundle.putInt(
											"com.dalvoro.framework.common.ID",
											orderId);
									bundle.putBoolean(
											"com.dalvoro.framework.common.PARAM_0",
											true);
									bundle.putInt(
											"com.dalvoro.framework.common.TYPE",
											1);
									startActivity(ActivityPartyOrderDetail.class,
											17428,
											new Bundle[] { bundle });
								}
							}, 2000);
						}
					}, 150);
				}
			}

		}

		String status;

		@Override
		protected void onPreExecute() {
			showLoading("\u6b63\u5728\u63d0\u4ea4\u8ba2\u5355...", false);
		}
	}

	/**
	 * Waits, then asks the server for the order's payStatus. Progress values 1 to 3 drive the
	 * loading messages in onProgressUpdate. It reads orderId, so it must run after
	 * CommitRequestAsyncTask has set it.
	 */
	class ConfirmOrderStatus extends AsyncTask<String, Integer, HttpResponse> {

		String status;

		@Override
		protected HttpResponse doInBackground(String... params) {
			try {
				publishProgress(new Integer[] { 1 });
				// Gives the server time to record the provider's notification before the status is
				// queried. An interrupted sleep is ignored and the query still runs.
				Thread.sleep(2000);
				publishProgress(new Integer[] { 2 });
				Thread.sleep(500);
				publishProgress(new Integer[] { 3 });
			} catch (InterruptedException e1) {
			}

			RequestMeeting rm = new RequestMeeting(
					ActivityPartyOrderConfirm.this);
			try {
				HttpResponse hr = rm.confirmOrderStatus(orderId);
				if (hr.isSuccess()) {
					// The status is read from the result object here, while the commit request
					// reads payStatus from the data object.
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

			if (! result.isSuccess()) {
				getHandler().postDelayed(
						new MyRunnable<HttpResponse>(result) {
							@Override
							public void run() {
								alert(getInitParams(0));
							}
						}, 150);
			} else {
				// Only PAID opens the order detail, after the same 150 ms and 2 second redirect
				// used for orders that need no payment.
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
									bundle.putInt(
											"com.dalvoro.framework.common.ID",
											orderId);
									bundle.putBoolean(
											"com.dalvoro.framework.common.PARAM_0",
											true);
									bundle.putInt(
											"com.dalvoro.framework.common.TYPE",
											1);
									startActivity(ActivityPartyOrderDetail.class,
											17428,
											new Bundle[] { bundle });
								}
							}, 2000);
						}
					}, 150);
				} else {
					// Any status other than PAID offers a retry. Returning true from either
					// callback ends the dialog.
					confirmDialog(R.string.string_uyeo,
							R.string.string_dialog_confirm_order_error,
							R.string.string_try_again, R.string.string_finish,
							new DialogGenerator.DialogListenerConfirm() {
								@Override
								public boolean onClickConfirmNagetive(View view) {
									// retry the status check without the initial wait
									getHandler().postDelayed(new Runnable() {
										@Override
										public void run() {
											// The retry overrides doInBackground to skip progress
											// step 1 and its 2 second wait, and otherwise repeats
											// the same status query.
											executeAsyncTask(new ConfirmOrderStatus() {
												@Override
												protected HttpResponse doInBackground(
														String... params) {
													try {
														publishProgress(new Integer[] { 2 });
														Thread.sleep(500);
														publishProgress(new Integer[] { 3 });
													} catch (InterruptedException e1) {
													}

													RequestMeeting rm = new RequestMeeting(
															ActivityPartyOrderConfirm.this);
													try {
														HttpResponse hr = rm
																.confirmOrderStatus(orderId);
														if (hr.isSuccess()) {
															status = hr
																	.getJsonResult()
																	.getString(
																			"payStatus");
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
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// Each step first removes the previous loading dialog. Step 2 shows nothing new, so
			// only steps 1 and 3 display a message.
			dismissLoading();

			getHandler().postDelayed(
					new MyRunnable<Integer>(values[0]) {
						@Override
						public void run() {
							int type = getInitParams(0).intValue();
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
	 * Full-screen picker for either coupon list. Which list it got, compared by reference, decides
	 * the title, whether the clear button shows, and which selection a tap changes.
	 */
	class MyDialogCustom extends DialogCustom {

		MyViewFrameLayoutPullRefreshPinnedSectionListView pullRefreshListView;
		MyAdapter mAdapter;
		List<Coupon> listData;

		public MyDialogCustom(Context context, List<Coupon> listData,
				int theme) {
			super(context, theme);
			this.listData = listData;

			setContentView(R.layout.dialog_alert_fragment_party_order_confirm);

			pullRefreshListView = (MyViewFrameLayoutPullRefreshPinnedSectionListView) findViewById(R.id.ViewListViewPullRefresh);
			mAdapter = new MyAdapter(pullRefreshListView, listData);
			// A page size of Integer.MAX_VALUE keeps the whole list on one page.
			mAdapter.setPageSize(Integer.MAX_VALUE);
			pullRefreshListView.setPullRefreshAdapter(mAdapter);

			MyFontTextView textLeft = (MyFontTextView) findViewById(R.id.view_model_toptoolbar_button_left_dalvoro);
			MyFontTextView textTitle = (MyFontTextView) findViewById(R.id.view_model_toptoolbar_title_dalvoro);
			MyFontTextView textRight = (MyFontTextView) findViewById(R.id.view_model_toptoolbar_button_right_dalvoro);

			// The admission dialog hides the clear button, so once an admission ticket is selected
			// it can only be replaced, not cleared.
			if (listCouponAdmission == listData) {
				textTitle.setText("\u9009\u62e9\u8d44\u683c\u52b5");
				textRight.setVisibility(View.GONE);
			} else {
				textTitle.setText("\u9009\u62e9\u4ee3\u91d1\u5238");
				textRight.setVisibility(View.VISIBLE);
				textRight.setText("\u4e0d\u4f7f\u7528\u4ee3\u91d1\u52b5");
			}

			textLeft.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dismiss();
				}
			});

			textTitle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

				}
			});

			// "don't use a coupon"
			textRight.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Only the coupon dialog clears its selection. The redraw is posted to the
					// activity so it runs after this click returns.
					if (listCoupon == listData) {
						selectedCoupon = null;
						ActivityPartyOrderConfirm.this.post(new Runnable() {
							@Override
							public void run() {
								textReplaceLabel
										.setCompoundDrawablesWithIntrinsicBounds(
												R.drawable.ck_social_normal, 0,
												0, 0);
								updatePartyUIData();
							}
						});
					}
					dismiss();
				}
			});

			// Starts the only load. The page arguments are ignored by loadingPageData.
			mAdapter.loadingPageData(0, 0);

		}

		class MyAdapter extends PullRefreshAdapter<Coupon> implements
				ViewListViewPinnedSection.PinnedSectionListAdapter {

			public MyAdapter(ViewFrameLayoutPullRefresh listView,
					List<Coupon> listData) {
				super(listView, listData);

			}

			@Override
			public void loadingPageData(int currentPage, int pageSize) {

				// Copies the list on a background thread and waits one second before handing the
				// copy to onLoadingSuccess. The adapter therefore gets its own list rather than
				// the activity's field.
				ActivityPartyOrderConfirm.this.executeAsyncTask(new RequestAsyncTask() {
					List<Coupon> coupons = new ArrayList<Coupon>();

					@Override
					protected HttpResponse doInBackground(String... params) {
						// the list is local, only copy it over
						if (MyDialogCustom.this.listData != null) {
							for (Coupon coupon : MyDialogCustom.this.listData) {
								coupons.add(coupon);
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
				});
			}

			@Override
			public boolean isItemViewTypePinned(int viewType) {

				// No row type is pinned, so the list shows no sticky section headers.
				return false;
			}

			@Override
			public View getView(int position, View convertView,
					ViewGroup parent) {
				super.getView(position, convertView, parent);

				ViewHolder mViewHolder;

				// The click listener is attached only when a row is inflated. It reads the coupon
				// from the id_value tag, which is rewritten on every bind, so recycled rows select
				// their current coupon.
				if (convertView == null) {
					mViewHolder = new ViewHolder();

					convertView = LayoutInflater.from(ActivityPartyOrderConfirm.this.getActivity()).inflate(
							R.layout.item_listview_my_coupon, parent, false);

					Injector.injecting(mViewHolder, convertView);

					convertView.setTag(mViewHolder);

					convertView.setOnClickListener(new MyOnClickListener<View>(
							convertView) {
						@Override
						public void onClick(View v) {
							Coupon coupon = (Coupon) getInitParams(0)
									.getTag(R.id.id_value);

							if (listCouponAdmission == MyDialogCustom.this.listData) {
								selectedCouponAdmission = coupon;
							} else {
								// Choosing a money coupon resets payType to null, so getPayType
								// falls back to WEIXIN_PAY and diamond payment is dropped.
								payType = null;
								selectedCoupon = coupon;
								textUyeoMoneyLabel
								.setCompoundDrawablesWithIntrinsicBounds(
										R.drawable.ck_social_normal, 0, 0, 0);
							}

							// The redraw is posted to the activity and the dialog is dismissed
							// right after.
							ActivityPartyOrderConfirm.this.post(new Runnable() {
								@Override
								public void run() {
									updatePartyUIData();
								}
							});

							MyDialogCustom.this.dismiss();
						}
					});
				} else {
					mViewHolder = (ViewHolder) convertView.getTag();
				}

				Coupon coupon = getItem(position);
				convertView.setTag(R.id.id_value, coupon);

				mViewHolder.textName.setText(getCouponName(coupon));

				mViewHolder.textType.setText(coupon.getNameType());
				mViewHolder.textTypeTip.setText("\u6613\u52b5");
				mViewHolder.textContent.setText(coupon.getNode());

				mViewHolder.rootView.setBackgroundResource(R.drawable.bg_coupon_0);
				mViewHolder.textTypeTip.setBackgroundColor(UtilColor.parse("#ffaa03"));
				mViewHolder.textPositive.setVisibility(View.GONE);

				// Uses the same day count as the admission row. For example, 2.5 days left shows
				// 2, and anything under one day shows 1.
				long countDate = coupon.getDateDeal()
						- System.currentTimeMillis();

				float countDate2 = countDate / 1000.0f / 3600.0f / 24.0f;

				mViewHolder.textDate.setText(String.format("%1$d\u5929\u540e\u8fc7\u671f",
						(countDate2 < 1 ? 1 : (int) countDate2)));

				return convertView;
			}

			String getCouponName(Coupon coupon) {
				// Admission tickets show their level name. Other coupons show a currency sign and
				// the price rounded to whole units, so 20.0 shows as 20.
				return "ADMISSION_TICKET".equals(coupon.getType()) ? coupon
						.getNameLevel() : String.format("\u00a5 %1$.0f",
						coupon.getPrice());
			}

			/**
			 * Filled by Injector.injecting from the inflated item layout, then cached in the row's
			 * tag.
			 */
			class ViewHolder {
				@InjectId(id = R.id.id_root)
				LinearLayout rootView;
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
			}

		}
	}

}
