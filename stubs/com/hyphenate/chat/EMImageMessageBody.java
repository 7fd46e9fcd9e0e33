/* Stand-in for the Hyphenate (Easemob) chat SDK, which can't be had here: only the members the app calls. */
package com.hyphenate.chat;

/** The image is its own thumbnail (it is scaled on decode). */
public class EMImageMessageBody extends EMFileMessageBody {
	EMDownloadStatus thumbnailDownloadStatus = EMDownloadStatus.SUCCESSED;

	public EMImageMessageBody(String localUrl) {
		super(localUrl);
	}

	public String thumbnailLocalPath() {
		return localUrl;
	}

	public EMDownloadStatus thumbnailDownloadStatus() {
		return thumbnailDownloadStatus;
	}
}
