package com.dalvoro.frameworkxt.android.model.provider;

import android.net.Uri;

import com.dalvoro.frameworkxt.android.model.UtilSQLEntityAnnotation;

/**
 * Content URIs of entities from their @SQLContentProvider and @SQLTable annotations.
 */
public class UtilSQLContentProviderAnnotation {

	public UtilSQLContentProviderAnnotation() {
	}

	public static SQLContentProvider getSQLContentProvider(Class<?> clazz) {
		SQLContentProvider provider = clazz.getAnnotation(SQLContentProvider.class);
		if (provider == null) {
			throw new IllegalArgumentException("No @SQLContentProvider on " + clazz.getName());
		}
		return provider;
	}

	/**
	 * The URI of the entity's rows in its @SQLTable database.
	 */
	public static Uri getContentURI(Class<?> clazz) {
		return getContentURI(clazz, UtilSQLEntityAnnotation.getDatabaseName(clazz));
	}

	/**
	 * The URI of the entity's rows in the named database, e.g. (MessageLetter.class,
	 * "appointment_chart_db_42.db") gives
	 * content://com.evsavia.appointment.model.MessageLetterProvider/appointment_chart_db_42/MessageLetter.
	 */
	public static Uri getContentURI(Class<?> clazz, String databaseName) {
		SQLContentProvider provider = getSQLContentProvider(clazz);
		String database = databaseName.endsWith(".db")
				? databaseName.substring(0, databaseName.length() - 3) : databaseName;
		return Uri.parse("content://" + provider.authorities() + "/" + database + "/" + provider.contentPath());
	}
}
