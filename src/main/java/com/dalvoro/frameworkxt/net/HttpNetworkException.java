package com.dalvoro.frameworkxt.net;

/**
 * A request failed: no connection, an I/O error, or a reply other than HTTP 200.
 */
public class HttpNetworkException extends Exception {

	private static final long serialVersionUID = 1L;

	public HttpNetworkException(String message) {
		super(message);
	}

	public HttpNetworkException(Throwable cause) {
		super(cause);
	}
}
