/*
 * Returns the current thread's context class loader, or the loader of this class when the context
 * loader is null.
 */
package org.garvovex.corenut.commons.util;

/**
 * 取得加载类和资源所用的类加载器。
 */
public class ClassLoaderResolver {

	/**
	 * @return 当前线程的上下文类加载器，没有时为加载本类的类加载器
	 */
	public static ClassLoader getClassLoader() {
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		return loader != null ? loader : ClassLoaderResolver.class.getClassLoader();
	}
}
