/*
 * Stretch frame layout whose touch handling can be switched off through setScrollable. While off,
 * it never intercepts touches from its children. Down and up events also skip the parent handler
 * and return false, while other actions still reach it.
 */
package com.evsavia.appointment.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.dalvoro.framework.view.ViewFrameLayoutStretch;

public class ViewFrameLayoutStretchTouchable extends ViewFrameLayoutStretch
{
	boolean isScrollable = true;
	
	public ViewFrameLayoutStretchTouchable(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		// When scrolling is off, returning false on ACTION_DOWN tells the framework this view does
		// not take the gesture.
		boolean res = false;
		
		switch(ev.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			if(this.isScrollable == true)
			{
				res = super.onTouchEvent(ev);
			}
			break;
		case MotionEvent.ACTION_UP:
			if(this.isScrollable == true)
			{
				res = super.onTouchEvent(ev);
			}
			break;
		default:
			res = super.onTouchEvent(ev);
			break;
		}
		return res;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		boolean res = false;
		// Any exception from the parent's interception is swallowed and treated as not
		// intercepting.
		try
		{
			if(this.isScrollable == true)
			{
				res = super.onInterceptTouchEvent(ev);
			}
		}
		catch(Exception e)
		{
			res = false;
		}
		return res;
	}

	public void setScrollable(boolean isScrollable)
	{
		this.isScrollable = isScrollable;
	}
}
