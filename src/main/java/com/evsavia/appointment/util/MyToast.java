/*
 * Shows a server response's message or a plain string through UtilToastBroadcast.sendPublicToast,
 * and does nothing when the response, its message or the string is null.
 */
package com.evsavia.appointment.util;

import android.content.Context;

import com.evsavia.appointment.net.HttpResponse;
import com.dalvoro.framework.util.UtilToastBroadcast;

public class MyToast {

	public static void toast(Context context, HttpResponse response) {
		if (response != null && response.getMessage() != null) {
			UtilToastBroadcast.sendPublicToast(context, response.getMessage());
		}
	}

	public static void toast(Context context, String msg) {
		if (msg != null) {
			UtilToastBroadcast.sendPublicToast(context, msg);
		}
	}

}
