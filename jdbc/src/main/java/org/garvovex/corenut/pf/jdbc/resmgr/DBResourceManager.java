package org.garvovex.corenut.pf.jdbc.resmgr;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.garvovex.corenut.pf.core.ResourceManager;

/**
 * JDBC resource manager of the SQL pipelines
 */
public class DBResourceManager extends ResourceManager {

    /**
     * Close the statement; a null statement or a failure to close is ignored.
     */
    public void closeStatement(Statement stm) {
        try {
            if (stm != null) {
                stm.close();
            }
        } catch (SQLException e) {
            // Close failures are only logged at debug level, so cleanup never throws.
            getLogger().debug("Fail to close statement", e);
        }
    }

    /**
     * Close the result set; a null result set or a failure to close is ignored.
     */
    public void closeResultSet(ResultSet rs) {
        try {
            if (rs != null) {
                rs.close();
            }
        } catch (SQLException e) {
            // Close failures are only logged at debug level, so cleanup never throws.
            getLogger().debug("Fail to close result set", e);
        }
    }
}
