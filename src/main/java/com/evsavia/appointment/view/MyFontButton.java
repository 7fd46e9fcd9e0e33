/*
 * A Button that, from each of its constructors, applies CustomFontsLoader's typeface and turns off
 * extra font padding.
 */
package com.evsavia.appointment.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.evsavia.appointment.util.CustomFontsLoader;

public class MyFontButton extends Button {


    public MyFontButton(Context context) {
        super(context);
        setupFont();
    }

    public MyFontButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupFont();
    }

    public MyFontButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupFont();
    }

    /**
     * Runs after super, so this typeface replaces any set by XML style attributes.
     */
    void setupFont() {
        setTypeface(CustomFontsLoader.getTypeface(getContext()));
        setIncludeFontPadding(false);
    }
}
