package com.dalvoro.framework.util;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * Access to Universal Image Loader.
 */
public class UtilUniversalImageLoader {

	/**
	 * The shared loader; configured with defaults when the application has not set it up.
	 */
	public ImageLoader getImageLoader(Context context) {
		ImageLoader loader = ImageLoader.getInstance();
		if (!loader.isInited()) {
			loader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
		}
		return loader;
	}

	/**
	 * Options that draw the image with rounded corners of the given radius in pixels, cached in
	 * memory and on disk.
	 */
	public DisplayImageOptions getDisplayImageOptionsRound(int radiusPixels) {
		return new DisplayImageOptions.Builder()
				.displayer(new RoundedBitmapDisplayer(radiusPixels))
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
	}

	/**
	 * Options for the user's own round header image of the given size in pixels.
	 */
	public DisplayImageOptions getDisplayImageOptionsMine(int sizePixels) {
		return getDisplayImageOptionsRound(sizePixels / 2);
	}
}
