package com.dalvoro.framework.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image with a front and a flipped side. The flipped side is the drawable state state_checked, so a
 * selector image shows it; an animated flip turns the view once around its vertical axis.
 */
public class FlipImageView extends ImageView {

	private static final int[] FLIPPED_STATE_SET = { android.R.attr.state_checked };

	private boolean mFlipped;

	public FlipImageView(Context context) {
		super(context);
	}

	public FlipImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FlipImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public boolean isFlipped() {
		return mFlipped;
	}

	public void setFlipped(boolean flipped) {
		setFlipped(flipped, false);
	}

	public void setFlipped(boolean flipped, boolean animated) {
		if (mFlipped == flipped) {
			return;
		}
		mFlipped = flipped;
		refreshDrawableState();
		if (animated) {
			setRotationY(180f);
			animate().rotationY(0f).setDuration(300).start();
		}
	}

	@Override
	public int[] onCreateDrawableState(int extraSpace) {
		int[] state = super.onCreateDrawableState(extraSpace + 1);
		if (mFlipped) {
			mergeDrawableStates(state, FLIPPED_STATE_SET);
		}
		return state;
	}
}
