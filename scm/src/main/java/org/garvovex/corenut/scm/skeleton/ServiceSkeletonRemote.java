/*
 * Remote EJB business interface of the service skeleton. Its six methods share one signature,
 * taking the caller's session info, the service class name, the method name, the argument type
 * names and the arguments, and they differ only by name.
 */
package org.garvovex.corenut.scm.skeleton;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

import org.garvovex.corenut.scm.SessionInfo;
import org.garvovex.corenut.scm.support.ServiceInvocationException;

public interface ServiceSkeletonRemote extends EJBObject {

    /**
     * JndiMapBind's proxy finds stub methods by name and parameter types, so these must match
     * ServiceSkeleton's methods for remote calls to resolve.
     */
    public Object invokeServiceReq(SessionInfo ctx, String srvCls, String method, String[] argTypes, Object[] args) throws ServiceInvocationException, Exception, RemoteException;

    public Object invokeServiceReqNew(SessionInfo ctx, String srvCls, String method, String[] argTypes, Object[] args) throws ServiceInvocationException, Exception, RemoteException;

    public Object invokeServiceNotSuport(SessionInfo ctx, String srvCls, String method, String[] argTypes, Object[] args) throws ServiceInvocationException, Exception, RemoteException;

    public Object invokeServiceSupport(SessionInfo ctx, String srvCls, String method, String[] argTypes, Object[] args) throws ServiceInvocationException, Exception, RemoteException;

    public Object invokeServiceNever(SessionInfo ctx, String srvCls, String method, String[] argTypes, Object[] args) throws ServiceInvocationException, Exception, RemoteException;

    public Object invokeServiceMandatory(SessionInfo ctx, String srvCls, String method, String[] argTypes, Object[] args) throws ServiceInvocationException, Exception, RemoteException;
}
