/*
 * Contract for running a published service method chosen by interface name, method name and
 * parameter type names, given a session object and an argument array. The six methods take the
 * same arguments and differ only in the transaction type applied, one per
 * Transaction.TransactionType value.
 */
package org.garvovex.corenut.scm.skeleton;

import org.garvovex.corenut.scm.SessionInfo;
import org.garvovex.corenut.scm.support.ServiceInvocationException;

/**
 * 服务骨架：按服务接口名、方法名和参数类型名调用已发布的服务，每种事务类型一个方法
 */
public interface ServiceSkeleton {

    /**
     * argTypes must hold the exact Class.getName() forms, such as "int" or "java.lang.String";
     * args may be null for a method with no parameters.
     */
    public Object invokeServiceReq(SessionInfo ctx, String srvCls, String method, String[] argTypes, Object[] args) throws ServiceInvocationException, Exception;

    public Object invokeServiceReqNew(SessionInfo ctx, String srvCls, String method, String[] argTypes, Object[] args) throws ServiceInvocationException, Exception;

    public Object invokeServiceNotSuport(SessionInfo ctx, String srvCls, String method, String[] argTypes, Object[] args) throws ServiceInvocationException, Exception;

    public Object invokeServiceSupport(SessionInfo ctx, String srvCls, String method, String[] argTypes, Object[] args) throws ServiceInvocationException, Exception;

    public Object invokeServiceNever(SessionInfo ctx, String srvCls, String method, String[] argTypes, Object[] args) throws ServiceInvocationException, Exception;

    public Object invokeServiceMandatory(SessionInfo ctx, String srvCls, String method, String[] argTypes, Object[] args) throws ServiceInvocationException, Exception;
}
