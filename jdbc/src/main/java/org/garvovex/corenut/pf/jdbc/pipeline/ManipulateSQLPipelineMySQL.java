/*
 * Assembles the data-changing SQL chain for MySQL. The chain wraps the MySQL executor in a
 * QueryParamBindDecorator and then in a DynamicQueryDecorator, each tagged "SQL" and given the
 * manager's database type.
 */
package org.garvovex.corenut.pf.jdbc.pipeline;

import org.garvovex.corenut.pf.core.DynamicQueryDecorator;
import org.garvovex.corenut.pf.core.PersistAction;
import org.garvovex.corenut.pf.core.QueryParamBindDecorator;
import org.garvovex.corenut.pf.core.ResourceManager;
import org.garvovex.corenut.pf.jdbc.resmgr.DBResourceManager;

public class ManipulateSQLPipelineMySQL extends AbstractSQLPipeline {
    
    @Override
    protected PersistAction constrctPipeline(ResourceManager resMgr) {
        // The executor needs a DBResourceManager, so the generic manager is cast, and the cast
        // fails with ClassCastException for any other type.
        PersistAction sqlImpl = new ManipulateSQLExecutorMySQLImpl((DBResourceManager) resMgr);
        // 加上参数处理模块
        PersistAction pbd = new QueryParamBindDecorator("SQL", resMgr
                .getDBTypeIndicator().getDBType(), sqlImpl);
        // The returned action is the outer DynamicQueryDecorator, and the executor sits innermost.
        pbd = new DynamicQueryDecorator("SQL", 
                resMgr.getDBTypeIndicator().getDBType(), pbd);
        return pbd;
    }
}
