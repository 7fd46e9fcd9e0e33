package com.evsavia.appointment.util;

/**
 * Checks on Chinese text.
 */
public class UtilChinese {

	/**
	 * A Chinese name: 2 to 15 CJK characters, optionally with the middle dot of minority names
	 * (e.g. "买买提·艾力"), not at either end.
	 */
	public static boolean checkNameChese(String name) {
		return name != null && name.matches("[\\u4e00-\\u9fa5]+([·•][\\u4e00-\\u9fa5]+)*")
				&& name.length() >= 2 && name.length() <= 15;
	}
}
