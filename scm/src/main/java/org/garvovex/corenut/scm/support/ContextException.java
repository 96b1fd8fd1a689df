/*
 * Unchecked exception for bean-context errors in this package, carrying an enum error code plus an
 * optional cause and message arguments; every constructor passes these straight to
 * UncheckedException.
 */
package org.garvovex.corenut.scm.support;

import org.garvovex.corenut.commons.exception.UncheckedException;

/**
 * <p>Description: context相关的异常</p>
 *
 */

public class ContextException extends UncheckedException {

    public ContextException(Enum pExceptionCode) {
        super(pExceptionCode);
    }

    public ContextException(Enum pExceptionCode, Object... pArgs) {
        super(pExceptionCode, pArgs);
    }

    public ContextException(Enum pExceptionCode, Throwable throwable) {
        super(pExceptionCode, throwable);
    }

    public ContextException(Enum pExceptionCode, Throwable throwable, Object... pArgs) {
        super(pExceptionCode, throwable, pArgs);
    }

}
