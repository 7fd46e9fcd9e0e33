/* Stand-in for the Hyphenate (Easemob) chat SDK, which can't be had here: only the members the app calls. */
package com.hyphenate.chat;

import java.io.File;

public class EMNormalFileMessageBody extends EMFileMessageBody {
	public EMNormalFileMessageBody(String localUrl) {
		super(localUrl);
	}

	public long getFileSize() {
		return localUrl == null ? 0 : new File(localUrl).length();
	}
}
