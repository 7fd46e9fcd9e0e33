package com.dalvoro.framework.util;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Spans over text, or over the first occurrence of a part of it, and small TextView setters.
 * A part that does not occur leaves the text unstyled.
 */
public class UtilTextSpan {
	protected Context context;

	public UtilTextSpan() {
	}

	public UtilTextSpan(Context context) {
		this.context = context;
	}

	/**
	 * style is a Typeface style such as Typeface.BOLD.
	 */
	public CharSequence genStyleSpan(CharSequence content, int style) {
		return span(content, content.toString(), new StyleSpan(style));
	}

	public CharSequence genStyleSpan(CharSequence content, String part, int style) {
		return span(content, part, new StyleSpan(style));
	}

	/**
	 * Underlines the whole text and colours it.
	 */
	public CharSequence genUnderlineSpan(String content, int color) {
		return genUnderlineSpan(content, content, color);
	}

	public CharSequence genUnderlineSpan(CharSequence content, String part, int color) {
		SpannableString ss = span(content, part, new UnderlineSpan());
		return span(ss, part, new ForegroundColorSpan(color));
	}

	public CharSequence genForegroundColorSpan(String content, String part, int color) {
		return span(content, part, new ForegroundColorSpan(color));
	}

	/**
	 * Scales the part's text size by proportion, e.g. 0.7f.
	 */
	public CharSequence genRelativeSizeSpan(String content, String part, float proportion) {
		return span(content, part, new RelativeSizeSpan(proportion));
	}

	public void setText(TextView textView, CharSequence text) {
		textView.setText(text);
	}

	public void setTextColor(TextView textView, int color) {
		textView.setTextColor(color);
	}

	/**
	 * size is in pixels.
	 */
	public void setTextSize(TextView textView, float size) {
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}

	private SpannableString span(CharSequence content, String part, Object what) {
		SpannableString ss = content instanceof SpannableString ? (SpannableString) content : new SpannableString(content);
		int start = part == null ? -1 : content.toString().indexOf(part);
		if (start >= 0) {
			ss.setSpan(what, start, start + part.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return ss;
	}
}
