/* Stand-in for the Baidu map search SDK (not served; it needs native libraries, a key and Baidu's server): a point. */
package com.baidu.mapapi.model;

public class LatLng {
	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
