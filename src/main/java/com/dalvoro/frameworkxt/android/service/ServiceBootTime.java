package com.dalvoro.frameworkxt.android.service;

import android.app.IntentService;

/**
 * 定时Service类。用于定时处理数据 <br>
 * 请务必重写类方法：<br>
 * &#x9;protected void onHandleIntent(Intent intent)<br>
 * <br>
 * 请务必在配置xml里面按以下格式配置：<br>
 * &#x9;&#x3C;service android:name=&#x22;xxx&#x22;<br>
 * &#x9;&#x9;&#x9;android:icon=&#x22;@drawable/ic_launcher&#x22;&#x20;<br>
 * &#x9;&#x9;&#x9;android:label=&#x22;@string/app_name&#x22;&#x20;<br>
 * &#x9;&#x9;&#x9;android:enabled=&#x22;true&#x22;<br>
 * &#x9;&#x9;&#x9;android:exported=&#x22;false&#x22;<br>
 * &#x9;&#x9;/&#x3E;<br>
 * <font color="red">注册广播时IntentFilter的值为：<br>
 * 如果用ServiceBootTime子类的静态常量DEFAULT_SERVICE_NAME就不需要了
 * &#x9;IntentFilter filter = new <br>
 * &#x9;IntentFilter(ServiceBootTime.DEFAULT_SERVICE_NAME);</font>
 * 
 */
public abstract class ServiceBootTime extends IntentService {
	/**
	 * 默认的服务名称
	 */
	public static final String DEFAULT_SERVICE_NAME = "com.dalvoro.framework.service.SERVICE_BOOT_TIME";

	/**
	 * 使用默认的服务名称&#x20;DEFAULT_SERVICE_NAME&#x20;进行初始化
	 */
	public ServiceBootTime() {
		// The system builds services through a no-argument constructor, so this one supplies
		// DEFAULT_SERVICE_NAME, which IntentService uses to name its worker thread.
		super(DEFAULT_SERVICE_NAME);
	}

	/**
	 * 使用serviceName进行初始化
	 * 
	 * @param serviceName
	 */
	public ServiceBootTime(String serviceName) {
		super(serviceName);
	}

}
