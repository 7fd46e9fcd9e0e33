package com.dalvoro.frameworkxt.android.util;

import android.graphics.Color;

/**
 * Colour parsing and blending.
 */
public class UtilColor {

	/** "#rrggbb" or "#aarrggbb" to a colour int. */
	public static int parse(String color) {
		return Color.parseColor(color);
	}

	/**
	 * The colour fraction of the way from fromColor to toColor, channel by channel including
	 * alpha (0 gives fromColor, 1 gives toColor).
	 */
	public static int convertColor(int fromColor, int toColor, float fraction) {
		return Color.argb(blend(Color.alpha(fromColor), Color.alpha(toColor), fraction),
				blend(Color.red(fromColor), Color.red(toColor), fraction),
				blend(Color.green(fromColor), Color.green(toColor), fraction),
				blend(Color.blue(fromColor), Color.blue(toColor), fraction));
	}

	private static int blend(int from, int to, float fraction) {
		return Math.round(from + (to - from) * fraction);
	}
}
