package org.garvovex.corenut.scm.support;

/**
 * The basic abstract class of any interceptor of service component, which acts as the
 * bridge point during service invocation.
 *
 */
public abstract class ServiceInterceptor implements ServiceInvocation {
   
    /**
     * Next step in the chain, either another interceptor or a final invoker.
     */
    private ServiceInvocation next;
    
    protected ServiceInterceptor(ServiceInvocation next) {
        this.next = next;
    }
    
    public ServiceInvocation getNext() {
        return this.next;
    }
}
