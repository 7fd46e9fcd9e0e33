/*
 * Wraps a broadcast receiver for connectivity changes, so subclasses only supply onReceive. The
 * constructor stores the context that both register and unregister use, and a flag keeps those two
 * calls paired.
 */
package com.dalvoro.frameworkxt.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

/**
 * 抽象的网络状态广播接收类。请务必在Acitviy的onDestory或onPause时调用unregisterReceiver(this)
 * 
 * <br>
 *          <font color="red">注册广播时IntentFilter的值为：
 *          android.net.conn.CONNECTIVITY_CHANGE; <br>
 *          需要起用权限： android.permission.ACCESS_NETWORK_STATE;
 */
abstract public class BroadcastReceiverNetworkState extends BroadcastReceiver {

	/**
	 * 上下文对象
	 */
	Context context;
	/**
	 * 类初始化参数
	 */
	Object[] initPerometers;

	boolean isRegisted;

	public BroadcastReceiverNetworkState(Context context,
			Object... initPerometers) {
		this.context = context;
		this.initPerometers = initPerometers;
	}

	/**
	 * 注册该广播类。请务必在Activity的OnDestory或OnPause时注销广播（注销：unregisterReceiver(this);）
	 */
	public void registerReceiver() {
		// The flag turns repeated calls into no-ops, so the receiver is registered at most once
		// until unregisterReceiver clears it.
		if (!isRegisted) {
			this.context.registerReceiver(this, new IntentFilter(
					ConnectivityManager.CONNECTIVITY_ACTION));
			this.isRegisted = true;
		}
	}

	public void unregisterReceiver() {
		if (isRegisted) {
			this.context.unregisterReceiver(this);
			this.isRegisted = false;
		}
	}
}
