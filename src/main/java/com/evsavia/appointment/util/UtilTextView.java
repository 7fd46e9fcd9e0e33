/*
 * Maps a numeric VIP level to one of four badge drawables on a TextView or an ImageView. Levels 1
 * to 4 map to vip_0 through vip_3, so each drawable index is one less than its level. Level 0, and
 * any value outside 1 to 4, removes the badge. Every method does nothing when either argument is
 * null.
 */
package com.evsavia.appointment.util;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsavia.appointment.R;
import com.evsavia.appointment.model.Vip;

public class UtilTextView {

	/**
	 * The badge goes in the left compound-drawable slot. Because
	 * setCompoundDrawablesWithIntrinsicBounds sets all four slots at once, any top, right or
	 * bottom drawable already on the view is cleared too. For example, level 3 shows vip_2.
	 */
	public static void setVipTextViewStatusLeft(Vip model,TextView view){
		if(null!=model && null!=view){
			switch (model.getLevel()) {
			case 0:
				view.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				break;
			case 1:
				view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.vip_0, 0, 0, 0);
				break;
			case 2:
				view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.vip_1, 0, 0, 0);
				break;
			case 3:
				view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.vip_2, 0, 0, 0);
				break;
			case 4:
				view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.vip_3, 0, 0, 0);
				break;
			default:
				view.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				break;
			}
		}
	}
	/**
	 * Same mapping as the left variant, but the badge is placed in the right slot and the other
	 * three slots are cleared.
	 */
	public static void setVipTextViewStatusRight(Vip model,TextView view){
		if(null!=model && null!=view){
			switch (model.getLevel()) {
			case 0:
				view.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				break;
			case 1:
				view.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.vip_0, 0);
				break;
			case 2:
				view.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.vip_1, 0);
				break;
			case 3:
				view.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.vip_2, 0);
				break;
			case 4:
				view.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.vip_3, 0);
				break;
			default:
				view.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				break;
			}
		}
	}
	
	/**
	 * Takes the level directly as an Integer. The null check keeps the switch from unboxing null,
	 * which would throw a NullPointerException.
	 */
	public static void setVipTextViewStatusRight(Integer model,TextView view){
		if(null!=model && null!=view){
			switch (model) {
			case 0:
				view.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				break;
			case 1:
				view.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.vip_0, 0);
				break;
			case 2:
				view.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.vip_1, 0);
				break;
			case 3:
				view.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.vip_2, 0);
				break;
			case 4:
				view.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.vip_3, 0);
				break;
			default:
				view.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				break;
			}
		}
	}
	
	
	
	/**
	 * Level 0 or an out-of-range value hides the ImageView with GONE, but the old image resource
	 * stays on it. Visibility is only changed when it differs from the current value. For example,
	 * level 4 makes the view visible and sets vip_3.
	 */
	public static void setVipImageView(Integer model,ImageView view){
		if(null!=model && null!=view){
			switch (model) {
			case 0:
				if(view.getVisibility()!=View.GONE)view.setVisibility(View.GONE);
				break;
			case 1:
				if(view.getVisibility()!=View.VISIBLE)view.setVisibility(View.VISIBLE);
				view.setImageResource(R.drawable.vip_0);
				break;
			case 2:
				if(view.getVisibility()!=View.VISIBLE)view.setVisibility(View.VISIBLE);
				view.setImageResource(R.drawable.vip_1);
				break;
			case 3:
				if(view.getVisibility()!=View.VISIBLE)view.setVisibility(View.VISIBLE);
				view.setImageResource(R.drawable.vip_2);
				break;
			case 4:
				if(view.getVisibility()!=View.VISIBLE)view.setVisibility(View.VISIBLE);
				view.setImageResource(R.drawable.vip_3);
				break;
			default:
				if(view.getVisibility()!=View.GONE)view.setVisibility(View.GONE);
				break;
			}
		}
	}
	
	
}
