/*
 * First step of password recovery: the user enters a phone number, requests a verification code,
 * then submits the number and code for checking. A successful send starts a countdown on mHandler
 * that disables the resend button. A successful check opens ActivityForgetPasswordNew with the
 * number and code as extras. When that screen returns RESULT_OK, this one finishes too.
 */
package com.evsavia.appointment.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evsavia.appointment.R;
import com.evsavia.appointment.common.AppComponent;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAccount;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.dalvoro.frameworkxt.util.UtilPatternMatcher;

import javax.inject.Inject;

/**
 *忘记密码
 *@filename ActivityForgetPassword.java
 */
public class ActivityForgetPassword extends BaseActivity{
	
	EditText editPhone;
	TextView editCode;
	TextView button;
	
	/**
	 * Set by ActivityForgetPassword_MembersInjector during inject; both click handlers depend on
	 * it.
	 */
	@Inject UtilPatternMatcher mUtilPatternMatcher;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initializingView();
	}
	
	@Override
	protected void inject(AppComponent component) {
		super.inject(component);
		// super.inject runs first, so the BaseActivity members are set before this class's own
		// field.
		component.inject(this);
	}
	
	@SuppressLint("WrongViewCast")
	@Override
	protected void initializingView() {
		setContentView(R.layout.activity_forget_password);
		editPhone = (EditText) findViewById(R.id.id_1);
		editCode = (EditText) findViewById(R.id.id_3);
		button = (TextView) findViewById(R.id.id_4);
		
		// Checks run in order (empty phone, phone format, empty code), and the request is sent
		// only after all three pass.
		findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Declared final so the anonymous task's onPostExecute can put it into the extras.
				final String phoneNumber = editPhone.getText().toString().trim();
				if("".equals(phoneNumber)) alert("请输入手机号码.");
				else if(!mUtilPatternMatcher.matchPhoneNumber(phoneNumber)) alert(R.string.error_phonenumber);
				else{
					final String verifyCode = editCode.getText().toString().trim();
					if("".equals(verifyCode)) alert("请输入验证码.");
					else executeAsyncTask(new RequestAsyncTask(ActivityForgetPassword.this) {
						@Override
						protected HttpResponse doInBackground(String... params) {
							RequestAccount r = new RequestAccount(ActivityForgetPassword.this);
							HttpResponse response;
							
							try {
								response = r.verifyCode(params[0], params[1]);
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
								Bundle extras = new Bundle();
								// These keys must match the ones ActivityForgetPasswordNew reads
								// in onCreate.
								extras.putString("com.dalvoro.framework.common.PARAM_0", phoneNumber);
								extras.putString("com.dalvoro.framework.common.PARAM_1", verifyCode);
								// onActivityResult checks for this same request code 17447.
								startActivity(ActivityForgetPasswordNew.class, 17447, new Bundle[]{extras});
							}
						}
						@Override
						protected void onPreExecute() {
							showLoading(R.string.string_dialog_requesting, false);
						}
					}, phoneNumber, verifyCode);
				}
			}
		});
	}
	
	//获取验证码
	public void onClickSendCode(View view){
		// An empty number is not checked separately here; it goes straight to matchPhoneNumber.
		final String phoneNumber = editPhone.getText().toString().trim();
		if(!mUtilPatternMatcher.matchPhoneNumber(phoneNumber))alert(R.string.error_phonenumber);
		else{
			executeAsyncTask(new RequestAsyncTask(this) {
				
				@Override
				protected HttpResponse doInBackground(String... params) {
					RequestAccount r = new RequestAccount(ActivityForgetPassword.this);
					HttpResponse response;
					
					try {
						response = r.sendVerifyCode(params[0]);
					} catch (Exception e) {
						e.printStackTrace();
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
					// Closes the loading dialog explicitly before any alert is shown.
					dismissLoading();
					if(!result.isSuccess()) alert(result);
					else {
						alert("验证码发送成功,请注意查收");
						// Starts the countdown. handleMessage never reads the what value, and
						// later ticks are posted with 0.
						mHandler.sendEmptyMessage(1);
					}
				}

			}, phoneNumber);
		}
	}
	
	/**
	 * Each tick shows s, decrements it and posts the next tick one second later. The label counts
	 * from 120s down to 2s, then s resets to 120 and the button is enabled again.
	 */
	Handler mHandler = new Handler(new Handler.Callback() {
		// Kept in the callback object, so the count carries over from one tick to the next.
		int s = 120;
		@Override
		public boolean handleMessage(Message msg) {
    		if(s > 1){
    			// The button stays disabled for the whole countdown.
    			if(button.isEnabled()) button.setEnabled(false);
    			button.setTextColor(getResources().getColor(R.color.color_text_gray));
        		// The post-decrement shows the current value before lowering it, so the first tick
        		// displays 120 and leaves s at 119.
        		button.setText(String.format("%1$ds 后从新获取", s--));
        		mHandler.sendEmptyMessageDelayed(0, 1000);
    		}else{
    			s = 120;
        		button.setEnabled(true);
        		button.setTextColor(getResources().getColor(R.color.color_text_black));
        		button.setText(R.string.string_send_new_password);
    			// Returning false lets Handler.handleMessage run as well; while counting, true
    			// marks the message as handled.
    			return false;
    		}
			return true;
		}
	});
		
	@Override
	protected void onDestroy() {
		// Drops pending ticks, so no delayed message touches the button after the activity is
		// destroyed.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Finishes only when the result is RESULT_OK for request 17447; other codes or a cancelled
		// result leave this screen open.
		if(resultCode == RESULT_OK)
			switch (requestCode) {
			case 17447:
				finish();
				break;

			default:
				break;
			}
	}
}
