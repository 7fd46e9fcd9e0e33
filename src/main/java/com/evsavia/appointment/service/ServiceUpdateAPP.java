package com.evsavia.appointment.service;

import android.app.IntentService;
import android.content.Intent;

import com.evsavia.appointment.activity.ActivityDialogNewVersion;
import com.evsavia.appointment.activity.BaseActivity;
import com.evsavia.appointment.common.Mylog;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestCommon;

import org.json.JSONObject;

/**
 * Asks the server (version/isNew) whether a newer release than the installed versionName exists.
 * When the reply's data says isNew, ActivityDialogNewVersion opens with the download url, the
 * release notes and the new version (data: {isNew: true, url: "...apk", description: "...",
 * version: "..."}). Any failure is only
 * logged: the check is optional.
 */
public class ServiceUpdateAPP extends IntentService {

	public ServiceUpdateAPP() {
		super("ServiceUpdateAPP");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			// The version check sends no token, so the request needs no activity.
			HttpResponse response = new RequestCommon((BaseActivity) null).getNewVersion(version);
			if (!response.isSuccess()) {
				return;
			}
			JSONObject data = response.getJsonData();
			if (data.optBoolean("isNew", false)) {
				Intent dialog = new Intent(this, ActivityDialogNewVersion.class);
				dialog.putExtra(ActivityDialogNewVersion.PARAM_URL, data.optString("url", null));
				dialog.putExtra(ActivityDialogNewVersion.PARAM_INFO, data.optString("description", null));
				dialog.putExtra(ActivityDialogNewVersion.PARAM_VERSION, data.optString("version", null));
				dialog.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(dialog);
			}
		} catch (Exception e) {
			Mylog.printStackTrace(e);
		}
	}
}
