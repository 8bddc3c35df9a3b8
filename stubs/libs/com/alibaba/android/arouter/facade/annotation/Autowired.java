// Stand-in for ARouter 1.5.2 (com.alibaba:arouter-annotation): a field ARouter.inject fills from the
// intent extra `name` (default: the field's name).
package com.alibaba.android.arouter.facade.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Kept at run time here so it can be read by reflection; ARouter's own annotation is
 * class-retained.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Autowired {
    String name() default "";
}
