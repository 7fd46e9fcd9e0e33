/*
 * Marks one new-item tip as read on the server, then fetches every remaining tip and sets the
 * local flags again from that list, all off the UI thread. The tip key is the first execute
 * argument. onPostExecute shows a toast for failures other than account errors, and posts a change
 * event for that key whether or not the calls succeeded.
 */
package com.evsavia.appointment.net;

import com.evsavia.appointment.activity.BaseActivity;
import com.evsavia.appointment.common.ExceptionAccount;
import com.evsavia.appointment.common.MyUtilUseShareProperty;
import com.evsavia.appointment.common.Mylog;
import com.evsavia.appointment.util.UtilBus;
import com.dalvoro.framework.util.UtilToastBroadcast;

/**
 * 清空消息提示
 */
public class CleanNewtipAsyncTask extends RequestAsyncTask {

	BaseActivity	activity;
	UtilBus			mUtilBus;

	MyUtilUseShareProperty mMyUtilUseShareProperty;
	String			newTip;

	/**
	 * Uses the base no-argument constructor, so the base class shows no loading dialog for this
	 * task.
	 */
	public CleanNewtipAsyncTask(BaseActivity activity, UtilBus utilBus) {
		this.activity = activity;
		mUtilBus = utilBus;
		mMyUtilUseShareProperty = new MyUtilUseShareProperty(activity);
	}

	@Override
	protected HttpResponse doInBackground(String... params) {
		// execute must be given at least one argument.
		newTip = params[0];
		RequestMessage mRequestMessage = new RequestMessage(activity);
		HttpResponse mHttpResponse;
		try {
			mHttpResponse = mRequestMessage.readNewtip(activity.getAccount()
					.getUserId(), newTip);
			// The full list is fetched only after the read call succeeds; otherwise that failed
			// response is returned as it is.
			if (mHttpResponse.isSuccess()) {
				mHttpResponse = mRequestMessage.getAllNewtip(activity
						.getAccount().getUserId());
				if (mHttpResponse.isSuccess()) {
					// Flags are cleared before being set again, so tips the server no longer lists
					// are dropped, and this runs only when the list call succeeded. Example: nodes
					// "a,b" sets a and b to 1.
					mMyUtilUseShareProperty.cleanNewTip();
					if (mHttpResponse.getJsonResult().has("nodes")) {
						String newTips = mHttpResponse.getJsonResult()
								.getString("nodes");
						if (newTips != null && !"".equals(newTips)) {
							String[] tips = newTips.split(",");
							for (String tip : tips) {
								mMyUtilUseShareProperty.setNewtip(tip, 1);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			Mylog.printStackTrace(e);
			// Any failure, including a missing account, becomes an error response instead of
			// escaping the task.
			mHttpResponse = HttpResponse.createException(e);
		}
		return mHttpResponse;
	}

	@Override
	protected void onPostExecute(HttpResponse result) {

		// Account failures get no toast here.
		if (!result.isSuccess() && result.getMessage() != null
				&& !(result.getException() instanceof ExceptionAccount)) {
			UtilToastBroadcast.sendPublicToast(activity, result.getMessage());
		}

		// Posted on failure too, so listeners refresh for this tip either way.
		if (mUtilBus != null && newTip != null) {
			mUtilBus.post(new UtilBus.EventNewTipChange(newTip));
		}

	}

}
