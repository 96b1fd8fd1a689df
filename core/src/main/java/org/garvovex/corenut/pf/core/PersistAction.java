package org.garvovex.corenut.pf.core;

import org.garvovex.corenut.pf.core.model.ParameterMap;

/**
 * The action need to be performed in database
 *
 */
public interface PersistAction {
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
			ResultProcessor resProcessor) throws DaoException;
}
