package com.dalvoro.frameworkxt.android.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stores @SQLTable entities in SQLite. Each entity class lives in its @SQLTable database unless a
 * database name is given (per-user databases); its table is created or completed on first use.
 * Selections take their values as "?" arguments.
 */
public class SQLPersister {

	protected Context context;

	private final Map<String, SQLDataBaseHelper> helpers = new HashMap<String, SQLDataBaseHelper>();

	public SQLPersister(Context context) {
		this.context = context;
	}

	/**
	 * The writable database with the entity's table in place.
	 */
	protected synchronized SQLiteDatabase getDatabase(Class<?> clazz, String databaseName) throws SQLException {
		try {
			SQLDataBaseHelper helper = helpers.get(databaseName);
			if (helper == null) {
				helper = new SQLDataBaseHelper(context, databaseName, clazz);
				helpers.put(databaseName, helper);
			}
			SQLiteDatabase db = helper.getWritableDatabase();
			SQLDataBaseHelper.createTable(db, clazz);
			return db;
		} catch (RuntimeException e) {
			throw new SQLException(e);
		}
	}

	/**
	 * The entity with this row id ("_id"), or null.
	 */
	public <T> T get(Integer id, Class<T> clazz) throws SQLException {
		if (id == null) {
			return null;
		}
		List<T> list = get(clazz, UtilSQLEntityAnnotation.getDatabaseName(clazz),
				UtilSQLEntityAnnotation.ID_COLUMN + "=?", new String[]{String.valueOf(id)});
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * Entities matching selection ("phone=?") in the class's database. limit: none, {count} or
	 * {offset, count}.
	 */
	public <T> List<T> get(Class<?> clazz, String selection, String[] selectionArgs, long... limit)
			throws SQLException {
		return get(clazz, UtilSQLEntityAnnotation.getDatabaseName(clazz), selection, selectionArgs, limit);
	}

	/**
	 * As get(clazz, selection, selectionArgs, limit) in the named database.
	 */
	public <T> List<T> get(Class<?> clazz, String databaseName, String selection, String[] selectionArgs,
			long... limit) throws SQLException {
		String limitString = null;
		if (limit != null && limit.length == 1) {
			limitString = String.valueOf(limit[0]);
		} else if (limit != null && limit.length >= 2) {
			limitString = limit[0] + "," + limit[1];
		}
		return query(clazz, databaseName, null, selection, selectionArgs, null, null, null, limitString);
	}

	/**
	 * SQLiteDatabase.query on the class's table, e.g. get(Account.class, null, null, null, null,
	 * null, "last_login_time DESC", null). Null columns read every mapped column.
	 */
	public <T> List<T> get(Class<?> clazz, String[] columns, String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy, String limit) throws SQLException {
		return query(clazz, UtilSQLEntityAnnotation.getDatabaseName(clazz), columns, selection, selectionArgs,
				groupBy, having, orderBy, limit);
	}

	@SuppressWarnings("unchecked")
	protected <T> List<T> query(Class<?> clazz, String databaseName, String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having, String orderBy, String limit)
			throws SQLException {
		SQLiteDatabase db = getDatabase(clazz, databaseName);
		List<T> list = new ArrayList<T>();
		Cursor cursor = null;
		try {
			cursor = db.query(UtilSQLEntityAnnotation.getTableName(clazz), columns, selection, selectionArgs,
					groupBy, having, orderBy, limit);
			while (cursor.moveToNext()) {
				list.add((T) UtilSQLEntityAnnotation.fromCursor(cursor, clazz));
			}
		} catch (RuntimeException e) {
			throw new SQLException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * Stores the entity in its class's database: a new row when its id is null (the new id is set
	 * on the entity), otherwise the row with that id is replaced. Returns the row id.
	 */
	public long persister(Object entity) throws SQLException {
		return persister(entity, UtilSQLEntityAnnotation.getDatabaseName(entity.getClass()));
	}

	/**
	 * As persister(entity) in the named database.
	 */
	public long persister(Object entity, String databaseName) throws SQLException {
		Class<?> clazz = entity.getClass();
		SQLiteDatabase db = getDatabase(clazz, databaseName);
		ContentValues values = UtilSQLEntityAnnotation.toContentValues(entity);
		long rowId;
		try {
			rowId = db.insertWithOnConflict(UtilSQLEntityAnnotation.getTableName(clazz),
					UtilSQLEntityAnnotation.ID_COLUMN, values, SQLiteDatabase.CONFLICT_REPLACE);
		} catch (RuntimeException e) {
			throw new SQLException(e);
		}
		if (rowId == -1) {
			throw new SQLException("Cannot store " + clazz.getName());
		}
		Field idField = UtilSQLEntityAnnotation.getIdField(clazz);
		if (idField != null) {
			try {
				if (idField.getType() == Long.class || idField.getType() == long.class) {
					idField.set(entity, rowId);
				} else {
					idField.set(entity, (int) rowId);
				}
			} catch (IllegalAccessException e) {
				throw new SQLException(e);
			}
		}
		return rowId;
	}

	/**
	 * Deletes the row with this id from the class's database; returns the number of rows deleted.
	 */
	public int delete(int id, Class<?> clazz) throws SQLException {
		return delete(id, clazz, UtilSQLEntityAnnotation.getDatabaseName(clazz));
	}

	public int delete(int id, Class<?> clazz, String databaseName) throws SQLException {
		SQLiteDatabase db = getDatabase(clazz, databaseName);
		try {
			return db.delete(UtilSQLEntityAnnotation.getTableName(clazz),
					UtilSQLEntityAnnotation.ID_COLUMN + "=?", new String[]{String.valueOf(id)});
		} catch (RuntimeException e) {
			throw new SQLException(e);
		}
	}
}
