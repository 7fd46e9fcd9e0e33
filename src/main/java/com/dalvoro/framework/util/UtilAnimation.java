/*
 * Slides a view group vertically by its own height: show starts one height above and ends in
 * place, and hide does the reverse. Both go through start, whose fillAfter keeps the final
 * position.
 */
package com.dalvoro.framework.util;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Slide animations for a view group that drops in from above or goes back up. The listener may
 * be null.
 */
public class UtilAnimation {

	public void startPushDownShow(ViewGroup view, int durationMillis, Animation.AnimationListener listener) {
		// The view is made visible first so the drop-in is drawn; hide never changes visibility
		// and keeps the view's layout space.
		view.setVisibility(View.VISIBLE);
		start(view, -1f, 0f, durationMillis, listener);
	}

	public void startPushUpHide(ViewGroup view, int durationMillis, Animation.AnimationListener listener) {
		start(view, 0f, -1f, durationMillis, listener);
	}

	private void start(View view, float fromY, float toY, int durationMillis, Animation.AnimationListener listener) {
		// RELATIVE_TO_SELF values are fractions of the view's own size, so -1f means one full
		// height above.
		TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
		animation.setDuration(durationMillis);
		animation.setFillAfter(true);
		animation.setAnimationListener(listener);
		view.startAnimation(animation);
	}
}
