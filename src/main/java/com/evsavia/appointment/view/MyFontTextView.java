/*
 * A TextView that, from each of its three constructors, applies CustomFontsLoader's typeface and
 * turns off extra font padding.
 */
package com.evsavia.appointment.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.evsavia.appointment.util.CustomFontsLoader;

public class MyFontTextView extends TextView {

    public MyFontTextView(Context context) {
        super(context);
        setupFont();
    }

    public MyFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupFont();
    }

    public MyFontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupFont();
    }

    /**
     * Runs after super, so it overrides any typeface from XML.
     */
    void setupFont() {
        setTypeface(CustomFontsLoader.getTypeface(getContext()));
        setIncludeFontPadding(false);
    }
}
