/* Stand-in for the Baidu map search SDK (not served; it needs native libraries, a key and Baidu's server): initialising has nothing to do. */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	private SDKInitializer() {
	}

	public static void initialize(Context context) {
	}
}
