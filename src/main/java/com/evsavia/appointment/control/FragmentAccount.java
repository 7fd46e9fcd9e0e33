/*
 * Shows the signed-in user's account page inside ActivityMain: avatar, name, VIP state, diamond,
 * lucky money, like and photo counts, plus new-tip badges on several entries. onCreate injects
 * dependencies and registers on the event bus. onCreateView inflates and caches the view once,
 * then initializingData starts two tasks: MyAsyncTask fetches the account into mPerson and the
 * count fields and fills the views, and NewTipAsyncTask reads the stored tip flags and shows or
 * hides badges. Bus events for login, tip changes, tab selection and lucky money start reloads,
 * while logout only clears mPerson so that the next tab selection or view creation reloads.
 */
package com.evsavia.appointment.control;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsavia.appointment.R;
import com.evsavia.appointment.activity.ActivityAccountVerify;
import com.evsavia.appointment.activity.ActivityChat;
import com.evsavia.appointment.activity.ActivityCooperation;
import com.evsavia.appointment.activity.ActivityExchangeDiamond;
import com.evsavia.appointment.activity.ActivityFellingPersonMe;
import com.evsavia.appointment.activity.ActivityInviteFriend;
import com.evsavia.appointment.activity.ActivityLuckyMoney;
import com.evsavia.appointment.activity.ActivityMain;
import com.evsavia.appointment.activity.ActivityMyCoupon;
import com.evsavia.appointment.activity.ActivityMyMessage;
import com.evsavia.appointment.activity.ActivityMyNameCard;
import com.evsavia.appointment.activity.ActivityMySignupExchange;
import com.evsavia.appointment.activity.ActivityMySignupParty;
import com.evsavia.appointment.activity.ActivityNewUserGuide;
import com.evsavia.appointment.activity.ActivityRechargeDiamond;
import com.evsavia.appointment.activity.ActivitySetting;
import com.evsavia.appointment.activity.ActivityUpdateAccountInfo;
import com.evsavia.appointment.activity.ActivityVIP;
import com.evsavia.appointment.common.Constants;
import com.evsavia.appointment.common.ExceptionAccount;
import com.evsavia.appointment.common.MyUtilUseShareProperty;
import com.evsavia.appointment.model.Person;
import com.evsavia.appointment.model.Vip;
import com.evsavia.appointment.net.CleanNewtipAsyncTask;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAccount;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestCommon;
import com.evsavia.appointment.service.BroadcastLogout;
import com.evsavia.appointment.util.Util;
import com.evsavia.appointment.util.UtilBus;
import com.evsavia.appointment.view.MyFontTextView;
import com.squareup.otto.Subscribe;
import com.dalvoro.framework.util.view.inject.InjectId;
import com.dalvoro.framework.util.view.inject.Injector;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentAccount extends Fragment{
	public static final String TAG = "FragmentAccount";
	
	/**
	 * Attaches the given Bundle with setArguments so the framework can recreate the fragment with
	 * the same arguments.
	 */
	public static Fragment instance(Bundle args){
		Fragment f = new FragmentAccount();
		f.setArguments(args);
		return f;
	}
	
	/**
	 * Cast from getActivity in onCreate, so hosting this fragment in any other activity throws
	 * ClassCastException; navigation, dialogs and task execution all go through it.
	 */
	ActivityMain activity;
	@Inject
	UtilBus mUtilBus;
	@Inject
	JSONSerializer mJSONSerializer;
	@Inject
	MyUtilUseShareProperty mUtilUseShareProperty;
	
	View rootView;
	/**
	 * Null until MyAsyncTask succeeds, and reset to null on logout; several click handlers do
	 * nothing while it is null.
	 */
	Person mPerson;
	@InjectId(id = R.id.id_1)
	ImageView imageHeader;
	@InjectId(id = R.id.id_2)
	ImageView imageHeaderVip;
	
	@InjectId(id = R.id.id_3)
	MyFontTextView textName;
	@InjectId(id = R.id.id_4)
	MyFontTextView textID;
	
	@InjectId(id = R.id.id_6)
	MyFontTextView textVipLabel;	//VIP
	@InjectId(id = R.id.id_7)
	MyFontTextView textVip;
	@InjectId(id = R.id.id_8)
	MyFontTextView textAuthenticationLabel;//实名认证
	
	@InjectId(id = R.id.id_11)
	MyFontTextView textDiamondLabel;//钻石
	@InjectId(id = R.id.id_12)
	MyFontTextView textDiamond;
	@InjectId(id = R.id.id_14)
	MyFontTextView textSupportLabel;//赞
	@InjectId(id = R.id.id_15)
	MyFontTextView textSupport;
	
	@InjectId(id = R.id.id_18)
	MyFontTextView textLuckyMoney;
	@InjectId(id = R.id.id_50)
	MyFontTextView textCard;//名片
	
	@InjectId(id = R.id.id_20)
	MyFontTextView textImageLabel;//影像
	@InjectId(id = R.id.id_21)
	MyFontTextView textImage;
	
	@InjectId(id = R.id.id_23)
	MyFontTextView textSignUpLabel;//报名
	@InjectId(id = R.id.id_26)
	MyFontTextView textExchangeLabel;//兑换
	
	@InjectId(id = R.id.id_32)
	MyFontTextView textTicket;//门票/券
	
	/**
	 * All thirteen rows share the one listener built in initializingView, which tells them apart
	 * by reference.
	 */
	@InjectId(id = R.id.id_0)
	ViewGroup item1;
	@InjectId(id = R.id.id_5)
	ViewGroup item2;
	@InjectId(id = R.id.id_71)
	ViewGroup item3;
	@InjectId(id = R.id.id_10)
	ViewGroup item4;
	@InjectId(id = R.id.id_13)
	ViewGroup item5;
	@InjectId(id = R.id.id_16)
	ViewGroup item6;
	@InjectId(id = R.id.id_19)
	ViewGroup item7;
	@InjectId(id = R.id.id_22)
	ViewGroup item8;
	@InjectId(id = R.id.id_25)
	ViewGroup item9;
	@InjectId(id = R.id.id_28)
	ViewGroup item10;
	@InjectId(id = R.id.id_30)
	ViewGroup item11;
	@InjectId(id = R.id.id_31)
	ViewGroup item12;
	@InjectId(id = R.id.lLayout_jia)
	ViewGroup item13;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The activity must be set first because the application component is reached through it,
		// and registration must follow injection because mUtilBus is an injected field; onDestroy
		// unregisters it.
		activity = (ActivityMain) getActivity();
		Constants.getMyApplication(activity).getAppComponent().inject(this);
		mUtilBus.register(this);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The view is built once and reused across onCreateView calls; data is reloaded on the
		// first build, or later only when mPerson has been cleared, for example after logout.
		if (rootView == null) {
			rootView = initializingView(inflater);
			initializingData();
		}else if(mPerson == null) {
			initializingData();
		} 
		
		// the cached view may still be attached to a previous container
		ViewGroup p = (ViewGroup) rootView.getParent();
		if(p != null){
			p.removeView(rootView);
		}
		
		return rootView;
	}
	
	private View initializingView(LayoutInflater inflater){
		// Because a non-null root is passed, inflate attaches the layout to the new LinearLayout
		// and returns that LinearLayout, so it becomes rootView and has no parent on the first
		// return.
		View view = inflater.inflate(R.layout.fragment_account, new LinearLayout(activity));
		// Fills every @InjectId field from this view; it must run before the items are wired
		// below, or they would still be null.
		Injector.injecting(this, view);
		
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (view == item1) {
					onClickAccountInfo(view);
				}else if (view == item2) {
					activity.startActivity(ActivityVIP.class);
				}else if (view == item3) {
					activity.startActivity(ActivityAccountVerify.class, 
							17446, new Bundle[]{new Bundle()});
					// The screen is launched first, and the stored tip is cleared in the
					// background only when one is set, so no task starts when there is nothing to
					// clear.
					if(mUtilUseShareProperty.hasNewtip("myAuthentication")){
						activity.executeAsyncTask(new CleanNewtipAsyncTask(activity, mUtilBus), 
								new String[]{"myAuthentication"});
					}
				}else if (view == item4) {
					onClickRechargeDiamond(view);
					if(mUtilUseShareProperty.hasNewtip("diamondRecord")){
						activity.executeAsyncTask(new CleanNewtipAsyncTask(activity, mUtilBus), 
								new String[]{"diamondRecord"});
					}
				}else if (view == item5) {
					onClickSupport(view);
				}else if (view == item6) {
					activity.startActivity(ActivityLuckyMoney.class);
				}else if (view == item7) {
					// The same check is repeated inside onClickPicture, so this row stays inert
					// until the account has loaded.
					if(mPerson != null){
						onClickPicture(view);
					}
				}else if (view == item8) {
					activity.startActivity(ActivityMySignupParty.class);
					if(mUtilUseShareProperty.hasNewtip("mySignUp")){
						activity.executeAsyncTask(new CleanNewtipAsyncTask(activity, mUtilBus), 
								new String[]{"mySignUp"});
					}
				}else if (view == item9) {
					activity.startActivity(ActivityMySignupExchange.class);
					if(mUtilUseShareProperty.hasNewtip("myChange")){
						activity.executeAsyncTask(new CleanNewtipAsyncTask(activity, mUtilBus), 
								new String[]{"myChange"});
					}
				}else if (view == item10) {
					activity.startActivity(ActivityNewUserGuide.class);
				}else if (view == item11) {
					onClickFeedback(view);
				}else if (view == item12) {
					activity.startActivity(ActivityMyCoupon.class);
				}else if (view == item13) {
					activity.startActivity(ActivityMyNameCard.class);
				}
			}};
			
		item1.setOnClickListener(listener);
		item2.setOnClickListener(listener);
		item3.setOnClickListener(listener);
		item4.setOnClickListener(listener);
		item5.setOnClickListener(listener);
		item6.setOnClickListener(listener);
		item7.setOnClickListener(listener);
		item8.setOnClickListener(listener);
		item9.setOnClickListener(listener);
		item10.setOnClickListener(listener);
		item11.setOnClickListener(listener);
		item12.setOnClickListener(listener);
		item13.setOnClickListener(listener);
		
		// Opens the user's profile with their id and VIP flag; taps before the account loads are
		// ignored.
		imageHeader.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mPerson != null){
					activity.startActivityPersonInformation(
							mPerson.getUserId(), mPerson.isVip(), 17446, null);
				}
			}
		});
		
		// The settings button and the message, share and cooperation entries run the handlers
		// below; a layout's android:onClick would look for them on the activity, not here.
		View.OnClickListener handlers = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dispatches by view id, and any id not matched here falls to the cooperation
				// handler, which is the only other view given this listener.
				if (v.getId() == R.id.view_model_toptoolbar_button_right_dalvoro) {
					toolbarForwardOnclick(v);
				}else if (v.getId() == R.id.id_message) {
					onClickMessage(v);
				}else if (v.getId() == R.id.id_share) {
					onClickShare(v);
				}else {
					onClickCooperation(v);
				}
			}
		};
		view.findViewById(R.id.view_model_toptoolbar_button_right_dalvoro).setOnClickListener(handlers);
		view.findViewById(R.id.id_message).setOnClickListener(handlers);
		view.findViewById(R.id.id_share).setOnClickListener(handlers);
		view.findViewById(R.id.id_cooperation).setOnClickListener(handlers);
		
		return view;
	}
	
	/**
	 * Fetches the default customer-service list, takes the first entry that has a "code" key,
	 * parses it as an integer user id and opens a chat with it; e.g.
	 * [{"name":"a"},{"code":"1024"}] opens a chat with id 1024. If no entry has "code", the
	 * response still counts as success and nothing opens; a non-numeric code throws
	 * NumberFormatException, which becomes an exception response and an alert.
	 */
	public void onClickFeedback(View view){
		activity.executeAsyncTask(new RequestAsyncTask() {
			// Set in doInBackground and read in onPostExecute; it stays null when no entry carries
			// a code.
			Integer userId;
			@Override
			protected HttpResponse doInBackground(String... params) {
				RequestCommon r = new RequestCommon(activity.getActivity());
				HttpResponse response;
				JSONArray ja;
				JSONObject jo;
				try {
					response = r.getBaseDefaultCustomerServer();
					if(response.isSuccess() == false){
						return response;
					}
					ja = response.getJsonDataList();
					for (int i = 0; i < ja.length(); i++) {
						jo = ja.getJSONObject(i);
						if(jo.has("code")){
							userId = Integer.valueOf(jo.getString("code"));
							return response;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					response = HttpResponse.createException(e);
				}
				return response;
			}

			@Override
			protected void onPreExecute() {
				activity.showLoading(R.string.string_dialog_requesting, false);
			}
			
			@Override
			protected void onPostExecute(HttpResponse result) {
				activity.dismissLoading();
				if(result.isSuccess() == false){
					activity.alert(result);
				}else{
					if(userId != null){
						Bundle extra = new Bundle();
						extra.putInt("com.dalvoro.framework.common.ID", userId);
						activity.startActivity(ActivityChat.class, new Bundle[]{extra});
					}
				}
			}
			
		}, new String[0]);
	}
	
	/**
	 * Starts the account fetch and the tip refresh as two independent tasks, so badges can update
	 * before or after the account data.
	 */
	public void initializingData(){
		activity.executeAsyncTask(new MyAsyncTask(), new String[0]);
		activity.executeAsyncTask(new NewTipAsyncTask(), new String[0]);
	}
	
	public void toolbarForwardOnclick(View view){
		activity.postEnable(view);
		activity.startActivity(ActivitySetting.class);
	}
	
	public void onClickPicture(View view){
		if(mPerson != null){
			activity.postEnable(view);
			activity.startActivity(ActivityFellingPersonMe.class);
		}
	}
	
	/**
	 * An incomplete profile sends the user to the completion flow instead; otherwise the "base"
	 * tip is cleared if set and the update screen opens with request code 17446.
	 */
	public void onClickAccountInfo(View view){
		if(mPerson != null){
			activity.postEnable(view);
			if(activity.isPerfectAccountInfo() == false){
				activity.perfectAccountInfo();
			}else{
				if(mUtilUseShareProperty.hasNewtip("base")){
					activity.executeAsyncTask(new CleanNewtipAsyncTask(activity, mUtilBus), 
							new String[]{"base"});
				}
				activity.startActivity(ActivityUpdateAccountInfo.class, 17446, new Bundle[0]);
			}
		}
	}
	
	public void onClickRechargeDiamond(View view){
		if(mPerson != null){
			activity.postEnable(view);
			activity.startActivity(ActivityRechargeDiamond.class, 17446, new Bundle[0]);
		}
	}
	
	public void onClickMessage(View view){
		if(mPerson != null){
			activity.startActivity(ActivityMyMessage.class);
		}
	}
	
	public void onClickVerify(View view){
		if(mPerson != null){
			activity.startActivity(ActivityAccountVerify.class);
		}
	}
	
	public void onClickVip(View view){
		if(mPerson != null){
			activity.postEnable(view);
			activity.startActivity(ActivityVIP.class);
		}
	}
	
	public void onClickSupport(View view){
		if(mPerson != null){
			activity.postEnable(view);
			activity.startActivity(ActivityExchangeDiamond.class);
		}
	}
	
	public void onClickShare(View view){
		if(mPerson != null){
			activity.postEnable(view);
			activity.startActivity(ActivityInviteFriend.class);
		}
	}
	
	public void onClickCooperation(View view){
		activity.startActivity(ActivityCooperation.class);
	}
	
	
	/**
	 * Loads the current account and writes the counts into fields of the fragment itself, so a key
	 * missing from a later response leaves the value from an earlier load in place.
	 */
	class MyAsyncTask extends RequestAsyncTask{
		
		@Override
		protected void onPreExecute() {
			activity.showLoading(R.string.string_loading, false);
		}
		
		@Override
		protected HttpResponse doInBackground(String... params) {
			RequestAccount r = new RequestAccount(activity);
			HttpResponse response;
			JSONObject jo;
			try {
				// Any exception here, including JSON type errors or a failed deserialization step,
				// is caught below and turned into an exception response, so onPostExecute always
				// gets a result.
				response = r.getCurrentAccountInfo(activity.getAccount().getUserId());
				if(response.isSuccess()){
					jo = response.getJsonResult();
					if(jo.has("accountNum")){
						userBalance = jo.getDouble("accountNum");
					}
					if(jo.has("userSayGoodAmount")){
						supportCountRemain = jo.getInt("userSayGoodAmount");
					}
					if(jo.has("userSayGoodAmount")){
						supportCount = jo.getInt("userSayGoodAmount");
					}
					if(jo.has("diamondAmount")){
						diamondCount = jo.getDouble("diamondAmount");
					}
					if(jo.has("momentPhotoAmount")){
						photoCount = jo.getInt("momentPhotoAmount");
					}
					if(jo.has("redPacket")){
						luckyMoney = jo.getDouble("redPacket");
					}
					
					// The person is built from the response's data object, while the counts above
					// come from its result object, and a VIP object found under "userVip" replaces
					// whatever the person carried.
					mPerson = mJSONSerializer.deSerialize(response.getJsonData(), Person.class);
					
					if(jo.has("userVip")){
						Vip vip = mJSONSerializer.deSerialize(jo.getJSONObject("userVip"), Vip.class);
						if(vip != null){
							mPerson.setVip(vip);
						}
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
			activity.dismissLoading();
			if(result.isSuccess() == false){
				// Account exceptions are not toasted here, while every other failure shows a
				// toast; the views keep their previous contents either way.
				if(!ExceptionAccount.isExceptionAccount(result.getException())){
					activity.alertToast(result);
				}
			}else if(mPerson != null){
				activity.getUtilImageLoader().displayCornerImageName(
						mPerson.getPicture(), 
						imageHeader, R.dimen.dimen_image_header_large, 
						R.drawable.shape_oval_solidgray_image);
				// A user number 1024 shows as "ID: 1024".
				textID.setText(String.format("ID: %1$s", mPerson.getUserNo()));
				textName.setText(mPerson.getName() == null ? "" : mPerson.getName());
				// The verification icon takes the right-hand slot, and passing 0 there removes any
				// icon shown by an earlier load.
				textName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 
						mPerson.verifyedIdCard() ? 
								R.drawable.status_verify_idcard : 0, 0);
				if(mPerson.getVip() != null){
					textVip.setSelected(mPerson.getVip().isVipMember());
					// The selected state follows membership; members see the deadline as
					// year.month.day followed by a fixed suffix, which needs getDateDeadline to
					// return a date type that %t accepts.
					textVip.setText(!mPerson.getVip().isVipMember() ? "未开通" : 
						String.format("%1$tY.%<tm.%<td过期", mPerson.getVip().getDateDeadline()));
					Util.setVipImage(mPerson.getVip(), imageHeaderVip);
				}else{
					textVip.setSelected(false);
					textVip.setText("未开通");
					Util.setVipImage(mPerson.getVip(), imageHeaderVip);
				}
				// Formatter rounds half up, so 12.5 diamonds show "13", and a lucky money value of
				// 5 shows "5.00"; both use the default locale, so the decimal separator can be a
				// comma, and null counts show as 0.
				textDiamond.setText(String.format("%1$.0f", 
						diamondCount == null ? 0 : diamondCount));
				textLuckyMoney.setText(String.format("%1$.2f", 
						luckyMoney == null ? 0 : luckyMoney));
				textSupport.setText(String.valueOf(supportCount == null ? 0 : supportCount));
				textImage.setText(String.valueOf(photoCount == null ? 0 : photoCount));
			}
		}
		
		String getSupport(Integer support){
			return support == null ? "" : String.valueOf(support);
		}
	}
	
	/**
	 * Runs the same fetch with an empty onPreExecute, so the account refreshes without showing the
	 * loading dialog.
	 */
	public void onResumeUpdate(){
		// refresh silently, without the loading dialog
		activity.executeAsyncTask(new MyAsyncTask(){
			@Override
			protected void onPreExecute() {
			}
		}, new String[0]);
	}
	
	@Subscribe
	public void onNewTipEvent(UtilBus.EventNewTipChange event) {
		// The event key is checked against the pipe-joined set of keys this page displays, and
		// only a match re-reads the flags, through a Runnable handed to activity.post with
		// rootView.
		if (mUtilUseShareProperty.containNewtipKey(
				"myAuthentication|mySignUp|myChange|diamondRecord|base|couponTicket|admissionTicket|collectMe", 
				event.key)) {
			activity.post(rootView, new Runnable() {
				@Override
				public void run() {
					activity.executeAsyncTask(new NewTipAsyncTask(), new String[0]);
				}
			});
		}
	}

	/**
	 * Reads only local tip flags and makes no network call, returning null, so onPostExecute must
	 * not use its result parameter; the ticket badge combines the coupon and admission keys.
	 */
	class NewTipAsyncTask extends RequestAsyncTask {
		boolean tipBase;
		boolean tipAuthentication;
		boolean tipSignup;
		boolean tipChange;
		boolean tipDiamond;
		boolean tipCard;
		boolean tipTicket;
		
		@Override
		protected HttpResponse doInBackground(String... params) {
			tipBase = mUtilUseShareProperty.hasNewtip("base");
			tipSignup = mUtilUseShareProperty.hasNewtip("mySignUp");
			tipChange = mUtilUseShareProperty.hasNewtip("myChange");
			tipDiamond = mUtilUseShareProperty.hasNewtip("diamondRecord");
			tipAuthentication = mUtilUseShareProperty.hasNewtip("myAuthentication");
			tipCard = mUtilUseShareProperty.hasNewtip("collectMe");
			tipTicket = mUtilUseShareProperty.hasNewtipCollection("couponTicket|admissionTicket");
			return null;
		}

		@Override
		protected void onPostExecute(HttpResponse result) {
			setUpNewTip(textName, tipBase);
			setUpNewTip(textTicket, tipTicket);
			setUpNewTip(textSignUpLabel, tipSignup);
			setUpNewTip(textExchangeLabel, tipChange);
			setUpNewTip(textDiamondLabel, tipDiamond);
			setUpNewTip(textAuthenticationLabel, tipAuthentication);
			setUpNewTip(textCard, tipCard);
			
		}

		/**
		 * Each label's badge is found by id_new_tip inside the label's parent, so every badged
		 * label needs a sibling or nested view with that id; a null label is skipped, and
		 * INVISIBLE keeps the badge's space in the layout.
		 */
		void setUpNewTip(TextView textValue, final boolean has) {
			if (textValue != null) {
				ViewGroup parent = ((ViewGroup) textValue.getParent());
				View newTip = parent.findViewById(R.id.id_new_tip);
				newTip.setVisibility(has ? View.VISIBLE : View.INVISIBLE);
			}
		}
	}
	
	@Subscribe
	public void onAccountLogin(UtilBus.EventLogin event){
		// Reloads both the account and the tips once a login event arrives.
		activity.post(rootView, new Runnable() {public void run() {
			initializingData();
		}});
	}
	
	@Subscribe
	public void onAccountLogout(UtilBus.EvenLogout event){
		// Only the cached person is dropped, so the views keep showing the old values until a
		// later reload fills them again.
		mPerson = null;
	}
	
	@Subscribe
	public void onEventTabSelected(UtilBus.EventTabSelected event){
		// Reloads only when this page's tab is selected and no account is cached, so switching
		// tabs does not refetch loaded data.
		if(TAG.equals(event.title) && mPerson == null){
			initializingData();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate, so a destroyed fragment stops receiving bus
		// events.
		mUtilBus.unregister(this);
		if(mBroadcastLogout != null){
			activity.unregisterReceiver(mBroadcastLogout);
		}
	}

	BroadcastLogout mBroadcastLogout;
	@Subscribe
	public void onLuckyMoneyChangeEvent(UtilBus.EventLuckyMoney event) {
		initializingData();
	}
	/**
	 * Filled by MyAsyncTask from the account response; a null value means the key never arrived
	 * and is shown as 0.
	 */
	Double userBalance;
	Double diamondCount;
	Double luckyMoney;
	Integer supportCountRemain;
	Integer supportCount;
	Integer supportCountUsed;
	Integer photoCount;
	
}
