/* Stand-in for the Baidu location SDK (not served; it needs a device, native libraries and Baidu's server): one location fix. */
package com.baidu.location;

public class BDLocation {
	public static final int TypeNetWorkLocation = 161;

	private double latitude;
	private double longitude;
	private String city;
	private int locType;

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public int getLocType() {
		return locType;
	}

	public void setLocType(int locType) {
		this.locType = locType;
	}
}
