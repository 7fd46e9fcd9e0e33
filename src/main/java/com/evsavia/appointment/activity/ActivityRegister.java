/*
 * Runs the phone-number registration screen. It checks the typed number, asks the server for a
 * verification code and runs a one-second countdown on the code button. It then registers, logs in
 * with the same credentials, stores the account and opens a profile-completion screen. Both server
 * calls are RequestAsyncTask instances: the background step builds request objects and turns any
 * exception into a failed HttpResponse, and the post-execute step hides the loading indicator and
 * either shows the failure or goes on. The phone, password and code fields are shared between each
 * click handler and its task, so every click reads them from the inputs again first.
 */
package com.evsavia.appointment.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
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

public class ActivityRegister extends BaseActivity {

    EditText editPhone;

    EditText editPassword;

    EditText editCode;

    TextView buttonCode;

    CheckBox cb_showPwd;

    /**
     * Set by ActivityRegister_MembersInjector.injectMembers; these fields stay null until
     * injection has run, so no code may use them before inject is called.
     */
    @Inject
    UtilPatternMatcher mUtilPatternMatcher;
    @Inject
    UtilEnvironment mUtilEnvironment;
    @Inject
    UtilSecurity    mUtilSecurity;

    /**
     * Filled from the inputs on each click; the register task later overwrites password with its
     * encrypted form, so after a register attempt this field no longer holds the typed text.
     */
    String phoneNumber;
    String password;
    String code;
    /**
     * Read from the launching intent's extras and passed unchanged to register; both stay null
     * when the activity starts without extras or the keys are absent.
     */
    String bindId;
    String bindType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            bindId = bundle.getString("com.gmdate.appointment.common.CODE");
            bindType = bundle.getString("com.dalvoro.framework.common.TYPE");
        }

        // The layout and listeners are set up before any click handler can run, since the handlers
        // read the bound EditText fields directly.
        initializingView();
        initializingData();
        // Records an analytics event for opening this screen.
        UtilZhugeSDK.track(getActivity(), "进入注册页面");
    }

    @Override
    protected void inject(AppComponent appComponent) {
        super.inject(appComponent);
        // Runs after the base injection so that the component also fills this class's own @Inject
        // fields.
        appComponent.inject(this);
    }

    @Override
    protected void initializingView() {

        // setContentView must come first, because every findViewById below searches this layout
        // and would return null without it.
        setContentView(R.layout.activity_register);

        editPhone = (EditText) findViewById(R.id.id_0);
        editPassword = (EditText) findViewById(R.id.id_1);
        editCode = (EditText) findViewById(R.id.id_2);
        buttonCode = (TextView) findViewById(R.id.id_3);
        cb_showPwd = (CheckBox) findViewById(R.id.cb_showPwd);

        TextView textView = (TextView) findViewById(R.id.id_5);

        // Both spans run from index 7 to the end of the label's text; for a 12-character label,
        // characters 7 to 11 are styled, and a label shorter than 7 characters makes setSpan
        // throw.
        SpannableString spannableString = new SpannableString(textView.getText());
        UnderlineSpan spl = new UnderlineSpan();
        ForegroundColorSpan sp = new ForegroundColorSpan(getResources().getColor(R.color.color_text_red));

        // 从第7个字符起到末尾加下划线并标红
        spannableString.setSpan(spl, 7, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(sp, 7, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        textView.setText(spannableString);


        // The toggle only acts when the password box has text; with an empty box the check state
        // changes but the transformation stays as it was, so a password typed later keeps the
        // earlier visibility.
        cb_showPwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (!TextUtils.isEmpty(editPassword.getText().toString())) {
                    if (isChecked) {  //显示密码

                        editPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        // 切换密码显示和隐藏时，光标设置在文本尾部
                        editPassword.setSelection(editPassword.getText().length());
                    } else {
                        editPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        // 切换密码显示和隐藏时，光标设置在文本尾部
                        editPassword.setSelection(editPassword.getText().length());
                    }
                }

            }
        });

    }

    @Override
    protected void initializingData() {

    }

    /**
     * Validates the phone number, then requests a registration code in the background; on success
     * it sends a message to mHandler, which starts the countdown. The number is stored in the
     * shared field before the task starts, and the background step reads that field rather than
     * params.
     */
    public void onClickCode(View view) {

        phoneNumber = editPhone.getText().toString().trim();

        if (phoneNumber.equals("")) {
            alert("手机号码不能为空");
            return;
        }

        // Emptiness is checked first so the user gets the specific empty-number alert instead of
        // the pattern error.
        if (!mUtilPatternMatcher.matchPhoneNumber(phoneNumber)) {
            alert(R.string.error_phonenumber);
            return;
        }
        UtilZhugeSDK.track(getActivity(), "获取验证码接口");
        executeAsyncTask(new RequestAsyncTask() {

            @Override
            protected HttpResponse doInBackground(String... params) {

                RequestCommon r = new RequestCommon(ActivityRegister.this);

                try {
                    // Any exception becomes a failed HttpResponse, so onPostExecute always gets a
                    // result it can show.
                    return r.getVerifyCodeRegiste(phoneNumber);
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

                    // Starts the countdown; the handler ignores the message's what value, so 1
                    // here and 0 in later ticks behave the same.
                    mHandler.sendEmptyMessage(1);
                }
            }

            @Override
            protected void onPreExecute() {

                // Shown before the background step runs; dismissLoading in onPostExecute closes it
                // on both outcomes.
                showLoading(false);
            }
        }, phoneNumber);
    }

    /**
     * Checks the inputs in a fixed order (phone empty, phone pattern, password empty, code empty)
     * and shows only the first failure; the task starts only when all pass. Example: an empty
     * phone and an empty code give just the empty-phone alert.
     */
    public void onClickRegister(View view) {

        phoneNumber = editPhone.getText().toString().trim();
        password = editPassword.getText().toString().trim();
        code = editCode.getText().toString().trim();

        if (phoneNumber.equals("")) {

            alert("手机号码不能为空");

        } else if (!mUtilPatternMatcher.matchPhoneNumber(phoneNumber)) {

            alert("手机号码错误,请输入正确手机号码");

        } else if (password.equals("")) {

            alert("密码不能为空");

        } else if (code.equals("")) {

            alert("验证码不能为空");

        } else {

            executeAsyncTask(new RequestAsyncTask() {

                @Override
                protected HttpResponse doInBackground(String... params) {

                    // Encrypts on the background thread and writes the result back into the shared
                    // field, so register and the later login both send the encrypted value, and
                    // the stored accounts hold it too.
                    password = mUtilSecurity.encryptUTF8Base64RSA(password);

                    RequestAccount r = new RequestAccount(getActivity());
                    RequestCommon rc = new RequestCommon(getActivity());
                    RequestPerson rp = new RequestPerson(getActivity());
                    RequestMessage rm = new RequestMessage(getActivity());

                    try {

                        // bindId and bindType come from the launch intent and may be null here.
                        HttpResponse hr = r.register(phoneNumber, code, password, bindId, bindType);

                        if (hr.isSuccess()) {

                            Account account = new Account();
                            account.setUserId(hr.getJsonResult().getInt("userId"));
                            account.setLastLogin(System.currentTimeMillis());

                            account.setPassword(hr.getJsonResult().getString("token"));

                            account.setPhone(phoneNumber);
                            account.setPassword(password);

                            getSQLPersister().persister(account);

                            ((Application) getApplication()).setAccount(account);

                        }

                        // Login is tried whether or not register succeeded, using the same phone
                        // number and encrypted password.
                        HttpResponse hrLogin = r.login(phoneNumber, password);

                        if (hrLogin.isSuccess()) {

                            JSONObject data = hrLogin.getJsonResult();

                            // Without a token the task returns an error response at once, so none
                            // of the account, IM, push or profile steps below run.
                            if (!data.has("token")) {
                                return new HttpResponse("error", "无法获取用户信息,请重试...!");
                            }

                            // Only SQLException is caught here, so a failed save is printed and
                            // the later steps still run; a JSONException from getInt instead
                            // reaches the outer catch and ends the task with an exception
                            // response.
                            try {
                                // SQL
                                Account account = new Account();
                                account.setPhone(phoneNumber);
                                account.setToken(data.getString("token"));
                                account.setPassword(password);
                                account.setLastLogin(System.currentTimeMillis());
                                account.setUserId(data.getInt("userId"));

                                getSQLPersister().persister(account);
                                // Application
                                ((Application) getApplication()).setAccount(account);

                                //SharedPreferences
                                getUtilUserShareProperty().setCurrentLoginedAccountId(account.getUserId());
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }

                            // IM credentials come from the login payload when it has them;
                            // otherwise a separate request fetches them by user id, and if that
                            // request fails the IM login is skipped without an alert.
                            if (data.has("easeMobUserVO")) {
                                JSONObject dataIM = data.getJSONObject("easeMobUserVO");
                                ((Application) getApplication()).loginHuanXinIM(dataIM.getString("userName"), dataIM.getString("password"));
                            } else {
                                HttpResponse h = rm.getHuanXinIMAccount(data.getInt("userId"));
                                if (h.isSuccess()) {
                                    ((Application) getApplication()).loginHuanXinIM(h.getJsonData().getString("userName"), h.getJsonData().getString("password"));
                                }
                            }

                            // bind Getui CID
                            String Cid = PushManager.getInstance().getClientid(getActivity());
                            // Binding the push client id to the user is skipped when no id is
                            // available.
                            if (Cid != null) {
                                r.bingGetuiCID(getAccount().getUserId(), Cid);
                            }

                            // Send Driver Information
                            rc.sendDriverInformation(getAccount().getUserId(), mUtilEnvironment.getCurrentVersionName()
                                    , getDriverInformation());

                            // bind Getui
                            getUtilUserShareProperty().setGeTuiBindedUserId(getAccount().getUserId());

                            // Profile loading has its own catch, so any failure while fetching or
                            // storing the profile is printed and does not change the value the
                            // task returns.
                            try {

                                HttpResponse hrPerson = rp.getCurrentPerson(data.getInt("userId"));

                                if (hrPerson.isSuccess()) {
                                    JSONObject dataPerson = hrPerson.getJsonData();

                                    if (dataPerson.has("userInfo")) {

                                        Person person = getJSONSerializer().deSerialize(
                                                dataPerson.getJSONObject("userInfo"), Person.class);

                                        if (person != null) {
                                            getSQLPersister().persistCurrentPerson(person);
                                        }

                                        // The login status for this phone is set to true only when
                                        // the profile response carries userInfo.
                                        getUtilUserShareProperty().setLoginStatus(phoneNumber, true);

                                        // 处理登录时返回的状态码
                                        ((Application) getApplication()).setAccountStatus(person.getCheckStatus());
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                        // Returns the register response, not the login one, and onPostExecute
                        // decides success from it.
                        return hr;

                    } catch (Exception e) {
                        e.printStackTrace();
                        return HttpResponse.createException(e);
                    }
                }

                @Override
                protected void onPostExecute(HttpResponse result) {

                    dismissLoading();

                    // On success it opens ActivityPerfectAccountInfo with request code 3, the code
                    // that onActivityResult handles, then sets RESULT_OK and finishes.
                    if (!result.isSuccess()) {

                        alert(result);

                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("com.dalvoro.framework.common.BOOLEAN", true);
                        bundle.putBoolean("com.dalvoro.framework.common.BOOLEAN", true);
                        bundle.putBoolean("com.dalvoro.framework.common.PARAM_0", true);
                        startActivity(ActivityPerfectAccountInfo.class, 3, new Bundle[0]);

                        setResult(RESULT_OK);
                        finish();

                    }

                }

                @Override
                protected void onPreExecute() {

                    showLoading("注册中...", false);
                }
            }, phoneNumber, password);
        }
    }

    public void onClickProtocol(View view) {
        startActivity(ActivityServiceProvision.class);
    }

    /**
     * The countdown is driven by messages to this handler. Each message shows the seconds left and
     * posts the next message one second later. Starting at 120 it shows
     * "120s" down to "2s", which is 119 ticks, then resets.
     */
    Handler mHandler = new Handler(new Handler.Callback() {

        // The counter lives in the callback rather than the activity and is reset to 120 only when
        // a countdown ends.
        int s = 120;

        @Override
        public boolean handleMessage(Message msg) {

            if (s > 1) {

                // Disabling the button on the first tick stops further code requests until the
                // countdown re-enables it.
                if (buttonCode.isEnabled())
                    buttonCode.setEnabled(false);

                // Post-decrement shows the current value first, so when s is 120 the button shows
                // "120s" and s becomes 119.
                buttonCode.setText(String.format("%1$ds", s--));

                // Each tick posts the next one, so the chain runs until s reaches 1 or onDestroy
                // removes the pending message.
                mHandler.sendEmptyMessageDelayed(0, 1000);

                return true;
            }

            s = 120;
            buttonCode.setEnabled(true);
            buttonCode.setText("获取验证码");
            // Returning false lets the Handler fall back to its own handleMessage, which does
            // nothing for this anonymous handler.
            return false;
        }
    });

    @Override
    protected void onDestroy() {
        // Drops any pending countdown message so the callback cannot touch buttonCode after the
        // activity is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // Only request code 3 with RESULT_OK is handled, and the work is posted through
        // getHandler() so it runs later rather than inside this callback.
        if (resultCode == RESULT_OK) {

            switch (requestCode) {
                case 3:
                    getHandler().post(new Runnable() {

                        @Override
                        public void run() {

                            try {

                                // If getAccount yields null or raises ExceptionAccount, the
                                // activity stays open.
                                if (getAccount() != null) {

                                    setResult(RESULT_OK);

                                    finish();

                                    // Passing 0, 0 turns off the closing animation.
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

    /**
     * Collects OS, app, display, network and telephony details as a JSON string. An exception at
     * any put stops the remaining puts and adds a "message" key instead, so the result may be
     * partial but is always a JSON object string.
     */
    public String getDriverInformation() {

        JSONObject data = new JSONObject();

        try {

            data.put("SDKVersion", android.os.Build.VERSION.SDK_INT);
            data.put("APPVersionCode", mUtilEnvironment.getCurrentVersionCode());
            data.put("APPVersionName", mUtilEnvironment.getCurrentVersionName());
            data.put("SDKRelease", android.os.Build.VERSION.RELEASE);
            data.put("SDKName", android.os.Build.VERSION.CODENAME);
            data.put("ConnectedNetWork", getNetwork());
            data.put("HardwareDriceName", getDeviceName());
            data.put("HardwareMainCamera", this.getPackageManager().hasSystemFeature("android.hardware.camera") ? "Support" : "UnSupport");

            DisplayMetrics dm = getResources().getDisplayMetrics();
            float screenInches = (float) (Math.sqrt(Math.pow(dm.heightPixels, 2.0) + Math.pow(dm.widthPixels, 2.0))
                    / (160.0F * dm.density));// 屏幕尺寸
            // Formats width, height and density; for example 1080, 1920 and 3.0 give "1080x1920
            // Pixel, 3.00 xdip ".
            data.put("HardwareDriverScream", String.format("%1$dx%2$d Pixel, %3$.2f xdip ", dm.widthPixels, dm.heightPixels, dm.density));

            TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
            // String.valueOf turns a null id or number into the text "null"; passing null straight
            // to JSONObject.put would remove the key instead. A SecurityException from these
            // telephony reads falls into the catch below.
            data.put("IMEI", String.valueOf(telephonyManager.getDeviceId()));
            data.put("Number", String.valueOf(telephonyManager.getLine1Number()));
            data.put("Model", android.os.Build.MODEL);
            data.put("Product", android.os.Build.PRODUCT);
            data.put("Manufacturer", android.os.Build.MANUFACTURER);
            data.put("Board", android.os.Build.BOARD);
            data.put("Hardware", android.os.Build.HARDWARE);
            data.put("Bootloader", android.os.Build.BOOTLOADER);
            data.put("ID", android.os.Build.ID);
            data.put("TelephoneNetworkType", telephonyManager.getNetworkType());
            data.put("TelephoneNetworkOperator", telephonyManager.getNetworkOperator());
            data.put("TelephoneNetworkCountryIso", telephonyManager.getNetworkCountryIso());
            data.put("TelephoneNetworkOperatorName", telephonyManager.getNetworkOperatorName());
            data.put("TelephoneDeviceSoftwareVersion", telephonyManager.getDeviceSoftwareVersion());
            data.put("TelephoneSimCountryIso", telephonyManager.getSimCountryIso());
            data.put("TelephoneSimOperator", telephonyManager.getSimOperator());
            data.put("TelephoneSimOperatorName", telephonyManager.getSimOperatorName());
            data.put("TelephoneSimSerialNumber", telephonyManager.getSimSerialNumber());
            data.put("TelephoneSimState", telephonyManager.getSimState());
            data.put("TelephoneNetworkRoaming", telephonyManager.isNetworkRoaming() ? "Roaming" : "UnRoaming");

        } catch (Exception e) {

            try {
                data.put("message", "Get Driver Informaintion Error.");
            } catch (JSONException e1) {
            }
        }

        return data.toString();

    }

    /**
     * Returns "WIFI", the mobile subtype name (such as "LTE"), or "UNKNOWN" when no network is
     * connected or connecting, or when it is of another type.
     */
    public String getNetwork() {
        String network_type = "UNKNOWN";
        NetworkInfo activeNetInfo = ((ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (activeNetInfo != null && activeNetInfo.isConnectedOrConnecting()) {
            if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                network_type = "WIFI";
            } else if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                network_type = ((ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo().getSubtypeName();
            }
        }

        return network_type;
    }

    /**
     * Leaves out the manufacturer when the model already starts with it: manufacturer "acme" with
     * model "X1" gives "Acme X1". The check is case-sensitive, so "Acme" with model "acme X1"
     * gives "Acme acme X1".
     */
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Upper-cases only the first character and leaves the rest as is; null or empty input returns
     * an empty string.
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
