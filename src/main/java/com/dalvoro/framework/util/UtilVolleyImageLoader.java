package com.dalvoro.framework.util;

import android.app.Application;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;

/**
 * Shows network images in image views. Volley is not part of the build, so loading goes through
 * Universal Image Loader; when the application has not configured it, it is set up here with its
 * disk cache in cacheDir.
 */
public class UtilVolleyImageLoader {
	protected final Application application;
	protected final UtilExternalStore externalStore;
	private final ImageLoader imageLoader;

	public UtilVolleyImageLoader(Application application, File cacheDir, UtilExternalStore externalStore) {
		this.application = application;
		this.externalStore = externalStore;
		imageLoader = ImageLoader.getInstance();
		if (!imageLoader.isInited()) {
			imageLoader.init(new ImageLoaderConfiguration.Builder(application)
					.diskCache(new UnlimitedDiskCache(cacheDir)).build());
		}
	}

	public void displayImage(String url, ImageView imageView) {
		displayImage(url, imageView, null);
	}

	/**
	 * defaultRes (may be null) is shown while loading, on failure and for a null url.
	 */
	public void displayImage(String url, ImageView imageView, Integer defaultRes) {
		imageLoader.displayImage(url, imageView, options(defaultRes).build());
	}

	/**
	 * radiusRes is a dimension resource giving the corner radius.
	 */
	public void displayCornerImage(String url, ImageView imageView, Integer radiusRes, Integer defaultRes) {
		int radius = radiusRes == null ? 0 : application.getResources().getDimensionPixelSize(radiusRes);
		imageLoader.displayImage(url, imageView, options(defaultRes).displayer(new RoundedBitmapDisplayer(radius)).build());
	}

	private DisplayImageOptions.Builder options(Integer defaultRes) {
		DisplayImageOptions.Builder b = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true);
		if (defaultRes != null) {
			b.showImageOnLoading(defaultRes).showImageOnFail(defaultRes).showImageForEmptyUri(defaultRes);
		}
		return b;
	}
}
