package com.dalvoro.frameworkxt.android.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A stored field: column name (the field name when empty) and type. persistent = false keeps the
 * field out of the table.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface SQLColumn {
	String name() default "";

	SQLColumnType type() default SQLColumnType.TEXT;

	boolean persistent() default true;
}
