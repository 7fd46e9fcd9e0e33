package com.evsavia.appointment.util;

import android.text.SpannableString;

import com.evsavia.appointment.common.Application;
import com.dalvoro.framework.util.UtilTextSpan;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class MyUtilTextSpan extends UtilTextSpan {

	@Inject
	public MyUtilTextSpan(Application context) {
		super(context);
	}

	/**
	 * Uses the superclass no-argument constructor, so no Application context is passed up.
	 */
	public MyUtilTextSpan() {

	}

	// Returns the text without applying any style span.
	@Override
	public CharSequence genStyleSpan(CharSequence content, int flag) {
		return new SpannableString(content);
	}

	// Returns the text without applying any style span.
	@Override
	public CharSequence genStyleSpan(CharSequence content, String hitContent,
			int flag) {
		// hitContent and flag are both ignored, so matching text is not highlighted.
		return new SpannableString(content);
	}

}
