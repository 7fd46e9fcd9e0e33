/*
 * Person menu screen: it only sets its layout and loads no data, and each click handler opens
 * another screen with an empty extras bundle.
 */
package com.evsavia.appointment.activity;

import android.os.Bundle;
import android.view.View;

import com.evsavia.appointment.R;

public class ActivityPerson extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initializingView();
		initializingData();
	}

	@Override
	protected void initializingView() {
		setContentView(R.layout.activity_person);
	}

	@Override
	protected void initializingData() {

	}

	public void onClickInfo(View view) {
		Bundle extras = new Bundle();
		startActivity(ActivityPersonInformationMe.class, extras);
	}

	/**
	 * This opens the same share dialog as the share button on the invitation code screen.
	 */
	public void onClickInvitation(View view) {
		Bundle extras = new Bundle();
		startActivity(DialogShare.class, extras);
	}

	public void onClickQT(View view) {
		Bundle extras = new Bundle();
		startActivity(ActivityMyInvitationCode.class, extras);
	}
}
