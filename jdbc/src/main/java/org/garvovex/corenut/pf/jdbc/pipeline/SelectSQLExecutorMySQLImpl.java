/*
 * Builds MySQL-specific SELECT text for the inherited executor. It appends the ORDER BY fragment
 * and a LIMIT clause for paging, supplies the ASC/DESC keywords and the result-set type, and turns
 * an OrderOption into aliased sort expressions plus an ORDER BY list that names them. One visitor
 * instance reads every result set this executor produces.
 */
package org.garvovex.corenut.pf.jdbc.pipeline;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.garvovex.corenut.commons.devprocess.CoverageMetric;
import org.garvovex.corenut.pf.core.OrderOption;
import org.garvovex.corenut.pf.core.PageOption;
import org.garvovex.corenut.pf.core.ResultSetVisitor;
import org.garvovex.corenut.pf.jdbc.resmgr.DBResourceManager;
import org.garvovex.corenut.pf.jdbc.result.SQLResultSetVisitorMysql;

/**
 * Construct SQL string base on natural Select SQL for performing MySQL sql select.
 */
@CoverageMetric(metric = CoverageMetric.Level.FULL)
public class SelectSQLExecutorMySQLImpl extends SelectSQLExecutor {
	/**
	 * Created once per executor and returned by getResultSetVisitor on every call, so all queries
	 * from this executor share it.
	 */
	private ResultSetVisitor<ResultSet> visitor = new SQLResultSetVisitorMysql();

	public SelectSQLExecutorMySQLImpl(DBResourceManager resMgr) {
		super(resMgr);
	}

	@Override
	protected String getASCOperator() {
		return " ASC ";
	}

	@Override
	protected String getDESCOperator() {
		return " DESC ";
	}
	@Override
	protected String genPagingSelectSQL(String orgSql, String orderbySql, PageOption pageOption) {
		StringBuilder sb = new StringBuilder(orderbySql != null ? orgSql + orderbySql : orgSql);
		
		// Pages are 1-based, and a current page of 0 or below leaves the query unpaged. For page 3
		// with 20 rows per page the clause is " LIMIT 40,20": skip 40 rows and return the next 20.
		if( pageOption.getCurrentPage() > 0 )
		{
			sb.append(" LIMIT ")
				.append((pageOption.getCurrentPage()-1) * pageOption.getRowsPerPage())
				.append(",")
				.append(pageOption.getRowsPerPage());
		}
		
		return sb.toString();
	}

	@Override
	protected int getPagingResultSetType() {
		return ResultSet.TYPE_FORWARD_ONLY;
	}

	@Override
	protected ResultSetVisitor<ResultSet> getResultSetVisitor() {

		return visitor;
	}

	/**
	 * generate order by SQL fragment for params
	 * 
	 * @param orgSql
	 * @param orderBy
	 * @return
	 */
	@Override
	public OrderBySQLModel genOrderBySQLFragment(String orgSql,
			OrderOption orderBy) {
		// if no OrderBy information specified, just do nothing
		if (orderBy == null) {
			return new OrderBySQLModel(orgSql, "");
		}

		List<String> cases = new ArrayList<String>();
		List<String> colNames = new ArrayList<String>();
		StringBuilder orderByStr = new StringBuilder(" order by ");
		String colName;
		StringBuilder strOrder;
		for (int j=0; j<orderBy.getOrderItems().size(); j++) {
			OrderOption.OrderItem oi = orderBy.getOrderItems().get(j);
			colName = oi.getColumnName();
			List<String> valOrder = oi.getValueOrder();
			strOrder = new StringBuilder(", ");
			// A null value list sorts on the column itself. Otherwise a CASE expression maps each
			// listed value to its 1-based position, so values ["B","A"] give "when col = 'B' then
			// 1" and "when col = 'A' then 2". Single quotes inside a value are doubled so that
			// each value stays one SQL literal.
			if (valOrder == null) {
				// order by the column itself
				strOrder.append(colName);
			} else {
				// order by the position of the column value in the value list
				strOrder.append("case \r\n");
				for (int i = 0; i < valOrder.size(); i++) {
					strOrder.append("when ").append(colName).append(" = '")
							.append(valOrder.get(i).replace("'", "''")).append("' \r\n");
					strOrder.append("then ").append((i + 1)).append("\r\n");
				}
				strOrder.append("end");
			}
			// Each entry starts with ", " and is aliased ZXPC_<column>. The ORDER BY list built
			// below names these aliases in the same order, so cases and colNames must stay
			// index-aligned.
			strOrder.append(" AS ZXPC_").append(colName);
			cases.add(strOrder.toString());
			colNames.add(colName + getOrderOperator(oi));
		}

		strOrder = new StringBuilder();
		if (cases.isEmpty()) {
			return getOrderSqlModel(orgSql, strOrder, orderByStr);
		}
		String tmpstr;
		String tmpColName;
		for (int i = 0; i < cases.size(); i++) {
			tmpstr = cases.get(i);
			tmpColName = colNames.get(i);
			// Only the last alias goes without a trailing comma. Each colNames entry already
			// carries the direction text from getOrderOperator, so two items give " order by
			// ZXPC_a<dir>, ZXPC_b<dir>".
			if (i == cases.size() - 1) {
				orderByStr.append(" ZXPC_").append(tmpColName);
				strOrder.append(tmpstr).append(" \r\n");
			} else {
				orderByStr.append(" ZXPC_").append(tmpColName).append(",");
				strOrder.append(tmpstr).append(" \r\n");
			}
		}
		return getOrderSqlModel(orgSql, strOrder, orderByStr);
	}
}
