/*
 * Session bean that runs published services by name. ejbCreate reads a config path and a logger
 * name from JNDI env entries, then builds and initializes one ServiceContext; ejbRemove clears it,
 * and every call on the bean uses that same context. Each of the six skeleton methods passes its
 * transaction type to invokeService. invokeService allocates a resource pool and a fresh action
 * list, finds the method by reflection in invokePublicService, and then either impact()s or
 * commits the recorded actions on success, or rolls them back on failure. It always releases the
 * resources and the pool afterwards.
 */
package org.garvovex.corenut.scm.skeleton;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.garvovex.corenut.commons.exception.ErrorCode;
import org.garvovex.corenut.commons.util.ClassLoaderResolver;
import org.garvovex.corenut.scm.SessionInfo;
import org.garvovex.corenut.scm.Transaction;
import org.garvovex.corenut.scm.support.ContextException;
import org.garvovex.corenut.scm.support.ResourceContext;
import org.garvovex.corenut.scm.support.ServiceContext;
import org.garvovex.corenut.scm.support.ServiceInvocationException;
import org.garvovex.corenut.scm.support.TransactionalAction;
import org.garvovex.corenut.scm.support.TransactionalActionManager;

/**
 * 服务骨架的无状态会话Bean：加载服务上下文，按名字调用其中发布的服务。
 * 服务配置文件和日志名取自Bean的JNDI环境项 ServiceContextConfig 和 ServiceLogger。
 */
public class ServiceSkeletonBean implements SessionBean, ServiceSkeleton {

    /**
     * Initial value of logger; ejbCreate replaces it only after the service context has
     * initialized.
     */
    protected static final Log DEFAULT_LOGGER = LogFactory.getLog(ServiceSkeletonBean.class);

    /**
     * Both env entries are cast to String by their readers, so a non-String binding throws
     * ClassCastException.
     */
    private static final String ENV_SERVICE_CONFIG = "java:comp/env/ServiceContextConfig";

    private static final String ENV_SERVICE_LOGGER = "java:comp/env/ServiceLogger";

    /**
     * The ErrorCode comments are message templates where ${n} takes the nth argument. For example,
     * SERVICE_CLASS_NOT_FOUND with "no.such.Service" gives "Service class no.such.Service not
     * found!", as ServiceSkeletonTest checks.
     */
    public enum SkeletonError {
        @ErrorCode(comment = "Service class ${1} not found!")
        SERVICE_CLASS_NOT_FOUND,
        @ErrorCode(comment = "Service method ${1}.${2}(${3}) not found!")
        SERVICE_METHOD_NOT_FOUND,
        @ErrorCode(comment = "Fail to read the environment entry ${1}!")
        ENV_ENTRY_FAIL
    }

    private SessionContext sessionContext;

    /**
     * Built once in ejbCreate and shared by every invocation on this bean, so ejbCreate must run
     * before any invoke method.
     */
    private ServiceContext serviceContext;

    private Log logger = DEFAULT_LOGGER;

    public void setSessionContext(SessionContext sessionContext) throws EJBException {
        this.sessionContext = sessionContext;
    }

    /**
     * The context is initialized before the logger is swapped, so a failing initialization or
     * logger lookup leaves the default logger in place. Both lookups use the same InitialContext.
     */
    public void ejbCreate() throws CreateException {
        InitialContext ctx = getInitialContext();
        serviceContext = new ServiceContext(getServiceContextConfig(ctx));
        serviceContext.initialize();
        logger = getServiceLogger(ctx);
    }

    /**
     * clear() ends the beans the context made; ServiceContextTest sees this as destroy events.
     */
    public void ejbRemove() throws EJBException {
        serviceContext.clear();
    }

    public void ejbActivate() throws EJBException {
    }

    public void ejbPassivate() throws EJBException {
    }

    /**
     * Protected so a subclass can supply another naming context. A NamingException becomes
     * ENV_ENTRY_FAIL with an empty name argument.
     */
    protected InitialContext getInitialContext() {
        try {
            return new InitialContext();
        } catch (NamingException e) {
            throw new ServiceInvocationException(SkeletonError.ENV_ENTRY_FAIL, e, "");
        }
    }

    protected String getServiceContextConfig(InitialContext ctx) {
        return (String) lookupEnvEntry(ctx, ENV_SERVICE_CONFIG);
    }

    protected Log getServiceLogger(InitialContext ctx) {
        // The entry holds a log category name, such as "services" in ServiceClientRmiTest, not a
        // Log object.
        return LogFactory.getLog((String) lookupEnvEntry(ctx, ENV_SERVICE_LOGGER));
    }

    /**
     * Wraps a naming failure so that the error message names the entry that failed, e.g.
     * java:comp/env/ServiceLogger.
     */
    private Object lookupEnvEntry(InitialContext ctx, String name) {
        try {
            return ctx.lookup(name);
        } catch (NamingException e) {
            throw new ServiceInvocationException(SkeletonError.ENV_ENTRY_FAIL, e, name);
        }
    }

    /**
     * After a successful call, REQUIRED, SUPPORTS and MANDATORY end with impact(), while
     * REQUIRES_NEW, NOT_SUPPORTED and NEVER end with commit().
     */
    public Object invokeServiceReq(SessionInfo ctx, String srvCls, String method, String[] argTypes, Object[] args)
            throws ServiceInvocationException, Exception {
        return invokeService(ctx, srvCls, method, argTypes, args, Transaction.TransactionType.REQUIRED);
    }

    public Object invokeServiceReqNew(SessionInfo ctx, String srvCls, String method, String[] argTypes, Object[] args)
            throws ServiceInvocationException, Exception {
        return invokeService(ctx, srvCls, method, argTypes, args, Transaction.TransactionType.REQUIRES_NEW);
    }

    public Object invokeServiceNotSuport(SessionInfo ctx, String srvCls, String method, String[] argTypes, Object[] args)
            throws ServiceInvocationException, Exception {
        return invokeService(ctx, srvCls, method, argTypes, args, Transaction.TransactionType.NOT_SUPPORTED);
    }

    public Object invokeServiceSupport(SessionInfo ctx, String srvCls, String method, String[] argTypes, Object[] args)
            throws ServiceInvocationException, Exception {
        return invokeService(ctx, srvCls, method, argTypes, args, Transaction.TransactionType.SUPPORTS);
    }

    public Object invokeServiceNever(SessionInfo ctx, String srvCls, String method, String[] argTypes, Object[] args)
            throws ServiceInvocationException, Exception {
        return invokeService(ctx, srvCls, method, argTypes, args, Transaction.TransactionType.NEVER);
    }

    public Object invokeServiceMandatory(SessionInfo ctx, String srvCls, String method, String[] argTypes, Object[] args)
            throws ServiceInvocationException, Exception {
        return invokeService(ctx, srvCls, method, argTypes, args, Transaction.TransactionType.MANDATORY);
    }

    /**
     * 在资源池和事务动作列表中调用服务，成功时完成并提交（加入外层调用时并入外层）事务动作，失败时回滚
     */
    protected Object invokeService(SessionInfo sessionInfo, String srvCls, String method,
                                   String[] argTypes, Object[] args, Transaction.TransactionType transactionType) throws Exception {
        // Each call gets a fresh, empty action list, which the service fills through
        // addTranscationalAction, as TxServiceImpl.record does. The finally block below releases
        // the resource context and then destroys the pool.
        ResourceContext.allocateResourcePool();
        ResourceContext.setCurrentResourceCtx(null, logger, null);
        TransactionalActionManager.addTranscationalActions(new ArrayList<TransactionalAction>());
        try {
            logger.debug("Invoking service " + srvCls + "." + method + " [" + transactionType + "]");
            Object result;
            try {
                // methodComplete runs only when the service returns normally. Any Throwable,
                // including an Error such as AssertionError from crash(), triggers rollBack and is
                // rethrown unchanged.
                result = invokePublicService(srvCls, method, argTypes, args);
                TransactionalActionManager.methodComplete();
            } catch (Throwable e) {
                TransactionalActionManager.rollBack();
                throw e;
            }
            // Reached only on success. In ServiceSkeletonTest, a REQUIRES_NEW record("ok") yields
            // ok:complete then ok:commit, and a REQUIRED record("next") also ends with
            // next:commit, since there is no outer call there.
            if (transactionType == Transaction.TransactionType.REQUIRED
                    || transactionType == Transaction.TransactionType.SUPPORTS
                    || transactionType == Transaction.TransactionType.MANDATORY) {
                TransactionalActionManager.impact();
            } else {
                TransactionalActionManager.commit();
            }
            return result;
        } finally {
            // The nested finally makes release and destroyResourcePool run even if
            // releaseResources throws. This is why TxServiceImpl.lastConnection is closed once the
            // call returns.
            try {
                releaseResources();
            } finally {
                ResourceContext.release();
                ResourceContext.destroyResourcePool();
            }
        }
    }

    /**
     * Loads and initializes the interface through ClassLoaderResolver's loader, then scans its
     * public methods, inherited ones included, for one whose name and getName() parameter list
     * equal method and argTypes. Overloads are told apart only by argTypes. A null argTypes
     * matches nothing, because getTypeNames never returns null.
     */
    private Object invokePublicService(String srvCls, String method, String[] argTypes, Object[] args) throws Exception {
        Class srv_class;
        try {
            srv_class = Class.forName(srvCls, true, ClassLoaderResolver.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new ServiceInvocationException(SkeletonError.SERVICE_CLASS_NOT_FOUND, e, srvCls);
        }
        for (Method m : srv_class.getMethods()) {
            if (m.getName().equals(method) && Arrays.equals(getTypeNames(m.getParameterTypes()), argTypes)) {
                try {
                    // The implementation is fetched from the service context on every call, keyed
                    // by the interface Class.
                    return m.invoke(serviceContext.getPublicService(srv_class), args);
                } catch (InvocationTargetException e) {
                    // Unwrapping here, plus one more level for INVOKE_METHOD_FAIL, lets callers
                    // see the service's own exception, e.g. IllegalStateException("bad") from
                    // fail().
                    Throwable cause = e.getCause();
                    // the service context wraps the service's own exception
                    if (cause instanceof ContextException && ((ContextException) cause).getErrorCode()
                            == ServiceContext.ServiceExecuteError.INVOKE_METHOD_FAIL) {
                        cause = cause.getCause();
                    }
                    if (cause instanceof Exception) {
                        throw (Exception) cause;
                    }
                    throw (Error) cause;
                }
            }
        }
        // Reached when no public method matches. Arrays.toString turns {"java.lang.String"} into
        // "[java.lang.String]", giving "Service method ...TxService.add([java.lang.String]) not
        // found!".
        throw new ServiceInvocationException(SkeletonError.SERVICE_METHOD_NOT_FOUND, srvCls, method,
                Arrays.toString(argTypes));
    }

    /**
     * Class.getName yields "int" for primitives and "[Ljava.lang.String;" for String arrays, so
     * callers must send these forms.
     */
    private String[] getTypeNames(Class[] types) {
        String[] names = new String[types.length];
        for (int i = 0; i < types.length; i++) {
            names[i] = types[i].getName();
        }
        return names;
    }

    /**
     * 调用结束时释放资源的模板方法，容器管理事务时无需处理
     */
    protected void releaseResources() {
    }
}
