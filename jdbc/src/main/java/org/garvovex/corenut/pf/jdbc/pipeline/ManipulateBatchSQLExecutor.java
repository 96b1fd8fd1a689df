/*
 * Base for the batch executors: it keeps the DBResourceManager that supplies the connection and
 * the logger, sets the batch size, and joins the update-count arrays of successive executeBatch
 * calls.
 */
package org.garvovex.corenut.pf.jdbc.pipeline;

import org.apache.commons.logging.Log;
import org.garvovex.corenut.commons.devprocess.CoverageMetric;
import org.garvovex.corenut.commons.exception.ErrorCode;
import org.garvovex.corenut.pf.core.QueryProcessor;
import org.garvovex.corenut.pf.jdbc.resmgr.DBResourceManager;

@CoverageMetric(metric = CoverageMetric.Level.FULL)
public abstract class ManipulateBatchSQLExecutor extends QueryProcessor {
    public static enum ManipulateBatchSQLError {
        @ErrorCode(comment = "Unexcepted SQL exception")
        UNEXCEPTED_SQL_EXCEPTION,

        @ErrorCode(comment = "Can't convert string to inputstream")
        STR_TO_IS_ERR;
    }

    /* Customized Methods */
    protected Log getLog() {
        return this.resMgr.getLogger();
    }

    public ManipulateBatchSQLExecutor(DBResourceManager resMgr) {
        // QueryProcessor receives null; the executor relies on resMgr set just below.
        super(null);
        this.resMgr = resMgr;
    }

    /* JDBC resource manager */
    protected DBResourceManager resMgr;

    /* batch insert threshold*/
    protected static final int PER_BATCH_OBJECT_COUNT = 2000;

    /**
     * Concatenates two arrays. A=[1,1] and B=[1] give [1,1,1]; if both are null or empty the
     * result is null, and if only one is, the other array itself is returned.
     */
    protected int[] composeInt(int[] AInt, int[] BInt) {
        int[] returnInt = null;
        if ((null == AInt || AInt.length <= 0) && (null == BInt || BInt.length <= 0)) {
            return returnInt;
        }
        if (null == AInt || AInt.length <= 0) {
            return BInt;
        } else if (null == BInt || BInt.length <= 0) {
            return AInt;
        }
        returnInt = new int[AInt.length + BInt.length];
        System.arraycopy(AInt, 0, returnInt, 0, AInt.length);
        System.arraycopy(BInt, 0, returnInt, AInt.length, BInt.length);
        return returnInt;
    }
}
