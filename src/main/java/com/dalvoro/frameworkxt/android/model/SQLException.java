package com.dalvoro.frameworkxt.android.model;

/**
 * A database operation of SQLPersister failed.
 */
public class SQLException extends Exception {

	private static final long serialVersionUID = 1L;

	public SQLException(String message) {
		super(message);
	}

	public SQLException(Throwable cause) {
		super(cause);
	}
}
