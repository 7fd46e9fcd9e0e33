/* Stand-in for the Baidu map search SDK (not served; it needs native libraries, a key and Baidu's server): one place found. */
package com.baidu.mapapi.search.core;

public class PoiInfo {
	public String name;
	public String address;
}
