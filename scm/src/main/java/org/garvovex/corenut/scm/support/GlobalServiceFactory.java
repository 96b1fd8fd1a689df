/*
 * Entry point for global services: it accepts only interfaces annotated with GlobalService and
 * hands the lookup to the SystemServiceAccess instance obtained from ServiceContext.
 */
package org.garvovex.corenut.scm.support;

import org.garvovex.corenut.commons.exception.ErrorCode;
import org.garvovex.corenut.scm.GlobalService;

/**
 * 用于支持系统全局Bean访问的工厂类
 * 
 */
public class GlobalServiceFactory {
	/** 本类中涉及的异常代码定义 */
	public static enum ContextError {
		@ErrorCode(comment = "Class must pass the interface that labels annotation: org.garvovex.corenut.scm.GlobalService!")
		SERVICE_CLASS_PARAMETER_INVALID
	};

	/**
	 * 系统全局范围的服务获取方法，一般用来获取全局范围可见的实例。
	 * 
	 * @param srvClass
	 *            服务暴露的接口类, 必须是标注了{@link GlobalService}的接口类。
	 * @return 服务组件的Bean实例。
	 * @throws ContextException
	 *             如果给定的类不是标注了{@link GlobalService}的接口。
	 */
	public static <T> T getSysService(Class<T> srvClass) {
		// Concrete classes and interfaces without GlobalService are rejected before any container
		// lookup.
		if (!srvClass.isInterface() || !srvClass.isAnnotationPresent(GlobalService.class)) {
			throw new ContextException(ContextError.SERVICE_CLASS_PARAMETER_INVALID);
		}
		SystemServiceAccess globalFactory = ServiceContext.getSystemGlobalFactory(SystemServiceAccess.class);
		return globalFactory.getSysService(srvClass);
	}
}
