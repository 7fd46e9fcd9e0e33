/*
 * Image toggle that picks one of four drawables from the combination of its checked and selected
 * flags. Its constructor reads the four resource ids and both starting flags from layout
 * attributes in a custom namespace. Each setter stores its flag and then calls
 * updateImageDrawable, so the image always follows the latest pair of flags.
 */
package com.evsavia.appointment.view;

import android.content.Context;
import android.util.AttributeSet;

import com.dalvoro.framework.util.UtilLayoutAttribute;
import com.dalvoro.framework.view.ViewToggleButton;

public class MyViewToggleButton extends ViewToggleButton
{
	/**
	 * Drawable ids for the four checked/selected combinations; -1 means the attribute was absent.
	 */
	private int resCheckedSelect;
	private int resCheckUnSelect;
	private int resUnCheckSelected;
	private int resUnCheckUnSelect;
	
	private boolean selected;
	private boolean checked;
	
	public MyViewToggleButton(Context context,AttributeSet attrs)
	{
		super(context, attrs);
		
		UtilLayoutAttribute ua = new UtilLayoutAttribute(context, attrs);
		this.resCheckedSelect = ua.getAttributeResourceValue(ua.getNSDalvoRo(), "resCheckedSelected", -1);
		this.resCheckUnSelect = ua.getAttributeResourceValue(ua.getNSDalvoRo(), "resCheckedUnSelect", -1);
		this.resUnCheckSelected = ua.getAttributeResourceValue(ua.getNSDalvoRo(), "resUnCheckSelected", -1);
		this.resUnCheckUnSelect = ua.getAttributeResourceValue(ua.getNSDalvoRo(), "resUnCheckUnSelect", -1);
		
		
		this.selected = ua.getBooleanAttribute(ua.getNSDalvoRo(), "selected", false);
		this.checked = ua.getBooleanAttribute(ua.getNSDalvoRo(), "checked", false);
		
		// Applies the starting flags read from the attributes so the first image matches them.
		updateImageDrawable();
	}
	/**
	 * The flag lives in this class's own field, which is the value updateImageDrawable reads.
	 */
	@Override
	public void setChecked(boolean checked)
	{
		this.checked = checked;
		updateImageDrawable();
	}
	@Override
	public void setSelected(boolean selected)
	{
		this.selected = selected;
		updateImageDrawable();
	}
	/**
	 * Example: checked true and selected false picks resCheckUnSelect. When the chosen id is -1,
	 * the image is left as whatever was set before.
	 */
	private void updateImageDrawable()
	{
		if(this.checked == true)
		{
			if(this.selected == true)
			{
				if(this.resCheckedSelect != -1)
				{
					this.setImageResource(this.resCheckedSelect);
				}
			}
			else
			{
				if(this.resCheckUnSelect != -1)
				{
					this.setImageResource(this.resCheckUnSelect);
				}
			}
		}
		else
		{
			if(this.selected == true)
			{
				if(this.resUnCheckSelected != -1)
				{
					this.setImageResource(this.resUnCheckSelected);
				}
			}
			else
			{
				if(this.resUnCheckUnSelect != -1)
				{
					this.setImageResource(this.resUnCheckUnSelect);
				}
			}
		}
	}
}
