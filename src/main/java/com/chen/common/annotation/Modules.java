/*
 * Declares a type annotation, kept at runtime, that carries an array of classes in its classes
 * element.
 */
package com.chen.common.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 模块配置注解
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Modules {
    Class<?>[] classes();
}
