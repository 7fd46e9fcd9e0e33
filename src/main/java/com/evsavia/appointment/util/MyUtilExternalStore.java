/*
 * Builds folder paths under the external directory for images, recordings and downloads, creating
 * each folder the first time its path is requested. It keeps a Context so that it can show toasts
 * when it copies a file into the download folder.
 */
package com.evsavia.appointment.util;

import android.content.Context;
import android.widget.Toast;

import com.evsavia.appointment.common.Application;
import com.dalvoro.framework.util.UtilExternalStore;
import com.dalvoro.frameworkxt.android.util.UtilFile;

import java.io.File;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class MyUtilExternalStore extends UtilExternalStore {

	/** 缓存文件夹名称 */
	public static final String CACHE_FOLDER_STUB = "Appointment";
	/** 缓存图片文件夹名 */
	public static final String CACHE_FOLDER_IMAGE_POOL = "Images";

	/** 缓存文件夹名 */
	public static final String CACHE_PATH_VCR = "vcrs";

	/**
	 * Used only for toasts; with the injected constructor it is the Application.
	 */
	Context context;

	@Inject
	public MyUtilExternalStore(Application context) {
		super(context);
		this.context = context;
	}

	public MyUtilExternalStore(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * Resolves to <external dir>/Appointment/Images. The path is returned whether or not mkdirs
	 * succeeds.
	 */
	@Override
	public String getImagePoolPath() {
		String path = getExternalDirectory().getAbsolutePath() + File.separator
				+ CACHE_FOLDER_STUB + File.separator + CACHE_FOLDER_IMAGE_POOL;
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return path;
	}

	public String getVCRPoolPath() {
		String path = getExternalDirectory().getAbsolutePath() + File.separator
				+ CACHE_FOLDER_STUB + File.separator + CACHE_PATH_VCR;
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return path;
	}

	/**
	 * Goes through the no-argument overload, so the vcrs folder is created but the file is not;
	 * "a.mp4" gives <external dir>/Appointment/vcrs/a.mp4.
	 */
	public String getVCRPoolPath(String fileName) {
		return getVCRPoolPath() + File.separator + fileName;
	}

	public void saveImageToDownloadFolder(File file) {
		String path = getExternalDirectory().getAbsolutePath() + File.separator
				+ CACHE_FOLDER_STUB + File.separator + "download";
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File download = new File(dir, file.getName());
		// An existing file with the same name counts as already saved: the "saved" toast is shown
		// and nothing is copied over it.
		if (download.exists()) {
			Toast.makeText(context,
					String.format("文件已保存到 %1$s", download.getAbsolutePath()),
					Toast.LENGTH_SHORT).show();
		} else {
			try {
				// If createNewFile returns false, nothing is copied and no toast is shown.
				if (download.createNewFile()) {
					if (UtilFile.getInstance().copyFile(file, download, true)) {
						Toast.makeText(
								context,
								String.format("文件已保存到 %1$s",
										download.getAbsolutePath()),
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(context, "保存失败!", Toast.LENGTH_SHORT)
								.show();
					}
				}
			} catch (Exception e) {
				// Any exception from file creation or copying shows the same failure toast as a
				// failed copy.
				Toast.makeText(context, "保存失败!", Toast.LENGTH_SHORT).show();
			}
		}
	}

}
