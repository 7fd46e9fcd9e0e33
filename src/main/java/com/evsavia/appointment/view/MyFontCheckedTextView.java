/*
 * A CheckedTextView that, from each of its three constructors, applies CustomFontsLoader's
 * typeface and turns off extra font padding.
 */
package com.evsavia.appointment.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckedTextView;

import com.evsavia.appointment.util.CustomFontsLoader;

public class MyFontCheckedTextView extends CheckedTextView {

    public MyFontCheckedTextView(Context context) {
        super(context);
        setupFont();
    }

    public MyFontCheckedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupFont();
    }

    public MyFontCheckedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupFont();
    }

    /**
     * Called after super in each constructor, so it overrides any typeface the style set.
     */
    void setupFont() {
        setTypeface(CustomFontsLoader.getTypeface(getContext()));
        setIncludeFontPadding(false);
    }
}
