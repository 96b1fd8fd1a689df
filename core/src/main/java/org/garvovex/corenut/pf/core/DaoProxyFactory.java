/*
 * Builds DAO proxies from an interface class or a class name. A name is resolved through the class
 * loader from ClassLoaderResolver or a given loader, and the class must be an interface extending
 * DataAccessObject. The interface is then wrapped in a java.lang.reflect.Proxy whose handler is a
 * new DaoInterceptor, holding this factory's data source and the configuration resource mapped to
 * the interface's full name. Every call builds a new proxy and interceptor, so the query
 * configuration is loaded again each time.
 */
package org.garvovex.corenut.pf.core;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.garvovex.corenut.commons.devprocess.AccessRestriction;
import org.garvovex.corenut.commons.devprocess.CoverageMetric;
import org.garvovex.corenut.commons.exception.ErrorCode;
import org.garvovex.corenut.commons.util.ClassLoaderResolver;

/**
 *  DAO factory. The factory to create proxy object of DAO interface
 *
 *
 */
@AccessRestriction
@CoverageMetric(metric = CoverageMetric.Level.FULL)
public class DaoProxyFactory implements DaoFactory {

	private String dataSourceURI;
	private final static Map<String, String> EMPTY_MAP = Collections.unmodifiableMap(new HashMap<String, String>(0));
	/**
	 * Defaults to an empty map so the lookup in getDAOByInterf never runs on null; an interface
	 * missing from the map gets a null configuration resource.
	 */
	private Map<String, String> daoConfigMap = EMPTY_MAP;

	public static enum ErrorCodes {
		@ErrorCode(comment = "Class not found with name : ${1}")
		CLASS_NOT_FOUND,
		@ErrorCode(comment = "Only DAO interface is acceptable, Class ${1} is illegal!")
		INTERFACE_WANTED;
	}


	public DaoProxyFactory() {
	}

	/**
	 * Create a proxy factory instance for business
	 * @param dataSourceURI
	 */
	public DaoProxyFactory(String dataSourceURI) {
		this.dataSourceURI = dataSourceURI;
	}

	/**
	 * Create a proxy factory instance for business
	 * @param dataSourceURI
	 * @param daoConfigMap The map records names of DAO interface and their corresponding configuration resources
	 */
	public DaoProxyFactory(String dataSourceURI, Map<String, String> daoConfigMap) {
		this.dataSourceURI = dataSourceURI;
		// A null map is replaced by the shared empty map.
		this.daoConfigMap = daoConfigMap == null? EMPTY_MAP: daoConfigMap;
	}

	public <T extends DataAccessObject> T getDAO(String DAOClassName) {
		Class<T> daoIntf = null;
		try {
			 // The class is initialised on loading; ClassNotFoundException becomes
			 // CLASS_NOT_FOUND, while a class that is not a DAO interface is rejected later by
			 // getDAOByInterf.
			 daoIntf = (Class<T>)Class.forName(DAOClassName,
					true, ClassLoaderResolver.getClassLoader());
		} catch(ClassNotFoundException e) {
			throw new DaoException(ErrorCodes.CLASS_NOT_FOUND, e, DAOClassName);
		}
		return getDAOByInterf(daoIntf);
	}

	public <T extends DataAccessObject> T getDAO(String DAOClassName, ClassLoader loader) {
		Class<T> daoIntf = null;
		try {
			 daoIntf = (Class<T>)Class.forName(DAOClassName, true, loader);
		} catch(ClassNotFoundException e) {
			throw new DaoException(ErrorCodes.CLASS_NOT_FOUND, e, DAOClassName);
		}
		return getDAOByInterf(daoIntf);
	}

	public <T extends DataAccessObject> T getDAOByInterf(Class<T> daoIntf) {
		// Both conditions are required, so a concrete DataAccessObject class or an unrelated
		// interface fails with INTERFACE_WANTED. The proxy is defined in the interface's own class
		// loader.
		if(daoIntf.isInterface() && DataAccessObject.class.isAssignableFrom(daoIntf)) {
			return (T)Proxy.newProxyInstance(daoIntf.getClassLoader(),
					new Class[] {daoIntf},
					new DaoInterceptor(daoIntf, dataSourceURI,
							daoConfigMap.get(daoIntf.getName())));
		} else {
			throw new DaoException(ErrorCodes.INTERFACE_WANTED, daoIntf.getName());
		}
	}

}
