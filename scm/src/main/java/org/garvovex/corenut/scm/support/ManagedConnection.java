/*
 * Keeps at most one JDBC connection from the current resource context's data source. A new
 * connection is fetched when the field is empty or the held connection has been closed. close()
 * closes only a connection that is still open.
 */
package org.garvovex.corenut.scm.support;

import java.sql.Connection;
import java.sql.SQLException;

import org.garvovex.corenut.commons.exception.ErrorCode;

/**
 * 用于管理dataSource上的连接
 * 
 */
public class ManagedConnection implements ManagedResource<Connection> {
	/**
	 * 本类中涉及的异常代码定义
	 */
	public static enum ResourceError {
		@ErrorCode(comment = "Fail to close resource!")
		CLOSE_RESOURCE_FAIL,

		@ErrorCode(comment = "Fail to retrieve connction from data source [${1}]!")
		GET_CONNECTION_FAIL
	}

	/** 管理当前DataSource的连接 */
	private Connection connection;

	public synchronized Connection getResource() {
		try {
			// After close() the field still holds the closed connection, so isClosed() makes the
			// next call fetch a new one.
			if ((connection == null) || connection.isClosed()) {
				connection = ResourceContext.getCurrentResourceCtx().getDataSource().getConnection();
			}
		}
		catch (SQLException e) {
			// SQL failures while checking or fetching become GET_CONNECTION_FAIL.
			throw new ContextException(ResourceError.GET_CONNECTION_FAIL, e);
		}

		return connection;
	}

	public void close() {
		try {
			if (connection != null && !connection.isClosed()) {
				connection.close();
			}
		}
		catch (SQLException e) {
			throw new ContextException(ResourceError.CLOSE_RESOURCE_FAIL, e);
		}
	}
}
