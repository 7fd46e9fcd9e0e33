package com.evsavia.appointment.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.rey.material.widget.LinearLayout;

/**
 * When attached, it remeasures with the parent's measured width and height passed as the specs.
 * Without a parent, the given specs are used.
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
            measure(w, h);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
