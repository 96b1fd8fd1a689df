package org.garvovex.corenut.scm.support;

import java.lang.reflect.Method;

/**
 * This interface is designed for acting a logical object which defines behaviors for a 
 * service method invoking. One can develop some components that perform the logical action
 * of service method invocation for <code>ServiceInterceptor</code>.
 * 
 */
public interface ServiceInvocation {

    /**
     * To invoke process for a specified service invoker.
     * @param serviceBean   the service component instance which will be used to invoke the specified method.
     * @param method        the searched method instance.
     * @param args          the arguments for method invoking.
     * @return the result of the invocation.
     * @throws Throwable if the invocation fails.
     */
    Object invoke(Object serviceBean, Method method, Object[] args) throws Throwable;
}
