package org.garvovex.corenut.pf.core;

import org.garvovex.corenut.commons.devprocess.AccessRestriction;
import org.garvovex.corenut.pf.core.model.QueryType;

/**
 * A factory picks a ResultProcessor for each query from its type, result class and mapping
 * classes.
 */
@AccessRestriction
public interface ResultProcessorFactory {
	/**
	 *  Generate a ResultProcessor object. 
	 *
	 * @param queryType the type of the execution query  
	 * @param resultClass You can set a result class which will be processed by ResultProcessor
	 * @param fromClasses You can set object (multiple) map classes which will be used to map the result of the query
	 */
	public ResultProcessor getResultProcessor(QueryType queryType, Class resultClass, Class[] fromClasses);
}
