/*
 * Runs the launch screen: it prepares first-run state, shows the layout, and once storage
 * permission is available it loads the most recently logged-in account from the local database on
 * a background task. If that account is still marked logged in, it restores it into the
 * Application and refreshes the profile, VIP data and IM login. It then reports the app opening
 * and requests a launch ad, whose result decides whether to go straight to ActivityMain or to show
 * the ad with a countdown. mHandler drives that countdown, and every exit path (countdown end,
 * failed ad request, skip, ad click) ends in startActivityMain. The activity also receives WeChat
 * SDK callbacks and toasts the response code.
 */
package com.evsavia.appointment.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.evsavia.appointment.R;
import com.evsavia.appointment.common.AppComponent;
import com.evsavia.appointment.common.Application;
import com.evsavia.appointment.common.MyUtilUseShareProperty;
import com.evsavia.appointment.common.Mylog;
import com.evsavia.appointment.model.Account;
import com.evsavia.appointment.model.Person;
import com.evsavia.appointment.model.Vip;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestComment;
import com.evsavia.appointment.net.RequestMessage;
import com.evsavia.appointment.net.RequestPerson;
import com.evsavia.appointment.service.ServiceUpdateAPP;
import com.evsavia.appointment.util.Util;
import com.evsavia.appointment.util.UtilImageLoader;
import com.evsavia.appointment.util.UtilSecurity;
import com.evsavia.appointment.util.UtilZhugeSDK;
import com.evsavia.appointment.view.MyFontTextView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.dalvoro.framework.service.ServiceCommitException;
import com.dalvoro.framework.util.UtilEnvironment;
import com.dalvoro.framework.util.view.inject.InjectId;
import com.dalvoro.framework.util.view.inject.Injector;
import com.dalvoro.frameworkxt.android.model.SQLException;
import com.dalvoro.frameworkxt.android.model.SQLPersister;
import com.dalvoro.frameworkxt.serializer.json.JSONEntity;
import com.dalvoro.frameworkxt.serializer.json.JSONField;

import java.util.List;

import javax.inject.Inject;

public class ActivityInitializing extends BaseActivity implements IWXAPIEventHandler {

    /**
     * Message codes handled by mHandler: MESSAGE_AD shows the ad and starts the countdown, and
     * MESSAGE_TIME carries the seconds still to show in arg1.
     */
    public static final int MESSAGE_AD = 1;
    public static final int MESSAGE_TIME = 2;

    @InjectId(id = R.id.id_0)
    FrameLayout frameAD;
    @InjectId(id = R.id.id_1)
    ImageView imageView;
    @InjectId(id = R.id.id_2)
    MyFontTextView textDismiss;
    ViewGroup viewAD;

    @Inject
    MyUtilUseShareProperty mShareProperty;
    @Inject
    UtilEnvironment mUtilEnvironment;
    @Inject
    SQLPersister mSQLPersister;
    @Inject
    UtilSecurity mUtilSecurity;
    @Inject
    UtilImageLoader mUtilImageLoader;
    @Inject
    IWXAPI api;

    /**
     * Written by RequestADImage on its background thread and read later on the main thread by
     * mHandler and startADActivity; it stays null if the request fails or returns nothing
     * decodable.
     */
    AD ad;

    /**
     * Trace of the countdown: MESSAGE_AD at t=0 shows "跳过(3)" if there is an ad and queues
     * MESSAGE_TIME(arg1=3) for t=1. Each tick then shows arg1 and queues arg1-1 a second later, so
     * the label reads 3, 2, 1, 0 at t=1..4, and arg1=-1 at t=5 leaves for the main screen.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_AD: {
                    if (ad != null) {
                        // The ad frame only becomes visible in onLoadingComplete, so a failed or
                        // cancelled image load leaves it hidden while the countdown still runs.
                        mUtilImageLoader.getImageLoader().displayImage(Util.wrapImageUrlByFilename(ad.imageName), imageView, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                frameAD.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {

                            }
                        });
                        textDismiss.setText("跳过(3)");
                    }
                    // The countdown is queued even when ad is null, so a successful request with
                    // no usable ad still holds this screen for the full countdown before leaving.
                    Message message = mHandler.obtainMessage(MESSAGE_TIME);
                    message.arg1 = 3;
                    mHandler.sendMessageDelayed(message, 1000);
                    return true;
                }
                case MESSAGE_TIME:
                    // A negative count is the end signal; the 0 tick is still displayed before it
                    // arrives.
                    if (msg.arg1 < 0) {
                        finish();
                        startActivityMain();
                    } else {
                        textDismiss.setText(String.format("跳过(%1$d)", msg.arg1));
                        Message message = mHandler.obtainMessage(MESSAGE_TIME);
                        message.arg1 = msg.arg1 - 1;
                        mHandler.sendMessageDelayed(message, 1000);
                    }
                    return true;
            }
            // Returning false for any other code lets the Handler fall through to its own
            // handleMessage.
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Done before the view and data loading so later reads of the shared properties see the
        // initialised state.
        if (mShareProperty.isReInstalledApplication()) {
            mShareProperty.setInitApplication();
        }
        initializingView();
        // If requestStore() returns true, loading starts after a 1 s delay; otherwise nothing
        // loads here and onRequestPermissionsResult schedules initializingData once the storage
        // permission is granted.
        if (getUtilPermission().requestStore()) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    initializingData();
                }
            }, 1000);
        }
        // Hands the launch intent to the WeChat API with this activity as handler, which is how
        // onReq and onResp get called.
        api.handleIntent(getIntent(), this);
        // The analytics event is sent only on the first open of the day, as reported by the user
        // share property.
        if (getUtilUserShareProperty().isTodayFirstOpen()) {
            UtilZhugeSDK.track(this, "每日首次活跃统计");
        }
    }

    @Override
    protected void inject(AppComponent component) {
        super.inject(component);
        // Fills the @Inject fields through the Dagger component after the base class has injected
        // its own.
        component.inject(this);
    }

    @Override
    protected void initializingView() {
        setContentView(R.layout.activity_initializing);
        // Binds the @InjectId view fields, so it must follow setContentView; the ad handler and
        // click handlers rely on these fields.
        Injector.injecting(this);
    }

    @Override
    protected void initializingData() {
        // Checked again because this method is also reached from the permission callback and the
        // delayed runnable in onCreate.
        if (getUtilPermission().requestStore()) {
            executeAsyncTask(new AsyncTask<Void, Void, Account>() {
                @Override
                protected Account doInBackground(Void... params) {
                    Account account = null;
                    try {
                        // Replaces the injected persister with one created on this activity before
                        // querying.
                        mSQLPersister = new SQLPersister(ActivityInitializing.this);
                        // Sorted by last_login_time descending, so the first row is the account
                        // that logged in most recently; an empty or null list leaves account null.
                        List<Account> mList = mSQLPersister.get(Account.class, null, null, null, null, null, "last_login_time DESC", null);
                        if (mList != null && mList.size() > 0) {
                            account = mList.get(0);
                        }
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    return account;
                }

                @Override
                protected void onPostExecute(Account account) {
                    // The session is restored only when the shared properties still mark that
                    // account's phone as logged in; otherwise the profile refresh is skipped but
                    // the open report and ad request below still run.
                    if (account != null && mShareProperty.isLogined(account.getPhone())) {
                        //应用内存赋值
                        ((Application) getApplication()).setAccount(account);
                        //共享配置赋值
                        mShareProperty.setCurrentLoginedAccountId(account.getId());

                        // Profile refresh: reads userInfo from the response data and userVip from
                        // the response result, stores the person's check status, then fetches and
                        // logs in the IM account. Any exception is turned into an exception
                        // response rather than escaping the task.
                        executeAsyncTask(new RequestAsyncTask() {
                            @Override
                            protected HttpResponse doInBackground(String... params) {
                                RequestPerson r = new RequestPerson(getActivity());
                                HttpResponse response;
                                try {
                                    response = r.getCurrentPerson(getAccount().getUserId());
                                    if (response.isSuccess() && response.getJsonData().has("userInfo")) {
                                        Person mPerson = getJSONSerializer().deSerialize(response.getJsonData().getJSONObject("userInfo"), Person.class);
                                        if (mPerson != null) {
                                            if (response.getJsonResult().has("userVip")) {
                                                Vip vip = getJSONSerializer().deSerialize(response.getJsonResult().getJSONObject("userVip"), Vip.class);
                                                if (vip != null) {
                                                    mPerson.setVip(vip);
                                                }
                                            }
                                            Application mApplication = (Application) getApplication();
                                            mApplication.setAccountStatus(mPerson.getCheckStatus());
                                            // The response is reassigned here, so when the profile
                                            // step succeeds the task returns the IM-account
                                            // response rather than the profile one.
                                            response = new RequestMessage(getActivity()).getHuanXinIMAccount(mPerson.getUserId());
                                            if (response.isSuccess()) {
                                                mApplication.loginHuanXinIM(response.getJsonData().getString("userName"), response.getJsonData().getString("password"));
                                            }
                                            UtilZhugeSDK.setupUserBaseInformation(getActivity(), mPerson);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    response = HttpResponse.createException(e);
                                }
                                return response;
                            }
                        });
                    }
                    // Sent whether or not an account was restored above.
                    executeAsyncTask(new RequestAsyncTask() {
                        @Override
                        protected HttpResponse doInBackground(String... params) {
                            RequestComment r = new RequestComment(application);
                            HttpResponse response;
                            try {
                                response = r.openApplication(getAccount().getUserId());
                            } catch (Exception e) {
                                Mylog.printStackTrace(e);
                                response = HttpResponse.createException(e);
                            }
                            return response;
                        }
                    });
                    // Started last, and its outcome alone decides whether the ad is shown or
                    // ActivityMain opens at once.
                    executeAsyncTask(new RequestADImage());
                }
            });
        }
    }

    /**
     * Fetches the launch ad. The background step decodes it into the outer ad field; the result
     * step opens ActivityMain immediately on failure and sends MESSAGE_AD on success.
     */
    class RequestADImage extends RequestAsyncTask {

        @Override
        protected HttpResponse doInBackground(String... params) {
            RequestComment r = new RequestComment(getActivity());
            HttpResponse response = null;
            try {
                response = r.getInitializingADImage();
                if (response.isSuccess()) {
                    // The ad is assigned only on success; on an exception the response is replaced
                    // by an exception response, so onPostExecute takes the failure path.
                    ad = getJSONSerializer().deSerialize(response.getJsonData(), AD.class);
                }
            } catch (Exception e) {
                e.printStackTrace();
                response = HttpResponse.createException(e);
            }
            return response;
        }

        @Override
        protected void onPostExecute(HttpResponse response) {
            if (!response.isSuccess()) {
                finish();
                startActivityMain();
            } else {
                mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_AD));
            }
        }
    }

    /**
     * The view is disabled to block repeat taps, and the pending countdown messages are removed so
     * the handler cannot also open ActivityMain. The main screen is started first and the ad
     * target second, and this activity finishes only after a 3 s delay.
     */
    public void onClickAD(View view) {
        view.setEnabled(false);
        mHandler.removeMessages(MESSAGE_AD);
        mHandler.removeMessages(MESSAGE_TIME);

        startActivityMain();
        startADActivity();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 3000);
    }


    /**
     * Chooses the target screen from ad.type; a null ad or a type matching none of these branches
     * starts nothing, leaving only ActivityMain open after onClickAD.
     */
    void startADActivity() {
        if (ad != null) {
            if ("VIP".equals(ad.type)) {
                Bundle bundle = new Bundle();
                startActivity(ActivityVIP.class, bundle);
                overridePendingTransition(0, 0);
            } else if ("URL".equals(ad.type)) {
                Bundle bundle = new Bundle();
                bundle.putString("com.dalvoro.framework.common.URL", ad.url);
                bundle.putString("com.dalvoro.framework.common.TITLE", ad.title);
                startActivity(ActivityWebView.class, bundle);
                overridePendingTransition(0, 0);
            } else if ("商品".equals(ad.type)) {
                Bundle bundle = new Bundle();
                bundle.putInt("com.dalvoro.framework.common.ID", ad.targetId);
                // Goods and event ads both open ActivityPartyDetail with the same ID key and
                // differ only in the TYPE extra.
                bundle.putInt("com.dalvoro.framework.common.TYPE", ActivityPartyDetail.TYPE_EXCHANGE);
                startActivity(ActivityPartyDetail.class, bundle);
                overridePendingTransition(0, 0);
            } else if ("活动".equals(ad.type)) {
                Bundle bundle = new Bundle();
                bundle.putInt("com.dalvoro.framework.common.ID", ad.targetId);
                bundle.putInt("com.dalvoro.framework.common.TYPE", ActivityPartyDetail.TYPE_PARTY);
                startActivity(ActivityPartyDetail.class, bundle);
                overridePendingTransition(0, 0);
            } else if ("专题".equals(ad.type)) {
                Bundle bundle = new Bundle();
                bundle.putInt("com.dalvoro.framework.common.ID", ad.targetId);
                startActivity(ActivitySpecialDetail.class, bundle);
                overridePendingTransition(0, 0);
            }
        }

    }

    /**
     * Cancels the countdown first so a queued tick cannot run startActivityMain a second time.
     */
    public void onClickDismiss(View view) {
        view.setEnabled(false);
        mHandler.removeMessages(MESSAGE_AD);
        mHandler.removeMessages(MESSAGE_TIME);
        finish();
        startActivityMain();
    }

    /**
     * Shared exit path; besides opening ActivityMain it also starts the app-update and
     * exception-commit services each time it runs.
     */
    public void startActivityMain() {
        startActivity(ActivityMain.class);
        overridePendingTransition(0, 0);
        startService(new Intent(this, ServiceUpdateAPP.class));
        startService(new Intent(this, ServiceCommitException.class));
    }

    @Override
    protected void onDestroy() {
        // Removes queued countdown messages so no tick calls finish or startActivityMain after the
        // activity is gone.
        mHandler.removeMessages(MESSAGE_AD);
        mHandler.removeMessages(MESSAGE_TIME);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the WRITE_EXTERNAL_STORAGE entry in the result arrays is acted on; other
        // permissions in the same request are ignored.
        if (requestCode == REQUEST_PERMISSION_STORE) {
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                int grantResult = grantResults[i];
                if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    if (grantResult == PackageManager.PERMISSION_GRANTED) {
                        // On a grant, loading is rescheduled 1.5 s later on the base class
                        // handler, which then runs initializingData's own permission check again.
                        getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                initializingData();
                            }
                        }, 1500);
                    } else {
                        // On a denial the screen closes without opening ActivityMain.
                        toast("程序被拒绝访问储蓄卡.");
                        finish();
                    }
                }
            }
        }
    }

    /**
     * Marks the phone of the most recently logged-in account as not logged in. It builds a new
     * persister and share property on the application context, replacing the activity's fields,
     * and prints and swallows any exception.
     */
    class CleanAutoLoginStatus implements Runnable {
        @Override
        public void run() {
            try {
                mSQLPersister = new SQLPersister(getApplicationContext());
                mShareProperty = new MyUtilUseShareProperty(getApplicationContext());
                List<Account> mList = mSQLPersister.get(Account.class, null, null, null, null, null, "last_login_time DESC", null);
                if (mList != null && mList.size() > 0) {
                    mShareProperty.setLoginStatus(mList.get(0).getPhone(), false);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * JSON mapping of the launch ad; several keys map to fields with different names (coverImage
     * to imageName, createTime to date, targetUrl to url).
     */
    @JSONEntity
    public static class AD {
        @JSONField(name = "id", type = JSONField.TYPE_INTEGER)
        Integer id;
        @JSONField(name = "createTime", type = JSONField.TYPE_LONG)
        Long date;
        @JSONField(name = "coverImage", type = JSONField.TYPE_STRING)
        String imageName;
        @JSONField(name = "title", type = JSONField.TYPE_STRING)
        String title;
        @JSONField(name = "status", type = JSONField.TYPE_STRING)
        String status;
        @JSONField(name = "type", type = JSONField.TYPE_STRING)
        String type;
        @JSONField(name = "targetId", type = JSONField.TYPE_INTEGER)
        Integer targetId;
        @JSONField(name = "targetUrl", type = JSONField.TYPE_STRING)
        String url;
    }

    /**
     * WeChat requests are accepted with no action.
     */
    @Override
    public void onReq(BaseReq req) {
    }

    /**
     * Maps the WeChat response code to a short text shown as a long toast; any code other than OK,
     * user-cancel or auth-denied shows the unknown text.
     */
    @Override
    public void onResp(BaseResp resp) {
        String result;
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                result = "errcode success";
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                result = "errcode cancel";
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                result = "errcode deny";
                break;
            default:
                result = "errcode unknown";
                break;
        }
        Toast.makeText(this, result, Toast.LENGTH_LONG).show();

    }
}
