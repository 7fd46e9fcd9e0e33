/*
 * Shows the help page in a WebView: initializingView sets the layout and enables JavaScript, then
 * initializingData loads the URL from Util.urlHelp, so the view must exist before loading.
 */
package com.evsavia.appointment.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evsavia.appointment.R;
import com.evsavia.appointment.util.Util;

/**
 * 帮助
 *
 */
public class ActivityHelp extends BaseActivity {

    WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initializingView();
        initializingData();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initializingView() {
        setContentView(R.layout.activity_help);
        mWebView = (WebView) findViewById(R.id.id_0);
        // A WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.getSettings().setJavaScriptEnabled(true);
    }

    @Override
    protected void initializingData() {
        mWebView.loadUrl(Util.urlHelp());
    }

}
