/*
 * Unchecked exception for service invocation failures; each constructor passes the error-code
 * enum, optional cause and message arguments to UncheckedException.
 */
package org.garvovex.corenut.scm.support;

import org.garvovex.corenut.commons.exception.UncheckedException;

public class ServiceInvocationException extends UncheckedException {

    public ServiceInvocationException(Enum pExceptionCode) {
        super(pExceptionCode);
    }

    public ServiceInvocationException(Enum pExceptionCode, Object... pArgs) {
        super(pExceptionCode, pArgs);
    }

    /**
     * A call with a code and one Throwable binds here rather than to the varargs form, since Java
     * prefers non-varargs overloads.
     */
    public ServiceInvocationException(Enum pExceptionCode, Throwable throwable) {
        super(pExceptionCode, throwable);
    }

    public ServiceInvocationException(Enum pExceptionCode, Throwable throwable, Object... pArgs) {
        super(pExceptionCode, throwable, pArgs);
    }
    
}
