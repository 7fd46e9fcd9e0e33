/*
 * Turns a server reply body into a response object holding status, message, error code, the whole
 * JSON, its data object and its dataList array. It also wraps thrown exceptions as failed
 * responses with a status code for each exception type. Callers test isSuccess, then read data
 * through getters that return empty JSON in place of null. When an exception is held, getMessage
 * returns fixed user-facing text instead of the stored message.
 */
package com.evsavia.appointment.net;

import com.dalvoro.frameworkxt.net.HttpNetworkException;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class HttpResponse extends JSONSerializer {

	public static final String STATUS_SUCCESS = "success";
	public static final String STATUS_FAILED = "failed";
	public static final String STATUS_ERROR = "error";
	public static final String STATUS_ERROR_TOKEN = "105";
	public static final String STATUS_ERROR_NETWORK = "2";
	public static final String STATUS_ERROR_HTTP = "3";
	public static final String STATUS_ERROR_UNKONW = "1";

	private Exception e;
	private String status;

	/**
	 * Only a top-level JSON object is accepted; an array or a bare value becomes a JSONException
	 * and then an HttpException. Each key below is optional and matched in lower case.
	 */
	public static HttpResponse paseResponse(String response)
			throws HttpException {
		JSONObject jsonResponse = null;
		JSONTokener jsonTokener;
		JSONObject jsonData = null;
		JSONArray jsonDataList = null;
		String status = null;
		String message = null;
		String errorCode = null;
		Object obj;
		jsonTokener = new JSONTokener(response);
		try {
			obj = jsonTokener.nextValue();
			if (!(obj instanceof JSONObject)) {
				throw new JSONException(response);
			}
			jsonResponse = (JSONObject) obj;
			if (jsonResponse.has("code")) {
				errorCode = jsonResponse.getString("code");
			}

			if (jsonResponse.has("status")) {
				status = jsonResponse.getString("status");
			}

			if (jsonResponse.has("data")) {
				// A data value that is present but not an object, such as a string or array,
				// throws and fails the whole parse.
				jsonData = jsonResponse.getJSONObject("data");
			}

			if (jsonResponse.has("message")) {
				message = jsonResponse.getString("message");
			}

			if (jsonResponse.has("dataList")) {
				jsonDataList = jsonResponse.getJSONArray("dataList");
			}

		} catch (JSONException e) {
			throw new HttpException(e);
		}

		return new HttpResponse(status, message, errorCode, jsonResponse,
				jsonData, jsonDataList);

	}

	/**
	 * HttpException maps to "3", HttpNetworkException to "2" and anything else to "1". None of
	 * these is success, so isSuccess() is false.
	 */
	public static HttpResponse createException(Exception e) {
		return e instanceof HttpException ? new HttpResponse(
				STATUS_ERROR_HTTP, e) : e instanceof HttpNetworkException ? new HttpResponse(
				STATUS_ERROR_NETWORK, e) : new HttpResponse(STATUS_ERROR_UNKONW,
				e);

	}

	private JSONObject jsonData;
	private JSONArray jsonDataList;
	private String message;
	private JSONObject jsonResponse;
	private String errorCode;

	public HttpResponse() {
	}

	public HttpResponse(String status, String message) {
		this.status = status;
		this.message = message;
	}

	public HttpResponse(String status, String message, String errorCode,
			JSONObject jsonResponse, JSONObject jsonData, JSONArray jsonDataList) {
		this.status = status;
		this.message = message;
		this.jsonData = jsonData;
		this.errorCode = errorCode;
		this.jsonDataList = jsonDataList;
		this.jsonResponse = jsonResponse;
	}

	/**
	 * The stored message shows only through toString, because getMessage replaces it with fixed
	 * text whenever an exception is held.
	 */
	public HttpResponse(String status, Exception e) {
		this.e = e;
		this.status = status;
		this.message = e.getMessage();
	}

	public boolean isSuccess() {
		// Only the exact lower-case "success" counts; a missing status gives false.
		return STATUS_SUCCESS.equals(status);
	}

	public String getStatus() {
		return status;
	}

	/**
	 * The exception types are checked in this order, and anything else, such as an IOException,
	 * gets the last, general text.
	 */
	public String getMessage() {

		if (e == null) {
			return message;
		} else if (e instanceof HttpException) {
			return "无法请求网络,请重试";
		} else if (e instanceof HttpNetworkException) {
			return "您的网络不稳定,请重试...";
		} else if (e instanceof JSONException) {
			return "网络数据错误,请重试...";
		}
		return "网络问题，请稍后重试...";
	}

	public JSONObject getJsonData() {
		// Absent parts come back as a new empty object or array on each call. Callers need no null
		// checks, but anything written into the returned value is not kept.
		if (this.jsonData != null) {
			return jsonData;
		} else {
			return new JSONObject();
		}
	}

	public JSONArray getJsonDataList() {
		if (this.jsonDataList != null) {
			return jsonDataList;
		} else {
			return new JSONArray();
		}
	}

	public JSONObject getJsonResult() {
		if (this.jsonResponse != null) {
			return jsonResponse;
		} else {
			return new JSONObject();
		}
	}

	public String getErrorCode() {
		return errorCode;
	}

	public Exception getException() {
		return e;
	}

	@Override
	public String toString() {
		// Prints the raw status and stored message, not the text getMessage would return.
		return String.format("status=%1$s,message=%2$s", status, message);
	}

}
