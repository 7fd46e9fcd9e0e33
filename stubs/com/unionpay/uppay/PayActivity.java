/*
 * Stand-in for the UnionPay plugin's pay screen (vendor jar, not served). Billing stand-in: it
 * closes at once with the extra pay_result = "cancel", as when the user cancels, so nothing is
 * ever paid. Needs a manifest entry like the real one.
 */
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent data = new Intent();
		data.putExtra("pay_result", "cancel");
		setResult(RESULT_CANCELED, data);
		finish();
	}
}
