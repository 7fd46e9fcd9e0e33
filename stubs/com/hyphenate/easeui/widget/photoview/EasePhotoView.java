/* Stand-in for the EaseUI kit over the Hyphenate chat SDK, which can't be had here: only the members the app calls. */
package com.hyphenate.easeui.widget.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/** An image view that reports taps through its photo-tap listener (no zooming here). */
public class EasePhotoView extends ImageView {
	private PhotoViewAttacher.OnPhotoTapListener listener;

	public EasePhotoView(Context context) {
		super(context);
	}

	public EasePhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (listener != null && event.getAction() == MotionEvent.ACTION_UP && getWidth() > 0 && getHeight() > 0) {
			listener.onPhotoTap(this, event.getX() / getWidth(), event.getY() / getHeight());
			return true;
		}
		return super.onTouchEvent(event) || listener != null;
	}
}
