package com.dalvoro.framework.model;

import com.dalvoro.frameworkxt.android.model.provider.SQLTableContentProvider;

/**
 * The response cache's content provider (authority com.dalvoro.framework.model.CacheRequestProvider).
 */
public class CacheRequestContentProvider extends SQLTableContentProvider<CacheRequest> {
}
