package com.dalvoro.frameworkxt.android.util;

import android.content.Context;
import android.os.Vibrator;

/**
 * Vibrates the device (needs android.permission.VIBRATE).
 */
public class UtilVibrator {

	private final Vibrator vibrator;

	public UtilVibrator(Context context) {
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
	}

	/**
	 * Vibrates for milliseconds; repeat is the index in the pattern {0, milliseconds} to repeat
	 * from, -1 for once.
	 */
	public void vibrate(long milliseconds, int repeat) {
		if (vibrator != null && vibrator.hasVibrator()) {
			vibrator.vibrate(new long[]{0, milliseconds}, repeat);
		}
	}
}
