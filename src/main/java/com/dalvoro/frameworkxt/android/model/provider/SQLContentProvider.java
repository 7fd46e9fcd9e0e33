package com.dalvoro.frameworkxt.android.model.provider;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Where an entity's content provider lives: its authority and the path of the entity's rows. URIs
 * are content://authorities/&lt;database name without ".db"&gt;/contentPath[/row id].
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface SQLContentProvider {
	String authorities();

	String contentPath();
}
