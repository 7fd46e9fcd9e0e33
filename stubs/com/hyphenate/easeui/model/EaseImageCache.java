/* Stand-in for the EaseUI kit over the Hyphenate chat SDK, which can't be had here: only the members the app calls. */
package com.hyphenate.easeui.model;

import android.graphics.Bitmap;
import android.util.LruCache;

/** Decoded chat images by path, up to an eighth of the memory the VM may use. */
public class EaseImageCache {
	private static final EaseImageCache INSTANCE = new EaseImageCache();

	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			return bitmap.getRowBytes() * bitmap.getHeight();
		}
	};

	public static EaseImageCache getInstance() {
		return INSTANCE;
	}

	public Bitmap get(String key) {
		return cache.get(key);
	}

	public Bitmap put(String key, Bitmap bitmap) {
		return cache.put(key, bitmap);
	}
}
