/*
 * Shows a help page in a WebView: initializingView builds the view and enables JavaScript, then
 * initializingData loads the address from Util.urlCoinHelp(), so the view must exist before
 * loading.
 */
package com.evsavia.appointment.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evsavia.appointment.R;
import com.evsavia.appointment.util.Util;

/** 易元说明页 */
public class ActivitySupportGiftHelp extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initializingView();
		initializingData();
	}

	WebView mWebView;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void initializingView() {
		setContentView(R.layout.activity_support_gift_help);

		mWebView = (WebView) this.findViewById(R.id.id_0);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// an external browser.
		mWebView.setWebViewClient(new WebViewClient());

		// 启用javascript
		mWebView.getSettings().setJavaScriptEnabled(true);
	}

	@Override
	protected void initializingData() {
		mWebView.loadUrl(Util.urlCoinHelp());
	}
}
