/*
 * Exposes SearchRecord rows through the generic SQL table content provider, unchanged.
 */
package com.evsavia.appointment.model;

import com.dalvoro.frameworkxt.android.model.provider.SQLTableContentProvider;

public class SearchRecordContentProvider extends
		SQLTableContentProvider<SearchRecord> {
}
