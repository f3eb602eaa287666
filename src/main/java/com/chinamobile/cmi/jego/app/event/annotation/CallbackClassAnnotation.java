package com.chinamobile.cmi.jego.app.event.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 *定义sdk回调的注解
 *
 */
@Retention(RetentionPolicy.RUNTIME)       //annotations are to be recorded in the class file by the compiler and retained by the VM at run time
@Target(ElementType.TYPE)
public @interface CallbackClassAnnotation {
	//回调接口定义的code范围
	int codeRangeBegin();
	/**
	 * Begin and end bound the eventCode values used by the methods of the annotated interface.
	 */
	int codeRangeEnd();
	
}
