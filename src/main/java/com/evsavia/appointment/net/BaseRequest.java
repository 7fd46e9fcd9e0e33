/*
 * Supplies the token parameter and the app version that the inherited HTTPS connector asks for,
 * working from either an activity or the Application. The token parameter and the cache helper are
 * built on first use and then kept for the life of this request object.
 */
package com.evsavia.appointment.net;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.evsavia.appointment.activity.BaseActivity;
import com.evsavia.appointment.common.Application;
import com.evsavia.appointment.common.ExceptionAccount;
import com.evsavia.appointment.util.UtilCacheRequest;
import com.dalvoro.frameworkxt.android.common.Mylog;
import com.dalvoro.frameworkxt.net.HttpParam;

public class BaseRequest extends HttpsServerConnector{

	/**
	 * Each constructor sets only one of activity and application; getToken fills in application
	 * from the activity when needed.
	 */
	BaseActivity activity;

	HttpParam mHttpParam;

	Application application;

	UtilCacheRequest utilCacheRequest;

	public BaseRequest(BaseActivity activity) {
		this.activity = activity;
	}

	public BaseRequest(Application application) {
		this.application = application;
	}

	@Override
	protected HttpParam getToken() {
		// The token is cached after the first call, so this object does not see a later login or
		// logout.
		if (mHttpParam != null) {
			return mHttpParam;
		}
		if (application == null) {
			application = (Application) activity.getApplication();
		}
		try {
			// With no account, the placeholder error_token is sent instead of failing. An
			// ExceptionAccount while reading the account does the same.
			mHttpParam = new HttpParam("token",
					application.getAccount() == null ? "error_token" : application.getAccount().getToken());
		} catch (ExceptionAccount e) {
			Mylog.printStackTrace(e);
			mHttpParam = new HttpParam("token", "error_token");
		}
		return mHttpParam;
	}
	
	@Override
	String getAPKVersion() {
		String versionName="1.0.0"; 
		// Any failure keeps "1.0.0".
		try {
			// The activity is used whenever it is set, even after getToken has also filled in
			// application.
			Context context = activity == null ? (Context) application : (Context) activity;
			PackageManager pm = context.getPackageManager();  
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(),PackageManager.GET_CONFIGURATIONS);  
			versionName = pi.versionName;
		}catch (Exception e) { 
		}
		return versionName;
	}

	public UtilCacheRequest getUtilCacheRequest() {
		if (utilCacheRequest != null) {
			return utilCacheRequest;
		}
		utilCacheRequest = new UtilCacheRequest(
				activity == null ? (Context) application : (Context) activity);
		return utilCacheRequest;
	}
}
