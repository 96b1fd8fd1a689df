/*
 * Works out the database product behind a JDBC connection once, at construction, and stores it as
 * an upper-case type name. The is* checks compare that stored name without regard to case. Any
 * unrecognised product or metadata failure ends construction with an INVALID_DB_TYPE
 * ContextException.
 */
package org.garvovex.corenut.scm.support;

import java.sql.Connection;
import java.sql.DatabaseMetaData;

import org.garvovex.corenut.commons.exception.ErrorCode;

/**
 * 用于获取服务系统运行时实际使用的数据库类型，如 Oracle、SQLServer...
 * 
 */
public final class DBPlatformIndicator {
	/**
	 * 数据库类型相关的异常码定义
	 */
	public static enum DBError {
		@ErrorCode(comment = "The database ${1} is not supported!")
		INVALID_DB_TYPE;
	}

	/** 当前的数据库类型 */
	private String dbType;

	public DBPlatformIndicator(Connection conn) {
		dbType = getDBTypeByConnection(conn);
	}

	private String getDBTypeByConnection(Connection conn) {
		try {
			DatabaseMetaData dmd = conn.getMetaData();
			// Matching is done on the lower-cased product name, so "Microsoft SQL Server" becomes
			// "microsoft sql server", hits "sql server", and yields "SQLSERVER".
			String dbProductName = dmd.getDatabaseProductName().toLowerCase();
			String db_type = null;
			if (dbProductName != null) {
				// The checks run in this order and the first substring match wins.
				if (dbProductName.indexOf("oracle") >= 0) {
					db_type = "Oracle";
				}
				else if ((dbProductName.indexOf("sql server") >= 0) || (dbProductName.indexOf("sqlserver") >= 0)) {
					db_type = "SQLServer";
				}
				else if (dbProductName.indexOf("db2") >= 0) {
					db_type = "DB2";
				}
				else if (dbProductName.indexOf("mysql") >= 0) {
					db_type = "mysql";
				}
			}
			if (db_type == null) {
				throw new ContextException(DBError.INVALID_DB_TYPE, dbProductName);
			}
			// The stored value is upper-case, for example "mysql" becomes "MYSQL", which is why
			// the is* methods use equalsIgnoreCase.
			return db_type.toUpperCase();
		}
		catch (Exception e) {
			// Every exception from the try block, including the ContextException thrown just above
			// for an unknown product, is wrapped again in INVALID_DB_TYPE.
			throw new ContextException(DBError.INVALID_DB_TYPE, e);
		}
	}

	/**
	 * 获取当前的数据库类型
	 */
	public String getDBType() {
		return dbType;
	}

	/**
	 * 判断当前数据库是否为oracle数据库
	 */
	public boolean isOracle() {
		return "Oracle".equalsIgnoreCase(getDBType());
	}

	/**
	 * 判断当前数据库是否为SQL Server数据库
	 */
	public boolean isSQLServer() {
		return "SQLServer".equalsIgnoreCase(getDBType());
	}

	/**
	 * isMySQL:判断当前数据库是否为MySQL数据库
	 * 
	 * @return true：爲MySQL数据库。
	 */
	public boolean isMySQL() {
		return "mysql".equalsIgnoreCase(getDBType());
	}
}
