package com.dalvoro.frameworkxt.net;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a request method: action is the path under the @HttpServer base URL, method "GET" or
 * "POST". HttpServerConnector finds it on the calling method.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface HttpAction {
	String action();

	String method() default "POST";
}
