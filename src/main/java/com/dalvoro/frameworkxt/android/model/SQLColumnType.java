package com.dalvoro.frameworkxt.android.model;

/**
 * Column types and their SQLite declarations (LONG is stored as a 64-bit INTEGER).
 */
public enum SQLColumnType {
	INTEGER("INTEGER"), TEXT("TEXT"), LONG("INTEGER");

	private final String sqlType;

	SQLColumnType(String sqlType) {
		this.sqlType = sqlType;
	}

	public String getSqlType() {
		return sqlType;
	}
}
