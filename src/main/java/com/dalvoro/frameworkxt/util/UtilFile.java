package com.dalvoro.frameworkxt.util;

import java.security.SecureRandom;
import java.util.Locale;

/**
 * File names and sizes.
 */
public class UtilFile {

	private static final String NAME_CHARS = "abcdefghijklmnopqrstuvwxyz0123456789";
	private static UtilFile instance;

	private final SecureRandom random = new SecureRandom();

	public UtilFile() {
	}

	public static synchronized UtilFile getInstance() {
		if (instance == null) {
			instance = new UtilFile();
		}
		return instance;
	}

	/**
	 * A random name of length letters and digits with the given extension, e.g. "k3x0…q.tmp".
	 */
	public String randomFileName(String extension, int length) {
		StringBuilder sb = new StringBuilder(length + 1 + extension.length());
		for (int i = 0; i < length; i++) {
			sb.append(NAME_CHARS.charAt(random.nextInt(NAME_CHARS.length())));
		}
		return sb.append('.').append(extension).toString();
	}

	/**
	 * Bytes as B, KB, MB or GB with up to two decimals, e.g. 1536 gives "1.5KB".
	 */
	public String formatMemorySize(long size) {
		String[] units = {"B", "KB", "MB", "GB"};
		double value = size;
		int unit = 0;
		while (value >= 1024 && unit < units.length - 1) {
			value /= 1024;
			unit++;
		}
		String text = String.format(Locale.US, "%.2f", value);
		text = text.replaceAll("\\.?0+$", "");
		return text + units[unit];
	}
}
