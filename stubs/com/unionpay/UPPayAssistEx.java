/*
 * Stand-in for the UnionPay payment plugin (a vendor jar, not served; it needs the bank's
 * server). Billing stand-in: startPayByJAR starts the given pay activity for a result as the real
 * plugin does; the stand-in com.unionpay.uppay.PayActivity answers "cancel".
 */
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

public class UPPayAssistEx {
	public static final int PLUGIN_VALID = 0;

	private static final int REQUEST_CODE_PAY = 10;

	private UPPayAssistEx() {
	}

	public static int startPayByJAR(Activity activity, Class<?> payActivity, String spId, String sysProvider,
			String orderInfo, String mode) {
		Intent intent = new Intent(activity, payActivity);
		intent.putExtra("tn", orderInfo);
		intent.putExtra("mode", mode);
		activity.startActivityForResult(intent, REQUEST_CODE_PAY);
		return PLUGIN_VALID;
	}
}
