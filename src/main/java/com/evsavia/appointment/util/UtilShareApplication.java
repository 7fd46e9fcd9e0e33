package com.evsavia.appointment.util;

/**
 * Held by the share dialogs next to the per-platform helpers; the dialogs call nothing on it yet.
 */
public class UtilShareApplication {

	public UtilShareApplication() {
	}
}
