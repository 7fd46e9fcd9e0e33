package com.dalvoro.frameworkxt.android.model.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.dalvoro.frameworkxt.android.model.SQLDataBaseHelper;
import com.dalvoro.frameworkxt.android.model.UtilSQLEntityAnnotation;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * Content provider over the table of entity T (the subclass's type argument). URIs are
 * content://authorities/&lt;database&gt;/contentPath for all rows and .../contentPath/&lt;_id&gt;
 * for one row; the first path segment names the database file (segment + ".db"), so one provider
 * serves per-user databases.
 */
public class SQLTableContentProvider<T> extends ContentProvider {

	/** getUriMatcher codes. */
	protected static final int MATCH_TABLE = 1;
	protected static final int MATCH_ROW = 2;

	protected SQLDataBaseHelper dataBaseHelper;

	/** Open helpers by database name; each stays open while the provider lives. */
	private final Map<String, SQLDataBaseHelper> dataBaseHelpers = new HashMap<String, SQLDataBaseHelper>();

	@Override
	public boolean onCreate() {
		return true;
	}

	/** The entity class T. */
	@SuppressWarnings("unchecked")
	protected Class<T> getMappingEntityClass() {
		for (Class<?> c = getClass(); c != null; c = c.getSuperclass()) {
			Type type = c.getGenericSuperclass();
			if (type instanceof ParameterizedType
					&& ((ParameterizedType) type).getRawType() == SQLTableContentProvider.class) {
				Type argument = ((ParameterizedType) type).getActualTypeArguments()[0];
				if (argument instanceof Class) {
					return (Class<T>) argument;
				}
			}
		}
		throw new IllegalStateException(getClass().getName() + " has no entity type argument");
	}

	protected String TABLE() {
		return UtilSQLEntityAnnotation.getTableName(getMappingEntityClass());
	}

	protected String AUTHORITIES() {
		return UtilSQLContentProviderAnnotation.getSQLContentProvider(getMappingEntityClass()).authorities();
	}

	/** "&lt;database&gt;/contentPath" for the database the URI names. */
	protected String CONTENT_PATH(Uri uri) {
		return uri.getPathSegments().get(0) + "/"
				+ UtilSQLContentProviderAnnotation.getSQLContentProvider(getMappingEntityClass()).contentPath();
	}

	/** CONTENT_PATH(uri) followed by suffix, e.g. "/#". */
	protected String CONTENT_PATH(Uri uri, String suffix) {
		return CONTENT_PATH(uri) + suffix;
	}

	/** The database file the URI names: its first path segment + ".db". */
	protected String DATABASE_NAME(Uri uri) {
		return uri.getPathSegments().get(0) + ".db";
	}

	/** "_id" and the entity's columns. */
	protected String[] getEntityProjects() {
		return UtilSQLEntityAnnotation.getColumnNames(getMappingEntityClass());
	}

	/**
	 * The helper of the URI's database; kept open per database and reused, dataBaseHelper being the
	 * one used last.
	 */
	protected synchronized SQLDataBaseHelper getSQLDataBaseHelper(Uri uri) {
		String name = DATABASE_NAME(uri);
		if (dataBaseHelper == null || !name.equals(dataBaseHelper.getDatabaseName())) {
			SQLDataBaseHelper helper = dataBaseHelpers.get(name);
			if (helper == null) {
				helper = new SQLDataBaseHelper(getContext(), name, getMappingEntityClass());
				dataBaseHelpers.put(name, helper);
			}
			dataBaseHelper = helper;
		}
		return dataBaseHelper;
	}

	protected UriMatcher getUriMatcher(Uri uri) {
		UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
		matcher.addURI(AUTHORITIES(), CONTENT_PATH(uri), MATCH_TABLE);
		matcher.addURI(AUTHORITIES(), CONTENT_PATH(uri, "/#"), MATCH_ROW);
		return matcher;
	}

	/** The writable database of the URI with the entity's table in place. */
	protected SQLiteDatabase getDatabase(Uri uri) {
		SQLiteDatabase db = getSQLDataBaseHelper(uri).getWritableDatabase();
		SQLDataBaseHelper.createTable(db, getMappingEntityClass());
		return db;
	}

	/** The selection, restricted to the URI's row ("_id=?") for a row URI. */
	protected String rowSelection(Uri uri, String selection) {
		if (getUriMatcher(uri).match(uri) != MATCH_ROW) {
			return selection;
		}
		String row = UtilSQLEntityAnnotation.ID_COLUMN + "=?";
		return TextUtils.isEmpty(selection) ? row : row + " AND (" + selection + ")";
	}

	/** The selection arguments, with the URI's row id first for a row URI. */
	protected String[] rowSelectionArgs(Uri uri, String[] selectionArgs) {
		if (getUriMatcher(uri).match(uri) != MATCH_ROW) {
			return selectionArgs;
		}
		int n = selectionArgs == null ? 0 : selectionArgs.length;
		String[] args = new String[n + 1];
		args[0] = uri.getLastPathSegment();
		if (n > 0) {
			System.arraycopy(selectionArgs, 0, args, 1, n);
		}
		return args;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor cursor = getDatabase(uri).query(TABLE(), projection == null ? getEntityProjects() : projection,
				rowSelection(uri, selection), rowSelectionArgs(uri, selectionArgs), null, null, TextUtils.isEmpty(sortOrder) ? null : sortOrder);
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long rowId = getDatabase(uri).insert(TABLE(), UtilSQLEntityAnnotation.ID_COLUMN, values);
		if (rowId == -1) {
			return null;
		}
		Uri rowUri = ContentUris.withAppendedId(uri, rowId);
		getContext().getContentResolver().notifyChange(uri, null);
		return rowUri;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = getDatabase(uri).update(TABLE(), values, rowSelection(uri, selection), rowSelectionArgs(uri, selectionArgs));
		if (count > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = getDatabase(uri).delete(TABLE(), rowSelection(uri, selection), rowSelectionArgs(uri, selectionArgs));
		if (count > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return count;
	}

	@Override
	public String getType(Uri uri) {
		String kind = getUriMatcher(uri).match(uri) == MATCH_ROW ? "vnd.android.cursor.item/" : "vnd.android.cursor.dir/";
		return kind + "vnd." + AUTHORITIES() + "." + TABLE();
	}
}
