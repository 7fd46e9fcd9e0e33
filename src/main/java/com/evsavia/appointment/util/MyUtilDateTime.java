/*
 * Formats and parses birthdays with the single pattern "yyyy年M月d日" through the inherited
 * UtilDateTime helpers.
 */
package com.evsavia.appointment.util;

import com.dalvoro.framework.util.UtilDateTime;

import java.util.Date;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class MyUtilDateTime extends UtilDateTime {
	@Inject
	public MyUtilDateTime() {
	}

	public String formatBirthday(Long birthdayLong) {
		return parseString("yyyy年M月d日", birthdayLong);
	}

	public Date parseBirthday(String birthdayStr) {
		// An empty string yields null without parsing; null is not equal to "" and goes on to
		// parseDate.
		if ("".equals(birthdayStr)) {
			return null;
		} else {
			return parseDate("yyyy年M月d日", birthdayStr);
		}
	}

}
