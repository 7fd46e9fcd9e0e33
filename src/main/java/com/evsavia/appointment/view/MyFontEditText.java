/*
 * An EditText that picks its typeface at construction. With layout attributes, a "bold" attribute
 * in the getNSDalvoRo namespace selects the medium typeface; otherwise, including when there are
 * no attributes at all, the regular one is used.
 */
package com.evsavia.appointment.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.evsavia.appointment.util.CustomFontsLoader;
import com.dalvoro.framework.util.UtilLayoutAttribute;

public class MyFontEditText extends EditText {


    public MyFontEditText(Context context) {
        // Passes null attrs on to setupFont, so views built in code always get the regular
        // typeface.
        super(context, null);
        setupFont(context, null);
    }

    public MyFontEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupFont(context, attrs);
    }

    public MyFontEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupFont(context, attrs);
    }

    void setupFont(Context context, AttributeSet attrs) {
        if (attrs != null) {
            UtilLayoutAttribute la = new UtilLayoutAttribute(context, attrs);
            // -1 is the default when bold is absent; any other value, even 0, selects the medium
            // typeface.
            Integer bold = la.getIntegerAttribute(la.getNSDalvoRo(), "bold", -1);
            if (bold == -1) {
                setTypeface(CustomFontsLoader.getTypeface(getContext()));
            } else {
                setTypeface(CustomFontsLoader.getTypefaceMedium(getContext()));
            }
        } else {
            setTypeface(CustomFontsLoader.getTypeface(getContext()));
        }
        // Applied in both branches, so font padding is always off.
        setIncludeFontPadding(false);
    }
}
