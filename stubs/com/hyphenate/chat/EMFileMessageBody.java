/* Stand-in for the Hyphenate (Easemob) chat SDK, which can't be had here: only the members the app calls. */
package com.hyphenate.chat;

import java.io.File;

/**
 * A body with a file. The in-process server "uploads" by pointing remoteUrl at the sender's file, so
 * a download is a copy of that file.
 */
public abstract class EMFileMessageBody extends EMMessageBody {

	public enum EMDownloadStatus {DOWNLOADING, SUCCESSED, FAILED, PENDING}

	String localUrl;
	String remoteUrl;
	String secret;

	EMFileMessageBody(String localUrl) {
		this.localUrl = localUrl;
	}

	public String getLocalUrl() {
		return localUrl;
	}

	public String getRemoteUrl() {
		return remoteUrl;
	}

	public String getSecret() {
		return secret;
	}

	public String getFileName() {
		return localUrl == null ? null : new File(localUrl).getName();
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + ":" + localUrl;
	}
}
