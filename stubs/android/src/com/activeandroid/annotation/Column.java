// Stand-in for ActiveAndroid (an Android ORM): marks a Model field stored as a table column;
// not the real library.
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
    /** The SQL column name; empty means the field's own name. */
    String name() default "";
}
