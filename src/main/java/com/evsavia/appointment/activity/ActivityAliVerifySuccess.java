/*
 * Forwards to ActivityPersonIdCardMe with fixed intent flags as soon as it is created, then
 * finishes itself, leaving no screen of its own.
 */
package com.evsavia.appointment.activity;

import android.content.Intent;
import android.os.Bundle;

public class ActivityAliVerifySuccess extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		Intent intent = new Intent(this, ActivityPersonIdCardMe.class);
		intent.addFlags(271712256);
		startActivity(intent);
		finish();
    }

}
