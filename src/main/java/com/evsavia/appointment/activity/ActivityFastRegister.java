/*
 * Runs the quick-registration screen, where the user enters a phone number, password and SMS code,
 * asks for the code, then registers. Asking for a code checks the phone number, calls the
 * verify-code request on a background task and, on success, starts a Handler countdown that keeps
 * the code button disabled. Registering checks the inputs and encrypts the password. One
 * background task then registers, logs in with the same credentials, saves the account, signs in
 * to the messaging service, binds the push client id, uploads device details and stores the
 * current person. On success it opens the profile-completion screen and closes itself with
 * RESULT_OK.
 */
package com.evsavia.appointment.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.evsavia.appointment.R;
import com.evsavia.appointment.common.AppComponent;
import com.evsavia.appointment.common.Application;
import com.evsavia.appointment.common.ExceptionAccount;
import com.evsavia.appointment.model.Account;
import com.evsavia.appointment.model.Person;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAccount;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestCommon;
import com.evsavia.appointment.net.RequestMessage;
import com.evsavia.appointment.net.RequestPerson;
import com.evsavia.appointment.util.UtilSecurity;
import com.evsavia.appointment.util.UtilZhugeSDK;
import com.igexin.sdk.PushManager;
import com.dalvoro.framework.util.UtilEnvironment;
import com.dalvoro.frameworkxt.android.model.SQLException;
import com.dalvoro.frameworkxt.util.UtilPatternMatcher;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 快速注册
 */
public class ActivityFastRegister extends BaseActivity implements View.OnClickListener {
	@Inject
	UtilPatternMatcher mUtilPatternMatcher;
	@Inject
	UtilEnvironment mUtilEnvironment;
	@Inject
	UtilSecurity mUtilSecurity;
	
	EditText editPhone;		//手机号码
	EditText editPassword;	//密码
	EditText editCode;		//验证码

	CheckBox cb_showPwd;	//显示密码
	TextView buttonCode;	//验证码
	TextView btn_next;		//注册登录
	TextView tv_xieyi;		//网站协议
	
	/**
	 * bindId and bindType come from the launching intent's extras and are passed unchanged to
	 * register; they stay null when no extras are given.
	 */
	String bindId;
	String bindType;
	/**
	 * These fields are rewritten from the inputs on every click and read later from background
	 * tasks, so they carry the values of the latest click.
	 */
	String phoneNumber;
	String password;
	String code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			bindId = extras.getString("com.gmdate.appointment.common.CODE");
			bindType = extras.getString("com.dalvoro.framework.common.TYPE");
		}
		// Views are bound before initializingEvent attaches listeners, because the listeners use
		// these fields.
		initializingView();
		initializingData();
		UtilZhugeSDK.track(getActivity(), "进入注册页面");
		initializingEvent();
		
	}

	@Override
	protected void initializingView() {
		setContentView(R.layout.activity_fast_register);
		editPhone = (EditText) findViewById(R.id.edit_phone);
		editPassword = (EditText) findViewById(R.id.edit_password);
		editCode = (EditText) findViewById(R.id.edit_identifyingCode);
		cb_showPwd = (CheckBox) findViewById(R.id.cb_showPwd);
		buttonCode = (TextView) findViewById(R.id.btn_identifyingCode);
		btn_next = (TextView) findViewById(R.id.btn_next);
		tv_xieyi = (TextView) findViewById(R.id.tv_xieyi);  
		
	}
	 
	private void initializingEvent() {
		cb_showPwd.setOnClickListener(this);
		buttonCode.setOnClickListener(this);
		btn_next.setOnClickListener(this);
		tv_xieyi.setOnClickListener(this);
		// Masking is driven by the checked state here; onClick has no branch for this checkbox id.
		cb_showPwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// While the password field is empty, toggling leaves the current masking
				// unchanged.
				if (TextUtils.isEmpty(editPassword.getText().toString()))//输入框为空，返回
					return;
				if (isChecked) {
					editPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					 // Changing the transformation can move the cursor, so it is put back at the
					 // end of the text.
					 editPassword.setSelection(editPassword.getText().length());
				}else{
					editPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
					 editPassword.setSelection(editPassword.getText().length());
				}
			}
		});
	}

	@Override
	protected void initializingData() {
	}

	@Override
	public void onClick(View v) {
		// Only the code button, the agreement link and the next button have branches; any other id
		// passes through without effect.
		switch (v.getId()) {
		case  R.id.btn_identifyingCode:
			// Each failed check shows an alert and leaves the switch with break, so no request is
			// sent.
			phoneNumber = editPhone.getText().toString().trim();
			if (phoneNumber.equals("")) {
				alert("手机号码不能为空");
				break;
			}
			if (!mUtilPatternMatcher.matchPhoneNumber(phoneNumber)) {
				alert(R.string.error_phonenumber);
				break;
			}
			UtilZhugeSDK.track(getActivity(), "获取验证码接口");
			executeAsyncTask(new RequestAsyncTask() {
				@Override
				protected HttpResponse doInBackground(String... params) {
					RequestCommon r = new RequestCommon(ActivityFastRegister.this);
					HttpResponse hr = null;
					try {
						hr = r.getVerifyCodeRegiste(phoneNumber);
					} catch (Exception e) {
						e.printStackTrace();
						hr = HttpResponse.createException(e);
					}
					return hr;
				}

				@Override
				protected void onPreExecute() {
					showLoading(false);
				}

				@Override
				protected void onPostExecute(HttpResponse result) {
					dismissLoading();
					if (!result.isSuccess()) {
						alert(result);
					} else {
						// The handler does not read the message's what value; any message starts
						// or continues the countdown.
						mHandler.sendEmptyMessage(1);
					}
				}
			}, phoneNumber);
			break;
		case R.id.tv_xieyi:
			startActivity(ActivityServiceProvision.class);
			break;
		case R.id.btn_next:
			onClickRegister();
			break;
		}
	}
	
	// 验证码倒计时
	Handler mHandler = new Handler(new Handler.Callback() {
		// s lives in this callback instance and carries over between countdowns; it is reset to
		// 120 only when a countdown ends.
		int s = 120;

		@Override
		public boolean handleMessage(Message msg) {
			if (s > 1) {
				// A disabled button receives no clicks, so no new code request can start from it
				// until the countdown ends.
				if (buttonCode.isEnabled()) {
					buttonCode.setEnabled(false);
				}
				buttonCode.setText(String.format("%1$ds 从新获取", s--));
				new Thread(new Runnable() {
							public void run() {
								try {
									Thread.sleep(1000L);
								} catch (InterruptedException e) {
								}
								mHandler.sendMessage(mHandler.obtainMessage());
							}
						}).start();
			} else {
				s = 120;
				
				buttonCode.setEnabled(true);
				buttonCode.setText("获取验证码");
				// No new thread is started on this path, so the chain of messages ends. Returning
				// false also lets the Handler's own handleMessage run.
				return false;
			}
			return true;
		}
	});
	
	@Override
	protected void inject(AppComponent component) {
		// Base-class members are injected first, then the component fills this class's @Inject
		// fields.
		super.inject(component);
		component.inject(this);
	}

	/**
	 * Same validation, request and countdown start as the code-button branch of onClick, but it
	 * takes a View so it can act as a click handler.
	 */
	public void onClickCode(View view) {
		phoneNumber = editPhone.getText().toString().trim();
		if (phoneNumber.equals("")) {
			alert("手机号码不能为空");
			return;
		}
		if (!mUtilPatternMatcher.matchPhoneNumber(phoneNumber)) {
			alert(R.string.error_phonenumber);
			return;
		}
		UtilZhugeSDK.track(getActivity(), "获取验证码接口");
		executeAsyncTask(new RequestAsyncTask() {
			@Override
			protected HttpResponse doInBackground(String... params) {
				RequestCommon r = new RequestCommon(ActivityFastRegister.this);
				HttpResponse hr = null;
				try {
					hr = r.getVerifyCodeRegiste(phoneNumber);
				} catch (Exception e) {
					e.printStackTrace();
					hr = HttpResponse.createException(e);
				}
				return hr;
			}

			@Override
			protected void onPreExecute() {
				showLoading(false);
			}

			@Override
			protected void onPostExecute(HttpResponse result) {
				dismissLoading();
				if (!result.isSuccess()) {
					alert(result);
				} else {
					mHandler.sendEmptyMessage(1);
				}
			}
		}, phoneNumber);
	}
	
	/**
	 * Checks run in order: phone empty, phone pattern, password empty, code empty. The first
	 * failure alerts and returns before any request. Inputs are trimmed, so all-space input counts
	 * as empty.
	 */
	public void onClickRegister() {
		phoneNumber = editPhone.getText().toString().trim();
		password = editPassword.getText().toString().trim();
		code=editCode.getText().toString().trim();
		if (phoneNumber.equals("")) {
			alert("手机号码不能为空");
			return;
		}
		
		if (!mUtilPatternMatcher.matchPhoneNumber(phoneNumber)) {
			alert("手机号码错误,请输入正确手机号码");
			return;
		}
		
		if (password.equals("")) {
			alert("密码不能为空");
			return;
		}
		if (code.equals("")) {
			alert("验证码不能为空");
			return;
		}
		
		executeAsyncTask(new RequestAsyncTask() {
			@Override
			protected HttpResponse doInBackground(String... params) {
				//密码加密
				password =  mUtilSecurity.encryptUTF8Base64RSA(password);
				RequestAccount r = new RequestAccount(getActivity());
				RequestCommon rc=new RequestCommon(getActivity());
				RequestPerson rp=new RequestPerson(getActivity());
				//环信
				RequestMessage rm = new RequestMessage(getActivity());
				HttpResponse hr = null;
				try {
					hr = r.register(phoneNumber, code, password, bindId, bindType);
					// A successful registration saves an Account built from its userId and token
					// and sets it on Application. A failed one leaves hr as that failure while
					// login is still attempted.
					if (hr.isSuccess()) {
						Account account = new Account();
						account.setUserId(hr.getJsonResult().getInt("userId"));
						account.setLastLogin(System.currentTimeMillis());
						account.setToken(hr.getJsonResult().getString("token"));
						account.setPhone(phoneNumber);
						
						account.setPassword(password);
						getSQLPersister().persister(account);
						((Application) getApplication()).setAccount(account);
					}
					
					// The returned hr stays the registration response unless this login succeeds
					// without a token or an exception is thrown later.
					HttpResponse hrLogin = r.login(phoneNumber, password);
					if (hrLogin.isSuccess()) {
						JSONObject dataLogin = hrLogin.getJsonResult();
						if (!dataLogin.has("token")) {
							hr = new HttpResponse("error", "无法获取用户信息,请重试...!");
						} else {
							try {
								// The login response's account replaces the one saved after
								// registration, and its userId becomes the current logged-in
								// account id. A SQLException here is printed, and the rest of the
								// sequence continues.
								Account account = new Account();
								account.setPhone(phoneNumber);
								account.setToken(dataLogin.getString("token"));
								account.setPassword(password);
								account.setLastLogin(System.currentTimeMillis());
								account.setUserId(dataLogin.getInt("userId"));
								getSQLPersister().persister(account);
								((Application) getApplication()).setAccount(account);
								getUtilUserShareProperty().setCurrentLoginedAccountId(account.getUserId());
							} catch (SQLException e) {
								e.printStackTrace();
							}
							//自动登录环信
							if (dataLogin.has("easeMobUserVO")) {
								JSONObject data = dataLogin.getJSONObject("easeMobUserVO"); 
								Application application = (Application) getApplication();
								application.loginHuanXinIM(data.getString("userName"),data.getString("password"));
							}else{
								HttpResponse h = rm.getHuanXinIMAccount(dataLogin.getInt("userId"));
								if (h.isSuccess()) {
									Application application = (Application) getApplication();
									application.loginHuanXinIM(h.getJsonData().getString("userName"),h.getJsonData().getString("password"));
								}
							}
							//个推CID
							String cid = PushManager.getInstance().getClientid(getActivity());
							if (cid!= null) {//当不为空时才执行绑定
								r.bingGetuiCID(getAccount().getUserId(), cid);
							}
							/** 上传硬件型号明 */
							rc.sendDriverInformation(getAccount().getUserId(),
									mUtilEnvironment.getCurrentVersionName(),
									getDriverInformation());

							// 注册个推ID
							getUtilUserShareProperty().setGeTuiBindedUserId(getAccount().getUserId());
							// The person lookup has its own try, so a failure there is printed
							// without turning the result into an error. The person is saved only
							// when it deserializes to a non-null object.
							try {
								/** 获取用户信息 */
								HttpResponse hrPerson = rp.getCurrentPerson(dataLogin.getInt("userId"));
								if (hrPerson.isSuccess()) {
									JSONObject data = hrPerson.getJsonData();
									if (data.has("userInfo")) {
										JSONObject json = data.getJSONObject("userInfo");
										Person person = getJSONSerializer().deSerialize(json, Person.class);
										if (person != null) {
											getSQLPersister().persistCurrentPerson(person);
										}
										getUtilUserShareProperty().setLoginStatus(phoneNumber, true);
										((Application) getApplication()).setAccountStatus(person.getCheckStatus());
									}
								}
								
							} catch (Exception e) {
								e.printStackTrace();
							}
						}	
					}	
				} catch (Exception e) {
					e.printStackTrace();
					// Any other exception in the sequence, such as a key missing from a response,
					// becomes an exception response that onPostExecute shows as an alert.
					hr = HttpResponse.createException(e);
				}
				return hr;
			}

			@Override
			protected void onPreExecute() {
				showLoading("注册中...", false);
			}

			@Override
			protected void onPostExecute(HttpResponse result) {
				dismissLoading();
				if (!result.isSuccess()) {
					alert(result);
				} else {
					Bundle extras = new Bundle();
					extras.putBoolean("com.dalvoro.framework.common.BOOLEAN", true);
					extras.putBoolean("com.dalvoro.framework.common.BOOLEAN", true);
					extras.putBoolean("com.dalvoro.framework.common.PARAM_0", true);
					// Request code 3 ties this launch to the branch in onActivityResult; this
					// screen then reports RESULT_OK to its caller and finishes.
					startActivity(ActivityPerfectAccountInfo.class, 3);
					setResult(RESULT_OK);
					finish();
				}
			}
		}, phoneNumber, password);
	}
	
	public void onClickProtocol(View view) {

		startActivity(ActivityServiceProvision.class);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK with request code 3 is handled; other results are ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 3:
				// Posting delays the finish until the current callback returns. The screen closes
				// only when getAccount() returns an account; an ExceptionAccount is printed and
				// leaves it open. overridePendingTransition(0, 0) removes the exit animation.
				this.getHandler().post(new Runnable() {

					@Override
					public void run() {
						try {
							if (getAccount() != null) {
								setResult(RESULT_OK);
								finish();
								overridePendingTransition(0, 0);
							}
						} catch (ExceptionAccount e) {
							e.printStackTrace();
						}
					}
				});

				break;
			}
		}
	}
	
	/***
	 * 获取手机驱动信息
	 ***/
	public String getDriverInformation() {
		// Collects SDK, app version, network, display, telephony and build fields into one JSON
		// object and returns its string form. An exception while filling, such as a
		// SecurityException from a telephony call, keeps the fields already added and adds a
		// "message" entry. org.json's put drops a key whose value is null.
		JSONObject data = new JSONObject();
		// 版本号
		try {
			
			data.put("SDKVersion", android.os.Build.VERSION.SDK_INT); //SDK版本号
			data.put("APPVersionCode", mUtilEnvironment.getCurrentVersionCode());
			data.put("APPVersionName", mUtilEnvironment.getCurrentVersionName());
			data.put("SDKRelease", android.os.Build.VERSION.RELEASE); // 系统版本号
			data.put("SDKName", android.os.Build.VERSION.CODENAME); // 系统代号

			data.put("ConnectedNetWork", getNetwork()); // 已连接网络

			data.put("HardwareDriceName", getDeviceName()); // 设备型号
			// 相机
			data.put("HardwareMainCamera",
					getPackageManager().hasSystemFeature(
							PackageManager.FEATURE_CAMERA) ? "Support"
							: "UnSupport");
			DisplayMetrics dm = getResources().getDisplayMetrics();
			float screenInches = (float) (Math.sqrt(Math.pow(dm.heightPixels, 2.0) + Math.pow(dm.widthPixels, 2.0))
					/ (160.0F * dm.density));

			// Example: width 1080, height 1920 and density 3.0 give "1080x1920 Pixel, 3.00 xdip ".
			data.put(
					"HardwareDriverScream",
					String.format("%1$dx%2$d Pixel, %3$.2f xdip ",
							dm.widthPixels, dm.heightPixels, dm.density));// 分辨率
			// 手机信息
			TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
			// String.valueOf turns a null id or number into the text "null", so these two keys are
			// always present once this line is reached.
			data.put("IMEI", String.valueOf(tm.getDeviceId())); 
			data.put("Number", String.valueOf(tm.getLine1Number()));
			data.put("Model", android.os.Build.MODEL); // 型号	
			data.put("Product", android.os.Build.PRODUCT); // 整个产品的名称
			data.put("Manufacturer", android.os.Build.MANUFACTURER); // 生产厂家
			data.put("Board", android.os.Build.BOARD); // 主板
			data.put("Hardware", android.os.Build.HARDWARE); // 获取机器硬件名称
			data.put("Bootloader", android.os.Build.BOOTLOADER); // 手机的启动程序名称
			data.put("ID", android.os.Build.ID);

			data.put("TelephoneNetworkType", tm.getNetworkType());
			data.put("TelephoneNetworkOperator",
					tm.getNetworkOperator());
			data.put("TelephoneNetworkCountryIso",
					tm.getNetworkCountryIso());
			data.put("TelephoneNetworkOperatorName",
					tm.getNetworkOperatorName());
			data.put("TelephoneDeviceSoftwareVersion",
					tm.getDeviceSoftwareVersion()); // 获取软件版本号
			data.put("TelephoneSimCountryIso", tm.getSimCountryIso());
			data.put("TelephoneSimOperator", tm.getSimOperator());
			data.put("TelephoneSimOperatorName", tm.getSimOperatorName());
			data.put("TelephoneSimSerialNumber", tm.getSimSerialNumber());
			data.put("TelephoneSimState", tm.getSimState());
			data.put("TelephoneNetworkRoaming",
					tm.isNetworkRoaming() ? "Roaming" : "UnRoaming");

		} catch (Exception e) {
			try {
				data.put("message", "Get Driver Informaintion Error.");
			} catch (JSONException e1) {
				// DO Nothing.
			}
		}
		return data.toString();
	}

	public String getNetwork() {
		String network_type = "UNKNOWN";
		ConnectivityManager connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);

		// Wi-Fi gives "WIFI", mobile data gives its subtype name such as "LTE", and no active
		// network or any other type keeps "UNKNOWN".
		NetworkInfo active_network = connectivityManager.getActiveNetworkInfo();

		if (active_network != null && active_network.isConnectedOrConnecting()) {
			if (active_network.getType() == ConnectivityManager.TYPE_WIFI) {
				network_type = "WIFI";
			} else if (active_network.getType() == ConnectivityManager.TYPE_MOBILE) {
				network_type = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo().getSubtypeName();
			}

		}

		return network_type;
	}

	public String getDeviceName() {
		String manufacturer = android.os.Build.MANUFACTURER;
		String model = android.os.Build.MODEL;
		// Example: manufacturer "maker" with model "maker One" gives "Maker One", while model "Z1"
		// gives "Maker Z1".
		if (model.startsWith(manufacturer)) {
			return capitalize(model);
		} else {
			return capitalize(manufacturer) + " " + model;
		}
	}

	/**
	 * Only the first character is uppercased. Null or empty input gives "", and a string already
	 * starting in uppercase is returned as is.
	 */
	private String capitalize(String s) {
		if (s == null || s.length() == 0) {
			return "";
		}
		char first = s.charAt(0);
		if (Character.isUpperCase(first)) {
			return s;
		} else {
			return Character.toUpperCase(first) + s.substring(1);
		}
	}

}
