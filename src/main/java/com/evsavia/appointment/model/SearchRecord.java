/*
 * A saved search keyword, stored as a row of table_search_record in its own database file and
 * exposed through a content provider at the given authority.
 */
package com.evsavia.appointment.model;

import com.dalvoro.frameworkxt.android.model.SQLColumn;
import com.dalvoro.frameworkxt.android.model.SQLColumnType;
import com.dalvoro.frameworkxt.android.model.SQLEntity;
import com.dalvoro.frameworkxt.android.model.SQLId;
import com.dalvoro.frameworkxt.android.model.SQLTable;
import com.dalvoro.frameworkxt.android.model.provider.SQLContentProvider;

/**
 * 搜索记录 (the table behind SearchRecordContentProvider)
 */
@SQLEntity
@SQLTable(name = "table_search_record", databaseName = "appointment_search_record.db", databaseType = SQLTable.DatabaseNameType.CONSTANT, version = 1)
@SQLContentProvider(authorities = "com.evsavia.appointment.model.SearchRecordProvider", contentPath = "SearchRecord")
public class SearchRecord {

	@SQLId
	Integer id;

	@SQLColumn(name = "keyword", type = SQLColumnType.TEXT)
	String keyword;

	/**
	 * The column is search_time while the field is date, so queries and provider selections must
	 * use the column name.
	 */
	@SQLColumn(name = "search_time", type = SQLColumnType.LONG)
	Long date;
}
