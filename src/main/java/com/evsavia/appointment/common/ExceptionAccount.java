/*
 * Checked exception with a fixed message. isExceptionAccount lets a catch of plain Exception test
 * for it.
 */
package com.evsavia.appointment.common;

/**
 * 没有登录账号时抛出
 */
public class ExceptionAccount extends Exception {

	private static final long serialVersionUID = 1L;

	public ExceptionAccount() {
		super("没有登录的账号");
	}

	public static boolean isExceptionAccount(Exception e) {
		return e instanceof ExceptionAccount;
	}
}
