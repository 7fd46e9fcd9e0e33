/* Stand-in for Otto (the served 1.3.8 lacks the public Bus(HandlerFinder) and ReflectiveEventHandler the app's GeneratedHandlerFinder uses): marks an event handler method. */
package com.squareup.otto;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Subscribe {
}
