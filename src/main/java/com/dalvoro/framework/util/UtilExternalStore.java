package com.dalvoro.framework.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Folders on external storage. Subclasses choose where the image pool lives.
 */
public class UtilExternalStore {
	public static final String IMAGE_POOL_FOLDER = "Images";

	protected final Context context;

	public UtilExternalStore(Context context) {
		this.context = context;
	}

	public File getExternalDirectory() {
		return Environment.getExternalStorageDirectory();
	}

	/**
	 * The folder is created when missing.
	 */
	public String getImagePoolPath() {
		File dir = new File(getExternalDirectory(), IMAGE_POOL_FOLDER);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}

	public String getImagePoolPath(String fileName) {
		return getImagePoolPath() + File.separator + fileName;
	}
}
