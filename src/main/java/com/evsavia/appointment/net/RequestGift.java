/*
 * Fetches the gift package list with a single GET to a fixed URL on port 8443 and parses the reply
 * into an HttpResponse.
 */
package com.evsavia.appointment.net;

import com.evsavia.appointment.activity.BaseActivity;
import com.dalvoro.frameworkxt.net.HttpNetworkException;

/**
 * 礼品包相关接口
 * 
 */
public class RequestGift extends BaseRequest {
	
	public RequestGift(BaseActivity activity) {
		super(activity); 
	}
	 
	
	
	/**
	 * 获取礼品包列表
	 * 
	 * @return
	 * @throws HttpNetworkException
	 * @throws HttpException
	 */
	public HttpResponse getDefaultVirtualGift() throws HttpNetworkException, HttpException {
		String urlpath = String.format("%1$s:%2$s/edate_ws/giftPackage/getAllGiftPackage.do", "https://ws2.service.example", "8443");
		return HttpResponse.paseResponse(sendRequest(urlpath, "GET", null));
	}

}
