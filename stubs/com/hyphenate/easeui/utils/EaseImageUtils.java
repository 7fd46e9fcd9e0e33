/* Stand-in for the EaseUI kit over the Hyphenate chat SDK, which can't be had here: only the members the app calls. */
package com.hyphenate.easeui.utils;

import android.graphics.Bitmap;

import com.hyphenate.util.ImageUtils;
import com.hyphenate.util.PathUtil;

import java.io.File;

public class EaseImageUtils {
	/** Where the thumbnail of an image file goes: "th" + its name in the chat image folder. */
	public static String getThumbnailImagePath(String imagePath) {
		return new File(PathUtil.getInstance().getImagePath(), "th" + new File(String.valueOf(imagePath)).getName()).getPath();
	}

	public static Bitmap decodeScaleImage(String imagePath, int width, int height) {
		return ImageUtils.decodeScaleImage(imagePath, width, height);
	}
}
