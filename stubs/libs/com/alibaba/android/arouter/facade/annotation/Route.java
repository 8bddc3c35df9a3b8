// Stand-in for ARouter 1.5.2 (com.alibaba:arouter-annotation): the route path of an activity, kept at run time.
package com.alibaba.android.arouter.facade.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Kept at run time here so it can be read by reflection; ARouter's own is class-retained and also
 * takes a group.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Route {
    String path();
}
