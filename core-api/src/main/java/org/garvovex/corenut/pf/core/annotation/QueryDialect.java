/*
 * Dialects that a query function's statements can use, plus NA.
 */
package org.garvovex.corenut.pf.core.annotation;

/**
 * 定义查询函数中的数据访问语句使用的方言(dialect)
 * 
 */
public enum QueryDialect {
	NA, SQL, HQL;
}
