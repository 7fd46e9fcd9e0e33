package com.dalvoro.frameworkxt.android.model;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the SQL annotations of an entity class: table, database, columns, and the mapping between
 * entities and rows. A subclass for one entity type T converts its entities with serialize(T).
 */
public abstract class UtilSQLEntityAnnotation<T> {

	/** Column of the @SQLId field; every table has it. */
	public static final String ID_COLUMN = "_id";

	/**
	 * The concrete subclass (it carries the entity type as its type argument).
	 */
	public abstract Class<?> getExtendsedClass();

	/**
	 * The entity's columns and values, ready for ContentResolver.insert or SQLiteDatabase.insert.
	 */
	public ContentValues serialize(T entity) {
		return toContentValues(entity);
	}

	public static SQLTable getSQLTable(Class<?> clazz) {
		SQLTable table = clazz.getAnnotation(SQLTable.class);
		if (table == null) {
			throw new IllegalArgumentException("No @SQLTable on " + clazz.getName());
		}
		return table;
	}

	public static String getTableName(Class<?> clazz) {
		return getSQLTable(clazz).name();
	}

	/**
	 * @SQLTable.databaseName, or the table name + ".db" when it has none (DYNAMIC tables).
	 */
	public static String getDatabaseName(Class<?> clazz) {
		SQLTable table = getSQLTable(clazz);
		return "".equals(table.databaseName()) ? table.name() + ".db" : table.databaseName();
	}

	public static int getVersion(Class<?> clazz) {
		return getSQLTable(clazz).version();
	}

	/** The @SQLId field, or null. */
	public static Field getIdField(Class<?> clazz) {
		for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (f.isAnnotationPresent(SQLId.class)) {
					f.setAccessible(true);
					return f;
				}
			}
		}
		return null;
	}

	/** The persistent @SQLColumn fields, superclass fields first. */
	public static List<Field> getColumnFields(Class<?> clazz) {
		List<Field> fields = new ArrayList<Field>();
		for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
			List<Field> own = new ArrayList<Field>();
			for (Field f : c.getDeclaredFields()) {
				SQLColumn column = f.getAnnotation(SQLColumn.class);
				if (column != null && column.persistent() && !Modifier.isStatic(f.getModifiers())) {
					f.setAccessible(true);
					own.add(f);
				}
			}
			fields.addAll(0, own);
		}
		return fields;
	}

	public static String getColumnName(Field field) {
		String name = field.getAnnotation(SQLColumn.class).name();
		return "".equals(name) ? field.getName() : name;
	}

	/** "_id" followed by the column names. */
	public static String[] getColumnNames(Class<?> clazz) {
		List<Field> fields = getColumnFields(clazz);
		String[] names = new String[fields.size() + 1];
		names[0] = ID_COLUMN;
		for (int i = 0; i < fields.size(); i++) {
			names[i + 1] = getColumnName(fields.get(i));
		}
		return names;
	}

	/** CREATE TABLE IF NOT EXISTS with "_id" and the columns. */
	public static String getCreateTableSQL(Class<?> clazz) {
		StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(getTableName(clazz))
				.append(" (").append(ID_COLUMN).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
		for (Field f : getColumnFields(clazz)) {
			sb.append(", ").append(getColumnName(f)).append(' ')
					.append(f.getAnnotation(SQLColumn.class).type().getSqlType());
		}
		return sb.append(')').toString();
	}

	/**
	 * The column values of an entity; "_id" only when the id is set. Booleans are stored as 1/0,
	 * enums as ordinal (INTEGER/LONG columns) or name (TEXT).
	 */
	public static ContentValues toContentValues(Object entity) {
		ContentValues values = new ContentValues();
		Field idField = getIdField(entity.getClass());
		try {
			if (idField != null && idField.get(entity) != null) {
				values.put(ID_COLUMN, ((Number) idField.get(entity)).longValue());
			}
			for (Field f : getColumnFields(entity.getClass())) {
				String name = getColumnName(f);
				Object value = f.get(entity);
				if (value == null) {
					values.putNull(name);
				} else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
					values.put(name, ((Number) value).intValue());
				} else if (value instanceof Long) {
					values.put(name, (Long) value);
				} else if (value instanceof Double || value instanceof Float) {
					values.put(name, ((Number) value).doubleValue());
				} else if (value instanceof Boolean) {
					values.put(name, ((Boolean) value) ? 1 : 0);
				} else if (value instanceof Enum) {
					if (f.getAnnotation(SQLColumn.class).type() == SQLColumnType.TEXT) {
						values.put(name, ((Enum<?>) value).name());
					} else {
						values.put(name, ((Enum<?>) value).ordinal());
					}
				} else if (value instanceof byte[]) {
					values.put(name, (byte[]) value);
				} else {
					values.put(name, value.toString());
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		return values;
	}

	/**
	 * A new entity filled from the cursor's current row; columns missing from the cursor are left
	 * unset.
	 */
	public static <E> E fromCursor(Cursor cursor, Class<E> clazz) {
		try {
			Constructor<E> constructor = clazz.getDeclaredConstructor();
			constructor.setAccessible(true);
			E entity = constructor.newInstance();
			Field idField = getIdField(clazz);
			if (idField != null) {
				setField(entity, idField, cursor, cursor.getColumnIndex(ID_COLUMN));
			}
			for (Field f : getColumnFields(clazz)) {
				setField(entity, f, cursor, cursor.getColumnIndex(getColumnName(f)));
			}
			return entity;
		} catch (Exception e) {
			throw new IllegalStateException("Cannot read " + clazz.getName() + " from a row", e);
		}
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	private static void setField(Object entity, Field f, Cursor cursor, int index) throws IllegalAccessException {
		if (index < 0 || cursor.isNull(index)) {
			return;
		}
		Class<?> type = f.getType();
		Object value;
		if (type == Integer.class || type == int.class) {
			value = cursor.getInt(index);
		} else if (type == Long.class || type == long.class) {
			value = cursor.getLong(index);
		} else if (type == Double.class || type == double.class) {
			value = cursor.getDouble(index);
		} else if (type == Float.class || type == float.class) {
			value = cursor.getFloat(index);
		} else if (type == Short.class || type == short.class) {
			value = cursor.getShort(index);
		} else if (type == Boolean.class || type == boolean.class) {
			value = cursor.getInt(index) != 0;
		} else if (type.isEnum()) {
			if (cursor.getType(index) == Cursor.FIELD_TYPE_INTEGER) {
				value = type.getEnumConstants()[cursor.getInt(index)];
			} else {
				value = Enum.valueOf((Class<? extends Enum>) type, cursor.getString(index));
			}
		} else if (type == byte[].class) {
			value = cursor.getBlob(index);
		} else {
			value = cursor.getString(index);
		}
		f.set(entity, value);
	}
}
