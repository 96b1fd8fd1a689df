/*
 * Holds two bean containers. One is a per-instance CtxListableBeanFactory filled from XML patterns
 * through a resource resolver. The other is a shared, lazily located system context read from the
 * global system context file. Instance loading resolves a pattern to resources, parses each one,
 * applies bean overrides and records the pattern so it is not read again. The static methods find
 * system beans by id, or by an interface annotated with GlobalService through a name map built
 * once. destroySystemGlobalBeans closes every context the locator created and forgets the locator.
 */
package org.garvovex.corenut.scm.support;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.garvovex.corenut.commons.exception.ErrorCode;
import org.garvovex.corenut.commons.util.ClassLoaderResolver;
import org.garvovex.corenut.commons.util.ClassUtils;
import org.garvovex.corenut.scm.GlobalService;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.access.BeanFactoryLocator;
import org.springframework.beans.factory.access.BeanFactoryReference;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.support.AbstractBeanDefinition;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.core.io.Resource;
import org.springframework.core.io.ResourceLoader;
import org.springframework.core.io.support.ResourcePatternResolver;

/**
 * Service container ：作为服务应用容器，管理应用中的bean
 */
public class ExtendBeanFactory {

	/**
	 * Spring Context运行过程中的异常码定义
	 */
	public static enum BeanError {
		@ErrorCode(comment = "Fail to load bean xml configuration file!")
		LOAD_BEAN_DEF_FAIL,

		@ErrorCode(comment = "Fail to create bean ${1} from factory!")
		CREATE_BEAN_FAIL
	}

	/**
	 * 系统Bean服务操作过程中的相关异常代码
	 */
	public static enum GlobalBeanError {
		@ErrorCode(comment = "Fail to get globe bean: ${1} !")
		GET_GLOBE_BEAN_FAIL;
	}

	/**
	 * Spring中的BeanFactory
	 */
	private DefaultListableBeanFactory beanFactory;

	private ResourcePatternResolver resolver;

	/** 记录已经读取到bean配置在此集合中 */
	private List<String> loadedConfigFiles = new ArrayList<String>();

	/**
	 * Without a supplied resolver, resources are found by a CtxResourcePatternResolver that has no
	 * preset class loader.
	 */
	ExtendBeanFactory() {
		beanFactory = new CtxListableBeanFactory();
		resolver = new CtxResourcePatternResolver();
	}

	ExtendBeanFactory(ResourcePatternResolver resolver) {
		beanFactory = new CtxListableBeanFactory();
		// A null resolver falls back to the same default as the no-argument constructor.
		this.resolver = (resolver == null) ? new CtxResourcePatternResolver() : resolver;
	}

	/**
	 * 获取context的资源定义器
	 * 
	 * @return
	 */
	public ResourceLoader getResolver() {
		return resolver;
	}

	/**
	 * 从xml配置文件中读取并构造bean定义
	 * 
	 * @param configFile
	 *            :xml配置文件
	 */
	void loadXmlBeanDefinition(String configFile, BeanDefLoadingCallback callback) throws ContextException {
		loadXmlBeanDefFromRes(configFile);
		// The callback runs even when the pattern had already been loaded and loading was skipped.
		if (callback != null) {
			callback.onBeanDefLoaed(beanFactory);
		}
	}

	/**
	 * 从指定位置（文件或类路径）读取bean的定义
	 * 
	 * @param configFilePattern
	 *            资源描述符
	 */
	@SuppressWarnings("unchecked")
	void loadXmlBeanDefFromRes(String configFilePattern) throws ContextException {
		try {
			// Duplicates are detected by the exact pattern string, so two spellings of one file
			// are both read. A pattern that failed is never recorded and will be tried again.
			if (loadedConfigFiles.contains(configFilePattern)) {
				return;
			}

			Resource[] res_ary = resolver.getResources(configFilePattern);
			// A null result returns without recording the pattern. An empty array still runs the
			// override step and records the pattern.
			if (res_ary == null) {
				return;
			}
			// One reader per call, all writing into the same beanFactory, so definitions from
			// later patterns can replace earlier ones with the same name.
			XmlBeanDefinitionReader reader = new CtxXmlBeanDefinitionReader(beanFactory);

			for (Resource res : res_ary) {
				reader.loadBeanDefinitions(res);
			}

			// 重新装配bean,使容器中替换掉被override的bean
			BeanDefinitionOverrideUtil.overrideBeanDefinition(beanFactory, configFilePattern, resolver);
			// The pattern is recorded only after every resource and the override step succeed.
			loadedConfigFiles.add(configFilePattern);
		}
		catch (Exception e) {
			// Any failure, including resolver I/O errors, surfaces as LOAD_BEAN_DEF_FAIL.
			throw new ContextException(BeanError.LOAD_BEAN_DEF_FAIL, e);
		}
	}

	/**
	 * 根据bean的ID从容器中获取具体的bean示例
	 * 
	 * @param beanId
	 * @return bean的实例
	 */
	public Object getBean(String beanId) throws ContextException {
		Object bean = null;
		try {
			// An unknown id leaves bean null, so it is reported as CREATE_BEAN_FAIL with the id
			// and no cause.
			if (beanFactory.containsBean(beanId)) {
				bean = beanFactory.getBean(beanId);
			}
		}
		catch (BeansException e) {
			throw new ContextException(BeanError.CREATE_BEAN_FAIL, e, beanId);
		}
		if (bean == null) {
			throw new ContextException(BeanError.CREATE_BEAN_FAIL, beanId);
		}
		return bean;
	}

	/**
	 * 销毁容器中所有的单例bean，释放bean资源
	 */
	void destroySingletonBeans() {
		// Only singleton instances are destroyed; bean definitions and the list of loaded patterns
		// are kept.
		beanFactory.destroySingletons();
	}

	/**
	 * beanFactory刷新完成时的回调接口。
	 * 
	 */
	interface BeanDefLoadingCallback {
		void onBeanDefLoaed(ConfigurableListableBeanFactory beanFactory);
	};

	/** 系统默认的Spring配置文件 */
	private static final String SERVICE_SYSTEM_CONTEXT = "config/global-system-context.xml";

	/** 系统默认的Bean提供者 */
	private final static String SYSTEM_CONTEXT_KEY = "ServiceSystemContext";

	/** 系统配置的bean定义定位器 */
	private static BeanFactoryLocator sysCtxLocator = null;

	/** 服务接口类与服务Bean名字的对应关系. */
	private final static Map<String, String> srvClsBeanNameMap = new HashMap<String, String>();

	private final static Log logger = LogFactory.getLog(ExtendBeanFactory.class);

	/**
	 * 加载当前服务中系统默认的定制Bean定义
	 */
	private static BeanFactoryLocator loadSystemXmlBeanDefinition() throws ContextException {
		// The locator is cached here until destroySystemGlobalBeans clears it;
		// CtxSingletonBeanFactoryLocator also caches one locator per selector.
		if (sysCtxLocator != null) {
			return sysCtxLocator;
		}

		try {
			// The path is not a URL, so getInstance prefixes it with "classpath*:" and every
			// matching file on the class path is read.
			sysCtxLocator = CtxSingletonBeanFactoryLocator.getInstance(SERVICE_SYSTEM_CONTEXT);
			return sysCtxLocator;
		}
		catch (BeansException e) {
			throw new ContextException(BeanError.LOAD_BEAN_DEF_FAIL, e);
		}
	}

	/**
	 * 获取系统默认定义的全局Bean所暴露出来的功能实例
	 * 
	 * @param beanId
	 *            Bean定义的Id
	 * @return bean实例
	 */
	public static Object getSystemGlobeBean(String beanId) throws ContextException {
		return getSystemGlobalBean(SYSTEM_CONTEXT_KEY, beanId);
	}

	/**
	 * 获取指定Bean定义中的Bean全局的Bean所暴露出来的功能实例
	 * 
	 * @param contextKey
	 *            Bean定义的提供者。
	 * @param beanId
	 *            Bean定义的Id
	 * @return bean实例
	 */
	public static Object getSystemGlobalBean(String contextKey, String beanId) throws ContextException {
		try {
			// A null or blank key falls back to the default system context key.
			if ((contextKey == null) || (contextKey.trim().length() == 0)) {
				contextKey = SYSTEM_CONTEXT_KEY;
			}

			BeanFactoryReference brf = loadSystemXmlBeanDefinition().useBeanFactory(contextKey);
			return brf.getFactory().getBean(beanId);
		}
		catch (Exception e) {
			throw new ContextException(GlobalBeanError.GET_GLOBE_BEAN_FAIL, e, beanId);
		}
	}

	/**
	 * 根据服务组件接口类获取具体的Bean实例.
	 * 
	 * @param contextKey
	 *            Context 定义的Bean实例。
	 * @param srvClass
	 *            服务接口类，类型必须是已经标识了服务组件的接口。
	 */
	public static <T> Object getSystemGlobalBean(String contextKey, Class<T> srvClass) throws ContextException {
		String beanId = null;
		try {
			if ((contextKey == null) || (contextKey.trim().length() == 0)) {
				contextKey = SYSTEM_CONTEXT_KEY;
			}
			BeanFactoryReference brf = loadSystemXmlBeanDefinition().useBeanFactory(contextKey);
			// The map is filled from whichever context is asked for first and is then shared by
			// all context keys. The cast relies on the locator creating
			// ExtendXmlApplicationContext instances.
			if (srvClsBeanNameMap.isEmpty()) {
				putServiceClsBeanNameMap(((ExtendXmlApplicationContext)brf.getFactory()).getBeanFactory());
			}
			// An interface with no mapped bean gives a null beanId; getBean then fails and the
			// error carries a null id.
			beanId = srvClsBeanNameMap.get(srvClass.getName());

			return brf.getFactory().getBean(beanId);
		}
		catch (Exception e) {
			throw new ContextException(GlobalBeanError.GET_GLOBE_BEAN_FAIL, e, beanId);
		}
	}

	/** 建立服务接口类和服务提供类Bean的对应关系。 */
	@SuppressWarnings("unchecked")
	private static synchronized void putServiceClsBeanNameMap(ConfigurableListableBeanFactory beanFactory) {
		// Checked again under the lock, so concurrent first callers build the map only once.
		if (!srvClsBeanNameMap.isEmpty()) {
			return;
		}

		String[] srv_bean_names = beanFactory.getBeanDefinitionNames();
		if (srv_bean_names == null) {
			return;
		}
		ClassLoader loader = ClassLoaderResolver.getClassLoader();
		for (String srv_bean_name : srv_bean_names) {
			AbstractBeanDefinition bean_def = (AbstractBeanDefinition)beanFactory.getBeanDefinition(srv_bean_name);
			// Definitions without a class name are skipped because no class can be inspected.
			if (bean_def.getBeanClassName() == null) {
				continue;
			}

			Class beanClass;
			try {
				// An already resolved class is used as is; otherwise the class is loaded and
				// initialised through ClassLoaderResolver's loader.
				beanClass = bean_def.hasBeanClass() ? bean_def.getBeanClass() : Class.forName(bean_def.getBeanClassName(),
					true, loader);
			}
			catch (Exception e) {
				throw new ContextException(ServiceContext.ContextError.INTROSPECT_BEAN_FAIL, e, srv_bean_name);
			}

			List<Class> impl_interfs = ClassUtils.getAllImplementedInterfaces(beanClass);
			for (Class interf : impl_interfs) {
				// Only interfaces annotated with GlobalService are mapped. If two beans implement
				// the same one, the bean later in definition-name order wins.
				if (!interf.isAnnotationPresent(GlobalService.class)) {
					continue;
				}

				srvClsBeanNameMap.put(interf.getName(), srv_bean_name);
				if (logger.isDebugEnabled()) {
					logger.debug("Global service bean [" + srv_bean_name + " : " + interf.getName() + "] found.");
				}
			}
		}
	}

	/** 依次销毁全局Bean所提供者全局Bean及对应的资源。 */
	public static void destroySystemGlobalBeans() {
		// Clears cached locators and closes the contexts they created; dropping sysCtxLocator
		// makes the next lookup build a fresh one.
		CtxSingletonBeanFactoryLocator.destroy();
		sysCtxLocator = null;
	}
}
