/*
 * A class-path XML application context that creates a CtxListableBeanFactory as its bean factory.
 * It finds resources through a CtxResourcePatternResolver bound to the loader from
 * ClassLoaderResolver, when one is available. After the standard definition loading it applies
 * bean overrides for its config locations.
 */
package org.garvovex.corenut.scm.support;

import java.io.IOException;

import org.garvovex.corenut.commons.util.ClassLoaderResolver;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.core.io.support.ResourcePatternResolver;

/**
 * 使用{@link CtxResourcePatternResolver}加载资源，并在读取后重新装配被override的bean定义的XML上下文
 */
public class ExtendXmlApplicationContext extends ClassPathXmlApplicationContext {
	private CtxResourcePatternResolver resolver;
	
	public ExtendXmlApplicationContext(String configLocation) throws BeansException {
		super(configLocation);
	}

	public ExtendXmlApplicationContext(String[] configLocations) throws BeansException {
		super(configLocations);
	}

	public ExtendXmlApplicationContext(String configLocation, boolean refresh) throws BeansException {
		// With refresh false the context is not started here; the caller must call refresh(), as
		// CtxSingletonBeanFactoryLocator.initializeDefinition does.
		super(new String[] {configLocation}, refresh);
	}
	
	@Override
	protected DefaultListableBeanFactory createBeanFactory() {
		return new CtxListableBeanFactory(getInternalParentBeanFactory());
	}
	
	@Override
	protected ResourcePatternResolver getResourcePatternResolver() {
		// The resolver is built on first request and reused after that.
		if (this.resolver != null) {
			return resolver;
		}
		ClassLoader ctx_loader = ClassLoaderResolver.getClassLoader();
		if (ctx_loader != null) {
			// The context's own class loader is set to the same loader as the resolver, so
			// resource lookup and bean class loading agree.
			this.setClassLoader(ctx_loader);
			resolver = new CtxResourcePatternResolver(ctx_loader);
		} else {
			resolver = new CtxResourcePatternResolver();
		}
		return resolver;
	}
	
	@Override
	protected void loadBeanDefinitions(DefaultListableBeanFactory beanFactory) throws IOException {
		super.loadBeanDefinitions(beanFactory);
		// Overrides run only after all configured locations are read, so they see every
		// definition.
		BeanDefinitionOverrideUtil.overrideBeanDefinitions(beanFactory, getConfigLocations());
	}
}
