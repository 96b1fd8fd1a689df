/*
 * Runtime method annotation that picks one of six transaction types for a service method; a method
 * without it gets REQUIRED, as add() does in ServiceClientRmiTest.
 */
package org.garvovex.corenut.scm;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 服务方法的事务类型
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Transaction {

    enum TransactionType {
        REQUIRED, REQUIRES_NEW, NOT_SUPPORTED, SUPPORTS, MANDATORY, NEVER
    }

    TransactionType type() default TransactionType.REQUIRED;
}
