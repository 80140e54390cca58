/*
 * Marks a class with one int value, kept at run time so reflection can read it from the class.
 */
package com.zalvitra.app.ioc.view.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ContentView {

	/**
	 * 布局id
	 */
	int value();
}
