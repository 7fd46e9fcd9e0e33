package com.evsavia.appointment.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.dalvoro.frameworkxt.android.util.UtilSystemIntent;

/**
 * Shares web pages to WeChat (a friend or the timeline) and starts WeChat pay, through the WeChat
 * SDK. The answers arrive at wxapi.WXEntryActivity / wxapi.WXPayEntryActivity, as the SDK
 * delivers them.
 */
public class UtilAPIWeiXin {
	private static final int THUMB_SIZE = 150;

	Activity activity;
	IWXAPI mIWXAPI;
	/**
	 * false: send to a friend (chat); true: post to the timeline (朋友圈).
	 */
	boolean timelineSupport;

	/**
	 * savedInstanceState is accepted for the callers' symmetry with UtilAPISina; answers come
	 * through the wxapi entry activities, not through the calling activity.
	 */
	public UtilAPIWeiXin(Activity activity, Bundle savedInstanceState) {
		this.activity = activity;
		mIWXAPI = WXAPIFactory.createWXAPI(activity, null);
	}

	public boolean registerApp(String appId) {
		return mIWXAPI.registerApp(appId);
	}

	public void setTimelineSupport(boolean timelineSupport) {
		this.timelineSupport = timelineSupport;
	}

	public void sendWebPage(String url, String title, String description, int thumbRes) {
		sendWebPage(url, title, description, BitmapFactory.decodeResource(activity.getResources(), thumbRes));
	}

	/**
	 * When WeChat is not installed its market page opens instead. A null thumb sends no picture.
	 */
	public void sendWebPage(String url, String title, String description, Bitmap thumb) {
		if (!mIWXAPI.isWXAppInstalled()) {
			UtilSystemIntent.openAPPDetailFromMarket(activity, "com.tencent.mm");
			return;
		}
		WXMediaMessage msg = new WXMediaMessage(new WXWebpageObject(url));
		msg.title = title;
		msg.description = description;
		if (thumb != null) {
			msg.setThumbImage(Bitmap.createScaledBitmap(thumb, THUMB_SIZE, THUMB_SIZE, true));
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = msg;
		req.scene = timelineSupport ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		mIWXAPI.sendReq(req);
	}

	/**
	 * Hands an order the server prepared (prepayId, signed) to WeChat pay. The result is reported
	 * to wxapi.WXPayEntryActivity.
	 */
	public void openWeiXinAppPay(String appId, String partnerId, String prepayId, String nonceStr, String timeStamp, String sign) {
		mIWXAPI.registerApp(appId);
		PayReq req = new PayReq();
		req.appId = appId;
		req.partnerId = partnerId;
		req.prepayId = prepayId;
		req.nonceStr = nonceStr;
		req.timeStamp = timeStamp;
		req.packageValue = "Sign=WXPay";
		req.sign = sign;
		mIWXAPI.sendReq(req);
	}
}
