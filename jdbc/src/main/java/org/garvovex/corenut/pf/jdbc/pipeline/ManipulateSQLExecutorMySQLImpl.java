/*
 * Runs one data-changing SQL statement on the MySQL connection held by the resource manager and
 * reports the number of affected rows. The processQuery method binds each value from the parameter
 * map by position and calls executeUpdate. It then passes the row count to the result processor as
 * a one-element list. The statement is closed in the finally block whether the update succeeds or
 * not, and any SQLException becomes a DaoException that carries the query text.
 */
package org.garvovex.corenut.pf.jdbc.pipeline;

import java.io.StringReader;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.garvovex.corenut.commons.devprocess.CoverageMetric;
import org.garvovex.corenut.pf.core.DaoException;
import org.garvovex.corenut.pf.core.GroupOption;
import org.garvovex.corenut.pf.core.OrderOption;
import org.garvovex.corenut.pf.core.PageOption;
import org.garvovex.corenut.pf.core.ResultProcessor;
import org.garvovex.corenut.pf.core.model.ParameterMap;
import org.garvovex.corenut.pf.jdbc.resmgr.DBResourceManager;

@CoverageMetric(metric=CoverageMetric.Level.STRICT)
public class ManipulateSQLExecutorMySQLImpl extends ManipulateSQLExecutor {

    /**
     * <p> Creates an instance. </p>
     * @param resMgr MySQL资源管理器
     */
    public ManipulateSQLExecutorMySQLImpl(DBResourceManager resMgr) {
        super(resMgr);
    }

    @Override
    public void processQuery(String query, ParameterMap values, GroupOption groupOption, OrderOption orderOption,
            PageOption pageOption, ResultProcessor resProcessor) throws DaoException {
        // Declared before the try block so the finally block can reach it, even when
        // prepareStatement itself throws.
        PreparedStatement stm = null;
        try {
            if (getLog().isDebugEnabled()) {
                getLog().debug(
                        "*************************** BaseDAO Execute generated SQL *****************************\n");
                getLog().debug(query);
            }
            stm = resMgr.getConnection().prepareStatement(query);

            // JDBC placeholders count from 1, so list element i binds to placeholder i+1; for
            // example, values [5, "a"] puts 5 in the first ? and "a" in the second. A null map
            // binds nothing.
            for (int i = 0; values != null && i < values.size(); i++) {
                Object o = values.get(i);
                if (o == null) {
                    // Null values are bound with an explicit SQL type code instead of being handed
                    // to setObject.
                    stm.setNull(i + 1, Types.NULL);
                } else if (o instanceof Date) {
                    // A java.util.Date is turned into a Timestamp built from its millisecond
                    // value, so the time of day is kept.
                    Timestamp timestamp = new java.sql.Timestamp(((Date) o).getTime());
                    stm.setObject(i + 1, timestamp);
                } else if (o instanceof String) {
                    // Strings longer than 1000 characters are sent as a character stream with
                    // their length. A 1001-character string is streamed, while a 1000-character
                    // string goes through setObject.
                    if (((String) o).length() > 1000) {
                        stm.setCharacterStream(i + 1, new StringReader((String) o), ((String) o).length());
                    } else {
                        stm.setObject(i + 1, o);
                    }
                } else {
                    stm.setObject(i + 1, o);
                }
            }
            // executeUpdate returns the affected-row count, which is the only result this executor
            // produces.
            int res = stm.executeUpdate();
            List<Integer> list = new ArrayList<Integer>();
            list.add(Integer.valueOf(res));
            // The processor receives its calls in this order: initialize, then startProcess with
            // the count list, then endProcess.
            resProcessor.initialize();
            resProcessor.startProcess(list);
            resProcessor.endProcess();
        } catch (SQLException e) {
            if (getLog().isErrorEnabled()) {
                getLog().error("Fail to execute the following SQL:\n" + query);
            }
            throw new DaoException(ManipulateSQLError.UNEXCEPTED_SQL_EXCEPTION, e, query);
        } finally {
            if (getLog().isDebugEnabled()) {
                getLog().debug(
                        "***************************************************************************************\n");
            }
            // Runs after success and after the wrapped exception alike, so the statement is
            // released on both paths.
            resMgr.closeStatement(stm);
        }
    }
}
