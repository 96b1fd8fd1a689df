package org.garvovex.corenut.pf.core;

import org.garvovex.corenut.pf.core.model.ParameterMap;

/**
 * The processor pipeline of query execution. Pipepline is an assembled sub system
 * which can be used to execute a class of queries. The basic function of pipepile is query
 * execution. BL developer can extend it to perform functions like query cache, that's why
 * the pipepile class is not a black box.
 *
 */
public abstract class ProcessorPipeline implements PersistAction {

	/**
	 * Built once in the constructor; every query goes through this delegate.
	 */
	private PersistAction pipeline;

	/**
	 * Template method for resource manager
	 * @return
	 */
	protected abstract ResourceManager getResourceManager();

	/**
	 * Constructor the pipepine with resource manager
	 * @param resMgr
	 * @return
	 */
	protected abstract PersistAction constrctPipeline(ResourceManager resMgr);

	/**
	 * Runs before subclass field initializers, so both abstract methods see subclass fields still
	 * unset and must not rely on them.
	 */
	public ProcessorPipeline() {
		pipeline = constrctPipeline(getResourceManager());
	}

	/**
	 * Execute the query with the parameter list
	 * @param query The query to be executed
	 * @param values The parameter value list
	 * @param groupOption The option to get data with group by
	 * @param orderOption The option to get data with order
	 * @param pageOption The option to get data with paging
	 * @param resProcessor The processor to process the returned data
	 * @exception DaoException
	 */
	public void processQuery(String query, ParameterMap values,
			GroupOption groupOption, OrderOption orderOption, PageOption pageOption,
			ResultProcessor resProcessor) throws DaoException {
		// Pure delegation; subclasses can override this to add work such as caching around the
		// assembled pipeline.
		pipeline.processQuery(query, values, groupOption, orderOption, pageOption, resProcessor);
	}
}
