/* Stand-in for the EaseUI kit over the Hyphenate chat SDK, which can't be had here: only the members the app calls. */
package com.hyphenate.easeui.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.style.ImageSpan;

import com.hyphenate.easeui.domain.EaseEmojicon;
import com.hyphenate.easeui.model.EaseDefaultEmojiconDatas;

public class EaseSmileUtils {
	/** The text with each emoji code shown as its picture. */
	public static Spannable getSmiledText(Context context, CharSequence text) {
		Spannable spannable = Spannable.Factory.getInstance().newSpannable(text == null ? "" : text);
		String s = spannable.toString();
		for (EaseEmojicon emojicon : EaseDefaultEmojiconDatas.getData()) {
			String code = emojicon.getEmojiText();
			for (int i = s.indexOf(code); i >= 0; i = s.indexOf(code, i + code.length()))
				spannable.setSpan(new ImageSpan(context, emojicon.getIcon()), i, i + code.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannable;
	}
}
