/* Stand-in for the Weibo share SDK (not served; the Weibo app and server are not on this machine), for the app's util/UtilAPISina: the text of a share. */
package com.sina.weibo.sdk.api;

public class TextObject extends BaseMediaObject {
	public String text;
}
