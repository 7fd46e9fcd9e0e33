/*
 * Runtime-retained field annotation carrying a view id and an optional click handler name,
 * readable through reflection.
 */
package com.dalvoro.framework.util.view.inject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

//@Target(ElementType.FIELD): 这个注解可以注解的元素的范围是在字段属性之上
//@Retention(RetentionPolicy.RUNTIME): 这个注解的生命的周期是运行时，范围最大

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface InjectId
{
    String DEFAULT_ONCLICK = "DEFAULT_ONCLICK";
    int id() default Integer.MIN_VALUE;
    /**
     * An omitted onClick equals DEFAULT_ONCLICK, letting readers detect an unset name.
     */
    String onClick() default DEFAULT_ONCLICK;
}
