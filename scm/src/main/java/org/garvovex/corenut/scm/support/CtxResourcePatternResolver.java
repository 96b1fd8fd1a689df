package org.garvovex.corenut.scm.support;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Set;

import org.springframework.core.CollectionFactory;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.DefaultResourceLoader;
import org.springframework.core.io.Resource;
import org.springframework.core.io.UrlResource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.util.Assert;
import org.springframework.util.ClassUtils;

/**
 * A {@link org.springframework.core.io.support.ResourcePatternResolver} that implements
 * smart finding behavior
 * 
 */
class CtxResourcePatternResolver extends PathMatchingResourcePatternResolver {

	/**
	 * Held weakly so the resolver does not keep a class loader alive. It stays null with the
	 * no-argument constructor, and getClassLoader() allows for that.
	 */
	private WeakReference<ClassLoader> classLoader;

	/**
	 * Trims whitespace and drops one leading slash, since ClassLoader resource names are relative
	 * to the root. For example " /a/b.xml" becomes "a/b.xml".
	 */
	private static String formatClassPath(String path) {
		String p = path.trim();
		if (p.startsWith("/")) {
			p = p.substring(1);
		}
		return p;
	}

	static class CtxClassPathResource extends ClassPathResource {
		private WeakReference<ClassLoader> classLoader;

		/**
		 * Records the loader that actually opened the stream. It is null until getInputStream()
		 * runs, and it is reset to null when every loader misses.
		 */
		private WeakReference<ClassLoader> reslovedClassLoader;

		private CtxClassPathResource(String path, ClassLoader classLoader) {
			super(formatClassPath(path));
			this.classLoader = new WeakReference<ClassLoader>(classLoader);
		}

		public ClassLoader getReslovedClassLoader() {
			return reslovedClassLoader.get();
		}

		/**
		 * This implementation opens an InputStream using different classloaders to
		 * find the given class path resource and gives priority to the given class loader.
		 * 
		 * @see java.lang.ClassLoader#getResourceAsStream(String)
		 */
		public InputStream getInputStream() throws IOException {
			// Loaders are tried in order: the given loader, then this class's loader, then the
			// default loader. The first non-null stream wins, and its loader is kept for loading
			// bean classes later.
			InputStream is = null;

			// 如果有指定classloader，则使用指定的loader加载资源
			if (classLoader.get() != null) {
				reslovedClassLoader = classLoader;
				is = getReslovedClassLoader().getResourceAsStream(getPath());
			}

			// 如果上面没有找到符合条件的资源，则使用当前类的classloader来加载资源
			if (is == null) {
				reslovedClassLoader = new WeakReference<ClassLoader>(this.getClass().getClassLoader());
				is = getReslovedClassLoader().getResourceAsStream(getPath());
			}

			if (is == null) {
				reslovedClassLoader = new WeakReference<ClassLoader>(ClassUtils.getDefaultClassLoader());
				is = getReslovedClassLoader().getResourceAsStream(getPath());
			}

			if (is == null) {
				// Cleared so that a failed open does not leave behind a loader from an earlier
				// call.
				reslovedClassLoader = null;
				throw new FileNotFoundException(getDescription() + " cannot be opened because it does not exist");
			}
			return is;
		}
	}

	static class CtxResourceLoader extends DefaultResourceLoader {

		private CtxResourceLoader() {
			// With a null loader, DefaultResourceLoader falls back to the default class loader
			// when one is needed.
			super(null);
		}

		private CtxResourceLoader(ClassLoader classLoader) {
			super(classLoader);
		}

		/**
		 * This implementation supports pseudo URLs and class path resources.
		 * <p>
		 * Will return a {@link org.springframework.core.io.UrlResource} if the
		 * location value is a URL, and a {@link CtxClassPathResource} otherwise.
		 * 
		 * @see org.springframework.core.io.DefaultResourceLoader#getResourceByPath(String)
		 * @see CtxClassPathResource
		 */
		public Resource getResource(String location) {
			Assert.notNull(location, "Location must not be null");

			// "classpath:" locations become CtxClassPathResource, so they also get the
			// multi-loader lookup.
			if (location.startsWith(CLASSPATH_URL_PREFIX)) {
				return new CtxClassPathResource(location.substring(CLASSPATH_URL_PREFIX.length()),
						getClassLoader());
			}
			else {
				try {
					// Try to parse the location as a URL...
					URL url = new URL(location);
					return new UrlResource(url);
				}
				catch (MalformedURLException ex) {
					// No URL -> resolve as resource path.
					return getResourceByPath(location);
				}
			}
		}

		/**
		 * Return a ContextClassPathResource handle for the specified resource path.
		 * 
		 * @see CtxClassPathResource
		 */
		protected Resource getResourceByPath(String path) {
			return new CtxClassPathResource(path, getClassLoader());
		}
	}

	public CtxResourcePatternResolver() {
		super(new CtxResourceLoader());
	}

	public CtxResourcePatternResolver(ClassLoader classLoader) {
		super(new CtxResourceLoader(classLoader));
		this.classLoader = new WeakReference<ClassLoader>(classLoader);
	}

	public CtxResourcePatternResolver(Class clz) {
		super(new CtxResourceLoader(clz.getClassLoader()));
		this.classLoader = new WeakReference<ClassLoader>(clz.getClassLoader());
	}

	/**
	 * 获取当前{@link CtxResourcePatternResolver}的类加载器
	 * 
	 * @return 当前的类加载器，该类加载器可以为null，说明当前还没有确定的类加载器
	 */
	public ClassLoader getClassLoader() {
		return classLoader == null ? null : classLoader.get();
	}

	/**
	 * This implementation searches for all matching resources using
	 * the specified classloader, or the default classloader and then this class's classloader.
	 * 
	 * @see java.lang.ClassLoader#getResources(String)
	 */
	protected Resource[] findAllClassPathResources(String location) throws IOException {
		// Tries the resolver's loader, then the default loader, then this class's loader. The
		// first loader that yields any URL is used alone, so results are never merged across
		// loaders. Note the order differs from getInputStream().
		String path = formatClassPath(location);
		Enumeration<URL> resourceUrls = null;
		if (getClassLoader() != null) {
			resourceUrls = getClassLoader().getResources(path);
		}
		if ((resourceUrls == null) || !resourceUrls.hasMoreElements()) {
			resourceUrls = ClassUtils.getDefaultClassLoader().getResources(path);
		}
		if (!resourceUrls.hasMoreElements()) {
			resourceUrls = this.getClass().getClassLoader().getResources(path);
		}

		// A linked set keeps the loader's URL order and drops duplicate resources.
		Set result = CollectionFactory.createLinkedSetIfPossible(16);
		while (resourceUrls.hasMoreElements()) {
			URL url = resourceUrls.nextElement();
			result.add(convertClassLoaderURL(url));
		}
		return (Resource[])result.toArray(new Resource[result.size()]);
	}
}
