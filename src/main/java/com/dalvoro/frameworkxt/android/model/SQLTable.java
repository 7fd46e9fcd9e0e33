package com.dalvoro.frameworkxt.android.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The table of an entity: name, schema version and database file. A CONSTANT database is the
 * fixed databaseName; a DYNAMIC one is chosen per call (e.g. one database per user) and passed to
 * SQLPersister or encoded in the content URI.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface SQLTable {
	String name();

	int version() default 1;

	String databaseName() default "";

	DatabaseNameType databaseType() default DatabaseNameType.CONSTANT;

	enum DatabaseNameType {
		CONSTANT, DYNAMIC
	}
}
