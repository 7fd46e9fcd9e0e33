/*
 * Builds a QR code bitmap by encoding text with ZXing's QRCodeWriter and copying its module matrix
 * into ARGB pixels.
 */
package com.dalvoro.framework.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

/**
 * QR code bitmaps.
 */
public class UtilZxing {

	/**
	 * Encodes content (UTF-8) as a black-on-white QR code of the given size; null when the
	 * content cannot be encoded.
	 */
	public static Bitmap createZxingCode(String content, int width, int height) {
		Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		// A quiet zone of one module, narrower than the library default.
		hints.put(EncodeHintType.MARGIN, 1);
		BitMatrix matrix;
		try {
			// Empty content or a non-positive size raises IllegalArgumentException, which is
			// caught below.
			matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
		} catch (WriterException e) {
			return null;
		} catch (IllegalArgumentException e) {
			return null;
		}
		// Only the requested width × height cells of the matrix are read.
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Row-major index: with width 200, pixel (3, 2) lands at 403.
				pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}
}
