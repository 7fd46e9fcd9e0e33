/* Stand-in for the EaseUI kit over the Hyphenate chat SDK, which can't be had here: only the members the app calls. */
package com.hyphenate.easeui.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;

import com.hyphenate.easeui.model.EaseImageCache;
import com.hyphenate.easeui.widget.photoview.EasePhotoView;

/** Decodes a local image off the UI thread into the photo view, caching it by path; the progress view shows meanwhile. */
public class EaseLoadLocalBigImgTask extends AsyncTask<Void, Void, Bitmap> {
	private final String path;
	private final EasePhotoView photoView;
	private final View progress;
	private final int width;
	private final int height;

	public EaseLoadLocalBigImgTask(Context context, String path, EasePhotoView photoView, View progress, int width, int height) {
		this.path = path;
		this.photoView = photoView;
		this.progress = progress;
		this.width = width;
		this.height = height;
	}

	@Override
	protected void onPreExecute() {
		progress.setVisibility(View.VISIBLE);
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		return EaseImageUtils.decodeScaleImage(path, width, height);
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		progress.setVisibility(View.GONE);
		if (bitmap != null) {
			EaseImageCache.getInstance().put(path, bitmap);
			photoView.setImageBitmap(bitmap);
		}
	}
}
