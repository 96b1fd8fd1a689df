package org.garvovex.corenut.pf.core;

import java.sql.Connection;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.garvovex.corenut.commons.devprocess.CoverageMetric;
import org.garvovex.corenut.scm.support.DBPlatformIndicator;
import org.garvovex.corenut.scm.support.ResourceContext;

/**
 * Wraps commonly used resources of the current resource context.
 */
@CoverageMetric(metric=CoverageMetric.Level.FULL)
public abstract class ResourceManager {

	/**
	 * Each accessor looks up the current resource context at call time, so the manager holds no
	 * state and follows whichever context is current when called.
	 */
	protected final DataSource getDataSource() {
		return ResourceContext.getCurrentResourceCtx().getDataSource();
	}
	
	protected final String getDataSourceURI() {
		return ResourceContext.getCurrentResourceCtx().getDataSourceURI();
	}
	
	/**
	 * Get a connection from the current resource context.
	 * 
	 * @return A connection
	 */
	public Connection getConnection() {
		// Not final, unlike the other accessors, so subclasses may obtain connections another way.
		return ResourceContext.getCurrentResourceCtx().getConnection();
	}
	
	/**
	 * Get the database apply indicator object for inquiring important database related attributes
	 */
	public final DBPlatformIndicator getDBTypeIndicator() {
		return ResourceContext.getCurrentResourceCtx().getDBTypeIndicator();
	}
	
	/**
	 * Get a common log object for convenience
	 */
	public final Log getLogger() {
		return ResourceContext.getCurrentResourceCtx().getLogger();
	}
}
