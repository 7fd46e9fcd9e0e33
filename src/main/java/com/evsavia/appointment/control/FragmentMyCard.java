/*
 * Shows the signed-in user's business card inside ActivityMyNameCard, and opens the card,
 * collector-list and claim screens from it. GetMyCard runs off the main thread: it fetches the
 * account first, then the card, and stores both in the fields mPerson, businessCard, zhimaName and
 * collectMeNum, which its onPostExecute then writes into the injected views. Loading starts when
 * the view is first built, and again on a login bus event, on a "RELOAD" broadcast, or on
 * selecting the tab titled "FragmentAccount" while no person is loaded. Both the bus and the
 * receiver are registered in onCreate and must be unregistered in onDestroy.
 */
package com.evsavia.appointment.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evsavia.appointment.R;
import com.evsavia.appointment.activity.ActivityChatBusinessCardNew;
import com.evsavia.appointment.activity.ActivityCollectionMeList;
import com.evsavia.appointment.activity.ActivityMyNameCard;
import com.evsavia.appointment.common.Constants;
import com.evsavia.appointment.common.MyUtilUseShareProperty;
import com.evsavia.appointment.common.Mylog;
import com.evsavia.appointment.model.BusinessCard;
import com.evsavia.appointment.model.CardVo;
import com.evsavia.appointment.model.Person;
import com.evsavia.appointment.net.CleanNewtipAsyncTask;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAccount;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.service.BroadcastLogout;
import com.evsavia.appointment.util.PreferencesUtils;
import com.evsavia.appointment.util.UtilBus;
import com.evsavia.appointment.view.MyFontTextView;
import com.squareup.otto.Subscribe;
import com.dalvoro.framework.util.view.inject.InjectId;
import com.dalvoro.framework.util.view.inject.Injector;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import javax.inject.Inject;

import org.json.JSONObject;

public class FragmentMyCard extends Fragment {

	/**
	 * Holds "FragmentAccount", the same literal that onEventTabSelected compares event titles
	 * against.
	 */
	public static final String TAG = "FragmentAccount";

	@Inject
	JSONSerializer mJSONSerializer;

	@Inject
	MyUtilUseShareProperty mUtilUseShareProperty;

	@InjectId(id = R.id.tv_lingqu)
	MyFontTextView tvLingqu;
	@InjectId(id = R.id.rLayout_collect)
	RelativeLayout rLayoutCollect ;
	@InjectId(id = R.id.tv_collect)
	MyFontTextView tvCollect;
	@InjectId(id = R.id.tv_name)
	MyFontTextView tvName;
	@InjectId(id = R.id.tv_job)
	MyFontTextView tvJob;
	@InjectId(id = R.id.tv_company)
	MyFontTextView tvCompany;
	@InjectId(id = R.id.tv_phone)
	MyFontTextView tvPhone;
	@InjectId(id = R.id.tv_email)
	MyFontTextView tvMail;
	@InjectId(id = R.id.tv_address)
	MyFontTextView tvAddress;
	@InjectId(id = R.id.tv_number)
	MyFontTextView tvNumber;
	@InjectId(id = R.id.lLayout_card)
	LinearLayout lLayoutCard;
	@InjectId(id = R.id.lLayout_noCard)
	LinearLayout lLayoutNoCard;
	@InjectId(id = R.id.tv_status)
	MyFontTextView tvStatus;
	@InjectId(id = R.id.tv_hint)
	MyFontTextView tvHint;

	/**
	 * Set by GetMyCard and cleared on logout; a null value marks "not loaded", which triggers a
	 * reload on tab selection or view recreation.
	 */
	Person mPerson;
	CardVo mCardVo;
	ActivityMyNameCard activity;
	/**
	 * Count of users who collected this card, read with optInt, so a missing field gives 0.
	 */
	int collectMeNum;
	View rootView;
	Bundle extras;
	private BusinessCard businessCard;
	BroadcastLogout mBroadcastLogout;
	private ReloadBroadcast reloadBroadcast;

	@Inject
	UtilBus mUtilBus;

	@InjectId(id = R.id.lLayout_card_info)
	LinearLayout lLayout_card_info;
	/**
	 * Certified name from the account response; it is used only when the card has no name and the
	 * ID card check equals 1.
	 */
	private String zhimaName;

	/**
	 * Passes extras as fragment arguments; nothing shown here reads them back.
	 */
	public static Fragment instance(Bundle extras) {
		Fragment frag = new FragmentMyCard();
		frag.setArguments(extras);
		return frag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Casts to ActivityMyNameCard, so hosting this fragment in any other activity throws
		// ClassCastException.
		activity = (ActivityMyNameCard) getActivity();

		Constants.getMyApplication(activity).getAppComponent().inject(this);
		// Registering here pairs with unregister in onDestroy; the @Subscribe methods receive
		// events only between these two calls.
		mUtilBus.register(this);

		reloadBroadcast=new ReloadBroadcast();
		//注册广播
		getActivity().registerReceiver(reloadBroadcast,new IntentFilter("RELOAD"));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The inflated view is cached across onCreateView calls, so data is refetched only on
		// first inflation or after logout has cleared mPerson.
		if (null == rootView) {
			rootView = initializingView(inflater);
			initializingData();
		} else if (mPerson == null) {
			initializingData();
		}

		// Listeners are attached on every call, after the views have been injected; running this
		// before initializingView would meet null fields.
		initEvent();//事件初始化一定要在后面
		//在rootView 保存，已经add过的，再add，就会导致崩溃
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (null != parent) {
			parent.removeView(rootView);//先删除原有的
		}
		return rootView;
	}

	private void initEvent() {
		lLayout_card_info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Does nothing until a card has loaded, so a tap during or before the first fetch
				// is ignored.
				if (businessCard != null) {
					extras = new Bundle();
					extras.putInt("com.dalvoro.framework.common.ID", mPerson.getUserId());
					extras.putString("mingpianjia", "mingpianjia");
					activity.startActivity(ActivityChatBusinessCardNew.class, extras);
				}

			}
		});

		lLayoutCard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				extras = new Bundle();
				// Opens the card screen with an empty bundle, unlike the other handlers, which
				// pass the user id.
				activity.startActivity(ActivityChatBusinessCardNew.class,extras);
			}
		});

		rLayoutCollect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPerson == null) {
					return;
				}
				extras = new Bundle();
				extras.putInt("com.dalvoro.framework.common.ID", mPerson.getUserId());
				activity.startActivity(ActivityCollectionMeList.class, extras);
				// Clears the "collectMe" new-tip flag through a server task only if it is
				// currently set, after the list screen has been launched.
				if (mUtilUseShareProperty.hasNewtip("collectMe")) {
					activity.executeAsyncTask(new CleanNewtipAsyncTask(activity, mUtilBus), "collectMe");
				}

			}
		});
		tvLingqu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPerson == null) {
					return;
				}
				extras = new Bundle();
				extras.putInt("com.dalvoro.framework.common.ID", mPerson.getUserId());
				extras.putString("mingpianjia", "mingpianjia");
				activity.startActivity(ActivityChatBusinessCardNew.class, extras);
			}
		});


	}

	private View initializingView(LayoutInflater inflater) {
		// A throwaway LinearLayout is passed as parent only to resolve layout params; attachToRoot
		// defaults to true, so the view is later detached in onCreateView.
		View rootView = inflater.inflate(R.layout.fragment_my_card, new LinearLayout(activity));
		Injector.injecting(this, rootView);
		return rootView;
	}

	/**
	 * Each call starts a new GetMyCard; overlapping triggers can run several fetches that write
	 * the same fields.
	 */
	public void initializingData() {
		activity.executeAsyncTask(new GetMyCard());
	}


	@Subscribe
	public void onNewTipEvent(UtilBus.EventNewTipChange event) {
		if (mUtilUseShareProperty.containNewtipKey("myAuthentication|mySignUp|myChange|diamondRecord|base|couponTicket|admissionTicket", event.key)) {
			activity.post(rootView, new Runnable() {
				@Override
				public void run() {
				}
			});
		}
	}

	@Subscribe
	public void onAccountLogin(UtilBus.EventLogin event) {
		// Posts through the activity instead of calling directly, so the reload starts from the
		// view's message queue.
		activity.post(rootView, new Runnable() {
			@Override
			public void run() {
				initializingData();
			}
		});
	}

	@Subscribe
	public void onAccountLogout(UtilBus.EvenLogout event) {
		// Clears only the person; businessCard and the shown text stay until the next fetch.
		mPerson = null;
	}

	@Subscribe
	public void onEventTabSelected(UtilBus.EventTabSelected event) {
		if ("FragmentAccount".equals(event.title)) {
			if (mPerson == null) {
				initializingData();
			}
		}
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		mUtilBus.unregister(this);
		//销毁广播
		getActivity().unregisterReceiver(reloadBroadcast);
		// Unregisters the logout receiver only if one was ever assigned, which avoids an
		// IllegalArgumentException from unregistering an unknown receiver.
		if (null != mBroadcastLogout) {
			activity.unregisterReceiver(mBroadcastLogout);
		}
	}

	/**
	 * Reads the "collectMe" flag in the background and returns no response; onPostExecute then
	 * toggles the tip badge next to tvCollect.
	 */
	class NewTipAsyncTask extends RequestAsyncTask {

		boolean tip1;

		@Override
		protected HttpResponse doInBackground(String... params) {
			tip1 = mUtilUseShareProperty.hasNewtip("collectMe");
			return null;
		}

		@Override
		protected void onPostExecute(HttpResponse result) {
			setUpNewTip(tvCollect, tip1);
		}

		/**
		 * Looks up the id_new_tip view among the text view's siblings; INVISIBLE hides the badge
		 * but keeps its layout space.
		 */
		void setUpNewTip(TextView textValue, boolean has) {
			if (null != textValue) {
				ViewGroup parent = (ViewGroup) textValue.getParent();
				View tip = parent.findViewById(R.id.id_new_tip);
				tip.setVisibility(has ? View.VISIBLE : View.INVISIBLE);
			}
		}
	}

	/**
	 * Makes two requests in order: account info, then card info. Only the second response decides
	 * success in onPostExecute, unless the first request fails while no mPerson is loaded. If the
	 * first request fails, the previous mPerson is kept.
	 */
	private class GetMyCard extends RequestAsyncTask {
		@Override
		protected HttpResponse doInBackground(String... params) {
			RequestAccount r = new RequestAccount(activity);
			try {
				HttpResponse hr = r.getCurrentAccountInfo(activity.getAccount().getUserId());//这是请求个人的接口
				// When the account call fails, the fields below keep their earlier values,
				// including zhimaName.
				if (hr.isSuccess()) {
					mPerson = activity.getJSONSerializer().deSerialize(hr.getJsonData(), Person.class);
					if (hr.getJsonData().has("userFire")) {
						JSONObject dataCheck = hr.getJsonData().getJSONObject("userFire");
						if (dataCheck.has("jobStatus")) {
							mPerson.setCheckJob(dataCheck.getInt("jobStatus"));//为1时表示审核通过
						}
						if (dataCheck.has("idcardStatus")) {
							mPerson.setCheckIDCard(dataCheck.getInt("idcardStatus"));
						}
					}
					if (hr.getJsonData().has("userCertificationDatum")) {
						JSONObject dataCheckCertificationDatum = hr.getJsonData().getJSONObject("userCertificationDatum");
						if (dataCheckCertificationDatum.has("certName")) {
							zhimaName=dataCheckCertificationDatum.getString("certName");
						}
					}
				}
				// Stops only if no person exists at all; after a failed first request with an
				// earlier mPerson, the card request still runs and its result is returned.
				if (mPerson == null) {
					return hr;
				}
				HttpResponse hr2 = r.getMyCardInfo(activity.getAccount().getUserId());//这是请求名片信息的接口
				if (hr2.isSuccess()) {
					Log.d("mycard", hr2.getJsonResult().toString());
					JSONObject result = hr2.getJsonResult();
					// collectMeNum and businessCard are replaced only on a successful card
					// response; businessCard changes only when the result has a "data" key.
					collectMeNum = result.optInt("collectMeNum");
					if (result.has("data")) {
						businessCard = activity.getJSONSerializer().deSerialize(hr2.getJsonData(), BusinessCard.class);
						Log.d("mycard", businessCard.toString());
					}
				}
				return hr2;
			} catch (Exception e) {
				Mylog.printStackTrace(e);
				// Any thrown exception, including a JSONException from a field of the wrong type,
				// is turned into a failed response and shown by alertToast.
				return HttpResponse.createException(e);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			activity.showLoading("正在获取名片信息", false);
		}

		@Override
		protected void onPostExecute(HttpResponse result) {
			activity.dismissLoading();
			if (!result.isSuccess()) {
				activity.alertToast(result);
			} else {
				// A null card, meaning none has ever been received, shows the empty-card layout
				// and leaves the text fields untouched.
				if (businessCard == null) {
					lLayoutNoCard.setVisibility(View.VISIBLE);
					lLayoutCard.setVisibility(View.GONE);
				} else {
					lLayoutNoCard.setVisibility(View.GONE);
					lLayoutCard.setVisibility(View.VISIBLE);
					// Name rule: if the card has a name and the status differs from the pass
					// string, a passed ID check (value 1) shows the card name; otherwise the value
					// saved in preferences under the user-id key is shown, falling back to the
					// card name.
					if (businessCard != null && !TextUtils.isEmpty(businessCard.getName())) {
						if (!businessCard.getCardStatus().equals(getString(R.string.card_status_pass))) {
						if (mPerson.getCheckIDCard()!=null&&mPerson.getCheckIDCard()==1) {
							tvName.setText(businessCard.getName());
						}else {
							tvName.setText(PreferencesUtils.getString(activity, mPerson.getUserId().toString(), businessCard.getName()));
						}
						}else {
							tvName.setText(businessCard.getName());
						}
					}else{
						// When the card has no name, the name is set only when the ID check is 1,
						// from zhimaName or else from preferences; otherwise tvName keeps its
						// previous text.
						if (mPerson.getCheckIDCard()!=null&&mPerson.getCheckIDCard()==1)  {
							if (!TextUtils.isEmpty(zhimaName)){
								tvName.setText(zhimaName);
							}else {
								tvName.setText(PreferencesUtils.getString(activity, mPerson.getUserId().toString(),""));
							}
							Log.d("perference", "获取SP中的内容"+PreferencesUtils.getString(activity, mPerson.getUserId().toString(),""));
						}
					}
					// Job follows the same pattern as the name, but is gated on the job check and
					// uses the preference key user id + "job_value"; e.g. user 42 reads
					// "42job_value".
					if (businessCard != null && !TextUtils.isEmpty(businessCard.getName())) {
						if (!businessCard.getCardStatus().equals(getString(R.string.card_status_pass))) {
						if (mPerson.getCheckJob()!=null&&mPerson.getCheckJob()==1) {
							tvJob.setText(businessCard.getJob());
						}else{
							tvJob.setText(PreferencesUtils.getString(activity, mPerson.getUserId().toString() + "job_value", businessCard.getJob()));
						}
						} else{
							tvJob.setText(businessCard.getJob());
					}
					} else {
						tvJob.setText(PreferencesUtils.getString(activity, mPerson.getUserId().toString() + "job_value", ""));
						Log.d("perference", "获取SP中的内容"+PreferencesUtils.getString(activity, mPerson.getUserId().toString() + "job_value", ""));
					}

					// Company mirrors the job rule, using the preference key user id +
					// "company_value" and the same job-check gate.
					if (businessCard != null && !TextUtils.isEmpty(businessCard.getName())) {
						if (!businessCard.getCardStatus().equals(getString(R.string.card_status_pass))) {
						if (mPerson.getCheckJob()!=null&&mPerson.getCheckJob()==1) {
							tvCompany.setText(businessCard.getCompany());
						}else {
							tvCompany.setText(PreferencesUtils.getString(activity, mPerson.getUserId().toString()+"company_value", businessCard.getCompany()));
						}
						} else {
							tvCompany.setText(businessCard.getCompany());
					}
					} else {
						tvCompany.setText(PreferencesUtils.getString(activity, mPerson.getUserId().toString()+"company_value", ""));
						Log.d("perference", "获取SP中的内容"+PreferencesUtils.getString(activity, mPerson.getUserId().toString()+"company_value", ""));
					}

					tvPhone.setText(check(businessCard.getMobile()));
					tvMail.setText(check(businessCard.getEmail()));
					tvAddress.setText(check(businessCard.getAddr()));
					// Any status other than these three literals leaves tvStatus and tvHint as
					// they were.
					if (businessCard.getCardStatus().equals("PASS")) {
						tvStatus.setText("");
						tvHint.setText("您的名片已通过审核，快给好友递名片吧！");
					} else if (businessCard.getCardStatus().equals("REJECT")) {
						tvStatus.setText("已拒绝，重新提交");
						tvHint.setText("您的名片未能通过审核，请重新提交，才能领取名片哦！");
					} else if (businessCard.getCardStatus().equals("CHECKING")) {
						tvStatus.setText("审核中");
						tvHint.setText("您的名片正在审核中，暂时不能给好友递名片哦！");
					}
					// Concatenation turns the int into text, e.g. 0 becomes "0", since
					// setText(int) would be taken as a resource id.
					tvNumber.setText("" + collectMeNum);
				}
			}
		}
	}

	/**
	 * Replaces a null or empty field with the placeholder "暂无"; any other text is returned
	 * unchanged.
	 */
	private String check(String text) {
		if (TextUtils.isEmpty(text)) {
			return "暂无";
		} else {
			return text;
		}
	}

	class ReloadBroadcast extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// The registered filter admits only "RELOAD", so this check always holds for intents
			// delivered through it.
			if(intent.getAction().equals("RELOAD")){
				initializingData();
			}
		}
	}
}
