/*
 * Builds the SQL Server batch chain by wrapping a ManipulateBatchSQLExecutorMSSQLImpl in a
 * QueryParamBatchBindDecorator.
 */
package org.garvovex.corenut.pf.jdbc.pipeline;

import org.garvovex.corenut.pf.core.PersistAction;
import org.garvovex.corenut.pf.core.QueryParamBatchBindDecorator;
import org.garvovex.corenut.pf.core.ResourceManager;
import org.garvovex.corenut.pf.jdbc.resmgr.DBResourceManager;

/**
 * The pipeline for MSSQL to execute sql.
 */
public class ManipulateBatchSQLPipelineMSSQL
        extends AbstractSQLPipeline {
    @Override
    protected PersistAction constrctPipeline(ResourceManager resMgr) {
        // The resource manager must be a DBResourceManager, or this cast throws
        // ClassCastException.
        ManipulateBatchSQLExecutorMSSQLImpl sqlImpl = new ManipulateBatchSQLExecutorMSSQLImpl((DBResourceManager)resMgr);
        // The decorator receives the "SQL" tag and the database type reported by the resource
        // manager.
        return new QueryParamBatchBindDecorator("SQL", resMgr.getDBTypeIndicator().getDBType(), sqlImpl);
    }
}
