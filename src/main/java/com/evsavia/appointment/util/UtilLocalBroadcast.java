/*
 * Wraps a LocalBroadcastManager so receivers can listen either on an explicit action string or on
 * the full class name of a tag object. Every IntentFilter built here also carries the category
 * "UtilLocalBroadcast". An instance comes either from the injected constructor taking Application
 * or from the lazily created static instance in getInstance. The register and unregister overloads
 * that take a plain Object first check that it is a BroadcastReceiver; if it is not, they log a
 * message instead of throwing.
 */
package com.evsavia.appointment.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.evsavia.appointment.common.Application;
import com.evsavia.appointment.common.Mylog;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * 本地广播包装类
 */
@Singleton
public class UtilLocalBroadcast {

	private static UtilLocalBroadcast mInstance;

	/**
	 * Creates the shared instance under mLock, so concurrent first calls build only one object.
	 * The context passed on any later call is ignored.
	 */
	public static UtilLocalBroadcast getInstance(Context context) {
		synchronized (mLock) {
			if (mInstance == null) {
				mInstance = new UtilLocalBroadcast(context);
			}
		}
		return mInstance;
	}

	@Inject
	public UtilLocalBroadcast(Application application) {
		mAppContext = application;
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(application);
	}

	private static final Object mLock = new Object();

	/**
	 * Keeps the application context rather than the given one, so the long-lived static instance
	 * does not hold on to a caller's Activity.
	 */
	private UtilLocalBroadcast(Context context) {
		mAppContext = context.getApplicationContext();
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(context);
	}

	private Context mAppContext;

	private LocalBroadcastManager mLocalBroadcastManager;

	/**
	 * The tag acts as its own receiver and is filtered by its runtime class name. For example, a
	 * tag of class com.x.Foo only receives intents whose action is "com.x.Foo".
	 */
	public void registerReceiver(Object tag) {
		if (tag instanceof BroadcastReceiver) {
			mLocalBroadcastManager.registerReceiver((BroadcastReceiver) tag,
					filterObject(tag));
		} else {
			Mylog.info("注册广播接收器失败 注册目标不是[BroadcastReceiver]类型! tag :" + tag);
		}
	}

	public void registerReceiver(Object tag, String action) {
		if (tag instanceof BroadcastReceiver) {
			mLocalBroadcastManager.registerReceiver((BroadcastReceiver) tag,
					filter(action));
		} else {
			Mylog.info("注册广播接收器失败 注册目标不是[BroadcastReceiver]类型! tag :" + tag);
		}
	}

	/**
	 * The receiver and the tag may be different objects. Only the tag's class name is used, and it
	 * becomes the action.
	 */
	public void registerReceiver(BroadcastReceiver receiver, Object tag) {
		mLocalBroadcastManager.registerReceiver(receiver, filterObject(tag));
	}

	public void registerReceiver(BroadcastReceiver receiver, String action) {
		mLocalBroadcastManager.registerReceiver(receiver, filter(action));
	}

	/**
	 * Only a tag that is a BroadcastReceiver can be unregistered; any other object is just logged.
	 * This mirrors the registration overloads that take an Object.
	 */
	public void unregisterReceiver(Object tag) {
		if (tag instanceof BroadcastReceiver) {
			mLocalBroadcastManager.unregisterReceiver((BroadcastReceiver) tag);
		} else {
			Mylog.info("取消广播接收器失败 目标不是[BroadcastReceiver]类型! tag :" + tag);
		}
	}

	public LocalBroadcastManager getLocalBroadcastManager() {
		return mLocalBroadcastManager;
	}

	public static IntentFilter filter(String action) {
		IntentFilter intentFilter = new IntentFilter(action);
		intentFilter.addCategory("UtilLocalBroadcast");
		return intentFilter;
	}

	public static IntentFilter filterClass(Class<?> clazz) {
		// 以Class全名作为action创建IntentFilter
		IntentFilter intentFilter = new IntentFilter(clazz.getName());
		intentFilter.addCategory("UtilLocalBroadcast");
		return intentFilter;
	}

	/**
	 * A null object throws a NullPointerException on getClass.
	 */
	public static IntentFilter filterObject(Object object) {
		Class<?> clazz = object.getClass();
		return filterClass(clazz);
	}

}
