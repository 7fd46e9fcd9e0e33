/*
 * Scans a string char by char and reports whether any char falls outside a set of allowed code
 * ranges, treating such chars as emoji.
 */
package com.evsavia.appointment.util;

/**
 * 检测Emoji表情 The class UtilsEmoji.
 */
public class UtilsEmoji {
	
	/**
	 * 检测是否有emoji表情
	 */
	public static boolean containsEmoji(String source) {
		int len = source.length();
		for (int i = 0; i < len; i++) {
			char codePoint = source.charAt(i);
			if (isEmojiCharacter(codePoint)) {
				// 如果不能匹配,则该字符是Emoji表情
				return true;
			}

		}
		return false;
	}

	/**
	 * Surrogate halves such as 0xD83D count as emoji here.
	 */
	private static boolean isEmojiCharacter(char codePoint) {
		return !((codePoint == 0x0) || (codePoint == 0x9)
				|| (codePoint == 0xA) || (codePoint == 0xD)
				|| ((codePoint >= 0x20) && (codePoint <= 0xD7FF))
				|| ((codePoint >= 0xE000) && (codePoint <= 0xFFFD))
				|| ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF)));
	}
}
