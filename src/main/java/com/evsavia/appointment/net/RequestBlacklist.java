/*
 * Manages a user's blacklist on the main server: add, list, delete by entry id, delete by user
 * pair, and clear all. Every call, the deletes included, is a GET whose URL is formatted from
 * SERVER, PORT and the ids, and each reply goes through paseResponse.
 */
package com.evsavia.appointment.net;

import com.evsavia.appointment.activity.BaseActivity;
import com.dalvoro.frameworkxt.net.HttpNetworkException;

import java.util.Locale;

public class RequestBlacklist extends BaseRequest {

	public RequestBlacklist(BaseActivity activity) {
		super(activity);
	}

	/**
	 * 添加黑名单
	 */
	public HttpResponse addToBlacklist(Integer userId, Integer blackUserId) throws HttpException, HttpNetworkException { 
		// The pair is joined with a hyphen; for example, userId 5 and blackUserId 9 give
		// insertOrUpdate/5-9.do. A null Integer is written as the text null rather than throwing.
		String url = String.format(Locale.CHINA, "%1$s:%2$s/edate_ws/black/insertOrUpdate/%3$d-%4$d.do",
				Constants.SERVER, Constants.PORT, userId, blackUserId);
		String result = sendRequest(url, "GET", null);
		return HttpResponse.paseResponse(result);
	}
	
	/**
	 * 查询黑名单列表
	 */
	public HttpResponse getAllBlacklist(Integer userId, int page, int pageSize) throws HttpException,
			HttpNetworkException  {
		String url = String.format(Locale.CHINA,
				"%1$s:%2$s/edate_ws/black/list/%3$d.do?page=%4$d&pageSize=%5$d", Constants.SERVER,
				Constants.PORT, userId, page, pageSize);
		String result = sendRequest(url, "GET", null);
		return HttpResponse.paseResponse(result);
	}
	
	/**
	 * 删除黑名单
	 */
	public HttpResponse deleteBlacklistByid(Integer blackListId) throws HttpException,  HttpNetworkException  {
		// Deletes by the entry's own id, not by a user id.
		String url = String.format(Locale.CHINA, "%1$s:%2$s/edate_ws/black/delete/%3$d.do", Constants.SERVER,
				Constants.PORT, blackListId);
		String result = sendRequest(url, "GET", null);
		return HttpResponse.paseResponse(result);
	}
	
	/**
	 * 删除黑名单
	 */
	public HttpResponse deleteBlacklistByUserId(Integer userId, Integer blackUserId) throws HttpException,  HttpNetworkException  {
		String url = String.format(Locale.CHINA, "%1$s:%2$s/edate_ws/black/deleteByUserIdAndUId/%3$d-%4$d.do", Constants.SERVER,
				Constants.PORT, userId, blackUserId);
		String result = sendRequest(url, "GET", null);
		return HttpResponse.paseResponse(result);
	}
	
	/**
	 * 清空黑名单
	 */
	public HttpResponse cleanBlacklist(String userId) throws HttpException,  HttpNetworkException  {
		// Takes the user id as a String and formats it with %s, unlike the Integer parameters of
		// the other methods.
		String url = String.format(Locale.CHINA, "%1$s:%2$s/edate_ws/black/deleteAll/%3$s.do", Constants.SERVER,
				Constants.PORT, userId);
		String result = sendRequest(url, "GET", null);
		return HttpResponse.paseResponse(result);
	}

}
