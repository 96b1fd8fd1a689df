/*
 * Base for the single-statement executors: it holds the DBResourceManager that supplies the
 * connection and the logger, and defines the error codes the subclasses report.
 */
package org.garvovex.corenut.pf.jdbc.pipeline;

import org.apache.commons.logging.Log;
import org.garvovex.corenut.commons.exception.ErrorCode;
import org.garvovex.corenut.pf.core.QueryProcessor;
import org.garvovex.corenut.pf.jdbc.resmgr.DBResourceManager;

public abstract class ManipulateSQLExecutor extends QueryProcessor
{
	static public enum ManipulateSQLError{
		@ErrorCode(comment = "Unexcepted SQL exception")
		UNEXCEPTED_SQL_EXCEPTION,

		@ErrorCode(comment = "Can't convert string to inputstream")
		STR_TO_IS_ERR;
	}
	
	/* Customized Methods */
	protected Log getLog() {
		return this.resMgr.getLogger();
	}

	public ManipulateSQLExecutor(DBResourceManager resMgr) {
		// QueryProcessor receives null; subclasses work through resMgr instead.
		super(null);
		this.resMgr = resMgr;
	}
	
	/* resource manager */
	protected DBResourceManager resMgr;
	
}
