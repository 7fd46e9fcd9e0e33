/*
 * Stand-in for the Alipay SDK (a payment client needing the Alipay app and server, which can't be
 * had here). Billing stand-in: pay answers with Alipay's result string for "cancelled by the user"
 * (resultStatus 6001), so nothing is ever paid.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo, boolean isShowPayLoading) {
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}
}
