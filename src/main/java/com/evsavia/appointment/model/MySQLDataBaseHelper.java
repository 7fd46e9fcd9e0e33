package com.evsavia.appointment.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dalvoro.frameworkxt.android.model.SQLDataBaseHelper;

/**
 * Adds nothing to SQLDataBaseHelper; it only exposes the constructor taking a cursor factory and
 * version.
 */
public class MySQLDataBaseHelper extends SQLDataBaseHelper{
    /**
     * Constructor
     *
     * @param context 上下文
     * @param name    数据库名称
     * @param factory 游标工厂
     * @param version 数据库版本号（默认从1开始，否则出错）
     */
    public MySQLDataBaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }
}
