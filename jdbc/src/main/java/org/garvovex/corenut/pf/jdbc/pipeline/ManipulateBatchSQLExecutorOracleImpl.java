/*
 * Runs one SQL statement in JDBC batches for Oracle, binding each row list of values to the
 * statement parameters in order. Rows are flushed every PER_BATCH_OBJECT_COUNT rows and once more
 * for any remainder, and composeInt joins the update counts. The joined array is sent as a
 * one-element list through the ResultProcessor's initialize, startProcess and endProcess calls.
 * Null items are bound as empty strings, enums by name, and strings over 1000 characters as
 * character streams.
 */
package org.garvovex.corenut.pf.jdbc.pipeline;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.sql.PreparedStatement;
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

/**
 * The Executor implementation for Oracle Database
 */
@CoverageMetric(metric = CoverageMetric.Level.STRICT)
public class ManipulateBatchSQLExecutorOracleImpl extends ManipulateBatchSQLExecutor {
    public ManipulateBatchSQLExecutorOracleImpl(DBResourceManager resMgr) {
        super(resMgr);
    }

    @Override
    public void processQuery(String query, ParameterMap values, GroupOption groupOption, OrderOption orderOption
            , PageOption pageOption, ResultProcessor resProcessor) throws DaoException {

        // Declare jdbc resources.
        int[] iaRet = null;
        PreparedStatement pst = null;
        try {
            // construct prepared statement
            if (getLog().isDebugEnabled()) {
                getLog().debug("*************************** BaseDAO Execute generated SQL *****************************\n");
                getLog().debug(query);
            }
            // Unlike the other batch executors, this method takes size after the emptiness check;
            // an empty map returns with pst still null.
            if (null == values || values.isEmpty()) {
                return;
            }
            int size = values.size();
            pst = resMgr.getConnection().prepareStatement(query);
            for (int i = 0; i < size; i++) {
                List lRow = (List) values.get(i);
                for (int j = 0; lRow != null && j < lRow.size(); j++) {
                    Object o = lRow.get(j);
                    // A null item is bound as the empty string "" instead of through setNull.
                    if (null == o) {
                        pst.setObject(j + 1, "");
                    } else if (o instanceof ByteArrayOutputStream) {
                        pst.setBytes(j + 1, ((ByteArrayOutputStream) o).toByteArray());
                    } else if (o instanceof java.util.Date) {
                        pst.setTimestamp(j + 1, new java.sql.Timestamp(((Date) o).getTime()));
                    } else if (o instanceof Enum) {
                        pst.setObject(j + 1, ((Enum) o).name());
                    } else if (o instanceof String) {
                        // Strings longer than 1000 characters are streamed with their length;
                        // shorter ones use setString.
                        if (((String) o).length() > 1000) {
                            pst.setCharacterStream(j + 1, new StringReader((String) o), ((String) o).length());
                        } else {
                            pst.setString(j + 1, o.toString());
                        }
                    } else {
                        pst.setObject(j + 1, o);
                    }
                }
                pst.addBatch();
                // With 2000 rows the loop flushes once at i = 1999 and the check below adds
                // nothing; with 2001 the extra row is sent there.
                if (((i + 1) % PER_BATCH_OBJECT_COUNT) == 0) {
                    iaRet = composeInt(iaRet, pst.executeBatch());
                }
            }

            if ((size % PER_BATCH_OBJECT_COUNT) == 0) {
                // do nothing
            } else {
                iaRet = composeInt(iaRet, pst.executeBatch());
            }

            List result = new ArrayList();
            result.add(iaRet);
            resProcessor.initialize();
            resProcessor.startProcess(result);
            resProcessor.endProcess();
        } catch (java.sql.SQLException se) {
            if (getLog().isErrorEnabled()) {
                getLog().error("Fail to execute the following SQL:\n" + query);
            }
            throw new DaoException(ManipulateBatchSQLError.UNEXCEPTED_SQL_EXCEPTION, se, new Object[]{query});
        } finally {
            resMgr.closeStatement(pst);
        }
    }
}
