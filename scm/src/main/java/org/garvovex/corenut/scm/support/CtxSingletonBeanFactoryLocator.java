package org.garvovex.corenut.scm.support;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.access.BeanFactoryLocator;
import org.springframework.beans.factory.access.SingletonBeanFactoryLocator;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.core.io.support.ResourcePatternResolver;
import org.springframework.core.io.support.ResourcePatternUtils;

/**
 * 
 * 用于获取Spring上下文中的BeanFactory. Spring将读取指定的XML资源，根据XML配置的信息创建各个Bean
 */
class CtxSingletonBeanFactoryLocator extends SingletonBeanFactoryLocator {
	/**
	 * The "classpath*:" prefix makes every beanRefContext.xml on the classpath be read, not only
	 * the first one found.
	 */
	private final static String BEANS_REFS_XML_NAME = "classpath*:beanRefContext.xml";

	/**
	 * 静态成员，保存所有{@link CtxSingletonBeanFactoryLocator}的实例
	 */
	private final static Map<String, BeanFactoryLocator> instances = new ConcurrentHashMap<String, BeanFactoryLocator>();

	/**
	 * Weak references, so this list alone keeps no context from being collected. Entries are
	 * removed only by destroy().
	 */
	private final static List<WeakReference<BeanFactory>> beanFactoryReferences = Collections
			.synchronizedList(new ArrayList<WeakReference<BeanFactory>>());

	/**
	 * 获取classpath中beanRefContext.xml对应的BeanFactoryLocator
	 */
	public static BeanFactoryLocator getInstance() throws BeansException {
		return getInstance(BEANS_REFS_XML_NAME);
	}

	/**
	 * 根据传入的资源位置获取对应的BeanFactoryLocator实例
	 */
	public static BeanFactoryLocator getInstance(String selector) throws BeansException {
		// Selectors without a URL prefix get "classpath*:", so "x.xml" and "classpath*:x.xml"
		// share one cached locator.
		if (!ResourcePatternUtils.isUrl(selector)) {
			// Assume classpath resource.
			selector = ResourcePatternResolver.CLASSPATH_ALL_URL_PREFIX + selector;
		}

		// The lock makes the get-then-put atomic, so two threads never create two locators for the
		// same selector.
		synchronized (instances) {
			if (logger.isDebugEnabled()) {
				logger.debug("ContextSingletonBeanFactoryLocator.getInstance(): instances.hashCode=" + instances.hashCode()
						+ ", instances=" + instances);
			}
			BeanFactoryLocator locator = instances.get(selector);
			if (locator == null) {
				locator = new CtxSingletonBeanFactoryLocator(selector);
				instances.put(selector, locator);
			}
			return locator;
		}
	}

	/**
	 * 
	 * Create a new SingletonBeanFactoryLocator instance and read in the beanRefFactory. The
	 * definitions will be taken from the "beanRefContext.xml" file from the root of the classpath.
	 */
	protected CtxSingletonBeanFactoryLocator() {
		super(BEANS_REFS_XML_NAME);
	}

	/**
	 * Create a new CtxSingletonBeanFactoryLocator instance and read in the beanRefFactory
	 * indicated by the given resourceName.
	 * 
	 * @param resourceName
	 *            the name of the resource to search for; will search all matching resources
	 *            found on the classpath
	 */
	protected CtxSingletonBeanFactoryLocator(String resourceName) {
		super(resourceName);
	}

	/**
	 * Provide custom BeanFactory creation implementation.
	 */
	protected BeanFactory createDefinition(String resourceName, String factoryKey) throws BeansException {
		// Created with refresh set to false. Bean definitions are read later, in
		// initializeDefinition().
		BeanFactory factory = new ExtendXmlApplicationContext(resourceName, false);
		// 保存该Locator创建的BeanFactory, 以便在destroy()中关闭。
		beanFactoryReferences.add(new WeakReference<BeanFactory>(factory));
		return factory;
	}

	/**
	 * 参考基类接口说明
	 * @see org.springframework.beans.factory.access.SingletonBeanFactoryLocator#initializeDefinition(org.springframework.beans.factory.BeanFactory)
	 */
	protected void initializeDefinition(BeanFactory groupDef) throws BeansException {
		// Only application contexts need refresh(); any other BeanFactory is left as it is.
		if (groupDef instanceof ConfigurableApplicationContext) {
			// 执行Bean创建的关键方法
			((ConfigurableApplicationContext)groupDef).refresh();
		}
	}

	/**
	 * Provide custom BeanFactory destruction implementation.
	 */
	@Override
	protected void destroyDefinition(BeanFactory groupDef, String resourceName) throws BeansException {
		if (groupDef instanceof ConfigurableApplicationContext) {
			if (logger.isDebugEnabled()) {
				logger.debug("ContextSingletonBeanFactoryLocator group with resourceName '" + resourceName
						+ "' being released, as there are no more references");
			}
			((ConfigurableApplicationContext)groupDef).close();
		}
	}

	/**
	 * 关闭该Locator创建的所有BeanFactory。
	 */
	static void destroy() {
		// The cache is cleared first so later getInstance() calls build new locators. Contexts
		// already collected are skipped. The cast holds because every entry comes from
		// createDefinition().
		instances.clear();
		for (WeakReference<BeanFactory> ref : beanFactoryReferences) {
			if (ref.get() != null) {
				((ConfigurableApplicationContext)ref.get()).close();
			}
		}
		beanFactoryReferences.clear();
	}
}
