/* Stand-in for RDABadger (launcher icon badges of some devices; not served): sets no badge. */
package com.rda.rdabadger;

import android.content.Context;

public class RDABadger {
	private RDABadger() {
	}

	public static RDABadger makeBadger(Context context) {
		return new RDABadger();
	}

	public void count(int count) {
	}
}
