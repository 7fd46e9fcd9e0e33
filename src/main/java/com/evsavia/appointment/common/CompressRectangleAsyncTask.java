package com.evsavia.appointment.common;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shrinks a picked image so it fits in a MAX_SIZE x MAX_SIZE rectangle and writes it as a JPEG
 * to a new file in the cache folder. onPostExecute receives the new path, or the original path
 * when the image could not be read or written.
 */
public class CompressRectangleAsyncTask extends AsyncTask<Void, Void, String> {

	public static final int MAX_SIZE = 1080;

	private final File cacheDir;
	private final String imagePath;

	public CompressRectangleAsyncTask(Activity activity, String imagePath) {
		this.cacheDir = activity.getCacheDir();
		this.imagePath = imagePath;
	}

	@Override
	protected String doInBackground(Void... params) {
		if (imagePath == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return imagePath;
		}
		int sample = 1;
		while (options.outWidth / (sample * 2) >= MAX_SIZE || options.outHeight / (sample * 2) >= MAX_SIZE) {
			sample *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
		if (bitmap == null) {
			return imagePath;
		}
		float scale = Math.min(1f, (float) MAX_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
		if (scale < 1f) {
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
					Math.round(bitmap.getHeight() * scale), true);
			if (scaled != bitmap) {
				bitmap.recycle();
				bitmap = scaled;
			}
		}
		File out = new File(cacheDir, "rectangle_" + System.currentTimeMillis() + ".jpg");
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(out);
			if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos)) {
				return imagePath;
			}
			return out.getAbsolutePath();
		} catch (IOException e) {
			Mylog.printStackTrace(e);
			return imagePath;
		} finally {
			bitmap.recycle();
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					Mylog.printStackTrace(e);
				}
			}
		}
	}
}
