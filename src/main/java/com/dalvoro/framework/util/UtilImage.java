package com.dalvoro.framework.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.dalvoro.frameworkxt.android.util.UtilFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * Image files: shrinking, copying and turning photos upright. Files are rewritten in place.
 */
public class UtilImage {

	/**
	 * Scales the image down (never up) to fit within maxWidth × maxHeight and writes it back to
	 * the same path in the given format and quality. Nothing happens when the file cannot be
	 * decoded.
	 */
	public void compressImageFile(String path, int maxWidth, int maxHeight, int quality, Bitmap.CompressFormat format) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return;
		}
		int sample = 1;
		while (options.outWidth / (sample * 2) >= maxWidth && options.outHeight / (sample * 2) >= maxHeight) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return;
		}
		float scale = Math.min(1f, Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight()));
		if (scale < 1f) {
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
					Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
			bitmap.recycle();
			bitmap = scaled;
		}
		save(bitmap, path, format, quality);
		bitmap.recycle();
	}

	/**
	 * A random name with the given extension, e.g. "3f2a….jpg".
	 */
	public String buildRandomFileName(String extension) {
		return UUID.randomUUID().toString().replace("-", "") + "." + extension;
	}

	/**
	 * Copies the file at fromPath to toPath, replacing it; false when the copy fails.
	 */
	public boolean copyCompressFileToFile(String fromPath, String toPath) {
		try {
			return UtilFile.getInstance().copyFile(new File(fromPath), new File(toPath), true);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Rotates the image upright according to its EXIF orientation and writes it back as JPEG.
	 * Images without rotation are left untouched.
	 */
	public void reDecodeBitmapIfRotateBitmap(String path) {
		int degrees;
		try {
			switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					degrees = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					degrees = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					degrees = 270;
					break;
				default:
					return;
			}
		} catch (IOException e) {
			return;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap == null) {
			return;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		save(rotated, path, Bitmap.CompressFormat.JPEG, 100);
	}

	private void save(Bitmap bitmap, String path, Bitmap.CompressFormat format, int quality) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(path);
			bitmap.compress(format, quality, out);
		} catch (IOException e) {
			// the file stays as it was
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
