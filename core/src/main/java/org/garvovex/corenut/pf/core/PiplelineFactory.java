/*
 * Returns the ProcessorPipeline registered for the upper-cased query language, the upper-cased
 * query type and the DB type. A null language yields null. For SQL without a DB type, the type is
 * taken from the current resource context's DB type indicator.
 */
package org.garvovex.corenut.pf.core;

import org.garvovex.corenut.commons.bean.InstanceFactory;
import org.garvovex.corenut.scm.support.ResourceContext;

/**
 * Pipeline facotry
 *
 */
public class PiplelineFactory {


	/**
	 * The pipeline instances come from registrations found in Pipeline.properties files on the
	 * classpath.
	 */
	private final static InstanceFactory<ProcessorPipeline> pipelineFactory =
		new InstanceFactory<ProcessorPipeline>(
			"classpath*:org/garvovex/corenut/pf/**/Pipeline.properties",
			InstanceFactory.InstanceManage.REUSE_INSTANCE);

	/**
	 * Get pipeline by key
	 * @param qryLang
	 * @param qryType
	 * @param dbType
	 * @return
	 */
	public static ProcessorPipeline getPipeline(String qryLang, String qryType, String dbType) {
		if(qryLang == null) return null;
		if ("SQL".equals(qryLang.toUpperCase()) && dbType == null) {
			dbType = ResourceContext.getCurrentResourceCtx().getDBTypeIndicator().getDBType();
		}
		return pipelineFactory.getInstance(qryLang.toUpperCase(),
				qryType.toUpperCase(), dbType);
	}

}
