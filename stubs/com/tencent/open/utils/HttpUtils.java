/* Stand-in for the QQ connect SDK (not served): only the two exceptions IRequestListener names. */
package com.tencent.open.utils;

public class HttpUtils {
	private HttpUtils() {
	}

	public static class NetworkUnavailableException extends Exception {
		public NetworkUnavailableException(String message) {
			super(message);
		}
	}

	public static class HttpStatusException extends Exception {
		public HttpStatusException(String message) {
			super(message);
		}
	}
}
