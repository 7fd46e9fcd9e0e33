/*
 * Hosts a WebView that loads a bundled page and exposes this activity to its JavaScript under
 * InvokeTag. The page calls captureImage or captureVideo with the name of a callback function. The
 * name is stored, and a Handler message starts image or video selection. When a camera or picker
 * result returns, the file path is sent back by calling the named JS function and also the page's
 * showImage or showVCR. invokedFunction, imageNameCapture and videoNameCapture hold the state of
 * the latest request.
 */
package com.evsavia.appointment.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalvoro.framework.common.Mylog;
import com.dalvoro.frameworkxt.android.common.MyRunnable;
import com.dalvoro.frameworkxt.android.util.UtilUriMatcher;

public class ActivityJSInvokeJava extends BaseActivity {
    public static final String JSINVOKETAG = "InvokeTag";

    public static String TAG = ActivityJSInvokeJava.class.getSimpleName();
    WebView mWebView;

    /**
     * The callback from the latest JS call. Only one is kept, so a second call overwrites the
     * first.
     */
    String invokedFunction;
    /**
     * JavaScript interface calls arrive off the UI thread. This Handler is built with the
     * activity, so the selection flow runs on the thread that created it. Message 1 means image
     * and 2 means video.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    confirmSelectImage();
                    break;
                case 2:
                    confirmSelectVideo();
                    break;
            }

            return true;
        }
    });

    @SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mWebView = new WebView(this);
        // A plain WebViewClient keeps link navigation inside this WebView instead of opening a
        // browser.
        mWebView.setWebViewClient(new WebViewClient());
        
        WebSettings webSettings = mWebView.getSettings();
        
        // 支持JavaScript脚本
        webSettings.setJavaScriptEnabled(true);
        
        // 注册供JS调用的接口对象，JS中通过 JSINVOKETAG 名称访问其 @JavascriptInterface 方法
        mWebView.addJavascriptInterface(this, JSINVOKETAG);

        setContentView(mWebView);

        // 显示页面
        mWebView.loadUrl("file:///android_asset/js_java_example.html");
    }

    @JavascriptInterface
    public void captureImage(String functionName) {
        invokedFunction = functionName;
        Mylog.info(TAG + " invoke captureImage()");
        Mylog.info("Invoke Function Name = " + invokedFunction);
        // Selection is not started here but handed to the Handler.
        handler.sendEmptyMessage(1);
    }

    @JavascriptInterface
    public void captureVideo(String functionName) {
        invokedFunction = functionName;
        Mylog.info(TAG + " invoke captureImage()");
        Mylog.info("Invoke Function Name = " + invokedFunction);
        handler.sendEmptyMessage(2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Camera image: imageNameCapture was set before the capture started.
                case 17417:
                    Mylog.info(imageNameCapture);
                    // The page is notified twice, once through the stored callback and once
                    // through showImage. Both are posted to the WebView's queue in that order.
                    invokeFuncation(invokedFunction, imageNameCapture);

                    this.mWebView.post(new MyRunnable<String>() {
                        @Override
                        public void run() {
                            // The path is read when the runnable runs, not when it is posted.
                            String imageSrc = UtilUriMatcher.ResourcesScheme.FILE.wrap(imageNameCapture);
                            Mylog.info("Set image src=" + imageSrc);
                            mWebView.loadUrl(String.format("javascript:showImage('%1$s')", imageSrc));
                        }
                    });

                    break;
                case 17416:
                    // Picked image: the path comes from the URI in the returned intent.
                    imageNameCapture = this.getConfirmSelectedImageFilePath(data.getData());
                    Mylog.info(imageNameCapture);
                    invokeFuncation(invokedFunction, imageNameCapture);

                    this.mWebView.post(new MyRunnable<String>() {
                        @Override
                        public void run() {
                            String imageSrc = UtilUriMatcher.ResourcesScheme.FILE.wrap(imageNameCapture);

                            Mylog.info("Set image src=" + imageSrc);
                            mWebView.loadUrl(String.format("javascript:showImage('%1$s')", imageSrc));
                        }
                    });
                    break;
                // Recorded video: videoNameCapture was set before recording started.
                case REQUEST_VIDEO_CAPTURE:
                    Mylog.info(videoNameCapture);
                    invokeFuncation(invokedFunction, videoNameCapture);
                    this.mWebView.post(new MyRunnable<String>() {
                        @Override
                        public void run() {
                            String vcr = UtilUriMatcher.ResourcesScheme.FILE.wrap(videoNameCapture);
                            Mylog.info("Set video src=" + vcr);
                            mWebView.loadUrl(String.format("javascript:showVCR('%1$s')", vcr));
                        }
                    });
                    break;
                case 17424:
                    // Picked video: the path comes from the returned URI.
                    videoNameCapture = this.getConfirmSelectedVideoFilePath(data.getData());
                    Mylog.info(videoNameCapture);
                    invokeFuncation(invokedFunction, videoNameCapture);
                    this.mWebView.post(new MyRunnable<String>() {
                        @Override
                        public void run() {
                            String vcr = UtilUriMatcher.ResourcesScheme.FILE.wrap(videoNameCapture);
                            Mylog.info("Set video src=" + vcr);
                            mWebView.loadUrl(String.format("javascript:showVCR('%1$s')", vcr));
                        }
                    });
                    break;

            }
        }
    }

    /**
     * Posting keeps loadUrl on the WebView's thread. The runnable reads the callback name as
     * parameter 0 and the path as parameter 1. For callback onPick, it loads
     * javascript:onPick('…') with the FILE-wrapped path inside the quotes.
     */
    public void invokeFuncation(String functionName, String image) {

        this.mWebView.post(new MyRunnable<String>(functionName, image) {
            @Override
            public void run() {
                String imageSrc = UtilUriMatcher.ResourcesScheme.FILE.wrap(getInitParams(1));
                mWebView.loadUrl(String.format("javascript:%1$s('%2$s')", getInitParams(0), imageSrc));
            }
        });

    }

    /**
     * 重写Back方法，在WebView回到顶端时离开此页
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps back through the WebView history. Default handling runs only when there
        // is no history left.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
                return true;
            }
        }
        // 如果 WebView 不能返回则交给默认处理，结束 Activity
        return super.onKeyDown(keyCode, event);
    }

}
