/*
 * Calls the auction endpoints on the main server: list, detail, the user's sign-ups, refresh,
 * placing a price, the price list and the payment page. Each GET method formats a full URL from
 * SERVER, PORT and a path with the ids and paging filled in, then sends it with the inherited
 * sendRequest. Every reply is parsed with paseResponse, so a malformed body surfaces as
 * HttpException. The price method carries an HttpAction annotation naming a POST path and sends
 * its four parameters through sendJSONBodyAnnotatedRequest.
 */
package com.evsavia.appointment.net;

import com.evsavia.appointment.activity.BaseActivity;
import com.dalvoro.frameworkxt.net.HttpAction;
import com.dalvoro.frameworkxt.net.HttpNetworkException;
import com.dalvoro.frameworkxt.net.HttpParam;

import java.util.Locale;

public class RequestBidder extends BaseRequest {
 
	public RequestBidder(BaseActivity activity) {
		super(activity);
	}

	/**
	 * 获取拍卖列表
	 */
	public HttpResponse getAllBidder(int page,int pageSize) throws HttpException,
			HttpNetworkException {
		String url = String.format(Locale.CHINA,
				"%1$s:%2$s/edate_ws/auction/list.do?page=%3$d&pageSize=%4$d", Constants.SERVER,
				Constants.PORT, page, pageSize);
		String result = sendRequest(url, "GET", null);
		return HttpResponse.paseResponse(result);
	}
	
	
	/**
	 * 拍卖品详情
	 */
	public HttpResponse getBidderDetail(String bidderId) throws HttpException, HttpNetworkException {
		// The id is put into the path as given with %s, with no URL encoding.
		String url = String.format(Locale.CHINA,
				"%1$s:%2$s/edate_ws/auction/get/%3$s.do", Constants.SERVER,
				Constants.PORT, bidderId);
		String result = sendRequest(url, "GET", null);
		return HttpResponse.paseResponse(result);
	}
	
	/**
	 * 我的竞拍记录
	 */
	public HttpResponse getAllMyBidderRecord(String userId,int page,int pageSize) throws HttpException,
			HttpNetworkException {
		String url = String.format(Locale.CHINA,
				"%1$s:%2$s/edate_ws/auction/getMySignUp/%3$s.do?page=%4$d&pageSize=%5$d", Constants.SERVER,
				Constants.PORT, userId, page, pageSize);
		String result = sendRequest(url, "GET", null);
		return HttpResponse.paseResponse(result);
	}
	
	/**
	 * 竞拍刷新
	 */
	public HttpResponse getMyBidderRecord(String bidderId) throws HttpException, HttpNetworkException {
		String url = String.format(Locale.CHINA,
				"%1$s:%2$s/edate_ws/auction/refresh/%3$s.do", Constants.SERVER,
				Constants.PORT, bidderId);
		String result = sendRequest(url, "GET", null);
		return HttpResponse.paseResponse(result);
	}
	
	@HttpAction(action = "edate_ws/auction/addPrice.do",method="POST")
	public HttpResponse commitBidderPrice(String userId,String bidderId,int price,boolean isTruename) throws HttpException, HttpNetworkException{
		// Both ids are parsed with Integer.valueOf, so a null or non-numeric string throws
		// NumberFormatException, which is not among the declared exceptions.
		HttpParam http_userId = new HttpParam("userId", Integer.valueOf(userId));
		HttpParam http_bidderId = new HttpParam("auctionId", Integer.valueOf(bidderId));
		HttpParam http_price = new HttpParam("price", price);
		// true sends anonymousStatus 1 and false sends 0.
		HttpParam http_isTruename = new HttpParam("anonymousStatus", isTruename ? 1 : 0);
		String result = sendJSONBodyAnnotatedRequest(http_userId, http_bidderId, http_price, http_isTruename);
		return HttpResponse.paseResponse(result);
	}
	
	public HttpResponse getAllBidderPrice(String bidderId,int page,int pageSize) throws HttpException, HttpNetworkException{
		String url = String.format(Locale.CHINA,
				"%1$s:%2$s/edate_ws/auction/signUpList/%3$s.do?page=%4$d&pageSize=%5$d", Constants.SERVER,
				Constants.PORT, bidderId, page, pageSize);
		String result = sendRequest(url, "GET", null);
		return HttpResponse.paseResponse(result);
	}
	
	public HttpResponse getPaymentInfo(String userId,String bidderId) throws HttpException, HttpNetworkException {
		// The two ids are joined with a hyphen; for example, 12 and 34 give paidPage/12-34.do.
		String url = String.format(Locale.CHINA,
				"%1$s:%2$s/edate_ws/auction/paidPage/%3$s-%4$s.do", Constants.SERVER,
				Constants.PORT, userId, bidderId);
		String result = sendRequest(url, "GET", null);
		return HttpResponse.paseResponse(result);
	}


}
