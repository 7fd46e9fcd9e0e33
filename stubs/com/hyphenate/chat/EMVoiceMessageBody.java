/* Stand-in for the Hyphenate (Easemob) chat SDK, which can't be had here: only the members the app calls. */
package com.hyphenate.chat;

public class EMVoiceMessageBody extends EMFileMessageBody {
	private final int length;

	public EMVoiceMessageBody(String localUrl, int length) {
		super(localUrl);
		this.length = length;
	}

	/** Seconds. */
	public int getLength() {
		return length;
	}
}
