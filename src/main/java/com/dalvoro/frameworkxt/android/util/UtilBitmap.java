package com.dalvoro.frameworkxt.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * Bitmaps made from views.
 */
public class UtilBitmap {

	protected Context context;

	public UtilBitmap(Context context) {
		this.context = context;
	}

	/**
	 * A blurred picture of a view for use as a background. The view is drawn stretched to
	 * width x height, shifted by (left, top), shrunk by the factor scale (which also makes the blur
	 * cheaper) and box-blurred with the given radius in shrunk pixels. The result is
	 * (width / scale) x (height / scale); shown stretched it looks soft.
	 */
	public Bitmap genViewBlurBitmap(View view, int width, int height, float left, float top,
			float scale, int radius) {
		if (scale < 1) {
			scale = 1;
		}
		int w = Math.max(1, (int) (width / scale));
		int h = Math.max(1, (int) (height / scale));
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.scale(1 / scale, 1 / scale);
		canvas.translate(-left, -top);
		if (view.getWidth() > 0 && view.getHeight() > 0) {
			canvas.scale((float) width / view.getWidth(), (float) height / view.getHeight());
		}
		view.draw(canvas);
		if (radius > 0) {
			int[] pixels = new int[w * h];
			bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
			int[] temp = new int[w * h];
			boxBlur(pixels, temp, w, h, radius, true);
			boxBlur(temp, pixels, w, h, radius, false);
			bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		}
		return bitmap;
	}

	/**
	 * One pass of a box blur along rows (horizontal) or columns, averaging each ARGB channel over
	 * the 2 * radius + 1 pixels around each pixel (clamped at the edges).
	 */
	private static void boxBlur(int[] in, int[] out, int w, int h, int radius, boolean horizontal) {
		int lines = horizontal ? h : w;
		int length = horizontal ? w : h;
		for (int line = 0; line < lines; line++) {
			for (int i = 0; i < length; i++) {
				int a = 0, r = 0, g = 0, b = 0, n = 0;
				for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
					int p = in[horizontal ? line * w + k : k * w + line];
					a += p >>> 24;
					r += (p >> 16) & 0xff;
					g += (p >> 8) & 0xff;
					b += p & 0xff;
					n++;
				}
				out[horizontal ? line * w + i : i * w + line] = ((a / n) << 24) | ((r / n) << 16) | ((g / n) << 8) | (b / n);
			}
		}
	}
}
