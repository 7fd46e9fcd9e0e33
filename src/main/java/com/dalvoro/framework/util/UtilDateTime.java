package com.dalvoro.framework.util;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date formatting for the screens. Pattern-based parsing and formatting are handed on to
 * frameworkxt's UtilDateTime.
 */
public class UtilDateTime {
	private final com.dalvoro.frameworkxt.util.UtilDateTime utilDateTime = new com.dalvoro.frameworkxt.util.UtilDateTime();

	/**
	 * format is a java.util.Formatter pattern such as "%1$tY.%<tm.%<td"; time is a Long/long in
	 * milliseconds, a Date or a Calendar.
	 */
	public String formatDate(String format, Object time) {
		return String.format(Locale.CHINA, format, time);
	}

	/**
	 * pattern is a SimpleDateFormat pattern; a null time gives null.
	 */
	public String parseString(String pattern, Long time) {
		return time == null ? null : utilDateTime.paseString(pattern, time);
	}

	public Date parseDate(String pattern, String text) {
		return utilDateTime.paseDate(pattern, text);
	}

	/**
	 * Time relative to now: 刚刚 under a minute, N分钟前 under an hour, N小时前 the same day,
	 * 昨天 HH:mm the day before, MM-dd HH:mm this year and yyyy-MM-dd before. A null time gives "".
	 */
	public String formatDateFunny(Long time) {
		if (time == null) {
			return "";
		}
		long now = System.currentTimeMillis();
		long diff = now - time;
		Calendar today = Calendar.getInstance(Locale.CHINA);
		today.setTimeInMillis(now);
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		long startOfToday = today.getTimeInMillis();
		today.set(Calendar.MONTH, Calendar.JANUARY);
		today.set(Calendar.DAY_OF_MONTH, 1);
		if (diff >= 0 && diff < 60 * 1000L) {
			return "刚刚";
		} else if (diff >= 0 && diff < 60 * 60 * 1000L) {
			return diff / (60 * 1000L) + "分钟前";
		} else if (time >= startOfToday && diff >= 0) {
			return diff / (60 * 60 * 1000L) + "小时前";
		} else if (time >= startOfToday - 24 * 60 * 60 * 1000L && time < startOfToday) {
			return formatDate("昨天 %1$tH:%<tM", time);
		} else if (time >= today.getTimeInMillis()) {
			return formatDate("%1$tm-%<td %<tH:%<tM", time);
		}
		return formatDate("%1$tY-%<tm-%<td", time);
	}
}
