package com.chinamobile.cmi.jego.app.event.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 定义sdk每个方法对应回调的注解
 * 
 *
 */
@Retention(RetentionPolicy.RUNTIME)       //annotations are to be recorded in the class file by the compiler and retained by the VM at run time
@Target(ElementType.METHOD)
public @interface CallbackMethodAnnotation {
	//事件代码
    int eventCode();
    //用户描述
    String description() default "";
}
