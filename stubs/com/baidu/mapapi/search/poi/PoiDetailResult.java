/* Stand-in for the Baidu map search SDK (not served; it needs native libraries, a key and Baidu's server): the details of one place (never asked for by the app). */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {
}
