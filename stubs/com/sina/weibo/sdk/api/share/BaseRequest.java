/* Stand-in for the Weibo share SDK (not served; the Weibo app and server are not on this machine), for the app's util/UtilAPISina: a request sent through IWeiboShareAPI. */
package com.sina.weibo.sdk.api.share;

public abstract class BaseRequest {
	public String transaction;
}
