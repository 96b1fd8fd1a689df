/*
 * Runs one data-changing SQL statement on the Oracle connection from the resource manager and
 * passes the affected-row count to the result processor. Values in the parameter map are bound by
 * position. Each value is converted by its runtime type, with separate cases for null, byte
 * streams, dates, enums and long strings. The statement is always closed in finally, and an
 * SQLException is rethrown as a DaoException that carries the query.
 */
package org.garvovex.corenut.pf.jdbc.pipeline;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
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
public class ManipulateSQLExecutorOracleImpl extends ManipulateSQLExecutor {

    /**
     * <p> Creates an instance. </p>
     * @param resMgr Oracle资源管理器
     */
    public ManipulateSQLExecutorOracleImpl(DBResourceManager resMgr) {
        super(resMgr);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void processQuery(String query, ParameterMap values, GroupOption groupOption, OrderOption orderOption,
            PageOption pageOption, ResultProcessor resProcessor) throws DaoException {
        PreparedStatement stm = null;
        try {
            if (getLog().isDebugEnabled()) {
                getLog().debug(
                        "*************************** BaseDAO Execute generated SQL *****************************\n");
                getLog().debug(query);
            }
            stm = resMgr.getConnection().prepareStatement(query);
            for (int i = 0; values != null && i < values.size(); i++) {
                Object o = values.get(i);
                // A null value is bound as an empty string, not as an SQL NULL.
                if (o == null) {
                    stm.setObject(i + 1, "");
                } else if (o instanceof ByteArrayOutputStream) {
                    stm.setBytes(i + 1, ((ByteArrayOutputStream) o).toByteArray());
                } else if (o instanceof Date) {
                    // A Date is bound as a Timestamp from its millisecond value, so the time part
                    // survives.
                    stm.setTimestamp(i + 1, new Timestamp(((Date) o).getTime()));
                } else if (o instanceof Enum) {
                    stm.setObject(i + 1, ((Enum) o).name());
                } else if (o instanceof String) {
                    // Strings over 1000 characters are streamed with their length. Shorter ones
                    // are bound with setString.
                    if (((String) o).length() > 1000) {
                        stm.setCharacterStream(i + 1, new StringReader((String) o), ((String) o).length());
                    } else {
                        stm.setString(i + 1, o.toString());
                    }
                } else {
                    stm.setObject(i + 1, o);
                }
            }
            // The affected-row count becomes the single element of the list handed to the
            // processor.
            int res = stm.executeUpdate();
            List<Integer> resultRow = new ArrayList<Integer>();
            resultRow.add(res);
            resProcessor.initialize();
            resProcessor.startProcess(resultRow);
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
            // Closes the statement on both the success path and the exception path.
            resMgr.closeStatement(stm);
        }
    }
}
