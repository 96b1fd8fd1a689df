/*
 * Builds the Oracle batch chain by wrapping a ManipulateBatchSQLExecutorOracleImpl in a
 * QueryParamBatchBindDecorator.
 */
package org.garvovex.corenut.pf.jdbc.pipeline;

import org.garvovex.corenut.pf.core.PersistAction;
import org.garvovex.corenut.pf.core.QueryParamBatchBindDecorator;
import org.garvovex.corenut.pf.core.ResourceManager;
import org.garvovex.corenut.pf.jdbc.resmgr.DBResourceManager;

/**
 * The pipeline for Oracle to execute sql.
 */
public class ManipulateBatchSQLPipelineOracle
        extends AbstractSQLPipeline {
    @Override
    protected PersistAction constrctPipeline(ResourceManager resMgr) {
        // The cast requires a DBResourceManager and throws ClassCastException for any other
        // manager.
        ManipulateBatchSQLExecutorOracleImpl sqlImpl = new ManipulateBatchSQLExecutorOracleImpl((DBResourceManager)resMgr);
        // The decorator receives the "SQL" tag and the resource manager's database type.
        return new QueryParamBatchBindDecorator("SQL", resMgr.getDBTypeIndicator().getDBType(), sqlImpl);
    }
}
