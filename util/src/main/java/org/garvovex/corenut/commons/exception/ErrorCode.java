/*
 * Retained at runtime on fields, so buildMessage can read it from an enum constant's field by
 * reflection.
 */
package org.garvovex.corenut.commons.exception;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 错误码的描述，标注在错误码枚举常量上。描述中的 ${1}、${2}... 依次由异常参数替换。
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ErrorCode {
	String comment();
}
