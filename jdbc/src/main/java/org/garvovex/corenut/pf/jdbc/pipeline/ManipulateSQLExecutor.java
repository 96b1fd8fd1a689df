package org.garvovex.corenut.pf.jdbc.pipeline;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.apache.commons.logging.Log;
import org.garvovex.corenut.commons.exception.ErrorCode;
import org.garvovex.corenut.pf.core.DaoException;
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
	static InputStream parseStringToIS(String inputString) {
		if (inputString == null)
			return null;
		String convertedStr = inputString.trim();
		try {
			return new ByteArrayInputStream(convertedStr.getBytes("UTF-8"));
		} catch (Exception ex) {
			throw new DaoException(ManipulateSQLError.STR_TO_IS_ERR, ex, new Object[0]);
		}
	}

	protected Log getLog() {
		return this.resMgr.getLogger();
	}

	public ManipulateSQLExecutor(DBResourceManager resMgr) {
		super(null);
		this.resMgr = resMgr;
	}
	
	/* resource manager */
	protected DBResourceManager resMgr;
	
}
