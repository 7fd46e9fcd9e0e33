package com.evsavia.appointment.util;

import android.graphics.Bitmap;

/**
 * QR code bitmaps (black on white) of a text, e.g. a share link; the framework's UtilZxing draws them.
 */
public class UtilZxing {

	/**
	 * @return a width x height bitmap, or null when the content can't be encoded
	 */
	public Bitmap createZxingCode(String content, int width, int height) {
		return com.dalvoro.framework.util.UtilZxing.createZxingCode(content, width, height);
	}
}
