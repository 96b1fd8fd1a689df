/*
 * Unchecked exception for failures during a service call, carrying an enum error code and,
 * optionally, a cause and message arguments, all handed unchanged to UncheckedException.
 */
package org.garvovex.corenut.scm;

import org.garvovex.corenut.commons.exception.UncheckedException;

/**
 * 服务调用过程中发生的异常
 */
public class ServiceException extends UncheckedException {

    public ServiceException(Enum pExceptionCode) {
        super(pExceptionCode);
    }

    public ServiceException(Enum pExceptionCode, Object... pArgs) {
        super(pExceptionCode, pArgs);
    }

    public ServiceException(Enum pExceptionCode, Throwable throwable) {
        super(pExceptionCode, throwable);
    }

    public ServiceException(Enum pExceptionCode, Throwable throwable, Object... pArgs) {
        super(pExceptionCode, throwable, pArgs);
    }
}
