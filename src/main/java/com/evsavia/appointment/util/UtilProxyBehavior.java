/*
 * Forwards analytics calls to Baidu StatService, always on behalf of the single Activity given at
 * construction. The Activity's onResume and onPause should call onResumeActivity and
 * onPauseActivity. Page and duration-event calls come in start/end pairs that must use the same
 * name.
 */
package com.evsavia.appointment.util;

import android.app.Activity;
import android.webkit.WebView;

import com.baidu.mobstat.StatService;

/**
 * 封装统计类
 */
public class UtilProxyBehavior {

	private Activity activity;

	public UtilProxyBehavior(Activity activity) {
		this.activity = activity;
		// Sets the StatService session timeout to 30 each time a wrapper is created. This is a
		// static library setting, so the last wrapper to be created decides its value.
		StatService.setSessionTimeOut(30);
	}

	/**
	 * 在Activity的onResume中调用
	 */
	public void onResumeActivity() {
		StatService.onResume(activity);
	}

	public void onPauseActivity() {
		StatService.onPause(activity);
	}

	/**
	 * 开始统计页面, 需要和onPageEnd成对使用
	 * 
	 * @param pageName
	 *            页面名字
	 */
	public void onPageStart(String pageName) {
		StatService.onPageStart(activity, pageName);
	}

	/**
	 * 结束统计页面, 需要和onPageStart成对使用
	 * 
	 * @param pageName
	 *            页面名字
	 */
	public void onPageEnd(String pageName) {
		StatService.onPageEnd(activity, pageName);
	}

	/**
	 * 将统计功能注入到WebView显示的页面
	 * 
	 * @param webView
	 *            需要统计的WebView
	 */
	public void bindJSInterface(WebView webView) {
		StatService.bindJSInterface(activity, webView);
	}

	/**
	 * 统计某个事件的触发次数
	 */
	public void onEvent(String eventId) {
		// Uses the application context and records exactly one occurrence under the fixed label
		// "pass".
		StatService.onEvent(activity.getApplicationContext(), eventId, "pass",
				1);
	}

	/**
	 * 开始统计事件时长, 需要和onEventEnd成对使用
	 * 
	 * @param eventId
	 *            事件ID
	 */
	public void onEventStart(String eventId) {
		// The end call uses the same fixed label "pass", so a start and an end with the same
		// eventId match up.
		StatService.onEventStart(activity, eventId, "pass");
	}

	public void onEventEnd(String eventId) {
		StatService.onEventEnd(activity, eventId, "pass");
	}

}
