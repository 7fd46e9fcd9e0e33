/*
 * A custom-font text view that records two colors from its color list and blends between them by a
 * fraction. Any setTextColor call recomputes defaultColor (the focused-state color) and
 * selectedColor (the selected-and-focused color). setSelectPercent then converts between them by
 * p, starting from whichever color matches the current selected state.
 */
package com.evsavia.appointment.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import com.dalvoro.frameworkxt.android.util.UtilColor;

public class MySelectableTextView extends MyFontTextView {

    private ColorStateList mTextColor;
    private int defaultColor;
    private int selectedColor;

    public MySelectableTextView(Context context) {
        super(context, null);
    }

    public MySelectableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Both overloads record defaultColor and selectedColor from the colors set.
     */
    @Override
    public void setTextColor(int color) {
        setTextColor(ColorStateList.valueOf(color));
    }

    @Override
    public void setTextColor(ColorStateList colors) {
        super.setTextColor(colors);
        mTextColor = colors;

        // Both lookups fall back to the list's default color when no state entry matches, so a
        // single-color list gives the same value for both.
        int[] mEnableStatus = new int[]{
                android.R.attr.state_focused
        };
        int[] mSelectServiceTypeStatus = new int[]{
                android.R.attr.state_selected,
                android.R.attr.state_focused
        };

        defaultColor = mTextColor.getColorForState(mEnableStatus, mTextColor
                .getDefaultColor());
        selectedColor = mTextColor.getColorForState(mSelectServiceTypeStatus, mTextColor
                .getDefaultColor());
    }

    public void setSelectPercent(float p) {
        // The direction flips with isSelected(): a selected view converts from selectedColor
        // toward defaultColor, an unselected one the other way.
        int currentColor = UtilColor.convertColor(getFromColor(), getToColor(), p);
        // Calling super skips this class's setTextColor overrides, so defaultColor and
        // selectedColor keep the values recorded from the last color list.
        super.setTextColor(currentColor);
    }

    private int getFromColor() {
        return isSelected() ? selectedColor : defaultColor;
    }

    private int getToColor() {
        return isSelected() ? defaultColor : selectedColor;
    }
}
