/*
 * Shows and edits the signed-in user's business card. It loads the current person and card from
 * the server, fills the name, job and company labels and the phone, email and address fields, and
 * shows an identity and job verification status for each. On commit it checks the phone number,
 * saves a new card or updates the loaded one, and refreshes the stored person. onCreate reads the
 * launch extras, builds the views, then starts getUserInfoAsyncTask. That task sets mPerson,
 * zhimaName and businessCard, which the display code, the verification click handlers and
 * SubmitAsyncTask all read later. When the card has no mobile number, the handler falls back to
 * the phone of the most recently logged-in local Account.
 */
package com.evsavia.appointment.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.evsavia.appointment.R;
import com.evsavia.appointment.common.AppComponent;
import com.evsavia.appointment.common.Application;
import com.evsavia.appointment.model.Account;
import com.evsavia.appointment.model.BusinessCard;
import com.evsavia.appointment.model.MySQLPersister;
import com.evsavia.appointment.model.Person;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAccount;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestPerson;
import com.evsavia.appointment.util.PreferencesUtils;
import com.evsavia.appointment.util.UtilBus;
import com.evsavia.appointment.view.MyFontEditText;
import com.evsavia.appointment.view.MyFontTextView;
import com.squareup.otto.Subscribe;
import com.dalvoro.framework.control.DialogCustom;
import com.dalvoro.framework.control.DialogGenerator;
import com.dalvoro.framework.control.DialogGeneratorFragment;
import com.dalvoro.frameworkxt.android.model.SQLException;
import com.dalvoro.frameworkxt.util.UtilPatternMatcher;

import java.util.List;

import javax.inject.Inject;

import org.json.JSONObject;

public class ActivityChatBusinessCardNew extends BaseActivity {
	/**
	 * Message code that the handler maps to the local-database phone lookup; it is sent only when
	 * the loaded card has no mobile number.
	 */
	private final int GETDATAFROMSQL =1;
	Application mApplication;
	MyFontTextView tvName,tvJob,tvCompany,tv_name_status,tv_job_status;
	MyFontEditText editPhone, editEmail,editAddress;
	/**
	 * Set in the background by getUserInfoAsyncTask and replaced after a successful save; its user
	 * id is put in every verification launch bundle and used as the preference key.
	 */
	Person mPerson;
	private String toChatUsername;
	private int chatType;
	/**
	 * Only its emptiness is used: unfromChat returns true when this extra is missing or empty,
	 * which routes a successful save to ActivityChatBusinessCard.
	 */
	private String mingpianjia;
	private int userId;
	/**
	 * Holds certName from userCertificationDatum; it becomes the displayed name only when the card
	 * has no name and the ID check status is 1.
	 */
	private String zhimaName;
	/**
	 * Checked only when mingpianjia is non-empty; when true, a successful save returns RESULT_OK
	 * to the caller instead of opening ActivityMyNameCard.
	 */
	private boolean trips;
	private BusinessCard myCard;
	@Inject
	UtilBus mUtilBus;
	@Inject
	MySQLPersister mSQLPersister;
	@Inject
	UtilPatternMatcher mUtilPatternMatcher;
	/**
	 * When true, both the system back key and the toolbar back button broadcast RELOAD before
	 * finishing.
	 */
	private boolean backwillreload;
	/**
	 * Null until a card fetch returns "data". A null value makes submit create a card and a
	 * non-null one makes it update by id. A later fetch with no "data" leaves the previous card in
	 * place.
	 */
	private BusinessCard businessCard;
	private String mobile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApplication =(Application)getApplicationContext();
		Bundle extras = getIntent().getExtras();
		// Without extras every field keeps its default: userId 0, trips and backwillreload false,
		// and null strings.
		if (extras != null) {
			//user id
			if (extras.containsKey("com.dalvoro.framework.common.ID")) {
				userId = extras.getInt("com.dalvoro.framework.common.ID");
			}
			if (extras.containsKey("com.dalvoro.framework.common.PARAM_0")) {
				toChatUsername = extras.getString("com.dalvoro.framework.common.PARAM_0");
			}
			if (extras.containsKey("com.dalvoro.framework.common.PARAM_1")) {
				chatType = extras.getInt("com.dalvoro.framework.common.PARAM_1");
			}
			if(extras.containsKey("mingpianjia")){
				mingpianjia =extras.getString("mingpianjia");
			}
			if(extras.containsKey("trips")){
				trips =extras.getBoolean("trips");
			}
			if(extras.containsKey("backwillreload")){
				backwillreload =extras.getBoolean("backwillreload");
			}

		}

		// Paired with unregister in onDestroy; the class's only subscriber method is
		// onLuckyMoneyChangeEvent.
		mUtilBus.register(this);

		// Views must be bound before the load starts, because the task's onPostExecute writes
		// straight into them.
		initializingView();
		initializingData();
	}


	@Override
	protected void inject(AppComponent component) {
		super.inject(component);
		component.inject(this);
	}

	@Override
	protected void initializingView() {
		setContentView(R.layout.activity_chat_business_card_new);
		tvName=(MyFontTextView)findViewById(R.id.tv_name);
		tvJob=(MyFontTextView)findViewById(R.id.tv_job);
		tv_name_status=(MyFontTextView)findViewById(R.id.tv_name_status);
		tv_job_status=(MyFontTextView)findViewById(R.id.tv_job_status);
		tvCompany=(MyFontTextView)findViewById(R.id.tv_company);
		editPhone = (MyFontEditText) findViewById(R.id.edit_phone);
		editEmail=(MyFontEditText)findViewById(R.id.edit_email);
		editAddress=(MyFontEditText)findViewById(R.id.edit_address);
		findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}

	@Override
	protected void initializingData() {
		// Starts a fresh fetch each call; used at startup and again after a verification screen
		// returns.
		executeAsyncTask(new getUserInfoAsyncTask());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK with request code 17446 reloads the data; that is the code passed when
		// launching ActivityPersonJobMe and ActivityPersonIdCardMe, and all other results are
		// ignored.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case 17446:
					initializingData();
					break;
			}
		}
	}
	/**
	 * Built while the activity is constructed, so handleMessage runs on that thread; the SQL read
	 * happens in a separate AsyncTask and only its result is applied here.
	 */
	private Handler handler =new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case GETDATAFROMSQL:
					executeAsyncTask(new AsyncTask<Void, Void, Account>() {
						@Override
						protected Account doInBackground(Void... params) {
							try {
								// Rows are ordered by last_login_time DESC, so element 0 is the
								// latest login; an empty list or an SQLException yields null.
								List<Account> list = mSQLPersister.get(Account.class, null, null,
										null, null, null, "last_login_time DESC", null);
								if (null != list && !list.isEmpty()) {
									return list.get(0);
								}
							} catch (SQLException e) {
								e.printStackTrace();
							}
							return null;
						}
						@Override
						protected void onPostExecute(Account result) {
							// With no account or no phone the field is left as it was;
							// setSelection puts the cursor after the last digit.
							if (result!=null&&result.getPhone()!=null){
								editPhone.setText(result.getPhone());
								editPhone.setSelection(result.getPhone().length());
							}
						}
					});

					break;

				default:
					break;
			}
		};
	};

	/**
	 * Holds the trimmed input that SubmitAsyncTask reads on its background thread; submit writes
	 * all three before scheduling the task.
	 */
	String phone="", email="",address="";
	public void submit() {
		phone = editPhone.getText().toString().trim();
		email=editEmail.getText().toString().trim();
		address = editAddress.getText().toString().trim();

		// The empty check runs before the pattern match so an empty field gets its own message;
		// email and address are not validated and may be sent empty.
		if (phone.isEmpty()) {
			alert("手机号码不能为空");
			return;
		}

		if (!mUtilPatternMatcher.matchPhoneNumber(phone)) {
			alert(R.string.error_phonenumber);
			return;
		}
		// The task starts 200 ms later on the handler from getHandler(); the input fields have
		// already been read into phone, email and address by then.
		getHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				executeAsyncTask(new SubmitAsyncTask());
			}
		}, 200);
	}
	/**
	 * Saves or updates the card, then re-reads the current person. The returned response is the
	 * save or update result, so a failed person refresh still counts as success.
	 */
	class SubmitAsyncTask extends RequestAsyncTask {
		@Override
		protected HttpResponse doInBackground(String... params) {
			RequestPerson rp = new RequestPerson(getActivity());
			RequestAccount requestAccount = new RequestAccount(getActivity());
			HttpResponse hr = null;
			try {
				// With no card loaded a new one is created; otherwise the loaded card's id selects
				// the record to update.
				if(businessCard ==null){
					Log.d("save","新增");
					//新增用户信息
					hr = rp.saveCard(getAccount().getUserId(),
							email,address,
							phone
					);
				}else{
					Log.d("save","更新");
			 //更新用户信息
			hr = rp.updateCard(getAccount().getUserId(), email,
					address,phone,businessCard.getId());

				}
				// After a successful save, the fresh person is persisted locally and its check
				// status is pushed to the Application's account status.
				if (hr.isSuccess()) {
					HttpResponse h = rp.getCurrentPerson(getAccount().getUserId());
					if (h.isSuccess()) {
						JSONObject data = h.getJsonData();
						if (data.has("userInfo")) {
						 Person person = getJSONSerializer().deSerialize(data.getJSONObject("userInfo"),Person.class);
							if (person != null) {
								mPerson = person;
								getSQLPersister().persistCurrentPerson(mPerson);
								((Application) getApplication()).setAccountStatus(person.getCheckStatus());
							}
						}
					}
				}
			}catch (NumberFormatException e) {
				// A NumberFormatException anywhere in the request becomes a plain error response
				// carrying a message; any other exception is wrapped by createException.
				hr = new HttpResponse("error", "填入的数据格式错误,请重新输入.");
			}catch (Exception e) {
				e.printStackTrace();
				hr = HttpResponse.createException(e);
			}
			return hr;
		}

		@Override
		protected void onPostExecute(HttpResponse result) {
			dismissLoading();
			if(!result.isSuccess()){
				alertToast(result);
			}else{
				Bundle bundle = new Bundle();
				// Three exits on success. Empty mingpianjia opens the chat card screen with userId
				// and toChatUsername. Otherwise trips returns RESULT_OK. Otherwise RELOAD is
				// broadcast and ActivityMyNameCard opens. For example, mingpianjia "x" with trips
				// false takes the third branch.
				if(unfromChat()){
					bundle.putInt("com.dalvoro.framework.common.ID", userId);
					bundle.putString("com.dalvoro.framework.common.PARAM_0", toChatUsername);
					startActivity(new Intent(ActivityChatBusinessCardNew.this, ActivityChatBusinessCard.class)
							.putExtras(bundle));
					finish();
				}else if(trips){
					setResult(Activity.RESULT_OK);
					 finish();
				}else{
					sendBroadcast(new Intent().setAction("RELOAD"));
					startActivity(new Intent(ActivityChatBusinessCardNew.this, ActivityMyNameCard.class));
					finish();
				}

			}
		}

		@Override
		protected void onPreExecute() {
			showLoading(R.string.string_dialog_commiting,false);
		}


	}


	/**
	 * The job status label opens ActivityPersonJobMe with request code 17446. The name status
	 * label opens the verification-method dialog. Both use mPerson's user id.
	 */
	private void tvOnClick2Verity(final MyFontTextView tv2verity){
		tv2verity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();

				switch (tv2verity.getId()) {
					case R.id.tv_job_status:

						bundle.putString("com.dalvoro.framework.common.ID", String.valueOf(mPerson.getUserId()));
						startActivity(ActivityPersonJobMe.class, 17446, bundle);
						break;

					case R.id.tv_name_status:
						bundle.putInt("com.dalvoro.framework.common.TYPE", 1);
						DialogCustom mDialog = new MyDialogCustom(ActivityChatBusinessCardNew.this.getActivity(), R.style.styleDialog_pushup);
						mDialog.setDialogId(R.id.id_dialog_input_custom);
						mDialog.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
						mDialog.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
						ActivityChatBusinessCardNew.this.showDialogIfActive("com.dalvoro.framework.common.DIALOG", DialogGeneratorFragment.newInstance(mDialog));
						break;
				}
			}
		});
	}
	/**
	 * Shows an alert whose positive button opens ActivityAccountVerify with the given user id.
	 */
	public void startActivityAccountVerify(String title, final Integer userId) {
		alert(title, new DialogGenerator.DialogListenerAlert() {
			@Override
			public boolean onClickAlterPositive(View v) {
				Bundle bundle = new Bundle();
				bundle.putInt("com.dalvoro.framework.common.ID", userId);
				startActivity(ActivityAccountVerify.class, bundle);
				return true;
			}
		});
	}
	/**
	 * Offers two identity verification routes: id_0 and id_1 both open ActivityPersonIdCardMe with
	 * request code 17446, differing only in TYPE (TYPE_SYSTEM or TYPE_ALI), and both dismiss the
	 * dialog. The left toolbar button just dismisses it.
	 */
	class MyDialogCustom extends DialogCustom {
		public MyDialogCustom(Context context, int theme) {
			super(context, theme);
			setContentView(R.layout.dialog_account_verify);
			findViewById(R.id.view_model_toptoolbar_title_dalvoro).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View view) {
						}
					}
			);
			findViewById(R.id.view_model_toptoolbar_button_left_dalvoro).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							MyDialogCustom.this.dismiss();
						}
					}
			);

			findViewById(R.id.id_0).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Bundle bundle = new Bundle();
					bundle.putString("com.dalvoro.framework.common.ID", String.valueOf(mPerson.getUserId()));
					bundle.putInt("com.dalvoro.framework.common.TYPE", ActivityPersonIdCardMe.TYPE_SYSTEM);
					startActivity(ActivityPersonIdCardMe.class, 17446, bundle);
					MyDialogCustom.this.dismiss();
				}
			});

			findViewById(R.id.id_1).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Bundle bundle = new Bundle();

					bundle.putString("com.dalvoro.framework.common.ID", String.valueOf(mPerson.getUserId()));
					bundle.putInt("com.dalvoro.framework.common.TYPE", ActivityPersonIdCardMe.TYPE_ALI);
					startActivity(ActivityPersonIdCardMe.class, 17446, bundle);
					MyDialogCustom.this.dismiss();
				}
			});




		}
	}
	/**
	 * True when mingpianjia is null or empty.
	 */
	private boolean unfromChat(){
		if(TextUtils.isEmpty(mingpianjia)){
			return true;
		}else{
			return false;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mUtilBus.unregister(this);
	}

	@Subscribe
	public void onLuckyMoneyChangeEvent(UtilBus.EventLuckyMoney luckyMoney) {

	}

	public static class EventVerifySuccess {
	}

	/**
	 * Loads the current person, its verification statuses, zhimaName and the latest card in one
	 * background pass; onPostExecute then fills every field and status.
	 */
	class getUserInfoAsyncTask extends RequestAsyncTask {
		@Override
		protected HttpResponse doInBackground(String... params) {
			final RequestPerson rp = new RequestPerson(ActivityChatBusinessCardNew.this);
			HttpResponse hr = null;
			try {
				// If the person request fails, its response is returned as is and the card is not
				// fetched.
				hr = rp.getCurrentPerson(getAccount().getUserId());
				if (hr.isSuccess()) {
					JSONObject data = hr.getJsonData();
					if (data.has("userInfo")) {
						// onPostExecute dereferences mPerson on success, so it relies on this
						// assignment. A null result, or no userInfo at all, is turned into an error
						// response.
						mPerson = getJSONSerializer().deSerialize(data.getJSONObject("userInfo"), Person.class);
						if (mPerson == null) {
							return new HttpResponse("error", "数据格式错误,请联系管理员.");
						} else {
							// userFire is optional; each status present in it overwrites the
							// person's matching check value.
							if (data.has("userFire")) {
								JSONObject dataCheck = data.getJSONObject("userFire");
								if (dataCheck.has("jobStatus"))
									mPerson.setCheckJob(dataCheck.getInt("jobStatus"));
								if (dataCheck.has("idcardStatus"))
									mPerson.setCheckIDCard(dataCheck.getInt("idcardStatus"));
							}
							// zhimaName is set only when certName is present, so a reload without
							// it keeps the earlier value.
							if(hr.getJsonData().has("userCertificationDatum")){
								JSONObject dataCheckCertificationDatum = hr.getJsonData().getJSONObject("userCertificationDatum");
								if(dataCheckCertificationDatum.has("certName")){
									zhimaName=dataCheckCertificationDatum.getString("certName");
								}
							}
						}
					} else {
						return new HttpResponse("error", "数据格式错误,请联系管理员.");
					}
					//获取最新的名片信息
					RequestAccount r = new RequestAccount(ActivityChatBusinessCardNew.this);
					// hr is replaced by the card response, so a failed card fetch reports failure
					// even though mPerson was already set.
					hr = r.getMyCardInfo(getAccount().getUserId());
					if (hr.isSuccess()) {
						if(hr.getJsonResult().has("data")){
							businessCard = getJSONSerializer().deSerialize(hr.getJsonData(), BusinessCard.class);
							Log.d("mycard",businessCard.toString());
						}
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
				hr = HttpResponse.createException(e);
			}
			return hr;
		}

		@Override
		protected void onPreExecute() {
			showLoading(R.string.string_dialog_logining,false);
		}

		@Override
		protected void onPostExecute(HttpResponse result) {
			dismissLoading();
			// Name, job and company follow one rule. An approved card shows its own value. A card
			// that is not approved shows its value only when the matching check is 1. Otherwise it
			// shows a preference value, using the card value as the default.
			if (!result.isSuccess()) {
				alertToast(result);
			} else {
				/** 名字  **/
				if(null != businessCard&& !TextUtils.isEmpty(businessCard.getName())){
					//非审核通过状态
					if (!businessCard.getCardStatus().equals(getString(R.string.card_status_pass))){
						// Example: user id 42, card not approved, ID check 3 gives the preference
						// under key "42", defaulting to the card name.
						if(mPerson.getCheckIDCard() != null && mPerson.getCheckIDCard() == 1){
							tvName.setText(businessCard.getName());
						}else{
							tvName.setText(PreferencesUtils.getString(ActivityChatBusinessCardNew.this, mPerson.getUserId().toString(), businessCard.getName()));
						}
						//审核通过状态
					}else{
						tvName.setText(businessCard.getName());
					}

				}else{
					// With no card name the label is set only when the ID check is 1, preferring
					// zhimaName; otherwise tvName keeps its layout text.
					if (mPerson.getCheckIDCard() != null && mPerson.getCheckIDCard() == 1){
						if(!TextUtils.isEmpty(zhimaName)){
							tvName.setText(zhimaName);
						}else{
							tvName.setText(PreferencesUtils.getString(ActivityChatBusinessCardNew.this, mPerson.getUserId().toString(), ""));
						}

						Log.d("perference","获取SP中的内容"+PreferencesUtils.getString(ActivityChatBusinessCardNew.this, mPerson.getUserId().toString(), ""));

					}
				}

				/** 职位  **/
				if(null != businessCard&& !TextUtils.isEmpty(businessCard.getJob())){
					//非审核通过状态
					if (!businessCard.getCardStatus().equals(getString(R.string.card_status_pass))){
						// Job uses the preference key userId + "job_value" and the job check.
						if(mPerson.getCheckJob() != null && mPerson.getCheckJob() == 1){
							tvJob.setText(businessCard.getJob());
						}else{
							tvJob.setText(PreferencesUtils.getString(ActivityChatBusinessCardNew.this, mPerson.getUserId().toString() + "job_value", businessCard.getJob()));
						}
						//审核通过状态
					}else{
						tvJob.setText(businessCard.getJob());
					}
				}else{
					tvJob.setText(PreferencesUtils.getString(ActivityChatBusinessCardNew.this, mPerson.getUserId().toString() + "job_value", ""));
					Log.d("perference","获取SP中的内容"+PreferencesUtils.getString(ActivityChatBusinessCardNew.this, mPerson.getUserId().toString() + "job_value", ""));
				}

				/** 公司  **/

				if(null != businessCard&& !TextUtils.isEmpty(businessCard.getCompany())){
					//非审核通过状态
					if (!businessCard.getCardStatus().equals(getString(R.string.card_status_pass))){
						// Company is gated by the job check as well, under the key userId +
						// "company_value".
						if(mPerson.getCheckJob() != null && mPerson.getCheckJob() == 1){
							tvCompany.setText(businessCard.getCompany());
						}else{
							tvCompany.setText(PreferencesUtils.getString(ActivityChatBusinessCardNew.this, mPerson.getUserId().toString() + "company_value", businessCard.getCompany()));
						}
						//审核通过状态
					}else{
						tvCompany.setText(businessCard.getCompany());
					}
				}else{
					tvCompany.setText(PreferencesUtils.getString(ActivityChatBusinessCardNew.this, mPerson.getUserId().toString() + "company_value", ""));
					Log.d("perference","获取SP中的内容"+PreferencesUtils.getString(ActivityChatBusinessCardNew.this, mPerson.getUserId().toString() + "company_value", ""));
				}

				/** 手机号码 **/
				if (businessCard!=null&&!TextUtils.isEmpty(businessCard.getMobile())){
					editPhone.setText(businessCard.getMobile());
					editPhone.setSelection(businessCard.getMobile().length());
			    }else{
					// No card mobile number, so the handler reads the phone from the newest local
					// Account asynchronously.
					handler.sendEmptyMessage(GETDATAFROMSQL);
				}

				/** 邮箱 **/
				if(businessCard!=null&&!TextUtils.isEmpty(businessCard.getEmail())){
					editEmail.setText(businessCard.getEmail());
					editEmail.setSelection(businessCard.getEmail().length());
				}
				/** 地址 **/
				if (businessCard!=null&&!TextUtils.isEmpty(businessCard.getAddr())){
					editAddress.setText(businessCard.getAddr());
					editAddress.setSelection(businessCard.getAddr().length());
				}


				// Runs last so its visibility settings override the text shown above.
				setupStatus(mPerson);
			}
		}

		/**
		 * Each status value maps as follows. 3 is shown as in review and is not clickable. 0 and 2
		 * show a clickable prompt and hide the value. 1 hides the status label. null behaves like
		 * 0. Values outside 0–3 leave the views unchanged.
		 */
		void setupStatus(Person person) {
			Integer checkTypeID = person.getCheckIDCard();
			Integer checkTypeJOB = person.getCheckJob();
			if(checkTypeID != null){
				switch (checkTypeID) {
					case 3:
						//审核中
						tv_name_status.setVisibility(View.VISIBLE);
						tvName.setVisibility(View.VISIBLE);
						tv_name_status.setText("审核中");
						tv_name_status.setClickable(false);
						break;
					case 0:
						//待认证
						tv_name_status.setVisibility(View.VISIBLE);
						tv_name_status.setText("去认证");
						tvName.setVisibility(View.GONE);
						tv_name_status.setClickable(true);
						tvOnClick2Verity(tv_name_status);
						break;
					case 2:
						//认证失败
						tv_name_status.setVisibility(View.VISIBLE);
						tv_name_status.setText("已拒绝，重新提交");
						tvName.setVisibility(View.GONE);
						tv_name_status.setClickable(true);
						tvOnClick2Verity(tv_name_status);
						break;
					case 1:
						//已通过
						tv_name_status.setVisibility(View.GONE);
				}
			}else{
				tvName.setVisibility(View.GONE);
				tv_name_status.setVisibility(View.VISIBLE);
				tv_name_status.setText("去认证");
				tvOnClick2Verity(tv_name_status);
		}
			if(checkTypeJOB != null){
				switch (checkTypeJOB) {
					case 3:
						//审核中
						tvJob.setVisibility(View.VISIBLE);
						tv_job_status.setVisibility(View.VISIBLE);
						tv_job_status.setText("审核中");
						tv_job_status.setClickable(false);
						tvCompany.setVisibility(View.VISIBLE);
						break;
					case 0:
						//待认证
						tvJob.setVisibility(View.GONE);
						tv_job_status.setVisibility(View.VISIBLE);
						tv_job_status.setText("去认证");
						tv_job_status.setClickable(true);
						tvOnClick2Verity(tv_job_status);
						break;
					case 2:
						//认证失败
						tvJob.setVisibility(View.GONE);
						tv_job_status.setVisibility(View.VISIBLE);
						tv_job_status.setText("已拒绝，重新提交");
						tv_job_status.setClickable(true);
						// A rejected job status also hides the company label; the pending (0) case
						// leaves it as it is.
						tvCompany.setVisibility(View.GONE);
						tvOnClick2Verity(tv_job_status);
						break;
					case 1:
						//已通过
						tv_job_status.setVisibility(View.GONE);
						break;
				}
		}else{
				tvJob.setVisibility(View.GONE);
				tv_job_status.setVisibility(View.VISIBLE);
				tv_job_status.setText("去认证");
				tvOnClick2Verity(tv_job_status);
			}
		}
	}
	@Override
	public void onBackPressed() {
		// Broadcasts RELOAD and finishes directly instead of the default back handling, so
		// listeners refresh; toolbarBackOnclick below applies the same rule.
		if(backwillreload){
			sendBroadcast(new Intent().setAction("RELOAD"));
			finish();
		}else{
			super.onBackPressed();
		}
	}

	@Override
	public void toolbarBackOnclick(View view) {
		if(backwillreload){
			sendBroadcast(new Intent().setAction("RELOAD"));
			finish();
		}else{
			super.toolbarBackOnclick(view);
		}
	}

}
