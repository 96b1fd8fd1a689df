/*
 * Builds dynamic proxies for service interfaces that carry PublishedService and routes each proxy
 * call to a remote ServiceSkeleton. The skeleton source is a ServiceSkeletonFactory loaded from an
 * XML config when this factory is built, and every proxy it creates shares it. At proxy creation
 * the handler looks up a skeleton by the interface's fully qualified name. On each call it gathers
 * a fresh SessionInfo, the parameter type names and the method's transaction type, then calls the
 * skeleton method that matches that type. ServiceInvocationException and EJBException are rethrown
 * as ServiceException with SERVICE_INVOKE_ERROR.
 */
package org.garvovex.corenut.scm.stub;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.ejb.EJBException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.garvovex.corenut.commons.exception.ErrorCode;
import org.garvovex.corenut.commons.util.AbstractInvocationHandler;
import org.garvovex.corenut.scm.PublishedService;
import org.garvovex.corenut.scm.ServiceException;
import org.garvovex.corenut.scm.SessionInfo;
import org.garvovex.corenut.scm.Transaction;
import org.garvovex.corenut.scm.skeleton.ServiceSkeleton;
import org.garvovex.corenut.scm.support.ServiceInvocationException;

/**
 * 服务调用客户端
 * 
 * 从配置文件/config/ServiceClientConfig.xml中获得服务服务端的skeleton<br/>
 * 筛选出服务方法定义的<code>PublishedService</code>标签,
 * 并将service方法名和调用参数传给该skeleton，用以构造服务端的proxy<br/>
 * 
 * 通常为获得一个服务代理，可用用spring 配置引入服务代理<br/>
 * 
 * <pre>
 *  &lt;lble:service id=&quot;readOnlyServiceProxy&quot; local=&quot;com.garvovex.entitydemo.basicdata.service.simpler.ReadOnlyService&quot; /&gt;
 * </pre>
 * <br/>
 * 或直接调用
 * <code>
 * ServiceClientFactory scf = new ServiceClientRmiFactory("config/ServiceClientConfig.xml");
 * ReadOnlyService service = scf.getService(ReadOnlyService.class);
 * </code>
 */

public class ServiceClientRmiFactory implements ServiceClientFactory {

    /**
     * Assigned once in each constructor; every proxy handler created by this instance resolves its
     * skeleton through it.
     */
    protected ServiceSkeletonFactory serviceSkeletonFactory;

    /**
     * Codes passed to ServiceException; for IVALID_SERVICE_INTERFACE the ${1} placeholder receives
     * the rejected interface class.
     */
    public static enum ServiceClientError {

        @ErrorCode(comment = "Unexpected exception when invoking service!")
        SERVICE_INVOKE_ERROR,

        @ErrorCode(comment = "Invalid service interface :  ${1} , service must label annotation: PublishedService!")
        IVALID_SERVICE_INTERFACE
    }

    public ServiceClientRmiFactory() {
        // A null url makes loadXml fall back to its default classpath config.
        serviceSkeletonFactory = ServiceSkeletonFactory.loadXml(null);
    }

    /**
     * 构造服务调用客户端
     * 
     * @param url
     *          服务配置文件路径
     */
    public ServiceClientRmiFactory(String url) {
        serviceSkeletonFactory = ServiceSkeletonFactory.loadXml(url);
    }

    /**
     * 获取服务类对应的skeleton
     * 
     * @param srv_class
     *          服务类名
     * @return
     *          ServiceSkeleton
     */
    protected ServiceSkeleton getServiceSkeleton(String srv_class) {
        // Returns null when no binding map of the loaded config yields a skeleton for this class
        // name.
        return  serviceSkeletonFactory.getServiceSkeleton(srv_class);
    }

    protected SessionInfo getSessionInfo() {
        // Each proxy call gets a new SessionInfo from here; a subclass can override this protected
        // method to supply populated session data.
        return new SessionInfo();
    }

    protected class ServiceInvocationHandler extends AbstractInvocationHandler {

        private Log logger;

        private ServiceSkeleton skeleton;

        /**
         * The skeleton is fetched once per proxy at creation, keyed by the proxied interface name,
         * and reused for all later calls; the logger is named after that interface.
         */
        public ServiceInvocationHandler(Class srvCls) {
            logger = LogFactory.getLog(srvCls);
            skeleton = getServiceSkeleton(srvCls.getName());
        }

        protected ServiceSkeleton getSkeleton() {
            return skeleton;
        }

        public Object invokeMethod(Object proxy, Method method, Object[] args) throws Throwable {

            try {
                SessionInfo sessionInfo = getSessionInfo();
                String[] argTypes = getMethodParaTypes(method);
                Transaction.TransactionType type;
                // A method without the Transaction annotation is sent as REQUIRED.
                if (!method.isAnnotationPresent(Transaction.class)) {
                    type = Transaction.TransactionType.REQUIRED;
                }
                else {
                    type = method.getAnnotation(Transaction.class).type();
                }
                // The declaring class is sent, which for a method inherited from a superinterface
                // is that superinterface's name, not the name used to find the skeleton.
                String srv_class = method.getDeclaringClass().getName();
                logger.debug("Invoking service method " + method.getName() + " in transaction mode [" + type + "] ...");

                // REQUIRED and any other value not listed here fall to the default branch and go
                // to invokeServiceReq.
                switch (type) {
                case REQUIRES_NEW:
                    return getSkeleton().invokeServiceReqNew(sessionInfo, srv_class, method.getName(), argTypes, args);
                case NOT_SUPPORTED:
                    return getSkeleton().invokeServiceNotSuport(sessionInfo, srv_class, method.getName(), argTypes, args);
                case SUPPORTS:
                    return getSkeleton().invokeServiceSupport(sessionInfo, srv_class, method.getName(), argTypes, args);
                case MANDATORY:
                    return getSkeleton().invokeServiceMandatory(sessionInfo, srv_class, method.getName(), argTypes, args);
                case NEVER:
                    return getSkeleton().invokeServiceNever(sessionInfo, srv_class, method.getName(), argTypes, args);
                default:
                    return getSkeleton().invokeServiceReq(sessionInfo, srv_class, method.getName(), argTypes, args);
                }
            }
            catch (ServiceInvocationException e) {
                throw new ServiceException(ServiceClientError.SERVICE_INVOKE_ERROR, e);
            }
            catch (EJBException e) {
                // Only the EJBException's cause is wrapped, so the container wrapper itself is
                // dropped from the chain.
                throw new ServiceException(ServiceClientError.SERVICE_INVOKE_ERROR, e.getCause());
            }
        }

        /**
         * Builds the name array the skeleton uses to pick an overload, e.g. (String, int) gives
         * ["java.lang.String", "int"]; array types use JVM names such as "[Ljava.lang.String;".
         */
        private String[] getMethodParaTypes(Method method) {
            Class[] para_cls = method.getParameterTypes();
            String[] res = new String[para_cls.length];

            for (int i = 0; i < para_cls.length; i++) {
                res[i] = para_cls[i].getName();
            }

            return res;
        }

    }

    public <T> T getService(Class<T> srvCls) {
        // Rejects interfaces without PublishedService before any proxy is built; the proxy is
        // defined in this factory class's own class loader.
        if (!srvCls.isAnnotationPresent(PublishedService.class)) {
            throw new ServiceException(ServiceClientError.IVALID_SERVICE_INTERFACE, srvCls);
        }

        return (T) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] { srvCls },
                new ServiceInvocationHandler(srvCls));
    }
}
