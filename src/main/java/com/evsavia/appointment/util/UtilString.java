package com.evsavia.appointment.util;

import android.content.Context;

import java.util.Locale;
import java.util.UUID;

/**
 * Text forms of the profile values shown on screen, and the parsers that read them back. Each
 * parse method accepts exactly what its format method writes: height "170cm", weight "60kg",
 * range "165-180" (a side may read "不限"), time "23:05".
 */
public class UtilString {

	public static final String UNLIMITED = "不限";

	Context context;

	public UtilString(Context context) {
		this.context = context;
	}

	/**
	 * A null height gives an empty text.
	 */
	public String formatHeight(Integer height) {
		return height == null ? "" : height + "cm";
	}

	/**
	 * Throws NumberFormatException when the text is not a formatted height.
	 */
	public int parseHeight(String text) {
		return Integer.parseInt(text.trim().replace("cm", "").trim());
	}

	public String formatWeight(Integer weight) {
		return weight == null ? "" : weight + "kg";
	}

	public int parseWeight(String text) {
		return Integer.parseInt(text.trim().replace("kg", "").trim());
	}

	public String formatScope(int start, int end) {
		return start + "-" + end;
	}

	/**
	 * Index 0 is the start and index 1 the end. A single value is both ends, so "不限" gives
	 * {"不限", "不限"} and "170" gives {"170", "170"}.
	 */
	public String[] parseScope(String text) {
		String[] parts = text.trim().split("-");
		if (parts.length < 2) {
			return new String[]{parts[0].trim(), parts[0].trim()};
		}
		return new String[]{parts[0].trim(), parts[1].trim()};
	}

	public String formatTime(int hour, int minute) {
		return String.format(Locale.US, "%1$02d:%2$02d", hour, minute);
	}

	/**
	 * @return {hour, minute}
	 */
	public int[] parseTime(String text) {
		String[] parts = text.trim().split(":");
		return new int[]{Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim())};
	}

	/**
	 * A random UUID as 32 lower-case hex digits, without dashes.
	 */
	public static String random32HexUUID() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
