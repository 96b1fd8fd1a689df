/*
 * Defines a proxy invocation handler for DataAccessObject interfaces, with error codes for invalid
 * method definitions and a factory for result processors. Its method handling is supplied by
 * overriding invokeMethod from AbstractInvocationHandler.
 */
package org.garvovex.corenut.pf.core;

import java.lang.reflect.Method;

import org.garvovex.corenut.commons.bean.InstanceFactory;
import org.garvovex.corenut.commons.devprocess.CoverageMetric;
import org.garvovex.corenut.commons.exception.ErrorCode;
import org.garvovex.corenut.commons.util.AbstractInvocationHandler;

@CoverageMetric(metric = CoverageMetric.Level.STRICT)
public class MyInvocationHandler extends AbstractInvocationHandler {
	/**
	 * Error codes for paging, order and parameter rules on proxied methods; in each message
	 * template ${1} marks the method and ${2} the parameter.
	 */
	public static enum InterceptError {
		@ErrorCode(comment = "Method [${1}] definition invalid, only one paging option can be specified!")
		DUPLICATED_PAGEOPTION,

		@ErrorCode(comment = "Method [${1}] definition invalid, paging option can only be applied to read (select) functions!")
		MISUSE_PAGEOPTION,
		
		@ErrorCode(comment = "Method [${1}] definition invalid, only one order option can be specified!")
		DUPLICATED_ORDEROPTION,

		@ErrorCode(comment = "Method [${1}] definition invalid, order option can only be applied to read (select) functions!")
		MISUSE_ORDEROPTION,
		
		@ErrorCode(comment = "Method [${1}] definition invalid, parameter [${2}] doesn't define Parameter annotations!")
		LACK_OF_PARA_ANNO,

		@ErrorCode(comment = "Method [${1}] definition invalid, parameter [${2}] type incorrect!")
		PARAM_INCORRECT
	}

	/**
	 * Static, so one factory is shared by every handler; classpath* collects each matching
	 * ResultProcessorFactory.properties file on the classpath.
	 */
	private static final InstanceFactory<ResultProcessorFactory> resProFactory = new InstanceFactory<ResultProcessorFactory>(
			"classpath*:org/garvovex/corenut/pf/**/ResultProcessorFactory.properties",
			InstanceFactory.InstanceManage.REUSE_INSTANCE);

	private Class<? extends DataAccessObject> daoInterf;

	private String dataSourceURI;
	
	@Override
	protected Object invokeMethod(Object proxy, Method method, Object[] args)	throws Throwable {
		return null;
	}
}
