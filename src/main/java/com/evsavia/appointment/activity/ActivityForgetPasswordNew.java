/*
 * Second step of password recovery. Reads the phone number and verification code passed by
 * ActivityForgetPassword and checks the two new-password entries. It then sends the number, the
 * code and the RSA-encrypted password. On success it sets RESULT_OK and finishes, which lets the
 * previous screen finish as well.
 */
package com.evsavia.appointment.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evsavia.appointment.R;
import com.evsavia.appointment.common.AppComponent;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAccount;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.util.UtilSecurity;

import javax.inject.Inject;

/**
 *设置新密码
 *@filename ActivityForgetPasswordNew.java
 */
public class ActivityForgetPasswordNew extends BaseActivity{
	
	TextView editPassword;
	EditText editPasswordVerify;
	String phoneNumber,verifyCode;
	
	@Inject UtilSecurity mUtilSecurity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		// If the activity is started without extras, both values stay null and are sent as null
		// params.
		if(extras != null){
			phoneNumber = extras.getString("com.dalvoro.framework.common.PARAM_0");
			verifyCode = extras.getString("com.dalvoro.framework.common.PARAM_1");
		}
		initializingView();
	}
	
	@Override
	protected void inject(AppComponent component) {
		super.inject(component);
		component.inject(this);
	}
	
	@Override
	protected void initializingView() {
		setContentView(R.layout.activity_forget_password_new);
		editPassword = (EditText) findViewById(R.id.id_1);
		editPasswordVerify = (EditText) findViewById(R.id.id_3);
	}
	
	public void onClickPositive(View view){
		String password = editPassword.getText().toString().trim();
		// Checks run in order: empty, mismatch, then a trimmed length of 6 to 12. For example,
		// "abc12" (5 characters) is rejected and "abcdef" (6) passes.
		if("".equals(password)) alert("请输入密码");
		else {
			String verify = editPasswordVerify.getText().toString().trim();
			if(!password.equals(verify)) alert("两次输入的密码不一致.");
			else if(password.length() < 6 || password.length() > 12) alert("请输入6~12位的密码");
			else executeAsyncTask(new RequestAsyncTask(this) {
				
				@Override
				protected HttpResponse doInBackground(String... params) {
					RequestAccount r = new RequestAccount(ActivityForgetPasswordNew.this);
					HttpResponse response;
					try {
						// Only the password is encrypted, on the background thread, with
						// encryptUTF8Base64RSA; the number and code are sent as given.
						response = r.updatePasswordVerifyCode(params[0], params[1], mUtilSecurity.encryptUTF8Base64RSA(params[2]));
					} catch (Exception e) {
						e.printStackTrace();
						response = HttpResponse.createException(e);
					}
					return response;
				}
				@Override
				protected void onPostExecute(HttpResponse result) {
					super.onPostExecute(result);
					if(!result.isSuccess()) alert(result);
					else {
						// ActivityForgetPassword waits for RESULT_OK on request 17447 before it
						// finishes.
						setResult(RESULT_OK);
						finish();
					}
				}
				@Override
				protected void onPreExecute() {
					showLoading(R.string.string_dialog_requesting, false);
				}
			}, phoneNumber, verifyCode, password);
		}
	}

}
