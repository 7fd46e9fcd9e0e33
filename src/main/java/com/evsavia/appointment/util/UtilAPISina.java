package com.evsavia.appointment.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.dalvoro.frameworkxt.android.util.UtilSystemIntent;

import java.util.UUID;

/**
 * Shares web pages to Sina Weibo through the Weibo share SDK.
 */
public class UtilAPISina {
	private static final int THUMB_SIZE = 150;

	Activity activity;
	IWeiboShareAPI mWeiboShareAPI;

	/**
	 * savedInstanceState is accepted as the callers pass it; the share answer is not read back.
	 */
	public UtilAPISina(Activity activity, Bundle savedInstanceState, String appKey) {
		this.activity = activity;
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(activity, appKey);
	}

	public boolean registerApp() {
		return mWeiboShareAPI.registerApp();
	}

	public void sendWebPage(String title, String text, String appName, String url, int thumbRes) {
		sendWebPage(title, text, appName, url, BitmapFactory.decodeResource(activity.getResources(), thumbRes));
	}

	/**
	 * The post carries the text and a web page card (title, text, link, thumb). When Weibo is not
	 * installed its market page opens instead. A null thumb sends no picture.
	 */
	public void sendWebPage(String title, String text, String appName, String url, Bitmap thumb) {
		if (!mWeiboShareAPI.isWeiboAppInstalled()) {
			UtilSystemIntent.openAPPDetailFromMarket(activity, "com.sina.weibo");
			return;
		}
		TextObject textObject = new TextObject();
		textObject.text = text;

		WebpageObject webpage = new WebpageObject();
		webpage.identify = UUID.randomUUID().toString();
		webpage.title = title;
		webpage.description = text;
		webpage.actionUrl = url;
		webpage.defaultText = appName;
		if (thumb != null) {
			webpage.setThumbImage(Bitmap.createScaledBitmap(thumb, THUMB_SIZE, THUMB_SIZE, true));
		}

		WeiboMultiMessage message = new WeiboMultiMessage();
		message.textObject = textObject;
		message.mediaObject = webpage;

		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = message;
		mWeiboShareAPI.sendRequest(activity, request);
	}
}
