package com.evsavia.appointment.util;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The app's typefaces, read once from assets and shared by the MyFont* views. When the font file
 * is not in the package the system typeface is used instead.
 */
public class CustomFontsLoader {

	public static final String FONT = "appointment_font.otf";
	public static final String FONT_MEDIUM = "appointment_font_medium.otf";

	private static Typeface typeface;
	private static Typeface typefaceMedium;

	public static synchronized Typeface getTypeface(Context context) {
		if (typeface == null) {
			typeface = load(context, FONT, Typeface.DEFAULT);
		}
		return typeface;
	}

	public static synchronized Typeface getTypefaceMedium(Context context) {
		if (typefaceMedium == null) {
			typefaceMedium = load(context, FONT_MEDIUM, Typeface.DEFAULT_BOLD);
		}
		return typefaceMedium;
	}

	static Typeface load(Context context, String asset, Typeface fallback) {
		try {
			return Typeface.createFromAsset(context.getApplicationContext().getAssets(), asset);
		} catch (RuntimeException e) {
			return fallback;
		}
	}
}
