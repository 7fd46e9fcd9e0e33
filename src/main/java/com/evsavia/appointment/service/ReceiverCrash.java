package com.evsavia.appointment.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evsavia.appointment.common.Mylog;

/**
 * Restarts the app after a crash. sendRestartBroadCase is called just before the crashed process
 * exits, so the broadcast is delivered by the alarm manager a moment later, to a new process,
 * which then opens the launcher screen. Must be declared in the manifest.
 */
public class ReceiverCrash extends BroadcastReceiver {

	public static final String EXTRA_MESSAGE = "com.evsavia.appointment.service.CRASH_MESSAGE";
	static final long RESTART_DELAY = 1000;

	public static void sendRestartBroadCase(Context context, Throwable throwable) {
		Intent intent = new Intent(context, ReceiverCrash.class);
		intent.putExtra(EXTRA_MESSAGE, String.valueOf(throwable));
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + RESTART_DELAY, pendingIntent);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Mylog.info("restart after crash: " + intent.getStringExtra(EXTRA_MESSAGE));
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (launch != null) {
			launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			context.startActivity(launch);
		}
	}
}
