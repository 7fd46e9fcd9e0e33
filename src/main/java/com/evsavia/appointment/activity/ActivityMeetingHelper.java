package com.evsavia.appointment.activity;

import android.os.Bundle;
import android.view.View;

import com.evsavia.appointment.R;

/**
 * 约会助手: the entry to my dates and the dates with me (ActivityMeeting). CURRENT_POSITION picks
 * the list to open at once: 0 my dates, 1 dates with me (after agreeing to an invitation).
 */
public class ActivityMeetingHelper extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initializingView();
		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.containsKey("com.gmdate.appointment.common.CURRENT_POSITION")) {
			openMeeting(extras.getInt("com.gmdate.appointment.common.CURRENT_POSITION") == 0
					? ActivityMeeting.TYPE_DATE_MY : ActivityMeeting.TYPE_DATE_ME);
		}
	}

	@Override
	protected void initializingView() {
		setContentView(R.layout.activity_meeting_helper);
	}

	public void onClickMyDate(View view) {
		openMeeting(ActivityMeeting.TYPE_DATE_MY);
	}

	public void onClickDateMe(View view) {
		openMeeting(ActivityMeeting.TYPE_DATE_ME);
	}

	void openMeeting(int type) {
		Bundle extras = new Bundle();
		extras.putInt("com.dalvoro.framework.common.TYPE", type);
		startActivity(ActivityMeeting.class, extras);
	}
}
