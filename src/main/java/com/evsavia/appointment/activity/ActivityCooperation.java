/*
 * Shows a cooperation web page: the layout's WebView gets a default WebViewClient so pages open
 * inside it, JavaScript is enabled, and once the views are built it loads the address from
 * Util.urlCooperation.
 */
package com.evsavia.appointment.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evsavia.appointment.R;
import com.evsavia.appointment.util.Util;

/** 合作页面 */
public class ActivityCooperation extends BaseActivity
{

	WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The WebView must exist before initializingData loads the page.
		initializingView();
		initializingData();
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void initializingView()
	{
		setContentView(R.layout.activity_cooperation);

		mWebView = (WebView) findViewById(R.id.id_0);
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.getSettings().setJavaScriptEnabled(true);
	}

	@Override
	protected void initializingData()
	{
		mWebView.loadUrl(Util.urlCooperation());
	}

}
