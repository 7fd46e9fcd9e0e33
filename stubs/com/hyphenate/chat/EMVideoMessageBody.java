/* Stand-in for the Hyphenate (Easemob) chat SDK, which can't be had here: only the members the app calls. */
package com.hyphenate.chat;

public class EMVideoMessageBody extends EMFileMessageBody {
	private final String localThumb;
	private final int duration;

	public EMVideoMessageBody(String localUrl, String localThumb, int duration) {
		super(localUrl);
		this.localThumb = localThumb;
		this.duration = duration;
	}

	public String getLocalThumb() {
		return localThumb;
	}

	/** Seconds. */
	public int getDuration() {
		return duration;
	}
}
