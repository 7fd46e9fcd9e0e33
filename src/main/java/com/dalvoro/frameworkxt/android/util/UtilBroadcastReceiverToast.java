/*
 * Builds an intent carrying toast text and a display time, then broadcasts it to whichever
 * receiver listens for the toast action. The int overload first resolves a string resource through
 * the context.
 */
package com.dalvoro.frameworkxt.android.util;

import android.content.Context;
import android.content.Intent;

/**
 * 该工具类与BroadcastReceiverToast配合使用，用于从android-xt里面弹出Toast提示。<br>
 * 1、需要把BroadcastReceiverToast加入AndroidManifest.xml <br>
 * &#x9;&#x3C;receiver <br>
 * &#x9;&#x9;&#x9;android:name=&#x22;com.dalvoro.frameworkxt.android.receiver.BroadcastReceiverToast&#x22; <br>
 * &#x9;&#x9;&#x9;android:enabled=&#x22;true&#x22; <br>
 * &#x9;&#x9;&#x9;android:exported=&#x22;true&#x22; &#x3E; <br>
 * &#x9;&#x3C;/receiver&#x3E; <br>
 * <br>
 * 2、在Activity注册 <br>
 * <font color=red> 注册广播时IntentFilter的值为：com.dalvoro.frameworkxt.android.receiver.
 * BroadcastReceiverToast</font><br>
 * 
 * <br>
 */
public class UtilBroadcastReceiverToast {

	public static void sendPublicToast(Context context, String content,
			int... showTime) {
		Intent intent = new Intent("com.dalvoro.frameworkxt.android.receiver.BroadcastReceiverToast");
		intent.putExtra("com.dalvoro.frameworkxt.android.receiver.content", content);
		// Only the first optional showTime value is used, and 0 is sent when none is given; for
		// example, sendPublicToast(ctx, "hi") puts 0 and sendPublicToast(ctx, "hi", 1, 5) puts 1.
		intent.putExtra("com.dalvoro.frameworkxt.android.receiver.showtime",
				showTime.length > 0 ? showTime[0] : 0);
		context.sendBroadcast(intent);
	}

	public static void sendPublicToast(Context context, int content,
			int... showTime) {
		Intent intent = new Intent("com.dalvoro.frameworkxt.android.receiver.BroadcastReceiverToast");
		// getString throws if the id does not name a string resource.
		intent.putExtra("com.dalvoro.frameworkxt.android.receiver.content",
				context.getString(content));
		intent.putExtra("com.dalvoro.frameworkxt.android.receiver.showtime",
				showTime.length > 0 ? showTime[0] : 0);
		context.sendBroadcast(intent);
	}

}
