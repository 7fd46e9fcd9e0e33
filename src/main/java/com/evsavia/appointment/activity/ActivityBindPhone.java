/*
 * Binds a phone number to the account described by the bindId and bindType extras, using an SMS
 * verification code. onClickSendCode checks the number, asks for a code in the background and, on
 * success, starts the resend countdown in mHandler. The Next button checks phone and code and
 * sends both to loginAndSave, with the platform, the app version code and the bind extras. The
 * phoneNumber field is shared by both paths and holds whichever number was entered last. A
 * refuseStatus of 1 opens ActivityPerfectAccountInfo under request code 17447, and its OK result
 * closes this screen; any other success finishes with RESULT_OK and posts a login event.
 */
package com.evsavia.appointment.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evsavia.appointment.R;
import com.evsavia.appointment.common.AppComponent;
import com.evsavia.appointment.common.ExceptionAccount;
import com.evsavia.appointment.common.Mylog;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAccount;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.util.UtilBus;
import com.evsavia.appointment.util.UtilSecurity;
import com.dalvoro.framework.util.UtilEnvironment;
import com.dalvoro.frameworkxt.util.UtilPatternMatcher;

import org.json.JSONObject;

import javax.inject.Inject;

public class ActivityBindPhone extends BaseActivity {

    EditText editPhone;
    EditText editCode;
    TextView button;
    String phoneNumber;
    String bindId;
    String bindType;
    int versionCode;
    @Inject
    UtilPatternMatcher mUtilPatternMatcher;
    @Inject
    UtilEnvironment mUtilEnvironment;
    @Inject
    UtilSecurity mUtilSecurity;
    @Inject
    UtilBus mUtilBus;
    /**
     * Drives the resend countdown. Each tick shows the current value, decrements it and posts the
     * next tick one second later. Labels run from 120s down to 2s,
     * which is 119 ticks. When the count reaches 1, the button is reset and re-enabled. The
     * message's what value is never read.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        // Lives in the callback, so it keeps its value between ticks and between countdown runs;
        // the else branch puts it back to 120 so the next successful send starts a full countdown.
        int countdown = 120;

        @Override
        public boolean handleMessage(final Message msg) {
            if (countdown > 1) {
                if (button.isEnabled()) {
                    button.setEnabled(false);
                }
                button.setTextColor(getResources().getColor(R.color.color_text_gray));
                button.setText(String.format("%1$ds", countdown--));
                // Reposting after one second is the only thing that keeps the countdown going.
                mHandler.sendEmptyMessageDelayed(0, 1000);
                return true;
            } else {
                countdown = 120;
                button.setEnabled(true);
                button.setTextColor(getResources().getColor(R.color.color_text_black));
                button.setText(R.string.string_send_new_password);
                // No new message is posted here, so the chain of ticks stops; returning false lets
                // the Handler fall through to its own handleMessage.
                return false;
            }
        }
    });

    @Override protected void onDestroy() {
        // Passing null removes every pending message of this handler, so a countdown still in
        // progress can no longer touch the button after the activity is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Either extra may be absent, and with no extras at all both stay null; they are passed to
        // loginAndSave as they are.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            bindId = bundle.getString("com.gmdate.appointment.common.CODE");
            bindType = bundle.getString("com.dalvoro.framework.common.TYPE");
        }
        initializingView();
        // Read only when the Next request runs, so computing it after the views are set up is
        // early enough; it is 0 when the package lookup fails.
        versionCode=getAPPVersionCode(this);
    }

    @Override protected void inject(final AppComponent component) {
        super.inject(component);
        component.inject(this);
    }

    /**
     * Suppresses the lint check on the casts of the views found below.
     */
    @SuppressLint("WrongViewCast")
    @Override protected void initializingView() {
        setContentView(R.layout.activity_bind_phone);
        editPhone = (EditText) findViewById(R.id.id_1);
        editCode = (EditText) findViewById(R.id.id_3);
        button = (TextView) findViewById(R.id.id_4);
        findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {

            @Override public void onClick(final View v) {
                // Stored in the shared field, which the background task reads later; a send-code
                // tap in between replaces it.
                phoneNumber = editPhone.getText().toString().trim();
                if ("".equals(phoneNumber)) {
                    alert("请输入手机号码.");
                    return;
                }
                // The format rule belongs to the matcher; a non-empty but malformed number stops
                // here with the string resource message.
                if (!mUtilPatternMatcher.matchPhoneNumber(phoneNumber)) {
                    alert(R.string.error_phonenumber);
                    return;
                }
                final String verifyCode = editCode.getText().toString().trim();
                if ("".equals(verifyCode)) {
                    alert("请输入验证码.");
                    return;
                }
                // Both entered values are captured before the task starts; doInBackground does not
                // read the params passed to execute.
                RequestAsyncTask asyncTask = new RequestAsyncTask(ActivityBindPhone.this) {

                    @Override protected void onPreExecute() {
                        showLoading(R.string.string_dialog_requesting, false);
                    }

                    @Override protected HttpResponse doInBackground(final String... params) {
                        RequestAccount request = new RequestAccount(ActivityBindPhone.this);
                        HttpResponse response = null;
                        try {
                            // The version code is sent as a decimal string, so version code 42
                            // goes as "42", and a failed package lookup sends "0".
                            response = request.loginAndSave(phoneNumber, verifyCode, "Android",""+versionCode,bindType,bindId);
                            if (response.isSuccess()) {
                                JSONObject json = response.getJsonData();
                                // optInt gives 0 when the key is missing or not a number, so such
                                // a reply takes the finishing branch rather than the profile
                                // screen.
                                int refuseStatus = json.optInt("refuseStatus");
                                if (refuseStatus == 1) {
                                    // 17447 is the request code that onActivityResult matches to
                                    // close this screen once the profile screen returns RESULT_OK.
                                    startActivity(ActivityPerfectAccountInfo.class,
                                            17447);
                                } else {
                                    // The result is set before finish so that the caller receives
                                    // RESULT_OK.
                                    setResult(Activity.RESULT_OK);
                                    finish();
                                    overridePendingTransition(0, 0);
                                    try {
                                         // getAccount can throw ExceptionAccount; the exception is
                                         // only logged, so the screen still finishes but no login
                                         // event is posted.
                                         mUtilBus.post(new UtilBus.EventLogin(getAccount()));
                                    } catch (ExceptionAccount e) {
                                        Mylog.printStackTrace(e);
                                    }
                                }
                            }
                        } catch (final Exception e) {
                            e.printStackTrace();
                            // Any failure, including a null response from the request, becomes an
                            // error response, so onPostExecute has something to alert with.
                            response = HttpResponse.createException(e);
                        }
                        return response;
                    }

                    @Override protected void onPostExecute(HttpResponse result) {
                        super.onPostExecute(result);
                        // Only failures are reported here; a success was already handled in the
                        // background.
                        if (!result.isSuccess()) {
                            alert(result);
                        }
                    }
                };
                executeAsyncTask(asyncTask, phoneNumber, verifyCode);
            }
        });
    }
    /**
     * Returns the installed versionCode of the app's own package, or 0 when the package cannot be
     * found; versionName is read only for the console print.
     */
    public static int getAPPVersionCode(Context ctx) {
        // 获取packagemanager的实例
        int current_version = 0;
        PackageManager packageManager = ctx.getPackageManager();
        // getPackageName()是当前应用的包名
        PackageInfo packInfo;
        try {
            packInfo = packageManager.getPackageInfo(ctx.getPackageName(),0);
            String version = packInfo.versionName;
            current_version = packInfo.versionCode;
            System.out.println(current_version + " " + version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return current_version;
    }


    /**
     * Runs the same empty and format checks as the Next button, then asks for an SMS code for the
     * number. The countdown starts only after the server reports success, so a failed request
     * leaves the button usable.
     */
    public void onClickSendCode(View v) {
        phoneNumber = editPhone.getText().toString().trim();
        Log.d("phoneNumber1",phoneNumber);
        // After trim, TextUtils.isEmpty catches the same empty case as the "" check in the Next
        // handler.
        if (TextUtils.isEmpty(phoneNumber)) {
            alert("请输入手机号码");
            return;
        }
        Log.d("phoneNumber2",phoneNumber);
        if (!mUtilPatternMatcher.matchPhoneNumber(phoneNumber)) {
            alert(R.string.error_phonenumber);
            return;
        }
        RequestAsyncTask asyncTask = new RequestAsyncTask(this) {

            @Override protected void onPreExecute() {
                showLoading(R.string.string_dialog_requesting, false);
            }

            @Override protected HttpResponse doInBackground(final String... params) {
                HttpResponse response = null;
                RequestAccount request = new RequestAccount(ActivityBindPhone.this);
                try {
                    response = request.getVerifyCode(phoneNumber);
                } catch (Exception e) {
                    e.printStackTrace();
                    response = HttpResponse.createException(e);
                }
                return response;
            }

            @Override protected void onPostExecute(HttpResponse result) {
                // Loading is dismissed here explicitly because this override does not call
                // super.onPostExecute.
                dismissLoading();
                if (!result.isSuccess()) {
                    alert(result);
                } else {
                    alert("验证码发送成功,请注意查收");
                    // Starts the countdown; the first tick disables the button and shows 120s.
                    mHandler.sendEmptyMessage(1);
                }
            }
        };
        executeAsyncTask(asyncTask, phoneNumber);
    }

    /**
     * Acts only on RESULT_OK from the profile screen opened with 17447, and closes this screen
     * too; every other request code or result is ignored.
     */
    @Override protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 17447:
                    finish();
                    break;
            }
        }
    }
}
