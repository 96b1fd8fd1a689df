/*
 * Reads XML bean definitions with the class loader that actually found the resource as the bean
 * class loader. When the resource is a CtxClassPathResource, the reader swaps its bean class
 * loader for the one recorded when that resource's stream was opened. It retries once with the
 * reader's earlier loader when class loading fails, and always restores that earlier loader
 * afterwards. Any other resource type goes straight to the standard parsing path.
 */
package org.garvovex.corenut.scm.support;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.core.io.Resource;
import org.xml.sax.InputSource;

/**
 * 
 * 读取Bean定义时，使用资源实际加载时所用的类加载器作为beanClassLoader的XmlBeanDefinitionReader
 */
class CtxXmlBeanDefinitionReader extends XmlBeanDefinitionReader {

	/**
	 * Create new XmlBeanDefinitionReader for the given bean factory.
	 * 
	 * @param beanFactory
	 *        the BeanFactory to load bean definitions into, in the form
	 *        of a BeanDefinitionRegistry
	 * @see org.springframework.beans.factory.support.DefaultListableBeanFactory
	 */
	public CtxXmlBeanDefinitionReader(BeanDefinitionRegistry beanFactory) {
		super(beanFactory);
	}

	/**
	 * 读取Bean定义时，将加载该资源所用的classloader作为spring的beanClassLoader传递到bean定义中
	 * @see org.springframework.beans.factory.xml.XmlBeanDefinitionReader#doLoadBeanDefinitions(org.xml.sax.InputSource,
	 *      org.springframework.core.io.Resource)
	 */
	@Override
	protected int doLoadBeanDefinitions(InputSource inputSource, Resource resource) throws BeansException {

		// Only CtxClassPathResource records which loader located it, so only that type gets the
		// loader swap.
		if (resource instanceof CtxResourcePatternResolver.CtxClassPathResource) {
			CtxResourcePatternResolver.CtxClassPathResource ctx_res = (CtxResourcePatternResolver.CtxClassPathResource)resource;
			if (ctx_res == null) {
				return super.doLoadBeanDefinitions(inputSource, resource);
			}
			
			int res = 0;
			// The current loader is kept so it can serve as the fallback and be put back in the
			// finally block.
			ClassLoader org_loader = this.getBeanClassLoader();
			try {
				// 在读取之前设置好Bean定义的加载器
				this.setBeanClassLoader(ctx_res.getReslovedClassLoader());
				res = super.doLoadBeanDefinitions(inputSource, resource);
			}
			catch (BeansException e) {
				logger.debug("Can't load file [" + ctx_res.getPath() + "] even use alternative class loader");
				// 如果用资源的classloader加载失败，则要用原来的classloader尝试加载
				if ((e.getCause() instanceof ClassNotFoundException) && (org_loader != null)) {
					this.setBeanClassLoader(org_loader);
					res = super.doLoadBeanDefinitions(inputSource, resource);
				}
				else {
					throw e;
				}
			}
			finally {
				// The reader's loader is restored after success, retry or rethrow, so later
				// resources read through this reader are not parsed with a loader chosen for this
				// one.
				this.setBeanClassLoader(org_loader);
			}

			return res;
		}
		return super.doLoadBeanDefinitions(inputSource, resource);
	}
}
