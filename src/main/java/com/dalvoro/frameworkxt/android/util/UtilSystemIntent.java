package com.dalvoro.frameworkxt.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Hands work to system apps: dialler, app market, SMS.
 */
public class UtilSystemIntent {

	/** Opens the dialler with the number filled in (the user still presses call). */
	public static void dialing(Context context, String phoneNumber) {
		start(context, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber)));
	}

	/** Opens the market page of an app. */
	public static void openAPPDetailFromMarket(Context context, String packageName) {
		start(context, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
	}

	/** Opens the SMS editor with the body filled in; a null number leaves the recipient empty. */
	public static void sendSMS(Context context, String phoneNumber, String body) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + (phoneNumber == null ? "" : phoneNumber)));
		intent.putExtra("sms_body", body);
		start(context, intent);
	}

	private static void start(Context context, Intent intent) {
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
