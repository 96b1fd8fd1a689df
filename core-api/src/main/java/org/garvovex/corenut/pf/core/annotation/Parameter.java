/*
 * Runtime-retained parameter annotation that names each argument so the name can be read through
 * reflection.
 */
package org.garvovex.corenut.pf.core.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 用于具有多个参数的函数，以为其每个参数定义一个命名的名字。
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(value = { ElementType.PARAMETER })
public @interface Parameter {
	String name();
}
