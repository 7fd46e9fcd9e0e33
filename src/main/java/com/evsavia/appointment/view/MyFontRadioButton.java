/*
 * A RadioButton that, from each of its three constructors, applies CustomFontsLoader's typeface
 * and turns off extra font padding.
 */
package com.evsavia.appointment.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.evsavia.appointment.util.CustomFontsLoader;

public class MyFontRadioButton extends RadioButton {

    public MyFontRadioButton(Context context) {
        super(context);
        setupFont();
    }

    public MyFontRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupFont();
     }

    public MyFontRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupFont();
    }

       /**
        * Runs after super, so it replaces any typeface set by the style.
        */
       void setupFont() {
        setTypeface(CustomFontsLoader.getTypeface(getContext()));
        setIncludeFontPadding(false);
    }
}
