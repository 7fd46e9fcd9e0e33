/* Stand-in for the Hyphenate (Easemob) chat SDK, which can't be had here: only the members the app calls. */
package com.hyphenate.util;

import com.hyphenate.chat.EMClient;

import java.io.File;

/** Folders for chat files under the app's files folder (the temp folder before the client is set up). */
public class PathUtil {
	private static final PathUtil INSTANCE = new PathUtil();

	public static PathUtil getInstance() {
		return INSTANCE;
	}

	private File dir(String name) {
		File root = EMClient.getInstance().getContext() != null ? EMClient.getInstance().getContext().getFilesDir()
				: new File(System.getProperty("java.io.tmpdir"));
		File dir = new File(new File(root, "hyphenate"), name);
		dir.mkdirs();
		return dir;
	}

	public File getImagePath() {
		return dir("image");
	}

	public File getVoicePath() {
		return dir("voice");
	}
}
