/*
 * Sends calls for a set of service classes to one service-skeleton EJB bound in JNDI.
 * getServiceSkeleton checks a class name against the configured patterns and, on a match, returns
 * a shared dynamic proxy of ServiceSkeleton. On the first call the proxy's handler looks the EJB
 * up through the context that the resolver gives for refContext, using the local home when
 * refContext is null and the remote home otherwise, and caches the result. Each call is then
 * forwarded by reflection to the stub method with the same name and parameter types. A
 * NoSuchObjectException clears the cache, so the next call looks the EJB up again.
 */
package org.garvovex.corenut.scm.stub;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import javax.ejb.CreateException;
import javax.naming.Context;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.garvovex.corenut.commons.exception.CheckedException;
import org.garvovex.corenut.commons.exception.ErrorCode;
import org.garvovex.corenut.commons.exception.UncheckedException;
import org.garvovex.corenut.commons.util.AbstractInvocationHandler;
import org.garvovex.corenut.commons.util.AntPathMatcher;
import org.garvovex.corenut.scm.ServiceException;
import org.garvovex.corenut.scm.skeleton.ServiceSkeleton;
import org.garvovex.corenut.scm.skeleton.ServiceSkeletonLocal;
import org.garvovex.corenut.scm.skeleton.ServiceSkeletonLocalHome;
import org.garvovex.corenut.scm.skeleton.ServiceSkeletonRemote;
import org.garvovex.corenut.scm.skeleton.ServiceSkeletonRemoteHome;
import org.garvovex.corenut.scm.support.ServiceInvocationException;

/**
 * Jndi 绑定器
 * <p/>
 * 根据服务类名从Jndi上获取远程服务的StatelessSession
 *
 */
public class JndiMapBind {
    private static final Log logger = LogFactory.getLog(JndiMapBind.class);

    /**
     * refContext 取得JndiContext 的ID
     */
    private String refContext;

    public enum InitialError {
        @ErrorCode(comment="Unexpected exception when call ejb! JndiName: [${1}]")
        CALL_EJB_ERROR,
        @ErrorCode(comment="Unexpected exception when remote call ejb!")
        REMOTE_CALL_EJB_ERROR,
        @ErrorCode(comment="Fail to access invocation function ${1} !")
        ACCESS_METHOD_FIAL,
        @ErrorCode(comment="Fail to get service method!")
        GET_SERVICE_METHOD_FIAL,
        @ErrorCode(comment="Fail to invoke function  ${1} !")
        INVOKE_METHOD_FAIL,
        @ErrorCode(comment="Unexpected exception when get service skeleton!")
        GET_SERVICE_SKELETON_ERROR,
        @ErrorCode(comment="Unexpected exception when load properties files!")
        LOAD_CONFIG_FILE_ERROR;
    }

    /**
     * Jndi 绑定的匹配样式列表
     */
    private List<String> patterns = new ArrayList<String>();

    /**
     * 绑定的Jndi名称
     */
    private String jndiName;

    /**
     * 用于初始化Jndi Context
     */
    private JndiContextResolver initContext;

    /**
     * 远程调用ServiceSkeleton的stub
     */
    private ServiceSkeleton serviceSkeletonStub;

    public JndiContextResolver getContextResolver() {
        return initContext;
    }

    public void setInitContext(JndiContextResolver initContext) {
        this.initContext = initContext;
    }

    public String getRefContext() {
        return refContext;
    }

    public void setRefContext(String refContext) {
        this.refContext = refContext;
    }

    public List<String> getPatterns() {
        return patterns;
    }

    public void setPatterns(List<String> patterns) {
        this.patterns = patterns;
    }

    public void addPattern(String pattern){
        this.patterns.add(pattern);
    }

    public String getJndiName() {
        return jndiName;
    }

    public void setJndiName(String jndiName) {
        this.jndiName = jndiName;
    }

    /**
     * 获取匹配的jndi上下文
     *
     * @return javax.naming.Context
     */
    private Context getContext() {
        // The resolver must be set first; with refContext null the resolver is asked for id null.
        return getContextResolver().getContextById(getRefContext());
    }

    /**
     * Built once and reused; it takes jndiName as it is at that moment, so a later setJndiName
     * does not change it.
     */
    private ServiceSkeleton getServiceSkeletonStub() {
        if(serviceSkeletonStub ==null){
            serviceSkeletonStub = (ServiceSkeleton) Proxy.newProxyInstance(
                    ServiceSkeleton.class.getClassLoader(), new Class[]{ServiceSkeleton.class},
                    new ServiceSkeletonHandler(jndiName));
        }

        return serviceSkeletonStub;
    }

    /**
     * 根据服务类名获取ServiceSkeleton的stub
     *
     * @param srv_class_name 服务类名
     * @return org.garvovex.corenut.scm.skeleton.ServiceSkeleton
     */
    public ServiceSkeleton getServiceSkeleton(String srv_class_name) {
        AntPathMatcher pathMatcher = new AntPathMatcher();
        // Dots in the class name become slashes before matching, and the matcher's separator is
        // set to dot; a null name throws NullPointerException here.
        String srv_alter = srv_class_name.replace(".", "/");
        pathMatcher.setPathSeparator(".");
        // Patterns are tried in list order, but every match returns the same stub, so all matching
        // services go to the one EJB; no match returns null.
        for (String pattern : getPatterns()) {
            if (pathMatcher.match(pattern, srv_alter)) {
                return getServiceSkeletonStub();
            }
        }
        return null;
    }


    private class ServiceSkeletonHandler extends AbstractInvocationHandler {

        /**
         * Read without a lock in invokeMethod and written under the lock in getEjbStub; volatile
         * makes a stub stored by one thread visible to the others.
         */
        private volatile Object service = null;

        private String jndiName;

        public ServiceSkeletonHandler(String jndiName) {
            this.jndiName = jndiName;
        }

        private synchronized Object getEjbStub(String jndiName) {
            // Checked again under the lock, so threads that all found null on their first call
            // still trigger only one lookup.
            if (null != service) {
                return service;
            }
            // No context id selects the local home interface; otherwise the remote home is looked
            // up and narrowed.
            if (getRefContext() == null) {
                return service = getLocalSkeleton(jndiName);
            }
            return service = getRemoteSkeleton(jndiName);
        }

        public Object invokeMethod(Object proxy, Method method, Object[] args) throws Exception {
            Object res = null;
            // Copied once so that the method lookup and the invoke use the same stub even if
            // another thread clears the field meanwhile.
            Object serviceLocal = service;
            try {
                if (null == serviceLocal) {
                    serviceLocal = getEjbStub(jndiName);
                }
                // getMethod finds only public methods on the stub's runtime class, so the stub
                // must offer the proxied method's exact name and parameter types, or
                // GET_SERVICE_METHOD_FIAL is thrown.
                Method serviceMethod = serviceLocal.getClass()
                        .getMethod(method.getName(),
                                method.getParameterTypes());
                res = serviceMethod.invoke(serviceLocal, args);
            } catch (SecurityException e) {
                throw new ServiceException(InitialError.GET_SERVICE_METHOD_FIAL, e);
            } catch (NoSuchMethodException e) {
                throw new ServiceException(InitialError.GET_SERVICE_METHOD_FIAL, e);
            } catch (IllegalAccessException e) {
                throw new ServiceException(InitialError.ACCESS_METHOD_FIAL, e, method);
            } catch (InvocationTargetException e) {
                // With no cause there is nothing to unwrap, so the wrapper itself is reported.
                if (e.getCause() == null) {
                    throw new ServiceException(InitialError.INVOKE_METHOD_FAIL, e, method);
                }
                // handleInvokeExceptions never returns normally, so on this path res is never
                // returned.
                handleInvokeExceptions(e.getCause(), args);
            }
            return res;
        }

        /**
         * 本地调用ServiceSkeleton
         *
         * @param jndiName jndi 名称
         * @return org.garvovex.corenut.scm.skeleton.ServiceSkeletonLocal
         * @throws org.garvovex.corenut.scm.support.ServiceInvocationException
         *          无效错误
         */
        private ServiceSkeletonLocal getLocalSkeleton(String jndiName) throws
                ServiceInvocationException {
            try {
                // The lookup result is cast straight to the local home, and each lookup creates a
                // new session object.
                return ((ServiceSkeletonLocalHome) getContext().lookup(jndiName)).create();
            }catch (CreateException e) {
                throw new ServiceInvocationException(InitialError.GET_SERVICE_SKELETON_ERROR, e, jndiName);
            }catch (NamingException e) {
                throw new ServiceInvocationException(InitialError.CALL_EJB_ERROR, e, jndiName);
            }
        }

        /**
         * 远程调用远程ServiceSkeleton
         *
         * @param jndiName jndi 名称
         * @return org.garvovex.corenut.scm.skeleton.ServiceSkeletonRemote
         * @throws org.garvovex.corenut.scm.support.ServiceInvocationException
         *          无效错误
         */
        private ServiceSkeletonRemote getRemoteSkeleton(String jndiName) throws
                ServiceInvocationException {
            try {
                Object homeObj = getContext().lookup(jndiName);
                // Objects from a remote lookup must be narrowed through PortableRemoteObject
                // before they can be cast to the home interface.
                ServiceSkeletonRemoteHome skeletonRemoteHome = (ServiceSkeletonRemoteHome) PortableRemoteObject
                        .narrow(homeObj, ServiceSkeletonRemoteHome.class);

                return skeletonRemoteHome.create();

            } catch (RemoteException e) {
                throw new ServiceInvocationException(InitialError.REMOTE_CALL_EJB_ERROR, e, jndiName);
            }catch (CreateException e) {
                throw new ServiceInvocationException(InitialError.GET_SERVICE_SKELETON_ERROR, e, jndiName);
            }catch (NamingException e) {
                throw new ServiceInvocationException(InitialError.CALL_EJB_ERROR, e, jndiName);
            }
        }

        /**
         * 处理调用ServiceSkeleton的执行异常
         *
         * @param cause 根异常
         * @throws Exception 重新抛出的根异常
         */
        private void handleInvokeExceptions(Throwable cause, Object[] args) throws Exception {
            // The framework's own checked and unchecked exceptions are rethrown as they are,
            // without logging.
            if (cause instanceof CheckedException) {
                throw (CheckedException) cause;
            }
            if (cause instanceof UncheckedException) {
                throw (UncheckedException) cause;
            }
            if (cause instanceof NoSuchObjectException) {
                // For the invokeService* methods, args[1] is the service class name and args[2]
                // the method name, as in invokeServiceReq(ctx, srvCls, method, argTypes, args).
                logger.error("call ejb failed ," + "NoSuchObjectException ! jndiName:" + jndiName
                        + " proxy service:" + args[1] + " proxy method:" + args[2]);
                // Clearing the cached stub makes the next call go through getEjbStub and look the
                // skeleton up again; the cause is still rethrown below.
                service = null;
            }
            logger.error(cause.getMessage(), cause);
            logger.error("---------cause type--------" + cause.getClass());
            // Errors are rethrown as Error and every other cause as Exception, so the original
            // throwable reaches the caller.
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw (Exception) cause;
        }
    }
}
