/*
 * Base for the plain JDBC pipelines: every subclass and instance shares one static
 * DBResourceManager, and getResourceManager is final so subclasses cannot supply another.
 */
package org.garvovex.corenut.pf.jdbc.pipeline;

import org.garvovex.corenut.pf.core.ProcessorPipeline;
import org.garvovex.corenut.pf.core.ResourceManager;
import org.garvovex.corenut.pf.jdbc.resmgr.DBResourceManager;

/**
 * Abstract class for pure JDBC pipeline
 */
abstract class AbstractSQLPipeline extends ProcessorPipeline {

    /* Customized Method */
    private static final ResourceManager RES_MGR = new DBResourceManager();

    protected final ResourceManager getResourceManager() {
        return RES_MGR;
    }

}
