/*
 * Stand-in for the WeChat open SDK (libammsdk, not served; the served opensdk uses another package).
 * WeChat is not on the device, so sendReq answers at once the way WeChat would, by starting the
 * app's entry activity with the answer, which the activity reads back through handleIntent:
 * a PayReq goes to <package>.wxapi.WXPayEntryActivity as cancelled by the user (nothing is ever
 * paid); a sign-in (SendAuth) or share (SendMessageToWX) goes to <package>.wxapi.WXEntryActivity
 * as accepted, the sign-in code taken from the setting stub.wechat.code.
 */
package com.tencent.mm.sdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {
	private WXAPIFactory() {
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new StubWXAPI(context);
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new StubWXAPI(context);
	}

	private static class StubWXAPI implements IWXAPI {
		private final Context context;

		StubWXAPI(Context context) {
			this.context = context;
		}

		@Override
		public boolean registerApp(String appId) {
			return true;
		}

		@Override
		public boolean isWXAppInstalled() {
			return true;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			BaseResp resp;
			String entry;
			if (req instanceof PayReq) {
				PayResp payResp = new PayResp();
				payResp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
				payResp.prepayId = ((PayReq) req).prepayId;
				payResp.extData = ((PayReq) req).extData;
				resp = payResp;
				entry = ".wxapi.WXPayEntryActivity";
			} else if (req instanceof SendAuth.Req) {
				SendAuth.Resp authResp = new SendAuth.Resp();
				authResp.errCode = BaseResp.ErrCode.ERR_OK;
				authResp.code = System.getProperty("stub.wechat.code", "stub-wechat-code");
				authResp.state = ((SendAuth.Req) req).state;
				resp = authResp;
				entry = ".wxapi.WXEntryActivity";
			} else if (req instanceof SendMessageToWX.Req) {
				resp = new SendMessageToWX.Resp();
				resp.errCode = BaseResp.ErrCode.ERR_OK;
				entry = ".wxapi.WXEntryActivity";
			} else {
				return false;
			}
			resp.transaction = req.transaction;
			Bundle extras = new Bundle();
			resp.toBundle(extras);
			Intent intent = new Intent();
			intent.setClassName(context.getPackageName(), context.getPackageName() + entry);
			intent.putExtras(extras);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				context.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				return false;
			}
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			Bundle extras = intent == null ? null : intent.getExtras();
			if (extras == null || !extras.containsKey("stub_wx_command_type")) {
				return false;
			}
			BaseResp resp;
			switch (extras.getInt("stub_wx_command_type")) {
			case ConstantsAPI.COMMAND_PAY_BY_WX:
				resp = new PayResp();
				break;
			case ConstantsAPI.COMMAND_SENDAUTH:
				resp = new SendAuth.Resp();
				break;
			case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
				resp = new SendMessageToWX.Resp();
				break;
			default:
				return false;
			}
			resp.fromBundle(extras);
			handler.onResp(resp);
			return true;
		}
	}
}
