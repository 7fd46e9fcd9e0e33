package com.dalvoro.frameworkxt.util;

import java.util.regex.Pattern;

/**
 * Regular-expression checks on input text.
 */
public class UtilPatternMatcher {

	/** Mainland mobile number: 11 digits starting with 1 and 3-9. */
	public static final String PATTERN_PHONE_NUMBER = "^1[3-9]\\d{9}$";

	public UtilPatternMatcher() {
	}

	public boolean matchPhoneNumber(String phoneNumber) {
		return phoneNumber != null && Pattern.matches(PATTERN_PHONE_NUMBER, phoneNumber.trim());
	}

	/**
	 * Whether regex is found in text (anchor with ^/$ for a whole match).
	 */
	public boolean match(String regex, String text) {
		return text != null && Pattern.compile(regex).matcher(text).find();
	}

	/**
	 * Whether text starts with a Latin letter.
	 */
	public boolean matchCharacter(String text) {
		return match("^[A-Za-z]", text);
	}
}
