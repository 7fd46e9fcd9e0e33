package com.dalvoro.framework.model;

import com.dalvoro.frameworkxt.android.model.SQLColumn;
import com.dalvoro.frameworkxt.android.model.SQLColumnType;
import com.dalvoro.frameworkxt.android.model.SQLEntity;
import com.dalvoro.frameworkxt.android.model.SQLId;
import com.dalvoro.frameworkxt.android.model.SQLTable;
import com.dalvoro.frameworkxt.android.model.provider.SQLContentProvider;

/**
 * One cached response. The key columns (url, method, cookie, params) hold MD5 digests; the
 * response text is stored as received. Served by a SQLTableContentProvider<CacheRequest> under its
 * own authority (UncatchedException holds com.dalvoro.framework.model.ContentProvider).
 */
@SQLEntity
@SQLTable(name = "CacheRequest", version = 1, databaseName = "com_dalvoro_framework_model_ContentProvider_CacheRequest.db", databaseType = SQLTable.DatabaseNameType.CONSTANT)
@SQLContentProvider(contentPath = "CacheRequest", authorities = "com.dalvoro.framework.model.CacheRequestProvider")
public class CacheRequest {
	@SQLId
	Integer id;

	@SQLColumn(name = "url", type = SQLColumnType.TEXT)
	String url;

	@SQLColumn(name = "method", type = SQLColumnType.TEXT)
	String method;

	@SQLColumn(name = "cookie", type = SQLColumnType.TEXT)
	String cookie;

	@SQLColumn(name = "params", type = SQLColumnType.TEXT)
	String params;

	@SQLColumn(name = "response_string", type = SQLColumnType.TEXT)
	String responseString;
}
