// Stand-in for ARouter 1.5.2 (com.alibaba:arouter-annotation): a field filled from the intent extra
// `name` (or, when empty, the field's own name) by ARouter.inject.
package com.alibaba.android.arouter.facade.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Autowired {
    String name() default "";
}
