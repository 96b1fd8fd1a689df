/*
 * Runs a service method by reflection on the given bean and reports failures. Access errors and
 * invocation failures with no cause are wrapped in ServiceInvocationException, with the Method as
 * the message argument. When the service method itself throws, the exception is unwrapped, and the
 * method's own exception is rethrown. Before that rethrow, a CheckedException or
 * UncheckedException gets its messages filled from a globally looked-up ErrorMessageRepository.
 */
package org.garvovex.corenut.scm.support;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.garvovex.corenut.commons.exception.CheckedException;
import org.garvovex.corenut.commons.exception.ErrorCode;
import org.garvovex.corenut.commons.exception.ErrorMessageRepository;
import org.garvovex.corenut.commons.exception.UncheckedException;

@SuppressWarnings(value = "unchecked")
public class ServiceExecutor implements ServiceInvocation { 
    
    public enum ServiceExecutorError {
        @ErrorCode(comment = "Fail to access invocation function ${1} !")
        ACCESS_METHOD_FIAL,
        
        @ErrorCode(comment = "Fail to invoke function  ${1} !")
        INVOKE_METHOD_FAIL
    }
    
    public enum ExceptionHandleError {
        @ErrorCode(comment = "Fail to get exception!")
        GET_EXCEPTION_FAIL
    
    }
    
    private static final Log logger = LogFactory.getLog(ServiceExecutor.class);
      
    public Object invoke(Object serviceBean, Method method, Object[] args) throws Throwable {
        Object result =  null;
        try {            
            // For a method with no parameters, args may be null, which Method.invoke accepts.
            result = method.invoke(serviceBean, args);
        } catch (IllegalAccessException e) {
            throw new ServiceInvocationException(ServiceExecutorError.ACCESS_METHOD_FIAL ,
                            e, new Object[] { method });
        }
        catch (InvocationTargetException e) {
            // No underlying cause to rethrow
            if (e.getCause() == null) {
                throw new ServiceInvocationException(ServiceExecutorError.INVOKE_METHOD_FAIL, 
                                e, new Object[] { method });
            }
            // Every branch of handleInvokeExceptions throws, so the return below is reached only
            // after a normal call.
            handleInvokeExceptions(e.getCause());
        }
        return result;
    }
    
    /**
     * Handle the exception when throw certain  <code> invoke </code> action
     * 
     * @param cause exception cause.
     */
    @SuppressWarnings("unchecked")
    private void handleInvokeExceptions(Throwable cause) throws Throwable {
    
        ErrorMessageRepository errorMessageReader = null;
        // If the repository lookup fails, the error is logged at debug level and ignored; the
        // cause is still rethrown, only without filled-in messages.
        try {
            errorMessageReader = (ErrorMessageRepository) 
                            ExtendBeanFactory.getSystemGlobeBean("getErrorMessageReader");
        }
        catch (Exception e) {
            logger.debug(e);
        }

        if (cause instanceof CheckedException) {
            // Messages are set only when the repository exists and has messages loaded; the same
            // exception instance is rethrown, so callers see the service's own type.
            if (errorMessageReader != null
                            && errorMessageReader.getErrorMessages() != null) {
                errorMessageReader.setCheckedErrorMessage((CheckedException) cause);
            }
            throw (CheckedException) cause;
        }
        else if (cause instanceof UncheckedException) {
            if (errorMessageReader != null
                            && errorMessageReader.getErrorMessages() != null) {
                errorMessageReader.setUncheckedErrorMessage((UncheckedException) cause);
            }
            throw (UncheckedException) cause;
        }
        else {
            // Any other throwable, including runtime exceptions and errors, propagates unchanged.
            throw cause;
        }
    }
}
