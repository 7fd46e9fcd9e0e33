/*
 * Stand-in for the Weibo share SDK (not served; the Weibo app and server are not on this machine),
 * for the app's util/UtilAPISina. sendRequest accepts the share and answers the way the Weibo app
 * does: it starts the calling activity again (single top, so onNewIntent) with the answer ERR_OK,
 * which the activity reads through handleWeiboResponse(intent, handler).
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.constant.WBConstants;

public class WeiboShareSDK {
	private WeiboShareSDK() {
	}

	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new IWeiboShareAPI() {
			@Override
			public boolean registerApp() {
				return true;
			}

			@Override
			public boolean isWeiboAppInstalled() {
				return true;
			}

			@Override
			public boolean sendRequest(Activity activity, BaseRequest request) {
				Intent intent = new Intent(activity, activity.getClass());
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("stub_weibo_errcode", WBConstants.ErrorCode.ERR_OK);
				intent.putExtra("stub_weibo_transaction", request.transaction);
				activity.startActivity(intent);
				return true;
			}

			@Override
			public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
				if (intent == null || !intent.hasExtra("stub_weibo_errcode")) {
					return false;
				}
				BaseResponse response = new BaseResponse();
				response.errCode = intent.getIntExtra("stub_weibo_errcode", WBConstants.ErrorCode.ERR_FAIL);
				response.transaction = intent.getStringExtra("stub_weibo_transaction");
				handler.onResponse(response);
				return true;
			}
		};
	}
}
