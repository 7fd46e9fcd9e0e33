/* Stand-in for sauronsoftware javabase64 (not served): real Base64, handed on to java.util.Base64. */
package it.sauronsoftware.base64;

import java.io.UnsupportedEncodingException;

public class Base64 {
	private Base64() {
	}

	public static String encode(String string, String charset) {
		try {
			return new String(java.util.Base64.getEncoder().encode(string.getBytes(charset)), "US-ASCII");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("Unsupported charset: " + charset, e);
		}
	}
}
