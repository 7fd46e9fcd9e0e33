/* Stand-in for the EaseUI kit over the Hyphenate chat SDK, which can't be had here: only the members the app calls. */
package com.hyphenate.easeui.domain;

/**
 * An emoji: a small one is typed into the text as its code, a big expression is sent as a message
 * of its own (identityCode names it).
 */
public class EaseEmojicon {
	public enum Type {NORMAL, BIG_EXPRESSION}

	private final int icon;
	private final String emojiText;
	private final Type type;
	private String name;
	private String identityCode;

	public EaseEmojicon(int icon, String emojiText, Type type) {
		this.icon = icon;
		this.emojiText = emojiText;
		this.type = type;
		this.name = emojiText;
	}

	public int getIcon() {
		return icon;
	}

	public String getEmojiText() {
		return emojiText;
	}

	public Type getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public String getIdentityCode() {
		return identityCode;
	}
}
