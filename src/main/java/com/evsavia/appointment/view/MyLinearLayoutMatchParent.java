package com.evsavia.appointment.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.rey.material.widget.LinearLayout;

/**
 * When attached, it measures to exactly the parent's measured width and height. Without a parent,
 * the given specs are used.
 */
public class MyLinearLayoutMatchParent extends LinearLayout {

    public MyLinearLayoutMatchParent(Context c, AttributeSet attrs) {
        super(c, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ViewGroup vg = (ViewGroup) getParent();
        if (vg != null) {
            int w = vg.getMeasuredWidth();
            int h = vg.getMeasuredHeight();
            super.onMeasure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
