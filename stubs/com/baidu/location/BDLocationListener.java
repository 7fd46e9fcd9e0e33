/* Stand-in for the Baidu location SDK (not served; it needs a device, native libraries and Baidu's server): what the app implements to get locations. */
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
