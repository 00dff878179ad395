/*
 * Runtime-retained annotation holding a table name, which reflection can read while the program
 * runs.
 */
package top.appx.easysql.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 字段和table映射
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Table {
    String name() default "";
}
