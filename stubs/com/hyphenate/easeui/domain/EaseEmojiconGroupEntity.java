/* Stand-in for the EaseUI kit over the Hyphenate chat SDK, which can't be had here: only the members the app calls. */
package com.hyphenate.easeui.domain;

import java.util.List;

/** A tab of emojis; the icon is the tab's picture (one tab here, so unused). */
public class EaseEmojiconGroupEntity {
	private final List<EaseEmojicon> emojiconList;

	public EaseEmojiconGroupEntity(int icon, List<EaseEmojicon> emojiconList) {
		this.emojiconList = emojiconList;
	}

	public List<EaseEmojicon> getEmojiconList() {
		return emojiconList;
	}
}
