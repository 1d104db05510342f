package net.ku.ku.module.common.appstate;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

//自定义的annotation
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.METHOD})
public @interface IgnoreAspectMethod {
}
