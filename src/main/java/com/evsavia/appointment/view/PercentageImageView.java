/*
 * Cross-fades between two centred images stacked in a frame according to a value from 0 to 1. The
 * "height" image is added first, so the normal image is drawn above it. Both drawables are read
 * from attributes, and the height image starts fully transparent.
 */
package com.evsavia.appointment.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evsavia.appointment.R;
import com.nineoldandroids.view.ViewHelper;

public class PercentageImageView extends FrameLayout
{
	ImageView imageViewNormal,imageViewHeight;
	int resNormal,resHeight;
	
	public PercentageImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		imageViewNormal = new ImageView(context); 
		imageViewHeight = new ImageView(context);
		LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		addView(imageViewHeight,params);
		addView(imageViewNormal,params);
		
		// The attribute namespace comes from a string resource, not a literal.
		String nsXT = getResources().getString(R.string.DALVORO_NS);
		this.resNormal = attrs.getAttributeResourceValue(nsXT, "normalImage", -1);
		this.resHeight = attrs.getAttributeResourceValue(nsXT, "heightImage", -1);

		imageViewNormal.setImageResource(resNormal);
		imageViewHeight.setImageResource(resHeight);

		// Only the normal image shows until setPercentage is called.
		ViewHelper.setAlpha(imageViewHeight, 0f);
	}
	
	public void setPercentage(float percentage)
	{
		// Example: 0.25 gives the height image alpha 0.25 and the normal image 0.75. Values below
		// 0 or above 1 are clamped to the end states, so the two alphas always add up to 1.
		if(percentage < 0)
		{
			ViewHelper.setAlpha(imageViewHeight, 0f);
			ViewHelper.setAlpha(imageViewNormal, 1f);
		}
		else if(percentage > 1)
		{
			ViewHelper.setAlpha(imageViewHeight, 1f);
			ViewHelper.setAlpha(imageViewNormal, 0f);
		}
		else
		{
			ViewHelper.setAlpha(imageViewHeight, percentage);
			ViewHelper.setAlpha(imageViewNormal, 1f - percentage);
		}
	}
}
