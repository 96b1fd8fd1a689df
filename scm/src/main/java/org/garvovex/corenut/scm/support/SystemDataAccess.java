package org.garvovex.corenut.scm.support;

import javax.sql.DataSource;

import org.garvovex.corenut.scm.SystemContext;

/**
 * Sys-Global service interface for accessing the global data access service
 *
 */
@SystemContext
public interface SystemDataAccess {

    /**
     * Takes no Class argument, so the bean is looked up by method name.
     */
    public DataSource getSysDataSource();
}
