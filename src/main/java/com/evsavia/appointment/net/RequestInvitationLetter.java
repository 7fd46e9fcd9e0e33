/*
 * Fetches a user's letter configuration list by GET and parses the reply into an HttpResponse.
 */
package com.evsavia.appointment.net;

import com.evsavia.appointment.activity.BaseActivity;
import com.dalvoro.frameworkxt.net.HttpNetworkException;

/**
 * 密信请求
 *
 */
public class RequestInvitationLetter extends BaseRequest {
	
	public RequestInvitationLetter(BaseActivity activity) {
		super(activity);
	}
	
	/**
	 * 获取密信配置列表名称
	 * 
	 * @throws HttpNetworkException
	 * @throws HttpException
	 * @return
	 */
	public HttpResponse getInvitationLetter(String userId) throws HttpNetworkException, HttpException {
		String urlpath = String.format("%1$s:%2$s/edate_ws/card/list/%3$s.do", "https://ws2.service.example", "8443",userId);
		return HttpResponse.paseResponse(sendRequest(urlpath, "GET", null));
	}
}
