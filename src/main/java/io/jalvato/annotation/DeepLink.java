/*
 * RUNTIME retention keeps the annotation readable by reflection while the app runs. TYPE limits it
 * to classes.
 */
package io.jalvato.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks an activity that opens for the given deep link URLs, e.g. "app://item/{{id}}".
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface DeepLink {
    /**
     * Each URL becomes its own route. A {{name}} segment captures that part of the URL, as {{id}}
     * does in the example.
     */
    String[] value();

    /** Routes without a description are not reported to the server. */
    String desc() default "";
}
