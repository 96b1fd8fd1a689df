package org.garvovex.corenut.scm.support;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.garvovex.corenut.commons.bean.BeanLifecycle;
import org.garvovex.corenut.commons.exception.ErrorCode;
import org.garvovex.corenut.commons.util.AbstractInvocationHandler;
import org.garvovex.corenut.commons.util.ClassLoaderResolver;
import org.garvovex.corenut.commons.util.ClassUtils;
import org.garvovex.corenut.scm.PublishedService;
import org.garvovex.corenut.scm.SystemContext;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.support.AbstractBeanDefinition;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.core.io.support.ResourcePatternResolver;

/**
 * The <code>ServiceContext</code> defines the context for the components of
 * service architecture. The <code>ServiceContext</code> has its declared
 * configuration file(s), and loads all declared beans in one or more
 * configuration files when it is initialized.
 * 
 * <p>
 * Each <code>ServiceContext</code> instance provides a proxied service instance
 * that implements a specified interface as a public service.
 * </p>
 * <p>
 * The <code>ServiceContext</code> instance can be looked as the service module
 * that servers other modules in same services domain, and can only access some
 * other module's service via proxied instance of it.
 * </p>
 * <p>
 * The <code>ServiceContext</code> instance has the ability to manage beans'
 * life cycle by declaring the bean's method as 'init-method' and
 * 'destroy-method'.
 * </p>
 * 
 */
public class ServiceContext implements ApplicationContextAware {

    /**
     * Error codes raised by this context; INTROSPECT_BEAN_FAIL fills ${1} with the bean name.
     */
    public enum ContextError {

        @ErrorCode(comment = "Bean not found!")
        BEAN_NOT_FOUND,

        @ErrorCode(comment = "Class must pass the interface that labels annotation: "
                        + "org.garvovex.corenut.scm.PublishedService!")
        SERVICE_CLASS_PARAMETER_INVALID,

        @ErrorCode(comment = "Class must pass the interface that labels annotation: "
                        + "org.garvovex.corenut.scm.GlobalFactory!")
        GLOBAL_CLASS_PARAMETER_INVALID,
        
        @ErrorCode(comment = "Fail to introspect the bean ${1}!")
        INTROSPECT_BEAN_FAIL
        
    }

    public enum ServiceExecuteError {

        @ErrorCode(comment = "Fail to invoke method!")
        INVOKE_METHOD_FAIL
    }

    private static final Log logger = LogFactory.getLog(ServiceContext.class);

    private String[] configFiles;

    private ExtendBeanFactory interanlFactory;

    private ResourcePatternResolver resolver;

    /**
     * Maps a published interface name to the name of the bean implementing it; filled while
     * definitions load and read on every proxy call.
     */
    private Map<String, String> srvClsBeanNameMap = new HashMap<String, String>();

    public ServiceContext(String configFile) {
        this.configFiles = new String[] { configFile };
    }

    public ServiceContext(String[] configFiles) {
        this.configFiles = configFiles;
    }

    public ServiceContext(String configFile, CtxResourcePatternResolver resolver) {
        this.configFiles = new String[] { configFile };
        this.resolver = resolver;
    }

    public ServiceContext(String[] configFiles, CtxResourcePatternResolver resolver) {
        this.configFiles = configFiles;
        this.resolver = resolver;
    }

    /** {@inheritDoc} */
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        // A resolver passed to the constructor wins; otherwise the Spring context itself serves,
        // since ApplicationContext is a ResourcePatternResolver.
        this.resolver =
                        this.resolver == null ? (ResourcePatternResolver) applicationContext
                                        : this.resolver;
    }

    /**
     * Load the beans into internal bean factory instance.
     * 
     */
    public void initialize() {

        // Returns early only when a factory exists and at least one published service was found;
        // with an empty map each call builds a new factory and reloads all files.
        if (this.interanlFactory != null && !srvClsBeanNameMap.isEmpty()) {
            return;
        }

        logger.debug("Initialize ServiceContext...");

        if (this.resolver == null) {
            this.resolver = new CtxResourcePatternResolver(ClassLoaderResolver.getClassLoader());
        }

        this.interanlFactory = new ExtendBeanFactory(this.resolver);

        logger.debug("Loading bean definitions...");
        SrvFactoryLoadedCallback callback = new SrvFactoryLoadedCallback();
        // Files load in array order into one factory, and the same callback records published
        // services for each.
        for (String configFile : configFiles) {
            interanlFactory.loadXmlBeanDefinition(configFile, callback);
            if (logger.isDebugEnabled()) {

                logger.debug("Bean definition [" + configFile + "] loaded");
            }
        }
    }

    /**
     * Scans the loaded definitions to wire lifecycle methods, run factory post-processors and
     * record published service interfaces.
     */
    private class SrvFactoryLoadedCallback implements ExtendBeanFactory.BeanDefLoadingCallback {

        /** {@inheritDoc} */
        @SuppressWarnings("unchecked")
        public void onBeanDefLoaed(ConfigurableListableBeanFactory beanFactory) {
            String[] srv_bean_names = beanFactory.getBeanDefinitionNames();
            if (srv_bean_names == null) {
                return;
            }

            ClassLoader loader = ClassLoaderResolver.getClassLoader();

            for (String srv_bean_name : srv_bean_names) {
                AbstractBeanDefinition bean_def = (AbstractBeanDefinition) 
                    beanFactory.getBeanDefinition(srv_bean_name);

                // Definitions without a class name cannot be introspected and are skipped.
                if (bean_def.getBeanClassName() == null) {
                    continue;
                }

                Class beanClass = null;
                try {
                    // Class.forName with true runs the static initializers of the bean class
                    // during the scan.
                    beanClass = bean_def.hasBeanClass() ? bean_def.getBeanClass() : 
                                Class.forName(bean_def.getBeanClassName(), true, loader);                        
                }
                catch (Exception e) {
                    throw new ContextException(ContextError.INTROSPECT_BEAN_FAIL, 
                                    e, new  Object[]{srv_bean_name});
                }
                
                if (BeanLifecycle.class.isAssignableFrom(beanClass)) {
                    // BeanLifecycle beans get onCreate/onDestroy as callbacks and are made lazy,
                    // so they are created on first getBean, which is the first service call.
                    bean_def.setInitMethodName("onCreate");
                    bean_def.setDestroyMethodName("onDestroy");
                    
                    bean_def.setLazyInit(true);
                }

                // Post-processor beans are instantiated right away and applied to the factory
                // while the scan is still running.
                if ( BeanFactoryPostProcessor.class.isAssignableFrom(beanClass) ){
                    ((BeanFactoryPostProcessor) beanFactory.getBean(srv_bean_name))
                                            .postProcessBeanFactory(beanFactory);
                }
                
                List<Class> impl_interfs = ClassUtils.getAllImplementedInterfaces(beanClass);
                
                for (Class interf : impl_interfs) {
                    if (!interf.isAnnotationPresent(PublishedService.class)) {
                        continue;
                    }
                    
                    // An interface published by several beans maps to the last one scanned.
                    srvClsBeanNameMap.put(interf.getName(), srv_bean_name);
                    
                    if (logger.isDebugEnabled()) {
                        logger.debug("Published service bean ["
                                        + srv_bean_name + " : " + interf.getName() + "] found.");
                    }
                }
            }
        }
    }

    /**
     * Return the internal mapping table.
     * <p>
     * The mapping table used by <code>ServiceContext</code> to indicate the
     * bean name of the service interface which the ServiceContext is looking
     * for
     * </p>
     * 
     * @return internal mapping table.
     */
    public Map getServiceClsBeanNameMap() {
        // Returns the live map, so changes made by callers affect proxy lookups.
        return this.srvClsBeanNameMap;
    }

    /** Implements the service public method */
    private class PubSrvTransHandler extends AbstractInvocationHandler {

        private ServiceInvocation srvInvPipeline = new ServiceExecutor();

        public PubSrvTransHandler() {

        }

        /** {@inheritDoc} */
        @Override
        public Object invokeMethod(Object proxy, Method method,
                        Object[] args) {
            // Lookup goes by the method's declaring interface, so a method inherited from a
            // super-interface needs that super-interface to be published too.
            String bean_name = srvClsBeanNameMap.get(method.getDeclaringClass().getName());
            if (bean_name == null) {
                throw new ContextException(ContextError.BEAN_NOT_FOUND);
            }

            // The bean is fetched on every call, so lazy beans are created here on first use.
            Object bean = interanlFactory.getBean(bean_name);

            Object result = null;

            try {
                result = this.srvInvPipeline.invoke(bean, method, args);
            }
            catch (Throwable e) {
                // Any failure, including the original exception rethrown by the executor, reaches
                // the caller as INVOKE_METHOD_FAIL with that exception as cause.
                throw new ContextException(ServiceExecuteError.INVOKE_METHOD_FAIL, e);
            }
            return result;
        }
    }

    /**
     * To get the proxied instance of service interface by specifying the
     * service interface class.
     * <p>
     * The <code>ServiceContext</code> instance will generate a proxied instance
     * for the specified interface class. When invoking a method of the
     * interface, method invoking action will be intercepted by the proxied
     * instance, and the underlined service component instance will perform the
     * logical action of the interface method.
     * </p>
     * <p>
     * The service interface class must be an interface that labels
     * <code>PublishedService</code> annotation.
     * </p>
     * <p>
     * <code>ContextException</code> will be thrown if calling this method with
     * improper parameter.
     * </p>
     * 
     * @return a proxied instance for the specified interface class.
     */
    public <T> T getPublicService(Class<T> srvClass) {
        // The bean mapping is not checked here; an unmapped interface fails only when a method is
        // called, with BEAN_NOT_FOUND.
        if (srvClass.isInterface() && srvClass.isAnnotationPresent(PublishedService.class)) {
            // Each call creates a new proxy and handler in the service interface's own class
            // loader.
            return (T) Proxy.newProxyInstance(
                            srvClass.getClassLoader(),
                            new Class[] { srvClass }, new PubSrvTransHandler());
        }
        throw new ContextException(ContextError.SERVICE_CLASS_PARAMETER_INVALID);
    }

    /**
     * Release all resources allocated for this context
     * 
     * */
    public void clear() {
        if (interanlFactory == null)
            return;
        // Only singletons are destroyed; the factory and map remain, so a later initialize()
        // returns early while the map is non-empty.
        interanlFactory.destroySingletonBeans();
    }

    private static class GlobalContextHandler extends AbstractInvocationHandler {

        /** {@inheritDoc} */
        @Override
        public Object invokeMethod(Object proxy, Method method,
                        Object[] args) {
            // contextKey selects the global context and comes from the SystemContext annotation on
            // the method's declaring interface.
            String contextKey =
                            method.getDeclaringClass().getAnnotation(SystemContext.class)
                                            .contextKey();
            // A Class as first argument means lookup by type, e.g. getSysService(Foo.class) asks
            // for the Foo bean; otherwise the method name is the bean name.
            if (args != null && (args[0] instanceof Class)) {
                return ExtendBeanFactory.getSystemGlobalBean(contextKey, (Class) args[0]);
            }
            return ExtendBeanFactory.getSystemGlobalBean(contextKey, method.getName());
        }
    }

    /**
     * Holds no state, so one handler is shared by all global factory proxies.
     */
    private final static InvocationHandler gobalCtxHandler = new GlobalContextHandler();

    /**
     * To get the proxied global factory instance of the specified interface.
     * <p>
     * Any <code>SystemContext</code> annotated interface instance will be
     * provided for get global instance from relating spring context.
     * </P>
     * <p>
     * Different interface maybe relate to different spring context by
     * specifying different <code>contextKey</code> on
     * <code>SystemContext</code>.
     * </p>
     * <p>
     * <code>ContextException</code> will be thrown when invoke with improper
     * parameter.
     * </p>
     * 
     * @return proxied interface instance.
     */
    public static <T> T getSystemGlobalFactory(Class<T> sysGlbBeanInterf) {
        if (sysGlbBeanInterf.isInterface()
                        && sysGlbBeanInterf.isAnnotationPresent(SystemContext.class)) {
            // The proxy uses ServiceContext's class loader, so the interface must be visible from
            // it.
            return (T) Proxy.newProxyInstance(
                            ServiceContext.class.getClassLoader(), new Class[] { sysGlbBeanInterf },
                            gobalCtxHandler);
        }
        throw new ContextException(ContextError.GLOBAL_CLASS_PARAMETER_INVALID);
    }
}
