/*
 * Runs one SQL statement once on SQL Server with executeUpdate. Here values is a flat list, and
 * each entry is bound to the parameter at the same position. The single affected-row count is
 * wrapped in a one-element list and passed through the ResultProcessor's initialize, startProcess
 * and endProcess calls. SQLException becomes DaoException, and the statement is closed in every
 * case.
 */
package org.garvovex.corenut.pf.jdbc.pipeline;

import java.io.ByteArrayOutputStream;
import java.sql.PreparedStatement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.garvovex.corenut.commons.devprocess.CoverageMetric;
import org.garvovex.corenut.pf.core.DaoException;
import org.garvovex.corenut.pf.core.GroupOption;
import org.garvovex.corenut.pf.core.OrderOption;
import org.garvovex.corenut.pf.core.PageOption;
import org.garvovex.corenut.pf.core.ResultProcessor;
import org.garvovex.corenut.pf.core.model.ParameterMap;
import org.garvovex.corenut.pf.jdbc.resmgr.DBResourceManager;

/**
 * The Executor implementation for Microsoft SQL Server
 */
@CoverageMetric(metric = CoverageMetric.Level.STRICT)
public class ManipulateSQLExecutorMSSQLImpl extends ManipulateSQLExecutor {
    public ManipulateSQLExecutorMSSQLImpl(DBResourceManager resMgr) {
        super(resMgr);
    }

    public void processQuery(String query, ParameterMap values, GroupOption groupOption, OrderOption orderOption, PageOption pageOption
            , ResultProcessor resProcessor) throws DaoException {

        // Declare jdbc resources.
        PreparedStatement stm = null;
        try {
            // construct prepared statement
            if (getLog().isDebugEnabled()) {
                getLog().debug("*************************** BaseDAO Execute generated SQL *****************************\n");
                getLog().debug(query);
            }
            stm = resMgr.getConnection().prepareStatement(query);
            // A null values binds no parameters, yet the statement is still executed.
            for (int i = 0; values != null && i < values.size(); i++) {
                Object o = values.get(i);
                // Null and any value whose toString is empty are bound as NULL of type NUMERIC,
                // whatever the column type.
                if (null != o && !o.toString().equals("")) {
						if (o instanceof ByteArrayOutputStream)
							stm.setBytes(i+1, ((ByteArrayOutputStream) o).toByteArray());
						else if (o instanceof java.util.Date) {
							// Dates are converted to Timestamp from their millisecond time,
							// keeping the time of day.
							java.sql.Timestamp timestamp = new java.sql.Timestamp(((java.util.Date) o).getTime());
							stm.setObject(i+1, timestamp);
						}
						else {
							stm.setObject(i+1, o);
						}
                } else {
                    stm.setNull(i+1, Types.NUMERIC);
                }
                
            }

            // executeUpdate returns the affected-row count; for example, an UPDATE touching 3 rows
            // passes [3] to the processor.
            int res = stm.executeUpdate();
            List<Integer> list = new ArrayList<Integer>();
            list.add(Integer.valueOf(res));
            resProcessor.initialize();
            resProcessor.startProcess(list);
            resProcessor.endProcess();
        } catch (java.sql.SQLException se) {
            if (getLog().isErrorEnabled()) {
                getLog().error("Fail to execute the following SQL:\n" + query);
            }
            throw new DaoException(ManipulateSQLError.UNEXCEPTED_SQL_EXCEPTION, se, new Object[]{query});
        } finally {
            if (getLog().isDebugEnabled())
                getLog().debug("***************************************************************************************\n");
            resMgr.closeStatement(stm);
        }
    }
}
