package com.dalvoro.frameworkxt.net;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Base URL of a connector class: serverName (scheme and host) and serverPort; annotated requests go
 * to serverName:serverPort/action, or to serverName/action (the scheme's port) when no port is given.
 */
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface HttpServer {
	String serverName();

	String serverPort() default "";
}
