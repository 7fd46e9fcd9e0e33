/* Stand-in for the EaseUI kit over the Hyphenate chat SDK, which can't be had here: only the members the app calls. */
package com.hyphenate.easeui.utils;

import android.content.Context;
import android.os.Environment;

import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.util.NetUtils;

public class EaseCommonUtils {
	/** 1 one-to-one, 2 group, anything else a chat room. */
	public static EMConversation.EMConversationType getConversationType(int chatType) {
		if (chatType == 1)
			return EMConversation.EMConversationType.Chat;
		return chatType == 2 ? EMConversation.EMConversationType.GroupChat : EMConversation.EMConversationType.ChatRoom;
	}

	/** A text message "[name]" flagged em_is_big_expression, with em_expression_id when given. */
	public static EMMessage createExpressionMessage(String toChatUsername, String expressioName, String identityCode) {
		EMMessage message = EMMessage.createTxtSendMessage("[" + expressioName + "]", toChatUsername);
		if (identityCode != null)
			message.setAttribute("em_expression_id", identityCode);
		message.setAttribute("em_is_big_expression", true);
		return message;
	}

	public static boolean isExitsSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean isNetWorkConnected(Context context) {
		return NetUtils.hasNetwork(context);
	}
}
