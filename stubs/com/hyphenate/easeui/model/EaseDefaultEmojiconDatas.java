/* Stand-in for the EaseUI kit over the Hyphenate chat SDK, which can't be had here: only the members the app calls. */
package com.hyphenate.easeui.model;

import android.content.Context;

import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.domain.EaseEmojicon;

import java.util.ArrayList;
import java.util.List;

/**
 * The default emoji set: the app's drawables ee_1, ee_2, ... (up to ee_35, as many as the app has),
 * typed as the codes "[ee_1]", "[ee_2]", ...
 */
public class EaseDefaultEmojiconDatas {
	private static Context cachedFor;
	private static EaseEmojicon[] cached = new EaseEmojicon[0];

	public static synchronized EaseEmojicon[] getData() {
		Context context = EMClient.getInstance().getContext();
		if (context == cachedFor)
			return cached.clone();
		List<EaseEmojicon> list = new ArrayList<EaseEmojicon>();
		for (int i = 1; context != null && i <= 35; i++) {
			int icon = context.getResources().getIdentifier("ee_" + i, "drawable", context.getPackageName());
			if (icon != 0)
				list.add(new EaseEmojicon(icon, "[ee_" + i + "]", EaseEmojicon.Type.NORMAL));
		}
		cachedFor = context;
		cached = list.toArray(new EaseEmojicon[list.size()]);
		return cached.clone();
	}
}
