/* Stand-in for the Weibo share SDK (not served; the Weibo app and server are not on this machine), for the app's util/UtilAPISina: the API object WeiboShareSDK makes. */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;

public interface IWeiboShareAPI {
	boolean registerApp();

	boolean isWeiboAppInstalled();

	boolean sendRequest(Activity activity, BaseRequest request);

	boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler);
}
