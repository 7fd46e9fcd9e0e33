/*
 * Signs a user in either with a typed phone number and RSA-encrypted password, or with the code
 * from WeChat's auth reply (held as openId). Both paths run LoginAsyncTask, whose background step
 * calls the login request. saveAccount then persists the Account, logs in to chat, binds the push
 * client id, reports the device, and caches the current person and new-tip flags. onPostExecute
 * then either alerts, offers binding for an unknown WeChat id, or posts the login event and
 * finishes. A register or bind screen returning RESULT_OK re-enters the same finish path.
 */
package com.evsavia.appointment.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.evsavia.appointment.R;
import com.evsavia.appointment.common.AppComponent;
import com.evsavia.appointment.common.Application;
import com.evsavia.appointment.common.ExceptionAccount;
import com.evsavia.appointment.common.Mylog;
import com.evsavia.appointment.common.MyUtilUseShareProperty;
import com.evsavia.appointment.model.Account;
import com.evsavia.appointment.model.MySQLPersister;
import com.evsavia.appointment.model.Person;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAccount;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestCommon;
import com.evsavia.appointment.net.RequestMessage;
import com.evsavia.appointment.net.RequestPerson;
import com.evsavia.appointment.util.UtilBus;
import com.evsavia.appointment.util.UtilSecurity;
import com.igexin.sdk.PushManager;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.dalvoro.framework.control.DialogGenerator;
import com.dalvoro.framework.util.UtilEnvironment;
import com.dalvoro.framework.util.view.inject.InjectId;
import com.dalvoro.framework.util.view.inject.Injector;
import com.dalvoro.frameworkxt.util.UtilPatternMatcher;

import java.util.List;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login with phone and password, or with WeChat. A WeChat id that has no account yet is bound
 * through ActivityBindPhone or ActivityBindAccount. On success the caller gets RESULT_OK and the
 * tabs get EventLogin.
 */
public class ActivityLogin extends BaseActivity implements IWXAPIEventHandler {

    public static final String TYPE_WEIXIN = "weixin";
    /**
     * Request codes for results. REQUEST_REGISTER covers both register screens and REQUEST_BIND
     * covers both bind screens.
     */
    public static final int REQUEST_REGISTER = 3;
    public static final int REQUEST_BIND = 4;

    @InjectId(id = R.id.id_0)
    EditText editPhone;
    @InjectId(id = R.id.id_1)
    EditText editPassword;

    @Inject
    UtilPatternMatcher mUtilPatternMatcher;
    @Inject
    UtilEnvironment mUtilEnvironment;
    @Inject
    UtilSecurity mUtilSecurity;
    @Inject
    UtilBus mUtilBus;
    @Inject
    IWXAPI mWXAPI;
    @Inject
    MySQLPersister mSQLPersister;

    String phoneNumber;
    String password;
    /**
     * The WeChat code offered for binding, kept so that a successful bind can run the WeChat login
     * again with it.
     */
    String bindOpenId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initializingView();
        initializingData();
    }

    @Override
    protected void inject(AppComponent appComponent) {
        super.inject(appComponent);
        appComponent.inject(this);
    }

    @Override
    protected void initializingView() {
        setContentView(R.layout.activity_login);
        Injector.injecting(this);
    }

    @Override
    protected void initializingData() {
    }

    public void onClickLogin(View view) {
        // Trimmed before validation, so an entry of only spaces counts as empty.
        phoneNumber = editPhone.getText().toString().trim();
        password = editPassword.getText().toString().trim();
        if (phoneNumber.equals("")) {
            alert("手机号码不能为空");
        } else if (!mUtilPatternMatcher.matchPhoneNumber(phoneNumber)) {
            alert(R.string.error_phonenumber);
        } else if (password.equals("")) {
            alert("密码不能为空");
        } else {
            // The phone number is passed as a task parameter, but doInBackground reads the
            // phoneNumber and password fields instead.
            executeAsyncTask(new LoginAsyncTask(null), phoneNumber);
        }
    }

    public void onClickRegister(View view) {
        startActivity(ActivityRegister.class, REQUEST_REGISTER);
    }

    public void onClickFastRegister(View view) {
        startActivity(ActivityFastRegister.class, REQUEST_REGISTER);
    }

    public void onClickForgetPassword(View view) {
        startActivity(ActivityForgetPassword.class);
    }

    /**
     * Asks WeChat for a sign-in; its answer comes back through onNewIntent.
     */
    public void onClickWeiXin(View view) {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "login";
        mWXAPI.sendReq(req);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() current for later reads. handleIntent then dispatches the
        // WeChat reply to onReq or onResp on this handler.
        setIntent(intent);
        mWXAPI.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Non-auth replies and replies with any error code are ignored, leaving the login screen
        // as it was.
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            executeAsyncTask(new LoginAsyncTask(((SendAuth.Resp) resp).code));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The register screens end logged in, so only the shared finish step runs here.
        if (resultCode == RESULT_OK && requestCode == REQUEST_REGISTER) {
            loginFinished();
        } else if (resultCode == RESULT_OK && requestCode == REQUEST_BIND) {
            // The WeChat id is bound now (ActivityBindPhone stores no session): log in with it.
            executeAsyncTask(new LoginAsyncTask(bindOpenId));
        }
    }

    void loginFinished() {
        try {
            // getAccount throws when no account is current. The error is only logged, and the
            // screen still returns RESULT_OK.
            mUtilBus.post(new UtilBus.EventLogin(getAccount()));
        } catch (ExceptionAccount e) {
            Mylog.printStackTrace(e);
        }
        setResult(RESULT_OK);
        finish();
    }

    /**
     * With a WeChat id unknown to the server, the user picks how to bind it.
     */
    void bindThreeId(final String openId) {
        // Stored before the dialog appears, because the bind screen's result arrives later in
        // onActivityResult.
        bindOpenId = openId;
        final Bundle extras = new Bundle();
        extras.putString("com.gmdate.appointment.common.CODE", openId);
        extras.putString("com.dalvoro.framework.common.TYPE", TYPE_WEIXIN);
        // Each button starts a bind screen with REQUEST_BIND and the same extras: the code under
        // CODE and the type weixin.
        confirmDialog("绑定账号", "该微信还未绑定账号", "手机号绑定", "已有账号", new DialogGenerator.DialogListenerConfirm() {
            @Override
            public boolean onClickConfirmPositive(View viewInCard) {
                startActivity(ActivityBindAccount.class, REQUEST_BIND, extras);
                return true;
            }

            @Override
            public boolean onClickConfirmNagetive(View viewInCard) {
                startActivity(ActivityBindPhone.class, REQUEST_BIND, extras);
                return true;
            }
        });
    }

    /**
     * Logs in with the phone and password, or with openId when it is set (WeChat). Then it runs
     * the sequence ActivityRegister runs after its login: account, chat, push, device, person.
     */
    class LoginAsyncTask extends RequestAsyncTask {
        String openId;
        /**
         * Set when a WeChat login succeeds without a token, meaning the id has no account.
         * onPostExecute then offers binding instead of finishing.
         */
        boolean unbound;
        /**
         * The account check code and the reply message, filled only when the login data has a
         * code. They decide whether the profile screen opens.
         */
        String accountCheckCode;
        String message;

        LoginAsyncTask(String openId) {
            this.openId = openId;
        }

        @Override
        protected void onPreExecute() {
            showLoading("登录中...", false);
        }

        @Override
        protected HttpResponse doInBackground(String... params) {
            RequestAccount r = new RequestAccount(getActivity());
            try {
                HttpResponse hr;
                String secret = null;
                if (openId == null) {
                    // The password is sent only in encrypted form. The same ciphertext is stored
                    // on the Account later, while WeChat logins leave secret null.
                    secret = mUtilSecurity.encryptUTF8Base64RSA(password);
                    hr = r.login(phoneNumber, secret);
                } else {
                    hr = r.loginThreeID(openId, TYPE_WEIXIN);
                }
                if (!hr.isSuccess()) {
                    return hr;
                }
                JSONObject data = hr.getJsonResult();
                // A reply without a token means no bound account for WeChat, and it is returned as
                // a success. For a phone login it becomes an error reply instead.
                if (!data.has("token")) {
                    if (openId != null) {
                        unbound = true;
                        return hr;
                    }
                    return new HttpResponse("error", "无法获取用户信息,请重试...!");
                }
                if (data.has("code")) {
                    accountCheckCode = data.getString("code");
                    message = hr.getMessage();
                }
                // WeChat logins take the phone from the reply, since nothing was typed.
                String phone = openId == null ? phoneNumber : data.getString("phone");
                saveAccount(r, data, phone, secret);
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
            } else if (unbound) {
                bindThreeId(openId);
            } else {
                // Unfinished, rejected or appearance-rejected accounts also get the profile screen
                // with the code and message. It is started just before loginFinished ends this
                // activity.
                if (Account.isUnPerfectInformation(accountCheckCode) || Account.isRejectInformation(accountCheckCode)
                        || Account.isRejectAppearance(accountCheckCode)) {
                    Bundle b = new Bundle();
                    b.putString("com.gmdate.appointment.common.CODE", accountCheckCode);
                    b.putString("com.dalvoro.framework.common.MESSAGE", message);
                    startActivity(ActivityPerfectAccountInfo.class, b);
                }
                loginFinished();
            }
        }
    }

    /**
     * Runs on the background thread. It looks up the stored Account by phone and reuses the first
     * match, or uses a new one when the lookup returns null or nothing. Every later step depends
     * on the userId from the login reply. Exceptions outside the person block propagate to
     * LoginAsyncTask.
     */
    void saveAccount(RequestAccount r, JSONObject data, String phone, String secret) throws Exception {
        Application application = (Application) getApplication();
        Integer userId = data.getInt("userId");
        List<Account> accounts = mSQLPersister.get(Account.class, "phone=?", new String[]{phone});
        Account account = accounts == null || accounts.isEmpty() ? new Account() : accounts.get(0);
        account.setPhone(phone);
        account.setToken(data.getString("token"));
        account.setPassword(secret);
        account.setLastLogin(System.currentTimeMillis());
        account.setUserId(userId);
        mSQLPersister.persister(account);
        application.setAccount(account);
        // The account's id, read after persisting, is recorded as the current login.
        getUtilUserShareProperty().setCurrentLoginedAccountId(account.getId());

        // Chat credentials come inline in the login reply when present. Otherwise they are
        // fetched, and a failed fetch just skips the chat login.
        if (data.has("easeMobUserVO")) {
            JSONObject dataIM = data.getJSONObject("easeMobUserVO");
            application.loginHuanXinIM(dataIM.getString("userName"), dataIM.getString("password"));
        } else {
            HttpResponse h = new RequestMessage(getActivity()).getHuanXinIMAccount(userId);
            if (h.isSuccess()) {
                application.loginHuanXinIM(h.getJsonData().getString("userName"), h.getJsonData().getString("password"));
            }
        }

        String cid = PushManager.getInstance().getClientid(getActivity());
        // Without a push client id the binding request is skipped, but the bound user id is still
        // recorded below.
        if (cid != null) {
            r.bingGetuiCID(userId, cid);
        }
        new RequestCommon(getActivity()).sendDriverInformation(userId, mUtilEnvironment.getCurrentVersionName(), getDriverInformation());
        getUtilUserShareProperty().setGeTuiBindedUserId(userId);

        // The person fetch has its own catch, so a failure here does not fail the login or skip
        // the new tips.
        try {
            HttpResponse hrPerson = new RequestPerson(getActivity()).getCurrentPerson(userId);
            if (hrPerson.isSuccess() && hrPerson.getJsonData().has("userInfo")) {
                Person person = getJSONSerializer().deSerialize(hrPerson.getJsonData().getJSONObject("userInfo"), Person.class);
                if (person != null) {
                    mSQLPersister.persistCurrentPerson(person);
                }
                // Login status is set whenever the reply carries userInfo, even if deserializing
                // yields a null person.
                getUtilUserShareProperty().setLoginStatus(phone, true);
                if (person != null) {
                    application.setAccountStatus(person.getCheckStatus());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The new-tip badges of this user, as ActivityBindAccount loads them after its login.
        HttpResponse hrTips = new RequestMessage(getActivity()).getAllNewtip(userId);
        if (hrTips.isSuccess()) {
            MyUtilUseShareProperty sp = new MyUtilUseShareProperty(getActivity());
            // Flags are cleared first so tips from an earlier user do not linger. A nodes value of
            // "a,b" sets tips a and b to 1, and an empty or missing value leaves none.
            sp.cleanNewTip();
            String newTips = hrTips.getJsonResult().optString("nodes", "");
            if (!"".equals(newTips)) {
                for (String tip : newTips.split(",")) {
                    sp.setNewtip(tip, 1);
                }
            }
        }
    }

    /**
     * Builds the device report as a JSON string. A JSONException stops adding the remaining fields
     * and is only logged, so a partial object is still returned.
     */
    public String getDriverInformation() {
        JSONObject data = new JSONObject();
        try {
            data.put("SDKVersion", android.os.Build.VERSION.SDK_INT);
            data.put("APPVersionCode", mUtilEnvironment.getCurrentVersionCode());
            data.put("APPVersionName", mUtilEnvironment.getCurrentVersionName());
            data.put("SDKRelease", android.os.Build.VERSION.RELEASE);
            data.put("Model", android.os.Build.MODEL);
            data.put("Manufacturer", android.os.Build.MANUFACTURER);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data.toString();
    }
}
