package com.dalvoro.frameworkxt.android.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

/**
 * Opens a database file and creates the tables of its entity classes from their SQL annotations.
 * On a version change (up or down) tables are kept and missing columns are added, so stored rows
 * survive.
 */
public class SQLDataBaseHelper extends SQLiteOpenHelper {

	private final Class<?>[] entityClasses;

	public SQLDataBaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		this.entityClasses = new Class<?>[0];
	}

	/**
	 * A helper for one entity class, at its @SQLTable version.
	 */
	public SQLDataBaseHelper(Context context, String name, Class<?> entityClass) {
		super(context, name, null, UtilSQLEntityAnnotation.getVersion(entityClass));
		this.entityClasses = new Class<?>[]{entityClass};
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (Class<?> c : entityClasses) {
			createTable(db, c);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onCreate(db);
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onCreate(db);
	}

	/**
	 * Creates the entity's table if it is missing and adds any column the table lacks.
	 */
	public static void createTable(SQLiteDatabase db, Class<?> entityClass) {
		String table = UtilSQLEntityAnnotation.getTableName(entityClass);
		db.execSQL(UtilSQLEntityAnnotation.getCreateTableSQL(entityClass));
		Set<String> existing = new HashSet<String>();
		Cursor cursor = db.rawQuery("PRAGMA table_info(" + table + ")", null);
		try {
			int nameIndex = cursor.getColumnIndex("name");
			while (cursor.moveToNext()) {
				existing.add(cursor.getString(nameIndex));
			}
		} finally {
			cursor.close();
		}
		for (Field f : UtilSQLEntityAnnotation.getColumnFields(entityClass)) {
			String column = UtilSQLEntityAnnotation.getColumnName(f);
			if (!existing.contains(column)) {
				db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + column + " "
						+ f.getAnnotation(SQLColumn.class).type().getSqlType());
			}
		}
	}
}
