/*
 * Annotation for classes that holds one tag name. Runtime retention lets it be read through
 * reflection while the app runs.
 */
package com.galnero.methods;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 页面标签，BaseActivity 运行时通过反射读取
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Tag {
    String getTagName();
}
