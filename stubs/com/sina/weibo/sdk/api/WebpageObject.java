/* Stand-in for the Weibo share SDK (not served; the Weibo app and server are not on this machine), for the app's util/UtilAPISina: a web page to share. */
package com.sina.weibo.sdk.api;

public class WebpageObject extends BaseMediaObject {
	public String defaultText;
}
