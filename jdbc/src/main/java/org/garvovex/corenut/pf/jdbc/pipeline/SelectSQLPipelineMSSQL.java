/*
 * Assembles the MSSQL select pipeline: an MSSQL executor is wrapped first in the parameter-binding
 * decorator and then in the dynamic-query decorator. Both decorators are tagged "SQL" with the
 * manager's database type, and the outermost one is returned.
 */
package org.garvovex.corenut.pf.jdbc.pipeline;

import org.garvovex.corenut.pf.core.DynamicQueryDecorator;
import org.garvovex.corenut.pf.core.PersistAction;
import org.garvovex.corenut.pf.core.QueryParamBindDecorator;
import org.garvovex.corenut.pf.core.ResourceManager;
import org.garvovex.corenut.pf.jdbc.resmgr.DBResourceManager;

public class SelectSQLPipelineMSSQL extends AbstractSQLPipeline {

	@Override
	protected PersistAction constrctPipeline(ResourceManager resMgr) {
		// resMgr must be a DBResourceManager, or this cast throws ClassCastException.
		SelectSQLExecutorMSSQLImpl sqlImpl = new SelectSQLExecutorMSSQLImpl(
				(DBResourceManager) resMgr);
		QueryParamBindDecorator pbd = new QueryParamBindDecorator("SQL",
				resMgr.getDBTypeIndicator().getDBType(), sqlImpl);
		return new DynamicQueryDecorator("SQL", resMgr.getDBTypeIndicator()
				.getDBType(), pbd);
	}
}
