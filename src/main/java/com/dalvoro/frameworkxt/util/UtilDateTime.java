package com.dalvoro.frameworkxt.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as text with SimpleDateFormat patterns (e.g. "yyyy年MM月dd日"), in the default time zone.
 */
public class UtilDateTime {

	public UtilDateTime() {
	}

	/**
	 * A calendar set to now.
	 */
	public Calendar getCalendar() {
		return Calendar.getInstance();
	}

	/**
	 * Formats epoch milliseconds; null gives null.
	 */
	public String paseString(String pattern, Long timeMillis) {
		if (timeMillis == null) {
			return null;
		}
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(timeMillis));
	}

	/**
	 * Parses text in the given pattern; null when it does not match.
	 */
	public Date paseDate(String pattern, String text) {
		if (text == null) {
			return null;
		}
		try {
			return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text);
		} catch (ParseException e) {
			return null;
		}
	}
}
