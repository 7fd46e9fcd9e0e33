/*
 * Declares an SQL entity whose table name, version, constant database file and content-provider
 * path are set only through its annotations. The class itself has no fields and only an empty
 * constructor.
 */
package com.evsavia.appointment.model;

import com.dalvoro.frameworkxt.android.model.SQLEntity;
import com.dalvoro.frameworkxt.android.model.SQLTable;
import com.dalvoro.frameworkxt.android.model.provider.SQLContentProvider;

/**
 * 出现未捕获的异常信息
 */
@SQLEntity
@SQLTable(name = "UncatchedException", version = 1, databaseName = "com_dalvoro_framework_model_ContentProvider_UncatchedException.db", databaseType = SQLTable.DatabaseNameType.CONSTANT)
@SQLContentProvider(contentPath = "UncatchedException", authorities = "com.dalvoro.framework.model.ContentProvider")
public class UncatchedException {

    public UncatchedException() {
    }
}
