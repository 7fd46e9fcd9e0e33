/*
 * Each public entry point builds its own Intent and text and hands them to notify, which wraps the
 * Intent in a PendingIntent, reads the sound and vibration switches from shared properties, picks
 * a channel that matches them on Android O and later, and posts under a fixed id. Because each
 * kind of notification always uses one id, a newer message or invitation replaces the earlier one
 * in the status bar rather than adding a second.
 */
package com.evsavia.appointment.util;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.evsavia.appointment.R;
import com.evsavia.appointment.activity.ActivityChat;
import com.evsavia.appointment.activity.ActivityChatGroupInvite;
import com.evsavia.appointment.model.InviteMessage;
import com.hyphenate.chat.EMMessage;
import com.dalvoro.frameworkxt.android.util.UtilUseShareProperty;

/**
 * Status-bar notifications for chat: a new message opens its conversation in ActivityChat, a
 * group invitation opens the invitation list. Sound and vibration follow the switches of the
 * notification settings screen.
 */
public class UtilNotification {
	/**
	 * Base channel id; on Android O and later notify adds ".SOUND" and/or ".VIBRATE" to it, so up
	 * to four channels exist, one per switch combination.
	 */
	public static final String CHANNEL_ID = "com.evsavia.appointment.MESSAGE";
	/**
	 * These ids are also the PendingIntent request codes, which keeps the message and invitation
	 * intents apart from each other.
	 */
	public static final int ID_MESSAGE = 341;
	public static final int ID_INVITE = 342;

	Application application;
	NotificationManager mNotificationManager;

	public UtilNotification(Application application) {
		this.application = application;
		mNotificationManager = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// On Android O and later a notification can only be posted to a registered channel, so
			// the base id is registered up front at default importance.
			mNotificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					application.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
		}
	}

	/**
	 * One notification for the latest message; tapping it opens that conversation (the group or
	 * chat room for group messages, otherwise the sender).
	 */
	public void onNewMsg(EMMessage message) {
		Intent intent = new Intent(application, ActivityChat.class);
		// Group and chat-room messages are keyed by their recipient (the group or room), and
		// one-to-one messages by the sender; chatType 2, 3 or 1 marks which kind the extras
		// describe.
		if (message.getChatType() == EMMessage.ChatType.GroupChat) {
			intent.putExtra("chatType", 2);
			intent.putExtra("userId", message.getTo());
		} else if (message.getChatType() == EMMessage.ChatType.ChatRoom) {
			intent.putExtra("chatType", 3);
			intent.putExtra("userId", message.getTo());
		} else {
			intent.putExtra("chatType", 1);
			intent.putExtra("userId", message.getFrom());
		}
		// The sender's name travels as a "userName" attribute on the message; without it the text
		// is a generic new-message line.
		String name = message.getStringAttribute("userName", null);
		String text = name == null ? "您收到一条新消息" : String.format("%1$s给您发来一条新消息", name);
		notify(ID_MESSAGE, text, intent);
	}

	public void notifyNewInviteMessage(InviteMessage inviteMessage) {
		String text = String.format("邀请您加入群聊\"%1$s\"", inviteMessage.getGroupName());
		notify(ID_INVITE, text, new Intent(application, ActivityChatGroupInvite.class));
	}

	void notify(int id, String text, Intent intent) {
		// NEW_TASK is required because the activity is started from the application context rather
		// than an activity. FLAG_UPDATE_CURRENT then makes the latest extras replace those of the
		// earlier pending intent with the same id.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent pendingIntent = PendingIntent.getActivity(application, id, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		// The settings are read on every call, so changing a switch affects the next notification
		// without a restart.
		UtilUseShareProperty settings = new UtilUseShareProperty(application);
		int defaults = 0;
		if (settings.getBooleanValue("com.gmdate.appointment.common.SOUND")) {
			defaults |= NotificationCompat.DEFAULT_SOUND;
		}
		if (settings.getBooleanValue("com.gmdate.appointment.common.VIBRATE")) {
			defaults |= NotificationCompat.DEFAULT_VIBRATE;
		}
		String channelId = CHANNEL_ID;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			boolean sound = (defaults & NotificationCompat.DEFAULT_SOUND) != 0;
			boolean vibrate = (defaults & NotificationCompat.DEFAULT_VIBRATE) != 0;
			// For example, sound on and vibration off gives
			// "com.evsavia.appointment.MESSAGE.SOUND". A channel's sound and vibration are fixed
			// by the system once it has been created, so each combination needs its own id.
			channelId = CHANNEL_ID + (sound ? ".SOUND" : "") + (vibrate ? ".VIBRATE" : "");
			NotificationChannel channel = new NotificationChannel(channelId,
					application.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
			if (!sound) {
				channel.setSound(null, null);
			}
			channel.enableVibration(vibrate);
			mNotificationManager.createNotificationChannel(channel);
		}
		NotificationCompat.Builder builder = new NotificationCompat.Builder(application, channelId);
		builder.setSmallIcon(R.drawable.ic_launcher);
		builder.setContentTitle(application.getString(R.string.app_name));
		builder.setContentText(text);
		builder.setTicker(text);
		builder.setWhen(System.currentTimeMillis());
		builder.setAutoCancel(true);
		// The defaults apply only below Android O; from O on, the channel chosen above decides
		// sound and vibration.
		builder.setDefaults(defaults);
		builder.setContentIntent(pendingIntent);
		mNotificationManager.notify(id, builder.build());
	}
}
