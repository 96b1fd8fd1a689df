/*
 * Holds the client-side service configuration mapped from XML: JndiContext entries keyed by id,
 * and an ordered list of JndiMapBind entries that map service class names to skeletons. loadXml
 * reads a config resource through the context class loader with a BeanReader. It then gives every
 * binding this instance's JndiContextResolver and caches the instance in a static map per URL, so
 * later loads of the same URL return the same object. The resolver serves the local InitialContext
 * for a null id and a configured JndiContext otherwise, which is how bindings reach either the
 * local or a remote naming service.
 */
package org.garvovex.corenut.scm.stub;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.xml.transform.stream.StreamSource;

import org.garvovex.corenut.commons.exception.ErrorCode;
import org.garvovex.corenut.commons.xom.BeanRWFactory;
import org.garvovex.corenut.commons.xom.BeanReader;
import org.garvovex.corenut.commons.xom.BeanReaderBuilder;
import org.garvovex.corenut.scm.ServiceException;
import org.garvovex.corenut.scm.skeleton.ServiceSkeleton;

/**
 * 服务描述类
 * 
 * 该类是xml映射工程配置目录的bean
 * 
 * 其用途是通过解析配置文件，负责加载默认/config目录下的服务配置文件,
 * JNDI的服务skeleton
 * 以及配置服务工程间的context映射
 * 使用者可以调用loadXml(url)的方式加载用户自定义URL上的配置<br/>
 * 
 * @see #loadXml(String)
 */

public class ServiceSkeletonFactory {

    /**
     * Classpath resource used whenever loadXml receives null or a blank string.
     */
    private static final String SERVICE_CONTEXT = "config/ServiceClientConfig.xml";

    /**
     * loadXml wraps every failure inside its try block in CALL_EJB_ERROR, including the
     * CONFIG_FILE_NOT_FOUND exception it throws itself.
     */
    public static enum GetServiceError {

        @ErrorCode(comment = "Unexpected exception when call ejb!")
        CALL_EJB_ERROR,

        @ErrorCode(comment = "Fail to find service client config file!")
        CONFIG_FILE_NOT_FOUND,

        @ErrorCode(comment = "Fail to get JndiContext!")
        JNDI_CONTEXT_NOT_FOUND,

        @ErrorCode(comment = "Unexpected exception when initial context!")
        INITIAL_CONTEXT_ERROR,

        @ErrorCode(comment = "Unexpected exception when initial context!")
        CLOSE_INPUTSTREAM_ERROR,

        @ErrorCode(comment = "Unexpected exception when initial context!")
        GET_INPUTSTREAM_ERROR
    }

    /*
     * 管理的JndiContext的缓存
     */
    private Map<String, JndiContext> contextMap = new HashMap<String, JndiContext>();

    /*
     * 管理的服务端客户端映射
     */
    private List<JndiMapBind> bindingMaps = new ArrayList<JndiMapBind>();

    /*
     * 配置文件的缓存,同一配置文件在第二次读取的时候，会直接从map中读取
     */
    private static Map<String, ServiceSkeletonFactory> serviceSkeletons = new HashMap<String, ServiceSkeletonFactory>();

    public List<JndiMapBind> getBindingMaps() {
        return bindingMaps;
    }

    /**
     * 取得服务skeleton
     * 
     * @param srvCls
     *            服务类
     * @return
     *         ServiceSkeleton
     * @see ServiceSkeleton
     */
    public ServiceSkeleton getServiceSkeleton(String srvCls) {

        // Bindings are tried in list order and the first non-null skeleton wins, so an earlier
        // binding takes priority when two map the same class; the result is null when none match.
        for (JndiMapBind jndiMapBind : this.getBindingMaps()) {

            ServiceSkeleton service = jndiMapBind.getServiceSkeleton(srvCls);

            if (service != null) {
                return service;
            }
        }

        return null;
    }

    public void addBindingMap(JndiMapBind jndiMapBind) {
        bindingMaps.add(jndiMapBind);
    }

    public void addContext(JndiContext jndiContext) {
        // Keyed by the context id, so a later context with the same id replaces the earlier one.
        contextMap.put(jndiContext.getId(), jndiContext);
    }

    public Collection<JndiContext> getJndiContexts() {
        return contextMap.values();
    }

    /**
     * 加载配置
     * 
     * @param url
     *            用户自定义url，为空则从classpath中读取配置
     * @return
     *         ServiceSkeletonFactory
     * @see ServiceSkeletonFactory
     * @see serviceSkeletons
     */
    public static ServiceSkeletonFactory loadXml(String url) {

        // The reader is built on every call, even when the cache already holds the result.
        BeanRWFactory factory = new BeanRWFactory();
        BeanReaderBuilder readerBuilder = factory.newBeanReaderBuilder();
        BeanReader reader = readerBuilder.getBeanReader(ServiceSkeletonFactory.class);

        // After defaulting, null and "" map to the same cache key as the default path.
        if (url == null || url.trim().length() == 0) {
            url = SERVICE_CONTEXT;
        }

        InputStream input = Thread.currentThread().getContextClassLoader().getResourceAsStream(url);

        try {
            // The stream is opened before the cache is checked, so the resource must still be
            // present on the classpath even when a cached instance exists.
            if (input == null) {
                throw new ServiceException(GetServiceError.CONFIG_FILE_NOT_FOUND);
            }

            ServiceSkeletonFactory sc = serviceSkeletons.get(url);

            if (sc == null) {
                sc = (ServiceSkeletonFactory) reader.read(new StreamSource(input));
                //设置context解析器后放入cache
                sc.promulgateContext();
                serviceSkeletons.put(url, sc);
            }

            return sc;

        }
        catch (Exception e) {
            throw new ServiceException(GetServiceError.CALL_EJB_ERROR, e);
        }
        finally {

            // An IOException on close becomes CLOSE_INPUTSTREAM_ERROR and replaces any exception
            // already leaving the try block.
            if (input != null) {
                try {
                    input.close();
                }
                catch (IOException e) {
                    throw new ServiceException(GetServiceError.CLOSE_INPUTSTREAM_ERROR, e);
                }
            }
        }
    }

    /**
     * Every binding receives the same resolver object, namely whichever one is set at load time.
     */
    private void promulgateContext() {
        for (JndiMapBind ct : getBindingMaps()) {
            ct.setInitContext(getJndiContextResolver());
        }
    }

    /**
     * Resolver backed by this factory's own contextMap; one instance is created per factory.
     */
    private class JndiContextResolverImpl implements JndiContextResolver {

        private InitialContext initContext;

        public InitialContext getLocalInitContext() {
            // The local InitialContext is created lazily on first use and kept for later calls.
            if (initContext == null) {
                try {
                    initContext = new InitialContext();
                }
                catch (NamingException e) {
                    throw new ServiceException(GetServiceError.INITIAL_CONTEXT_ERROR, e);
                }
            }
            return initContext;
        }

        public Context getContextById(String id) {
            // A null id means the local naming context; any other id must name a configured
            // JndiContext.
            return id == null ? getLocalInitContext() : getContextFromConfig(id);
        }
    }

    /**
     * 获取JNDI的context
     * 
     * @param id
     *            context名，和ServiceSkeleton中的配置能一一对应
     * @return
     *         Context JNDI的context
     * 
     * @see org.garvovex.corenut.scm.stub.JndiContext
     * @see Context
     */
    public Context getContextFromConfig(String id) {

        JndiContext jndiContext = contextMap.get(id);

        // An unknown id raises JNDI_CONTEXT_NOT_FOUND rather than returning null.
        if (jndiContext == null) {
            throw new ServiceException(GetServiceError.JNDI_CONTEXT_NOT_FOUND);
        }
        return jndiContext.getContext();
    }

    private JndiContextResolver jndiContextResolver = new JndiContextResolverImpl();

    public JndiContextResolver getJndiContextResolver() {
        return jndiContextResolver;
    }

    public void setJndiContextResolver(JndiContextResolver jndiContextResolver) {
        // Replacing the resolver after loadXml does not change the resolver already given to the
        // bindings.
        this.jndiContextResolver = jndiContextResolver;
    }
}
