/*
 * Shows a membership page in a WebView and lets the page call back into the activity to log in,
 * buy, verify or dial. onCreate sets up three social-share clients, configures the WebView, and
 * then runs MyAsyncTask. That task loads the account when one is logged in, builds the page URL,
 * fetches share text and downloads a share icon, which extractThumbNail shrinks. onPostExecute
 * records the page host in mPageHosts and loads the page; the WebViewClient keeps links to
 * recorded hosts inside the WebView and sends other web links to an external viewer. mPerson, the
 * share strings and bitmap are filled by the task and read later by the JavaScript callbacks and
 * the share sheet, which skip their work while mPerson is null.
 */
package com.evsavia.appointment.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evsavia.appointment.R;
import com.evsavia.appointment.common.AppComponent;
import com.evsavia.appointment.common.MyUtilUseShareProperty;
import com.evsavia.appointment.common.Mylog;
import com.evsavia.appointment.model.Person;
import com.evsavia.appointment.model.Vip;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAccount;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestComment;
import com.evsavia.appointment.util.Util;
import com.evsavia.appointment.util.UtilAPIQQ;
import com.evsavia.appointment.util.UtilAPISina;
import com.evsavia.appointment.util.UtilAPIWeiXin;
import com.evsavia.appointment.util.UtilBus;
import com.evsavia.appointment.view.MyViewProgressBar;
import com.rey.material.app.BottomSheetDialog;
import com.squareup.otto.Subscribe;
import com.dalvoro.framework.control.DialogGenerator;
import com.dalvoro.framework.control.DialogGeneratorFragment;
import com.dalvoro.framework.util.UtilDateTime;
import com.dalvoro.framework.util.view.inject.InjectId;
import com.dalvoro.framework.util.view.inject.Injector;
import com.dalvoro.frameworkxt.android.common.MyOnClickListener;
import com.dalvoro.frameworkxt.android.util.UtilFile;
import com.dalvoro.frameworkxt.android.util.UtilSystemIntent;
import com.dalvoro.frameworkxt.serializer.json.JSONEntity;
import com.dalvoro.frameworkxt.serializer.json.JSONField;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashSet;
import java.util.Set;

import javax.inject.Inject;

import org.json.JSONObject;

public class ActivityVIP extends BaseActivity {
    /**
     * Marker event with no data; onVerifyEvent reacts to it by loading the completion page for
     * selectedVipId.
     */
    public static class EventVerifySuccess {
    }

    /**
     * Share thumbnail decoded from the downloaded icon, fitting within 128 by 128; it stays null
     * when no icon was fetched or decoding failed.
     */
    Bitmap bitmap;
    /**
     * title, description and descriptionSMS are each set only when the share response holds the
     * matching key, so any of them can stay null.
     */
    String title;
    String description;
    String descriptionSMS;
    /**
     * Full image URL built from the "imageName" key; when it is non-null the icon is downloaded,
     * and QQ sharing receives this URL directly.
     */
    String shareIconUrl;
    String appName;

    /**
     * Read from the launching intent: 0 when extras exist but lack the key, null when there are no
     * extras at all.
     */
    Integer paramsVipId;
    /**
     * Last vip id the page passed to onClickVerify; onVerifyEvent puts it into the completion URL,
     * so the page must call onClickVerify before verification finishes.
     */
    Integer selectedVipId;

    @InjectId(id = R.id.id_0)
    MyViewProgressBar progressBar;

    @InjectId(id = R.id.id_1)
    WebView mWebView;
    UtilAPIWeiXin mUtilWeiXinAPI;
    UtilAPIQQ mUtilAPIQQ;
    UtilAPISina mUtilAPISina;

    @Inject
    MyUtilUseShareProperty mMyUtilUseShareProperty;
    @Inject
    UtilDateTime mUtilDataTime;
    @Inject
    UtilBus mUtilBus;

    /**
     * Account loaded by MyAsyncTask; it stays null when nobody is logged in or the lookup failed,
     * and purchaseVip, onClickVerify, onVerifyEvent and the share sheet then do nothing.
     */
    Person mPerson;

    // hosts of the pages this activity loads itself
    final Set<String> mPageHosts = new HashSet<String>();

    /**
     * Only the lowercased host is kept, so scheme, port, path and letter case play no part later;
     * a URL without a host, such as a tel: link, adds nothing.
     */
    private void addPageHost(String url) {
        String host = Uri.parse(url).getHost();
        if (host != null) {
            mPageHosts.add(host.toLowerCase());
        }
    }

    private boolean isPageHost(String url) {
        String host = Uri.parse(url).getHost();
        return host != null && mPageHosts.contains(host.toLowerCase());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bd = getIntent().getExtras();
        if (bd != null) {
            paramsVipId = bd.getInt("com.dalvoro.framework.common.ID", 0);
        }

        appName = getResources().getString(R.string.app_name);

        mUtilWeiXinAPI = new UtilAPIWeiXin(getActivity(), null);
        mUtilWeiXinAPI.registerApp("YOUR_WEIXIN_APP_ID");

        mUtilAPIQQ = new UtilAPIQQ(getActivity(), "YOUR_QQ_APP_ID");
        mUtilAPISina = new UtilAPISina(getActivity(), null, "YOUR_SINA_APP_KEY");
        mUtilAPISina.registerApp();

        // initializingView must run first, because the task's onPostExecute uses mWebView and
        // progressBar, which Injector assigns there.
        initializingView();
        initializingData();

        // Paired with unregister in onDestroy; the @Subscribe methods receive events only between
        // these two calls.
        mUtilBus.register(this);
    }


    @Override
    protected void inject(AppComponent pComponent) {
        // Fills the @Inject fields; mUtilBus is used at the end of onCreate, so this injection has
        // to have happened by then.
        super.inject(pComponent);
        pComponent.inject(this);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void initializingView() {
        setContentView(R.layout.activity_vip);
        // Views are looked up only after setContentView has inflated the layout, so the @InjectId
        // fields can find their ids.
        Injector.injecting(this);

        final WebSettings setting = mWebView.getSettings();
        setting.setPluginState(WebSettings.PluginState.ON);
        setting.setLoadWithOverviewMode(true);
        setting.setUseWideViewPort(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // exposes the @JavascriptInterface methods to the page as "Native"
        mWebView.addJavascriptInterface(this, "Native");
        // Every URL the page tries to open comes here, and the method always returns true, so the
        // WebView never navigates by itself. tel: links open the dialer, http/https links on a
        // recorded host load in this WebView, other web links go to an external ACTION_VIEW
        // handler, and any other scheme is ignored.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, String url) {
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL,
                            Uri.parse(url));
                    startActivity(intent);
                } else if (url.startsWith("http:") || url.startsWith("https:")) {
                    if (isPageHost(url)) {
                        view.loadUrl(url);
                    } else {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Hides the progress bar 300 ms after each page finishes; the visibility check
                // makes repeated hides harmless.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (progressBar.getVisibility() != View.GONE) {
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                }, 300);
            }
        });
    }

    /**
     * Called by page script as Native.onClickLogin(); the WebView runs these interface methods on
     * its own bridge thread, not on the main thread.
     */
    @JavascriptInterface
    public void onClickLogin() {
        loginAccount();
    }

    @JavascriptInterface
    public void purchaseVip(String vipId) {
        if (mPerson != null) {
            if (mPerson.getCheckIDCard() != null) {
                switch (mPerson.getCheckIDCard()) {
                    case 1:
                    case 3:
                        Bundle bd = new Bundle();
                        bd.putString("com.dalvoro.framework.common.ID", vipId);
                        startActivity(ActivityVIPRequest.class,
                                17446, bd);
                        return;
                }
            }
            Bundle bd = new Bundle();
            bd.putInt("com.dalvoro.framework.common.ID", mPerson.getUserId());
            startActivity(ActivityAccountVerify.class, bd);
        }
    }

    @JavascriptInterface
    public void onClickDialing() {
        // Only posts to the handler; the dialog is built in the handler's callback on the thread
        // that created the activity, since page calls arrive on the bridge thread.
        handler.sendEmptyMessage(1);
    }

    @JavascriptInterface
    public void onClickVerify(Integer vipId) {
        // Stored before the mPerson check, so the id is kept even when no account is loaded.
        selectedVipId = vipId;
        if (mPerson != null) {
            Bundle bd = new Bundle();
            bd.putInt("com.dalvoro.framework.common.ID", mPerson.getUserId());
            // Adds a true flag keyed by the verify class name, which the verification path in
            // purchaseVip does not send.
            bd.putBoolean(ActivityAccountVerify.class.getName(), true);
            startActivity(ActivityAccountVerify.class, bd);
        }
    }

    @Override
    public void initializingData() {
        // Also rerun after a login event and after an OK result for request 17446, so each reload
        // fetches account and share data again and reloads the page.
        executeAsyncTask(new MyAsyncTask());
    }

    /**
     * Runs the account and share requests off the main thread and keeps pageUrl for onPostExecute.
     */
    class MyAsyncTask extends RequestAsyncTask {
        String pageUrl;

        @Override
        protected HttpResponse doInBackground(String... params) {
            RequestAccount rc = new RequestAccount(getActivity());
            RequestComment r = new RequestComment(getActivity());

            HttpResponse hr = null;
            try {
                if (isLoginAccount()) {
                    hr = rc.getCurrentAccountInfo(getAccount().getUserId());
                    if (hr.isSuccess()) {
                        JSONObject result = hr.getJsonResult();
                        // Person comes from the response's data part, while the vip is read from
                        // its result part under "userVip" and attached only when present.
                        mPerson = getJSONSerializer().deSerialize(hr.getJsonData(), Person.class);
                        if (result.has("userVip")) {
                            Vip vip = getJSONSerializer().deSerialize(result.getJSONObject("userVip"), Vip.class);
                            if (vip != null) {
                                mPerson.setVip(vip);
                            }
                        }

                        // Once pageUrl is built, share failures are only logged and hr stays the
                        // successful account response, so the page still loads without share
                        // content. Only a failure before pageUrl exists replaces hr with an
                        // exception response.
                        try {
                            pageUrl = Util.wrapVipDetail(getAccount().getUserId(), getAccount().getToken());

                            HttpResponse shareResponse = r.getShareVip(getAccount().getUserId());
                            if (shareResponse.isSuccess()) {
                                JSONObject data = shareResponse.getJsonData();
                                if (data.has("title")) {
                                    title = data.getString("title");
                                }
                                if (data.has("shortContent")) {
                                    description = data.getString("shortContent");
                                }
                                if (data.has("messageContent")) {
                                    descriptionSMS = data.getString("messageContent");
                                }
                                if (data.has("imageName")) {
                                    shareIconUrl = Util.wrapImageUrlByFilename(data.getString("imageName"));
                                }

                                if (shareIconUrl != null) {
                                    // The icon always goes to the same cache file name, so each
                                    // run overwrites the previous download.
                                    String path = getUtilExternalStore().getImagePoolPath("cache_file.tmp");
                                    try {
                                        File saveFile = new File(path);
                                        if (saveFile.exists()) {
                                            saveFile.deleteOnExit();
                                            saveFile.createNewFile();
                                        }

                                        URL url = new URL(shareIconUrl);
                                        URLConnection connection = url.openConnection();
                                        HttpURLConnection httpConnection = (HttpURLConnection) connection;

                                        int responseCode = httpConnection.getResponseCode();

                                        // Only a 200 response is copied and decoded; the finally
                                        // block closes the stream and disconnects even if the copy
                                        // throws.
                                        if (responseCode == HttpURLConnection.HTTP_OK) {
                                            InputStream is = httpConnection.getInputStream();
                                            try {
                                                new UtilFile().copyStream(is, new File(path));
                                            } finally {
                                                is.close();
                                                httpConnection.disconnect();
                                            }

                                            // A 128 by 128 box without crop keeps the aspect
                                            // ratio, so the thumbnail's longer side becomes at
                                            // most 128.
                                            bitmap = extractThumbNail(path, 128, 128, false);
                                        }
                                    } catch (Exception e) {
                                        // Icon errors are swallowed here, so a failed download
                                        // leaves bitmap as it was and does not change hr.
                                        e.printStackTrace();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            Mylog.printStackTrace(e);
                            if (pageUrl == null) {
                                hr = HttpResponse.createException(e);
                            }
                        }
                    }
                } else {
                    // Guest path: the page URL is built without user id or token, and a made-up
                    // success response makes onPostExecute load it.
                    pageUrl = Util.wrapVipDetail(null, null);
                    hr = new HttpResponse("success", "");
                }
            } catch (Exception e) {
                e.printStackTrace();
                hr = HttpResponse.createException(e);
            }

            return hr;
        }

        @Override
        protected void onPostExecute(HttpResponse result) {
            // Any failure, including a failed account lookup, shows an alert and loads no page.
            if (!result.isSuccess()) {
                alert(result);
            } else {
                if (pageUrl != null) {
                    // The host is recorded before loading, so links back to the same host stay
                    // inside the WebView.
                    addPageHost(pageUrl);
                    mWebView.loadUrl(pageUrl);
                }
                // A second timed hide, separate from the 300 ms one in onPageFinished; whichever
                // runs first hides the bar and the other finds it already gone.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (progressBar.getVisibility() != View.GONE) {
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                }, 2000);
                // The right toolbar button is shown only when an account is logged in.
                findViewById(R.id.view_model_toptoolbar_button_right_dalvoro).setVisibility(isLoginAccount() ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * The callback ignores msg.what, so any message shows the same confirm dialog. The negative
     * button only closes it, and the positive one starts dialing through a posted runnable.
     * Handler(Callback) binds to the looper of the thread that creates the activity.
     */
    Handler handler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            confirmDialog(R.string.string_uyeo, "此会籍需致电客服人工申请。\n电话: 4000-000-000", R.string.string_negative, R.string.string_positive, new DialogGenerator.DialogListenerConfirm() {
                @Override
                public boolean onClickConfirmNagetive(View v) {
                    return true;
                }

                @Override
                public boolean onClickConfirmPositive(View v) {
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            UtilSystemIntent.dialing(getActivity(), "4000000000");
                        }
                    });
                    return true;
                }
            });

            return true;
        }
    });

    @Override
    public void toolbarBackOnclick(View v) {
        // The toolbar back button and the system back key both step back through WebView history
        // first and leave the activity only when none remains.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.toolbarBackOnclick(v);
        }
    }

    @Override
    public void toolbarForwardOnclick(View v) {
        // The share sheet opens only once an account is loaded, because every share URL carries
        // mPerson's user id.
        if (mPerson != null) {
            final BottomSheetDialog dc = new BottomSheetDialog(getActivity(), R.style.Material_App_BottomSheetDialog);
            // Overridden by the later setCanceledOnTouchOutside(true), so touching outside does
            // dismiss the sheet.
            dc.setCanceledOnTouchOutside(false);
            Window window = dc.getWindow();
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.gravity = Gravity.CENTER;
            dc.getWindow().setAttributes(wlp);
            final View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_share_vip, null);
            view.findViewById(R.id.id_0).setOnClickListener(new MyOnClickListener<BottomSheetDialog>(dc) {
                @Override
                public void onClick(View v) {
                    // Each target passes its own letter code and the user id to wrapVipShare;
                    // title, description and bitmap are whatever MyAsyncTask loaded and may be
                    // null. This button shares with timeline support off, and the next one with it
                    // on.
                    final String shareUrl = Util.wrapVipShare("A", mPerson.getUserId());
                    mUtilWeiXinAPI.setTimelineSupport(false);
                    mUtilWeiXinAPI.sendWebPage(shareUrl, title, description, bitmap);
                    getInitParams(0).dismiss();
                }
            });
            view.findViewById(R.id.id_1).setOnClickListener(new MyOnClickListener<BottomSheetDialog>(dc) {
                @Override
                public void onClick(View v) {
                    final String shareUrl = Util.wrapVipShare("C", mPerson.getUserId());
                    mUtilWeiXinAPI.setTimelineSupport(true);
                    mUtilWeiXinAPI.sendWebPage(shareUrl, title, description, bitmap);
                    getInitParams(0).dismiss();
                }
            });
            view.findViewById(R.id.id_2).setOnClickListener(new MyOnClickListener<BottomSheetDialog>(dc) {
                @Override
                public void onClick(View v) {
                    final String shareUrl = Util.wrapVipShare("D", mPerson.getUserId());
                    // Sina receives the title twice: alone, and joined to the description by a
                    // newline.
                    mUtilAPISina.sendWebPage(title, title + "\n" + description, appName, shareUrl, bitmap);
                    getInitParams(0).dismiss();
                }
            });
            view.findViewById(R.id.id_3).setOnClickListener(new MyOnClickListener<BottomSheetDialog>(dc) {
                @Override
                public void onClick(View v) {
                    final String shareUrl = Util.wrapVipShare("B", mPerson.getUserId());
                    // QQ is given the icon URL rather than the decoded bitmap.
                    mUtilAPIQQ.sendWebPageToQQ(shareUrl, title, description, shareIconUrl, appName, 0);
                    getInitParams(0).dismiss();
                }
            });
            view.findViewById(R.id.id_6).setOnClickListener(new MyOnClickListener<BottomSheetDialog>(dc) {
                @Override
                public void onClick(View v) {
                    getInitParams(0).dismiss();
                }
            });

            dc.setContentView(view);
            dc.setCanceledOnTouchOutside(true);
            showDialogIfActive("com.dalvoro.framework.common.DIALOG", DialogGeneratorFragment.newInstance(dc));
        }
    }

    @Subscribe
    public void onAccountLogin(UtilBus.EventLogin pEventLogin) {
        // The reload is posted to the WebView's UI queue, because Otto delivers events on whatever
        // thread posted them.
        post(mWebView, new Runnable() {
            @Override
            public void run() {
                initializingData();
            }
        });
    }

    @Subscribe
    public void onVerifyEvent(EventVerifySuccess pEventVerifySuccess) {
        if (mPerson != null) {
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Built from a fixed host and port, the user id, the current token and
                        // selectedVipId. The host is recorded first so links inside the completion
                        // page stay in the WebView, and formatting or token errors are only
                        // logged.
                        String url = String.format("%1$s:%2$s/vipInfoDone?uid=%3$d&token=%4$s&flag=Android&vipId=%5$d", "https://h.example", "443", mPerson.getUserId(), getAccount().getToken(), selectedVipId);
                        addPageHost(url);
                        mWebView.loadUrl(url);
                    } catch (Exception ex) {
                        Mylog.printStackTrace(ex);
                    }
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only OK results for 17446, the code purchaseVip uses, reload the data; cancellations and
        // other codes are ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 17446:
                    initializingData();
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mUtilBus.unregister(this);
    }

    // Decodes a downsampled, RGB_565 thumbnail of the image at path, optionally center-cropped to width x height.
    public Bitmap extractThumbNail(final String path, final int height, final int width, final boolean crop) {
        Bitmap bitmap = null;
        final BitmapFactory.Options options = new BitmapFactory.Options();
        try {
            // The first pass only fills outWidth and outHeight, and decodeFile returns no pixels
            // in this mode, so the recycle is just a guard.
            options.inJustDecodeBounds = true;
            bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap != null) {
                bitmap.recycle();
            }

            // beY and beX are source-to-target ratios per axis. Without crop the larger one is
            // used so the whole image fits the box; with crop the smaller one is used so it covers
            // the box. The cast truncates, and results below 1 become 1. Example: a 1000 wide, 600
            // high icon into 128 by 128 without crop gives beY 4.6875 and beX 7.8125, so the
            // sample size is 7.
            final double beY = options.outHeight * 1.0 / height;
            final double beX = options.outWidth * 1.0 / width;
            options.inSampleSize = (int) (crop ? (beY > beX ? beX : beY) : (beY < beX ? beX : beY));
            if (options.inSampleSize <= 1) {
                options.inSampleSize = 1;
            }

            // Keeps raising the sample size until the decoded area, in integer division, is at
            // most 65536 pixels. Example: cropping a 100 wide, 6400 high image gives 1 from the
            // ratios; then 640000, 160000 and 71111 are too large, and 40000 at size 4 stops the
            // loop.
            while (options.outHeight * options.outWidth / options.inSampleSize / options.inSampleSize > 65536) {
                options.inSampleSize++;
            }

            // One side keeps the requested size and the other follows the aspect ratio. For 1000
            // by 600 without crop, beY < beX, so the width is 128 and the height is 128*600/1000,
            // truncated to 76.
            int newHeight = height;
            int newWidth = width;
            if (crop) {
                // With crop the longer side overflows the box: the 100 by 6400 example keeps width
                // 128 and gets height 128*6400/100 = 8192.
                if (beY > beX) {
                    newHeight = (int) (newWidth * 1.0 * options.outHeight / options.outWidth);
                } else {
                    newWidth = (int) (newHeight * 1.0 * options.outWidth / options.outHeight);
                }
            } else {
                if (beY < beX) {
                    newHeight = (int) (newWidth * 1.0 * options.outHeight / options.outWidth);
                } else {
                    newWidth = (int) (newHeight * 1.0 * options.outWidth / options.outHeight);
                }
            }

            options.inJustDecodeBounds = false;
            // The second pass decodes pixels at the chosen sample size; they are then scaled to
            // the exact target and copied to RGB_565, and the intermediate bitmap is recycled.
            bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap != null) {
                Bitmap scale = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
                if (scale != null) {
                    scale = scale.copy(Bitmap.Config.RGB_565, false);
                    bitmap.recycle();
                    bitmap = scale;
                }

                if (crop) {
                    // Center crop: each offset is half the excess on that axis, so the example
                    // starts (8192-128)>>1 = 4032 rows down; the result is copied to RGB_565
                    // again.
                    final Bitmap cropped = Bitmap.createBitmap(bitmap,
                            (bitmap.getWidth() - width) >> 1,
                            (bitmap.getHeight() - height) >> 1, width, height);
                    if (cropped != null) {
                        bitmap.recycle();
                        bitmap = cropped.copy(Bitmap.Config.RGB_565, false);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure returns null instead of throwing, so callers only ever see a null
            // bitmap.
            e.printStackTrace();
            bitmap = null;
        }

        return bitmap;
    }

    @JSONEntity
    public static class VipDescription implements Serializable {
        @JSONField(name = "name", type = JSONField.TYPE_STRING)
        String name;
        @JSONField(name = "id", type = JSONField.TYPE_INTEGER)
        Integer id;
        @JSONField(name = "createTime", type = JSONField.TYPE_LONG)
        Long date;
        @JSONField(name = "price", type = JSONField.TYPE_INTEGER)
        Integer price;
        @JSONField(name = "imgName", type = JSONField.TYPE_STRING)
        String image;

    }
}
