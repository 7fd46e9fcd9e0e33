package com.evsavia.appointment.util;

import android.text.InputFilter;
import android.widget.EditText;

/**
 * Reads the android:maxLength an EditText was given, for "characters left" counters.
 */
public class UtilEditText {

	/**
	 * @return the max length, or Integer.MAX_VALUE when the field has no length filter
	 */
	public static int getMaxLength(EditText editText) {
		for (InputFilter filter : editText.getFilters()) {
			if (filter instanceof InputFilter.LengthFilter) {
				return ((InputFilter.LengthFilter) filter).getMax();
			}
		}
		return Integer.MAX_VALUE;
	}
}
