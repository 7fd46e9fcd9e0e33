/*
 * Shows one guide page in a WebView. It takes the title and id that ActivityNewUserGuide put in
 * the extras, shows the title in the toolbar and loads the URL that Util.urlNewUserGuide builds
 * from the id. The activity is exposed to page scripts as "Native", so the page can call
 * onClickVip and onClickInviteFriend to open those screens.
 */
package com.evsavia.appointment.activity;

import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.evsavia.appointment.R;
import com.evsavia.appointment.common.Mylog;
import com.evsavia.appointment.util.Util;
import com.evsavia.appointment.view.ViewTopToolBar;

public class ActivityNewUserGuideContent extends BaseActivity {

	private ViewTopToolBar topToolBar;
	private TextView textViewTitle;
	private WebView webView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is set before initializingView so its findViewById calls resolve.
		setContentView(R.layout.activity_new_user_guide_content);
		initializingView();
		initializingData();
	}

	@Override
	protected void initializingView() {
		topToolBar = (ViewTopToolBar) findViewById(R.id.newUserGuideContentTitle);
		textViewTitle = (TextView) findViewById(R.id.view_model_toptoolbar_title_dalvoro); 
		webView = (WebView) findViewById(R.id.newUserGuideContentWebView);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// a browser.
		webView.setWebViewClient(new WebViewClient());
		// Only methods marked @JavascriptInterface are callable from the page, as
		// Native.onClickVip() and Native.onClickInviteFriend().
		webView.addJavascriptInterface(this, "Native");
		webView.getSettings().setJavaScriptEnabled(true);
		WebSettings setting = webView.getSettings();
		
		// 加载插件
		setting.setPluginState(WebSettings.PluginState.ON);
		//自适应屏幕
		setting.setLoadWithOverviewMode(true);
		// Together with overview mode, this fits a wide page to the screen width.
		setting.setUseWideViewPort(true);
	}

	@Override
	protected void initializingData() {
		Bundle extras = getIntent().getExtras();
		textViewTitle.setText(extras.getString(ActivityNewUserGuide.ITEM_TITLE));
		// The extras are expected to be present; the same id builds the URL for both loading and
		// logging.
		webView.loadUrl(Util.urlNewUserGuide(extras.getInt(ActivityNewUserGuide.ITEM_ID)));
		Mylog.info(Util.urlNewUserGuide(extras.getInt(ActivityNewUserGuide.ITEM_ID)));
		webView.getSettings();
	}

	/**
	 * Called from page JavaScript through the Native object.
	 */
	@JavascriptInterface
	public void onClickVip(){
		startActivity(ActivityVIP.class);
	}
	
	@JavascriptInterface
	public void onClickInviteFriend(){
		startActivity(ActivityInviteFriend.class);
	}
}
