/* Stand-in for the EaseUI kit over the Hyphenate chat SDK, which can't be had here: only the members the app calls. */
package com.hyphenate.easeui.widget.chatrow;

/** Supplies chat rows for custom message types; the app only names it. */
public interface EaseCustomChatRowProvider {
}
