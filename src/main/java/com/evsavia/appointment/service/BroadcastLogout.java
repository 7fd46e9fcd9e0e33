package com.evsavia.appointment.service;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;

/**
 * Receiver of the forced-logout broadcast (强制退出广播), e.g. when the account is signed in
 * elsewhere. Each registrant supplies onReceive and registers with getFilter().
 */
public abstract class BroadcastLogout extends BroadcastReceiver {

	public static final String ACTION = "com.evsavia.appointment.service.BroadcastLogout";

	public static IntentFilter getFilter() {
		return new IntentFilter(ACTION);
	}
}
