/*
 * Builds a broadcast Intent with toast text and an optional display time, then sends it through
 * the given Context for any receiver registered for that action, which can run in another process.
 */
package com.dalvoro.framework.util;

import android.content.Context;
import android.content.Intent;

/******************************************************************************
 * 外部Toast工具类，供跨进程调用
 ******************************************************************************/

public class UtilToastBroadcast
{
	/**
	 * 发送一条公共的Toast广播
	 * @param context 上下文
	 * @param content Toast内容
	 * @param showtime Toast展示时间
	 */
	public static void sendPublicToast(Context context, String content, int... showtime)
	{
		Intent i = new Intent("com.dalvoro.framework.service.BRToast");
		i.putExtra("com.dalvoro.framework.service.content", content);
		// Only the first varargs value is used and later ones are ignored; with none, the showtime
		// extra is left out entirely.
		if (showtime.length > 0)
			i.putExtra("com.dalvoro.framework.service.showtime", showtime[0]);
		context.sendBroadcast(i);
	}

	/**
	 * 发送一条公共的Toast广播
	 * @param context 上下文
	 * @param contentResId Toast内容字符资源Id（string）
	 * @param showTime Toast展示时间
	 */
	public static void sendPublicToast(Context context, int contentResId, int... showTime)
	{
		Intent i = new Intent("com.dalvoro.framework.service.BRToast");
		// The string resource is resolved here in the sender's context, so the broadcast carries
		// plain text rather than a resource id.
		i.putExtra("com.dalvoro.framework.service.content", context.getString(contentResId));
		if (showTime.length > 0)
			i.putExtra("com.dalvoro.framework.service.showtime", showTime[0]);
		context.sendBroadcast(i);
	}
}
