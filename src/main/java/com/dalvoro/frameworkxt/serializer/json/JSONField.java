package com.dalvoro.frameworkxt.serializer.json;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Maps a field to a JSON key: name (or value; the field name when both are empty). type is the
 * value kind: 2 Long, 3 String, 4 Double, 5 Integer, 6 Boolean (0: taken from the field type).
 * serialize = false leaves the field out.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface JSONField {
	int TYPE_LONG = 2;
	int TYPE_STRING = 3;
	int TYPE_DOUBLE = 4;
	int TYPE_INTEGER = 5;
	int TYPE_BOOLEAN = 6;

	String value() default "";

	String name() default "";

	int type() default 0;

	boolean serialize() default true;
}
