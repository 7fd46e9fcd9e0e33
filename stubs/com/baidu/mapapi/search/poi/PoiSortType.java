/* Stand-in for the Baidu map search SDK (not served; it needs native libraries, a key and Baidu's server): the order of results. */
package com.baidu.mapapi.search.poi;

public enum PoiSortType {
	comprehensive, distance_from_near_to_far
}
