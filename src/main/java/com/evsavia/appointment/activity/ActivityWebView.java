/*
 * Loads a web page inside the app. onCreate reads the two extras before building anything.
 * initializingView inflates the layout and binds the annotated views through Injector.injecting.
 * initializingData then fills the toolbar and starts the load, so it has to run after the views
 * are bound.
 */
package com.evsavia.appointment.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.evsavia.appointment.R;
import com.dalvoro.framework.util.view.inject.InjectId;
import com.dalvoro.framework.util.view.inject.Injector;

/**
 * Shows the web page given under URL, with TITLE in the tool bar. Back goes back in the page
 * history first.
 */
public class ActivityWebView extends BaseActivity {

    @InjectId(id = R.id.id_0)
    WebView mWebView;
    @InjectId(id = R.id.view_model_toptoolbar_title_dalvoro)
    TextView textTitle;
    String title;
    String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        // With no extras at all, url and title both stay null.
        if (bundle != null) {
            url = bundle.getString("com.dalvoro.framework.common.URL");
            title = bundle.getString("com.dalvoro.framework.common.TITLE");
        }
        initializingView();
        initializingData();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initializingView() {
        setContentView(R.layout.activity_web_view);
        Injector.injecting(this);
        // Giving the WebView a plain WebViewClient keeps followed links inside this WebView
        // instead of handing them to another app.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.getSettings().setJavaScriptEnabled(true);
    }

    @Override
    protected void initializingData() {
        // When no title was passed, the toolbar keeps whatever text the layout gives it.
        if (title != null) {
            textTitle.setText(title);
        }
        mWebView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // canGoBack is false on the first page, so Back then closes the activity.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
