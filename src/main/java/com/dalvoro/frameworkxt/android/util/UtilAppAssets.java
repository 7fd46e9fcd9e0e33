/*
 * Loads a typeface from the app's asset folder by file name, reaching the assets through the
 * context given to the constructor.
 */
package com.dalvoro.frameworkxt.android.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;

public class UtilAppAssets {
	private AssetManager mAssetManager;

	private Context mContext;

	public UtilAppAssets(Context mContext) {
		super();
		this.mContext = mContext;
		mAssetManager = mContext.getAssets();
	}

	public Typeface getTypeface(String fontFilename) {
		return Typeface.createFromAsset(mContext.getAssets(), fontFilename);
	}
}
