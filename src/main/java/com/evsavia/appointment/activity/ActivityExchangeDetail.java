/*
 * Shows one exchange (party) item as a web page. The detail is first fetched over HTTP in a
 * background task, together with the current person from the local database. On success the page
 * URL is built from the party id, user id and app version and loaded into a JavaScript-enabled
 * WebView. The page calls back into the activity through the "Native" bridge to start sign-up,
 * either by support or by payment. A successful order screen returns RESULT_OK, which marks the
 * activity to reload the page on its next resume.
 */
package com.evsavia.appointment.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evsavia.appointment.R;
import com.evsavia.appointment.common.AppComponent;
import com.evsavia.appointment.model.Exchange;
import com.evsavia.appointment.model.MySQLPersister;
import com.evsavia.appointment.model.Person;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestParty;
import com.evsavia.appointment.util.Util;
import com.evsavia.appointment.util.UtilShareDialog;
import com.viewpagerindicator.CirclePageIndicator;
import com.dalvoro.framework.common.Mylog;
import com.dalvoro.framework.util.UtilDateTime;
import com.dalvoro.framework.util.UtilEnvironment;
import com.dalvoro.framework.util.UtilTextSpan;
import com.dalvoro.framework.view.JazzyViewPager;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import javax.inject.Inject;

public class ActivityExchangeDetail extends BaseActivity {

	WebView mWebView;
	CirclePageIndicator mCirclePageIndicator;
	JazzyViewPager mViewPager;
	ProgressBar mProgressBar;
	@Inject
	UtilTextSpan mUtilTextSpan;
	@Inject
	UtilDateTime mUtilDateTime;
	@Inject
	MySQLPersister mMySQLPersister;
	@Inject
	JSONSerializer mJSONSerializer;
	@Inject
	UtilEnvironment mUtilEnvironment;

	TextView textTitle;
	TextView textPrice;
	TextView textAddress;
	TextView textDate;
	TextView textSignup;
	TextView textSignupButton;
	ScrollView mScrollView;
	Exchange mExchange;
	Person mPerson;
	UtilShareDialog mUtilShareDialog;
	boolean isSignUp;
	Integer partyId;
	String url;
	/**
	 * Bridge methods run on a WebView background thread, so the "under review" alert is posted to
	 * this main-thread handler instead of being shown directly. The message code is ignored.
	 */
	Handler mHandler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			// @formatter:off
			alert("您的账号正在审核中,请稍后!");
			// @formatter:on
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUtilShareDialog = new UtilShareDialog(this);

		// @formatter:off
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// partyId stays null when the extra is absent.
			if (bundle.containsKey("com.dalvoro.framework.common.ID"))
				partyId = bundle.getInt("com.dalvoro.framework.common.ID");
		}
		// @formatter:on

		initializingView();

		initializingData();
	}

	@Override
	protected void inject(AppComponent appComponent) {
		super.inject(appComponent);
		appComponent.inject(this);
	}

	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	@Override
	protected void initializingView() {
		setContentView(R.layout.activity_exchange_detail_web);

		mWebView = (WebView) findViewById(R.id.id_7);
		mProgressBar = (ProgressBar) findViewById(R.id.ProgressBar);

		mWebView.setWebViewClient(new WebViewClient());
		mWebView.getSettings().setJavaScriptEnabled(true);
		// Exposes this activity's @JavascriptInterface methods to page scripts under the name
		// "Native".
		mWebView.addJavascriptInterface(this, "Native");

		mWebView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {
				Mylog.info(newProgress);
				mProgressBar.setProgress(newProgress);
				// The bar is hidden once loading reaches 100 and is never shown again, even when
				// the page is reloaded.
				if (newProgress == 100) {
					mProgressBar.setVisibility(View.GONE);
				}
			}

		});

	}

	@Override
	protected void initializingData() {
		executeAsyncTask(new PartyAsyncTaskSingle());
	}

	@JavascriptInterface
	public void signupBySupport() {
		// Sign-up runs three checks in order: the account info must be complete, the person's
		// check status must equal the approved value, and only then is the order confirm screen
		// opened with request code 17428 and the support pay type. mPerson is read here, so it
		// depends on the background task having loaded it.
		if (!isPerfectAccountInfo()) {
			perfectAccountInfo();
		} else if (!"通过".equals(mPerson.getCheckStatus())) {
			mHandler.sendEmptyMessage(1);
		} else {
			Bundle bundle = new Bundle();
			bundle.putInt("com.dalvoro.framework.common.ID", partyId);
			bundle.putInt("com.dalvoro.framework.common.TYPE", ActivityExchangeOrderConfirm.PAY_TYPE_SUPPORT);
			startActivity(ActivityExchangeOrderConfirm.class, 17428, bundle);
		}
	}
	@JavascriptInterface
	public void signupByPayman() {
		if (!isPerfectAccountInfo()) {
			perfectAccountInfo();
		} else if (!"通过".equals(mPerson.getCheckStatus())) {
			mHandler.sendEmptyMessage(1);
		} else {
			Bundle bundle = new Bundle();
			bundle.putInt("com.dalvoro.framework.common.ID", partyId);
			bundle.putInt("com.dalvoro.framework.common.TYPE", ActivityExchangeOrderConfirm.PAY_TYPE_PAYMENT);
			startActivity(ActivityExchangeOrderConfirm.class, 17428, bundle);
		}
	}

	class PartyAsyncTaskSingle extends RequestAsyncTask {
		@Override
		protected HttpResponse doInBackground(String... params) {
			RequestParty rp = new RequestParty(getActivity());
			HttpResponse response;
			try {
				// Both the person and the exchange are loaded off the main thread. Any exception
				// becomes an exception response instead of propagating, so onPostExecute gets an
				// error result to alert.
				mPerson = mMySQLPersister.getCurrentPerson();
				// @formatter:off
				response = rp.getPartyDetail(partyId, getAccount().getUserId());
				// @formatter:on
				if (response.isSuccess()) {
					mExchange = mJSONSerializer.deSerialize(response.getJsonData(), Exchange.class);
					// The URL is built only on success, and onPostExecute loads it only when the
					// result succeeded.
					url = Util.wrapExchangeUrl(partyId, getAccount().getUserId(), mUtilEnvironment.getCurrentVersionName());
				}

			} catch (Exception e) {
				e.printStackTrace();
				response = HttpResponse.createException(e);
			}
			return response;
		}

		@Override
		protected void onPostExecute(HttpResponse result) {
			dismissLoading();
			if (!result.isSuccess()) {
				alert(result);
			} else {
				mWebView.loadUrl(url);
			}
		}

		@Override
		protected void onPreExecute() {
			showLoading(R.string.string_loading, false);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// After a successful order the result is passed on to this activity's caller, and code
			// 257 marks the page for a reload.
			case 17428:
				setResult(RESULT_OK, data);
				setResumeUpdateTypeCode(257);
				break;
			}
		}
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		// onActivityResult runs before resume, so a 257 set there triggers the reload on the same
		// return.
		switch (resumeUpdateTypeCode()) {
		case 257:
			mWebView.reload();
			break;
		}
	}

	@Override
	public void toolbarForwardOnclick(View v) {
		// Sharing does nothing until the detail has been deserialized.
		if (mExchange != null) {
			mUtilShareDialog.showShareExchangeDialog(mExchange);
		}
	}
}
