/*
 * Settings screen whose click handlers open other screens, start system intents, or run background
 * tasks that show a loading dialog before they start and dismiss it when they finish. A new-tip
 * marker beside the toolbar's left button is refreshed once after creation and again whenever a
 * changed preference key maps to a new-tip entry. Logout runs in the background: it clears tip
 * data, logs out of chat, unbinds the push id, resets the badge, login status and account, then
 * finishes the screen after 300 ms and posts a logout event on the bus. Cache cleaning clears
 * cached responses first, then deletes the files under the video, image-loader, image-pool and
 * VCR-pool locations.
 */
package com.evsavia.appointment.activity;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.evsavia.appointment.R;
import com.evsavia.appointment.common.AppComponent;
import com.evsavia.appointment.common.Application;
import com.evsavia.appointment.common.ExceptionAccount;
import com.evsavia.appointment.common.MyUtilUseShareProperty;
import com.evsavia.appointment.common.Mylog;
import com.evsavia.appointment.model.Account;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAccount;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestCommon;
import com.evsavia.appointment.util.MyUtilExternalStore;
import com.evsavia.appointment.util.UtilBus;
import com.evsavia.appointment.util.UtilCacheRequest;
import com.evsavia.appointment.util.UtilImageLoader;
import com.rda.rdabadger.RDABadger;
import com.dalvoro.framework.util.UtilEnvironment;
import com.dalvoro.framework.util.UtilExternalStore;
import com.dalvoro.framework.util.UtilToastBroadcast;
import com.dalvoro.frameworkxt.android.util.UtilAsyncTask;
import com.dalvoro.frameworkxt.android.util.UtilSystemIntent;

import java.io.File;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivitySetting extends BaseActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    View rootView;
    /**
     * Set in initializingView and read by setNewtipAll, so it is null until the layout has been
     * inflated.
     */
    View viewNewtip;

    //region 依赖注入
    @Inject
    UtilImageLoader mUtilImageLoader;
    @Inject
    UtilEnvironment mUtilEnvironment;
    @Inject
    MyUtilUseShareProperty mMyUtilUseShareProperty;
    /**
     * Both fields come from one provider in the members injector; whether they hold the same
     * object depends on that provider's scope.
     */
    @Inject
    MyUtilUseShareProperty mShareProperty;
    @Inject
    MyUtilExternalStore mMyUtilExternalStore;
    @Inject
    UtilBus mUtilBus;
    //endregion

    //region 创建一个临时文件夹来存储视频文件
    File cacheVideoFolder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the files under this "vcrs" folder are deleted by cache cleaning; the folder itself
        // stays.
        cacheVideoFolder = new File(new UtilExternalStore(this).getExternalDirectory(), "vcrs");
        // The view must be set up before the data, because UpdateNewtipAsyncTask ends by touching
        // viewNewtip.
        initializingView();
        initializingData();
    }

    @Override
    protected void inject(AppComponent component) {
        super.inject(component);
        // Runs after the base injection so the fields declared here are filled on top of
        // BaseActivity's.
        component.inject(this);
    }

    @Override
    public void initializingView() {
        setContentView(R.layout.activity_setting);
        // The marker is found by position: child index 1 of the parent of the left toolbar button,
        // so reordering that layout changes which view is shown or hidden.
        viewNewtip = ((ViewGroup) findViewById(R.id.view_model_toptoolbar_button_left_dalvoro).getParent()).getChildAt(1);
    }

    @Override
    protected void initializingData() {
        executeAsyncTask(new UpdateNewtipAsyncTask());
    }

    public void onClickAbout(View view) {
        startActivity(ActivityAbout.class);
    }

    public void onClickService(View view) {
        UtilSystemIntent.dialing(this, "4000000000");
    }

    public void onClickUpdatePassword(View view) {
        startActivity(ActivityUpdatePassword.class);
    }

    public void onClickBlackList(View view) {
        startActivity(ActivityPersonBlackList.class);
    }

    public void onClickFeedback(View view) {

        executeAsyncTask(new RequestAsyncTask() {

            // Stays null unless some list entry has a "code" key; a successful response without
            // one dismisses the dialog and opens nothing.
            Integer userId;

            @Override
            protected HttpResponse doInBackground(String... params) {
                RequestCommon r = new RequestCommon(ActivitySetting.this.getActivity());
                HttpResponse baseDefaultCustomerServer = null;
                try {
                    baseDefaultCustomerServer = r.getBaseDefaultCustomerServer();
                    if (baseDefaultCustomerServer.isSuccess()) {
                        JSONArray ja = baseDefaultCustomerServer.getJsonDataList();
                        JSONObject jo;
                        // The first entry with "code" wins, e.g. [{"name":"a"},{"code":"12"}]
                        // gives userId 12; a non-numeric code throws and is caught below.
                        for (int i = 0; i < ja.length(); i++) {
                            jo = ja.getJSONObject(i);
                            if (jo.has("code")) {
                                userId = Integer.valueOf(jo.getString("code"));
                                break;
                            }
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure, including a JSON or number error, becomes an error response, so
                    // onPostExecute can branch on isSuccess alone.
                    baseDefaultCustomerServer = HttpResponse.createException(e);
                }
                return baseDefaultCustomerServer;
            }

            @Override
            protected void onPostExecute(HttpResponse result) {
                dismissLoading();
                if (!result.isSuccess()) {
                    alert(result);
                } else if (userId != null) {
                    Bundle extras = new Bundle();
                    extras.putInt("com.dalvoro.framework.common.ID", userId);
                    ActivitySetting.this.startActivity(ActivityChat.class, extras);
                }

            }

            @Override
            protected void onPreExecute() {
                showLoading(R.string.string_dialog_requesting, false);
            }
        });

    }

    public void onClickCleanCache(View view) {
        // Cached responses are cleared on the calling thread, before the file-deleting task
        // starts.
        new UtilCacheRequest(getActivity()).cleanResponse();
        executeAsyncTask(new AsyncTaskCleanCache());
    }

    public void onClickEvaluation(View view) {
        UtilSystemIntent.openAPPDetailFromMarket(this, "com.evsavia.appointment");
    }

    public void onClickLogout(View view) {

        // Blocks a second tap while the logout task runs; the button is not re-enabled here
        // because the screen finishes afterwards.
        view.setEnabled(false);
        UtilAsyncTask.executeAsyncTask(new RequestAsyncTask() {

            Account account;

            @Override
            protected HttpResponse doInBackground(String... params) {
                RequestAccount r = new RequestAccount(ActivitySetting.this.getActivity());
                HttpResponse hr = null;
                Application application = (Application) getApplication();
                try {

                    // If no account is logged in, getAccount throws, control skips to the catch,
                    // and the finally block still clears local state.
                    account = ActivitySetting.this.getAccount();
                    // 退出时清除提示相关数据
                    mMyUtilUseShareProperty.cleanNewTip();
                    // 退出时环信IM
                    ((Application) getApplication()).logoutHuanXinIM();

                    // 退出时取消绑定个推
                    hr = r.unbingGetuiCID(account.getUserId());
                    // The badge, login status and push id are cleared here only when unbinding
                    // succeeds; the finally block repeats them on every path.
                    if (hr.isSuccess()) {
                        // 退出时清理通知角标
                        RDABadger.makeBadger(getBaseContext()).count(0);
                        try {
                            application.getUtilUseShareProperty().setLoginStatus(getAccount().getPhone(), false);
                            application.getUtilUseShareProperty().setGeTuiBindedUserId(Integer.MIN_VALUE);
                        } catch (ExceptionAccount exceptionAccount) {
                        } finally {
                            application.setAccount(null);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    hr = HttpResponse.createException(e);
                } finally {
                    // 退出时设置数据
                    RDABadger.makeBadger(getBaseContext()).count(0);
                    try {
                        // getAccount throws ExceptionAccount once the success branch above has
                        // cleared the login; the catch then skips what that branch already did
                        if (getAccount() != null) application.getUtilUseShareProperty().setLoginStatus(getAccount().getPhone(), false);
                        //退出时重置唯一ID
                        application.getUtilUseShareProperty().setGeTuiBindedUserId(Integer.MIN_VALUE);
                    } catch (ExceptionAccount exceptionAccount) {
                    } finally {
                        application.setAccount(null);
                    }
                }
                // The result is only used to end the dialog; onPostExecute finishes the screen and
                // posts the logout event even for an error response.
                return hr;
            }

            @Override
            protected void onPostExecute(HttpResponse result) {
                dismissLoading();
                // After 300 ms the screen finishes, the toast is sent and tips are cleared; the
                // bus event is then queued with post so it runs after this runnable has returned.
                ActivitySetting.this.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        finish();
                        UtilToastBroadcast.sendPublicToast(getBaseContext(), "账号退出成功");
                        mShareProperty.cleanNewTip(); //清理未读消息
                        ActivitySetting.this.post(new Runnable() {
                            @Override
                            public void run() {
                                mUtilBus.post(new UtilBus.EvenLogout(null));
                            }
                        });
                    }
                }, 300);
            }

            @Override
            protected void onPreExecute() {
                showLoading("正在退出 请稍后", false);
            }
        });
    }

    /**
     * Shows the marker when newtip is true and it is not yet visible, and hides it as INVISIBLE,
     * keeping its space, when newtip is false; e.g. true with the marker already visible changes
     * nothing.
     */
    public void setNewtipAll(boolean newtip) {
        if (!(newtip && viewNewtip.getVisibility() == View.VISIBLE))
            viewNewtip.setVisibility(newtip ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // A null result means the key is unrelated to tips and is ignored; otherwise the marker is
        // recomputed from hasNewtip rather than from the single changed value.
        String newtip = mMyUtilUseShareProperty.getChangedNewtip(key);
        if (newtip != null)
            setNewtipAll(mMyUtilUseShareProperty.hasNewtip());
    }

    /**
     * Deletes cached media in the background behind a loading dialog, then shows a success toast.
     */
    class AsyncTaskCleanCache extends RequestAsyncTask {


        @Override
        protected HttpResponse doInBackground(String... params) {
            long time = System.currentTimeMillis();
            cleanCacheFolder(cacheVideoFolder);
            mUtilImageLoader.cleanCache();
            cleanCacheFolder(new File(mMyUtilExternalStore.getImagePoolPath()));
            cleanCacheFolder(new File(mMyUtilExternalStore.getVCRPoolPath()));
            // When deletion takes under 500 ms, the result comes from RequestAsyncTask's own
            // doInBackground; otherwise a fixed success response is built. onPostExecute ignores
            // it either way.
            if ((System.currentTimeMillis() - time) < 500) {
                return super.doInBackground(params);
            }
            return new HttpResponse("success", "");
        }

        /**
         * Recursive delete of files only: directories are walked but kept, a missing path does
         * nothing, a null listing is skipped, and a failed delete is not reported.
         */
        void cleanCacheFolder(File file) {
            if (file.exists()) {
                if (file.isDirectory()) {
                    File[] files = file.listFiles();
                    if (files != null) {
                        for (File f : files) {
                            cleanCacheFolder(f);
                        }
                    }
                } else {
                    Mylog.info(file.getAbsolutePath());
                    file.delete();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            showLoading(R.string.string_dialog_cleanning_cache, false);
        }

        @Override
        protected void onPostExecute(HttpResponse result) {
            dismissLoading();
            toast(R.string.string_success_cleannig_cache);
        }
    }

    /**
     * The background step does no work; the task only moves the marker refresh into onPostExecute,
     * which runs on the UI thread after onCreate has finished.
     */
    class UpdateNewtipAsyncTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... voids) {
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            setNewtipAll(mMyUtilUseShareProperty.hasNewtip());
        }
    }

}
