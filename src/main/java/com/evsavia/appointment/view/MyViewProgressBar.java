/*
 * Shows a spinning indicator image over a background image that shrinks while the user pulls,
 * inflated from a two-image layout into this frame. The layout, theme, visibility, attach and
 * detach callbacks all lead into startRotateAnimation or endRotateAnimation. The
 * rotateAnimationBegin field is the shared running flag: a non-null value means a spin is active,
 * so repeated start calls do nothing. pullUpDegrees stops the spin and scales the background down.
 * resetProgressBar restarts the spin and restores full scale, but only when no spin is running.
 */
package com.evsavia.appointment.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.evsavia.appointment.R;
import com.rey.material.app.ThemeManager;
import com.rey.material.widget.FrameLayout;

public class MyViewProgressBar extends FrameLayout
{
	ImageView background,indicator;
	/**
	 * Non-null only between a start (startRotateAnimation or resetProgressBar) and
	 * endRotateAnimation, so every method uses it to tell whether the indicator is spinning.
	 */
	private Animation rotateAnimationBegin;
	/**
	 * When false, pullUpDegrees ignores its input, leaving both the spin and the background scale
	 * untouched.
	 */
	boolean pullUpAble = true;
	
	public MyViewProgressBar(Context context)
	{
		this(context, null);
	}
	public MyViewProgressBar(Context context,AttributeSet attrs)
	{
		super(context, attrs);
		// Inflating with this view as root attaches the layout's children to the frame, which is
		// what lets the findViewById calls below resolve both images.
		LayoutInflater.from(context).inflate(R.layout.myview_progress_bar, this);
		background = (ImageView) findViewById(R.id.ProgressBackground);
		indicator = (ImageView) findViewById(R.id.ProgressIndicator);
	}
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
		// Layout runs on every layout pass, but the null check in startRotateAnimation keeps an
		// active spin from restarting; unlike the other hooks, this call does not check
		// visibility.
		startRotateAnimation();
	}
	@Override
	public void onThemeChanged(ThemeManager.OnThemeChangedEvent event)
	{
		super.onThemeChanged(event);
		if(getVisibility() == VISIBLE)
		{
			startRotateAnimation();
		}
	}
	@Override
	protected void onVisibilityChanged(@NonNull View changedView, int visibility)
	{
		super.onVisibilityChanged(changedView, visibility);
		// This callback also fires when an ancestor's visibility changes; only changes to this
		// view itself start or stop the spin.
		if(changedView == this)
		{
			if(visibility != GONE && visibility != INVISIBLE)
			{
				startRotateAnimation();
			}
			else
			{
				endRotateAnimation();
			}
		}
	}
	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		if(getVisibility() == VISIBLE)
		{
			startRotateAnimation();
		}
	}
	@Override
	protected void onDetachedFromWindow()
	{
		// Clearing the field on detach lets the next attach build a fresh animation, since
		// starting only acts when the field is null.
		endRotateAnimation();
		super.onDetachedFromWindow();
	}
	public void startRotateAnimation()
	{
		if(rotateAnimationBegin == null)
		{
			// Pivots at half of the indicator's own width and height so it turns in place, one
			// turn per 800 ms, repeated without end at constant speed.
			rotateAnimationBegin = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			rotateAnimationBegin.setDuration(800);
			rotateAnimationBegin.setFillAfter(true);
			rotateAnimationBegin.setRepeatMode(Animation.RESTART);
			rotateAnimationBegin.setRepeatCount(Animation.INFINITE);
			rotateAnimationBegin.setInterpolator(new LinearInterpolator());
			indicator.startAnimation(rotateAnimationBegin);
			indicator.setVisibility(View.VISIBLE);
		}
	}
	public void endRotateAnimation()
	{
		if(rotateAnimationBegin != null)
		{
			// Clearing the animation, hiding the indicator and nulling the field together let a
			// later start build and show a new spin.
			indicator.clearAnimation();
			indicator.setVisibility(View.INVISIBLE);
			rotateAnimationBegin = null;
		}
	}
	public void pullUpDegrees(float degrees)
	{
		if(pullUpAble == true)
		{
			endRotateAnimation();
			// The scale is 1 minus the input: 0 keeps full size, 0.3 gives 0.7 and 1 shrinks to
			// nothing; inputs above 1 make the scale negative.
			background.setScaleX(1-degrees);
			background.setScaleY(1-degrees);
		}
	}
	public void resetProgressBar()
	{
		// Nothing happens while a spin is already running, so in that case the background keeps
		// whatever scale pullUpDegrees last set.
		if(rotateAnimationBegin == null)
		{
			rotateAnimationBegin = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			rotateAnimationBegin.setDuration(800);
			rotateAnimationBegin.setFillAfter(true);
			rotateAnimationBegin.setRepeatMode(Animation.RESTART);
			rotateAnimationBegin.setRepeatCount(Animation.INFINITE);
			rotateAnimationBegin.setInterpolator(new LinearInterpolator());
			indicator.startAnimation(rotateAnimationBegin);
			indicator.setVisibility(View.VISIBLE);

			background.setScaleX(1);
			background.setScaleY(1);
		}
	}
	public void setPullUpAble(boolean pullUpAble) {
		this.pullUpAble = pullUpAble;
	}
	
}
