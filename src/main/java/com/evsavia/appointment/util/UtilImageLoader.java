package com.evsavia.appointment.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.dalvoro.framework.util.UtilUniversalImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * The app's image-loading facade over Universal Image Loader (initialised in Application).
 * The *Name methods take a server image file name and turn it into its download URL with
 * Util.wrapImageUrlByFilename; the others take a URL. A placeholder resource (drawable or color)
 * is shown while loading, for a missing URL and on failure. The Corner methods round the
 * corners with a radius read from a dimension resource.
 */
public class UtilImageLoader {

	Context context;
	ImageLoader mImageLoader;
	UtilUniversalImageLoader mUtilUniversalImageLoader;

	public UtilImageLoader(Context context, ImageLoader imageLoader, UtilUniversalImageLoader utilUniversalImageLoader) {
		this.context = context;
		this.mImageLoader = imageLoader;
		this.mUtilUniversalImageLoader = utilUniversalImageLoader;
	}

	/**
	 * Used when injection left the activity without one: the shared ImageLoader instance.
	 */
	public UtilImageLoader(Context context) {
		this(context, ImageLoader.getInstance(), new UtilUniversalImageLoader());
	}

	public ImageLoader getImageLoader() {
		return mImageLoader;
	}

	public UtilUniversalImageLoader getUtilUniversalImageLoader() {
		return mUtilUniversalImageLoader;
	}

	/**
	 * Uses the loader's default options (no placeholder beyond them).
	 */
	public void displayImage(String url, ImageView imageView) {
		mImageLoader.displayImage(url, imageView);
	}

	public void displayImage(String url, ImageView imageView, int defRes) {
		mImageLoader.displayImage(url, imageView, builder(defRes).build());
	}

	public void displayImageName(String fileName, ImageView imageView) {
		displayImage(Util.wrapImageUrlByFilename(fileName), imageView);
	}

	public void displayImageName(String fileName, ImageView imageView, int defRes) {
		displayImage(Util.wrapImageUrlByFilename(fileName), imageView, defRes);
	}

	public void displayCornerImage(String url, ImageView imageView, int roundRes) {
		mImageLoader.displayImage(url, imageView, builder(0)
				.displayer(new RoundedBitmapDisplayer(getRadius(roundRes))).build());
	}

	public void displayCornerImage(String url, ImageView imageView, int roundRes, int defRes) {
		mImageLoader.displayImage(url, imageView, builder(defRes)
				.displayer(new RoundedBitmapDisplayer(getRadius(roundRes))).build());
	}

	public void displayCornerImageName(String fileName, ImageView imageView, int roundRes) {
		displayCornerImage(Util.wrapImageUrlByFilename(fileName), imageView, roundRes);
	}

	public void displayCornerImageName(String fileName, ImageView imageView, int roundRes, int defRes) {
		displayCornerImage(Util.wrapImageUrlByFilename(fileName), imageView, roundRes, defRes);
	}

	/**
	 * Stops a pending load into the view, e.g. before a recycled row gets another image.
	 */
	public void cancelDisplay(ImageView imageView) {
		mImageLoader.cancelDisplayTask(imageView);
	}

	/**
	 * Empties the memory and the disk cache. May run off the main thread.
	 */
	public void cleanCache() {
		mImageLoader.clearMemoryCache();
		mImageLoader.clearDiskCache();
	}

	int getRadius(int roundRes) {
		return context.getResources().getDimensionPixelSize(roundRes);
	}

	/**
	 * defRes 0 means no placeholder.
	 */
	DisplayImageOptions.Builder builder(int defRes) {
		DisplayImageOptions.Builder b = new DisplayImageOptions.Builder();
		b.imageScaleType(ImageScaleType.EXACTLY);
		b.bitmapConfig(Bitmap.Config.RGB_565);
		b.cacheInMemory(true);
		b.cacheOnDisk(true);
		if (defRes != 0) {
			b.showImageOnLoading(defRes);
			b.showImageForEmptyUri(defRes);
			b.showImageOnFail(defRes);
		}
		return b;
	}
}
