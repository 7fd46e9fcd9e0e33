/*
 * A SmartTabLayout that reads its tab-view attributes itself and builds default tabs as
 * MySelectableTextView. The constructor stores the attributes in fields, and createDefaultTabView
 * applies them to each new tab: text color, size, background, caps, padding and minimum width.
 * onPageScrolled has an empty body.
 */
package com.evsavia.appointment.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsavia.appointment.R;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

public class MySmartTabLayout extends SmartTabLayout {

    private int totalWidth = getResources().getDimensionPixelSize(R.dimen.dimen_50);
    private int tabViewBackgroundResId;
    private boolean tabViewTextAllCaps;
    private ColorStateList tabViewTextColors;
    private float tabViewTextSize;
    private int tabViewTextHorizontalPadding;
    private int tabViewTextVerticalPadding;
    private int tabViewTextMinWidth;

    public MySmartTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Values are read by positional index into stl_SmartTabLayout; the fallbacks are -1 for
        // the background, false for caps and 0 for the sizes.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.stl_SmartTabLayout, 0, 0);
        this.tabViewBackgroundResId = ta.getResourceId(17, -1);
        this.tabViewTextAllCaps = ta.getBoolean(18, false);
        this.tabViewTextColors = ta.getColorStateList(19);
        this.tabViewTextSize = ta.getDimension(20, 0);
        this.tabViewTextHorizontalPadding = ta.getDimensionPixelSize(21, 0);
        this.tabViewTextVerticalPadding = ta.getDimensionPixelSize(22, 0);
        this.tabViewTextMinWidth = ta.getDimensionPixelSize(23, 0);

        // Recycled only after every value is copied into a field.
        ta.recycle();
    }

    @Override
    protected TextView createDefaultTabView(CharSequence title) {
        MySelectableTextView textView = new MySelectableTextView(getContext());
        textView.setGravity(Gravity.CENTER);
        textView.setText(title);
        // Goes through MySelectableTextView's override, so the tab records its default and
        // selected colors from this list.
        textView.setTextColor(tabViewTextColors);
        // getDimension already returned pixels, so the unit is PX to avoid scaling the size a
        // second time.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabViewTextSize);
        textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // -1 means no background attribute was given; then the theme's selectableItemBackground is
        // used on API 11 and above.
        if (tabViewBackgroundResId != -1) {
            textView.setBackgroundResource(tabViewBackgroundResId);

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            TypedValue outValue = new TypedValue();
            getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
            textView.setBackgroundResource(outValue.resourceId);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            textView.setAllCaps(tabViewTextAllCaps);
        }

        textView.setPadding(
                tabViewTextHorizontalPadding,
                tabViewTextVerticalPadding,
                tabViewTextHorizontalPadding,
                tabViewTextVerticalPadding);

        // A zero minimum width, the fallback when the attribute is unset, is skipped so the tab
        // keeps its own minimum.
        if (tabViewTextMinWidth > 0) {
            textView.setMinWidth(tabViewTextMinWidth);
        }

        return textView;

    }

    /**
     * Has an empty body, so calls to it change nothing.
     */
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
     }
}
