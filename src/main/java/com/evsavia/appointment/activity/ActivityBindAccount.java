/*
 * Handles sign-in for binding an external identity (bindId and bindType from the launching intent)
 * to a phone account, with links to password recovery and registration. onClickLogin validates the
 * input and starts LoginAsyncTask, which does the network login, caches the Account in SQL storage
 * and the Application, logs into IM, binds the push client id, uploads device details, loads the
 * current Person and resets new-tip flags. The task's onPostExecute then routes by the returned
 * check code and finishes this screen with RESULT_OK. Registration started from here reports back
 * through onActivityResult under request code 3.
 */
package com.evsavia.appointment.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;

import com.evsavia.appointment.R;
import com.evsavia.appointment.common.AppComponent;
import com.evsavia.appointment.common.Application;
import com.evsavia.appointment.common.ExceptionAccount;
import com.evsavia.appointment.common.MyUtilUseShareProperty;
import com.evsavia.appointment.model.Account;
import com.evsavia.appointment.model.Person;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAccount;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestCommon;
import com.evsavia.appointment.net.RequestMessage;
import com.evsavia.appointment.net.RequestPerson;
import com.evsavia.appointment.util.UtilSecurity;
import com.igexin.sdk.PushManager;
import com.dalvoro.framework.service.BRFeedback;
import com.dalvoro.framework.util.UtilEnvironment;
import com.dalvoro.frameworkxt.android.model.SQLException;
import com.dalvoro.frameworkxt.util.UtilPatternMatcher;

import java.util.List;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定帐号-登录
 *
 */
public class ActivityBindAccount extends BaseActivity {
	/**
	 * Bound to R.id.id_0 and R.id.id_1 in initializingView; onClickLogin reads them, so they must
	 * be set before any click.
	 */
	EditText editPhone;
	EditText editPassword;
	@Inject
	UtilSecurity mUtilSecurity;
	@Inject
	UtilPatternMatcher mUtilPatternMatcher;
	@Inject
	UtilEnvironment mUtilEnvironment;

	/**
	 * Written by onClickLogin on each attempt; the task gets its own copies through its
	 * constructor.
	 */
	String phoneNumber;
	String password;
	/**
	 * Stay null when the intent has no extras, and are then sent as null to both the
	 * login-and-bind request and the registration screen.
	 */
	String bindId;
	String bindType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b = this.getIntent().getExtras();
		if (b != null) {
			bindId = b.getString("com.gmdate.appointment.common.CODE");
			bindType = b.getString("com.dalvoro.framework.common.TYPE");

		}
		// Views must exist before data setup, which here does nothing.
		initializingView();
		initializingData();
	}

	@Override
	protected void inject(AppComponent appComponent) {
		super.inject(appComponent);
		// The component fills mUtilSecurity, mUtilPatternMatcher and mUtilEnvironment through
		// ActivityBindAccount_MembersInjector.
		appComponent.inject(this);
	}

	@Override
	protected void initializingView() {
		setContentView(R.layout.activity_bind_account);
		editPhone = (EditText) findViewById(R.id.id_0);
		editPassword = (EditText) findViewById(R.id.id_1);
	}

	@Override
	protected void initializingData() {
	}

	public void onClickForgetPassword(View v) {
		startActivity(ActivityForgetPassword.class);
	}

	public void onClickLogin(View v) {
		// Trimming makes a whitespace-only entry count as empty, so "  " triggers the empty-phone
		// alert.
		phoneNumber = editPhone.getText().toString().trim();
		password = editPassword.getText().toString().trim();
		// Checks run in order and stop at the first failure: empty phone, then phone format, then
		// empty password; only input that passes all three starts a login task.
		if (phoneNumber.equals(""))
			alert("手机号码不能为空");
		else if (!mUtilPatternMatcher.matchPhoneNumber(phoneNumber))
			alert(R.string.error_phonenumber);
		else if (password.equals(""))
			alert("密码不能为空");
		else {
			executeAsyncTask(new LoginAsyncTask(phoneNumber, password));
		}
	}

	public void onClickRegister(View v) {
		Bundle bundle = new Bundle();
		bundle.putString("com.gmdate.appointment.common.CODE", bindId);
		bundle.putString("com.dalvoro.framework.common.TYPE", bindType);
		// Request code 3 is the one onActivityResult acts on, so both must change together.
		startActivity(ActivityRegister.class, 3, bundle);
	}

	/**
	 * If any step throws, the remaining keys are skipped and a "message" key is added, so the JSON
	 * may be partly filled; the result is always a JSON string.
	 */
	public String getDriverInformation() {
		JSONObject jo = new JSONObject();
		try {
			// 获取SDK版本
			jo.put("SDKVersion", android.os.Build.VERSION.SDK_INT);
			// 获取APP版本号
			jo.put("APPVersionCode", mUtilEnvironment.getCurrentVersionCode());
			// 获取APP版本名称
			jo.put("APPVersionName", mUtilEnvironment.getCurrentVersionName());
			// 平台版本
			jo.put("SDKRelease", android.os.Build.VERSION.RELEASE);
			// 系统版本代号
			jo.put("SDKName", android.os.Build.VERSION.CODENAME);
			// 获取网络类型
			jo.put("ConnectedNetWork", getNetwork());
			// 获取驱动名称
			jo.put("HardwareDriceName", getDeviceName());
			// 获取驱动主摄像头
			jo.put("HardwareMainCamera", this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA) ? "Support" : "UnSupport");
			// 获取驱动分辩率
			DisplayMetrics dm = getResources().getDisplayMetrics();
			float diagonalPixels = (float) Math.sqrt(Math.pow(dm.heightPixels, 2) + Math.pow(dm.widthPixels, 2));
			float diagonalDp = diagonalPixels / (160F * dm.density);
			// For a 1080x1920 screen with density 3.0 this stores "1080x1920 Pixel, 3.00 xdip "
			// (trailing space included).
			jo.put("HardwareDriverScream", String.format("%1$dx%2$d Pixel, %3$.2f xdip ", dm.widthPixels, dm.heightPixels, dm.density));
			// 获取通讯
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

			// String.valueOf turns a null id or number into the text "null" instead of leaving the
			// key out.
			jo.put("IMEI", String.valueOf(tm.getDeviceId()));
			jo.put("Number", String.valueOf(tm.getLine1Number()));
			jo.put("Model", android.os.Build.MODEL);
			jo.put("Product", android.os.Build.PRODUCT);
			jo.put("Manufacturer", android.os.Build.MANUFACTURER);
			jo.put("Board", android.os.Build.BOARD);
			jo.put("Hardware", android.os.Build.HARDWARE);
			jo.put("Bootloader", android.os.Build.BOOTLOADER);
			jo.put("ID", android.os.Build.ID);
			jo.put("TelephoneNetworkType", tm.getNetworkType());
			jo.put("TelephoneNetworkOperator", tm.getNetworkOperator());
			jo.put("TelephoneNetworkCountryIso", tm.getNetworkCountryIso());
			jo.put("TelephoneNetworkOperatorName", tm.getNetworkOperatorName());
			jo.put("TelephoneDeviceSoftwareVersion", tm.getDeviceSoftwareVersion());
			jo.put("TelephoneSimCountryIso", tm.getSimCountryIso());
			jo.put("TelephoneSimOperator", tm.getSimOperator());
			jo.put("TelephoneSimOperatorName", tm.getSimOperatorName());
			jo.put("TelephoneSimSerialNumber", tm.getSimSerialNumber());
			jo.put("TelephoneSimState", tm.getSimState());
			jo.put("TelephoneNetworkRoaming", tm.isNetworkRoaming() ? "Roaming" : "UnRoaming");
		} catch (Exception ex) {
			try {
				jo.put("message", "Get Driver Informaintion Error.");
			} catch (JSONException e) {
			}
		}
		return jo.toString();
	}

	/**
	 * Returns "WIFI" for Wi-Fi, the subtype name such as "LTE" for mobile, and "UNKNOWN" when
	 * nothing is connected or the type is neither.
	 */
	public String getNetwork() {
		String network_type = "UNKNOWN";
		ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		if (network != null && network.isConnectedOrConnecting()) {
			if (network.getType() == ConnectivityManager.TYPE_WIFI) {
				network_type = "WIFI";
			} else if (network.getType() == ConnectivityManager.TYPE_MOBILE) {
				connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				network_type = connectivity.getActiveNetworkInfo().getSubtypeName();
			}
		}
		return network_type;
	}

	/**
	 * get device name
	 */
	public String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		// Manufacturer "Google" with model "Google Pixel" gives "Google Pixel"; manufacturer
		// "samsung" with model "SM-G900" gives "Samsung SM-G900".
		if (model.startsWith(manufacturer)) {
			return capitalize(model);
		} else {
			return capitalize(manufacturer) + " " + model;
		}
	}


	private String capitalize(String s) {
		// Null or empty input gives "", and only the first character is ever changed.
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored; only request code 3, from onClickRegister, is
		// handled.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case 3:
					try {
						Account a = getAccount();
						if (a != null) {
							// The close is posted, not run inline, and happens only when
							// getAccount returns an account; if it throws ExceptionAccount the
							// error is printed and this screen stays open.
							getHandler().post(new Runnable() {
								@Override
								public void run() {
									setResult(RESULT_OK);
									finish();
									overridePendingTransition(0, 0);
								}
							});
						}
					} catch (ExceptionAccount error) {
						error.printStackTrace();
					}
					break;
				default:
					break;
			}
		}
	}

	class LoginAsyncTask extends RequestAsyncTask {
		String phoneNumber;
		String password;
		/**
		 * Filled on the background thread and read in onPostExecute, which AsyncTask runs after
		 * doInBackground has returned.
		 */
		String accountCheckCode;
		String message;

		public LoginAsyncTask(String phoneNumber, String password) {
			super();
			this.phoneNumber = phoneNumber;
			this.password = password;
		}

		@Override
		protected void onPreExecute() {
			showLoading("登录中...", false);
		}

		@Override
		protected HttpResponse doInBackground(String... params) {
			RequestAccount mRequestAccount = new RequestAccount(getActivity());
			RequestPerson mRequestPerson = new RequestPerson(getActivity());
			RequestCommon r = new RequestCommon(getActivity());
			RequestMessage r1 = new RequestMessage(getActivity());
			HttpResponse hr = null, hr2;
			try {
				// The password is RSA-encrypted and Base64-encoded before it leaves the device;
				// the rest of this block runs only when the server reports success.
				if ((hr = mRequestAccount.loginAndBindThreeId(phoneNumber, mUtilSecurity.encryptUTF8Base64RSA(password), bindId, bindType)).isSuccess()) {
					JSONObject jo = hr.getJsonResult();
					// Without a token nothing is cached, and the task ends with an error response
					// that onPostExecute alerts.
					if (jo.has("token")== false){
						hr = new HttpResponse("error", "无法获取用户信息,请重试...!");
						return hr;

					}
					// With no "code" key, accountCheckCode stays null and onPostExecute passes
					// that null to the Account check methods.
					if (jo.has("code")) {
						accountCheckCode = jo.getString("code");
						message = hr.getMessage();
					}
					if (phoneNumber == null)
						phoneNumber = jo.getString("phone");

					// 缓存数据
                    try {
                        // An existing row with the same phone is updated in place, so repeated
                        // logins keep one cached account per phone.
                        List<Account> accounts = getSQLPersister().get(Account.class, "phone=?", new String[]{phoneNumber});
                        Account a = null;
                        if (accounts == null || accounts.size() < 1)
                            a = new Account();
                        else
                            a = accounts.get(0);

                        a.setPhone(phoneNumber);
                        a.setToken(jo.getString("token"));

                        a.setPassword(mUtilSecurity.encryptUTF8Base64RSA(password));
                        a.setLastLogin(System.currentTimeMillis());
                        a.setUserId(jo.getInt("userId"));

						getSQLPersister().persister(a);

						// A newly persisted row may have no id yet, so it is reloaded by phone;
						// setCurrentLoginedAccountId needs that id.
						if (a.getId() == null) {
							accounts = getSQLPersister().get(Account.class, "phone=?", new String[]{phoneNumber});
							if (accounts != null && accounts.size() > 0)
								a = accounts.get(0);
						}
						((Application) getApplication()).setAccount(a);
						getUtilUserShareProperty().setCurrentLoginedAccountId(a.getId());
					} catch (SQLException e) {
                        e.printStackTrace();
                    }

                    // IM credentials come from the login response when it has them; otherwise a
                    // second request fetches them, and a failed fetch skips IM login.
                    if (jo.has("easeMobUserVO")) {
						JSONObject j = jo.getJSONObject("easeMobUserVO");
						Application application = (Application) getApplication();
						application.loginHuanXinIM(j.getString("userName"), j.getString("password"));
					} else {
						HttpResponse hrIM = r1.getHuanXinIMAccount(jo.getInt("userId"));
						if (hrIM.isSuccess()) {
							Application application = (Application) getApplication();
							application.loginHuanXinIM(hrIM.getJsonData().getString("userName"), hrIM.getJsonData().getString("password"));
						}
					}

					// getAccount() here and below is called after the account was set on the
					// Application above; the push id is bound only when PushManager has one.
					String cid = PushManager.getInstance().getClientid(getActivity());
					if (cid != null)
						mRequestAccount.bingGetuiCID(getAccount().getUserId(), cid);

					r.sendDriverInformation(getAccount().getUserId(), mUtilEnvironment.getCurrentVersionName(), getDriverInformation());
					getUtilUserShareProperty().setGeTuiBindedUserId(getAccount().getUserId());

                    Person p = null;
                    // Has its own catch, so a failed profile fetch or parse does not fail the
                    // login.
                    try {
                        hr2 = mRequestPerson.getCurrentPerson(jo.getInt("userId"));
                        if (hr2.isSuccess() && (jo = hr2.getJsonData()).has("userInfo")) {
                            p = getJSONSerializer().deSerialize(jo.getJSONObject("userInfo"), Person.class);
                            if(p!=null)
                                getSQLPersister().persistCurrentPerson(p);

                            // Login status is set true only when the check status equals the
                            // literal shown; other or missing statuses leave it unchanged.
                            if (p != null && "通过".equals(p.getCheckStatus()))
                                getUtilUserShareProperty().setLoginStatus(phoneNumber, true);
                            try{
                                sendBroadcast(BRFeedback.intent(getAccount(), p));
                            }catch (Exception e){}
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

					// On success, stored tips are cleared and each comma-separated node gets flag
					// 1, so nodes "a,b" sets tips a and b.
					hr2 = r1.getAllNewtip(getAccount().getUserId());
					if(hr2.isSuccess()){
						MyUtilUseShareProperty sp =new MyUtilUseShareProperty(getActivity());
						sp.cleanNewTip();
						if( hr2.getJsonResult().has("nodes")){
							String newTips = hr2.getJsonResult().getString("nodes");
							// An empty nodes string returns the successful tip response in place
							// of the login response.
							if(newTips==null || "".equals(newTips))
								return  hr2;
							String[] tips = newTips.split(",");
							for(String tip:tips){
								sp.setNewtip(tip,1);
							}
						}
					}
					return hr;
				}

			} catch (Exception e) {
				e.printStackTrace();
				// Any exception becomes an error response; a failed login response falls through
				// to return hr unchanged.
				hr = HttpResponse.createException(e);
			}
			return hr;
		}

		@Override
		protected void onPostExecute(HttpResponse result) {
			dismissLoading();
			// Failures only alert and leave the screen open for another try.
			if (!result.isSuccess()) {
				alert(result);
			} else {
				// Each of the three check-code cases opens ActivityPerfectAccountInfo with the
				// code and server message; with or without one, a successful login always ends
				// with RESULT_OK and finish.
				if (Account.isUnPerfectInformation(accountCheckCode)) {
					Bundle b = new Bundle();
					b.putString("com.gmdate.appointment.common.CODE", accountCheckCode);
					b.putString("com.dalvoro.framework.common.MESSAGE", message);
					startActivity(ActivityPerfectAccountInfo.class, b);
				} else if (Account.isRejectInformation(accountCheckCode)) {
					Bundle b = new Bundle();
					b.putString("com.gmdate.appointment.common.CODE", accountCheckCode);
					b.putString("com.dalvoro.framework.common.MESSAGE", message);
					startActivity(ActivityPerfectAccountInfo.class, b);
				} else if (Account.isRejectAppearance(accountCheckCode)) {
					Bundle b = new Bundle();
					b.putString("com.gmdate.appointment.common.CODE", accountCheckCode);
					b.putString("com.dalvoro.framework.common.MESSAGE", message);
					startActivity(ActivityPerfectAccountInfo.class, b);
				}
				setResult(RESULT_OK);
				finish();
			}
		}
	}
}
