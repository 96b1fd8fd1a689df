/*
 * Runtime type annotation whose contextKey names the system context that supplies the annotated
 * global bean's access interface.
 */
package org.garvovex.corenut.scm;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标识系统全局Bean的访问接口，contextKey为提供Bean的系统上下文（空为ServiceSystemContext）
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface SystemContext {
    String contextKey() default "";
}
