/*
 * Builds Oracle-specific SELECT text. Paging wraps the ordered query in ROWNUM subqueries, sort
 * directions state where nulls go, and each OrderOption item becomes an aliased select expression
 * that the ORDER BY list then names; a value list uses DECODE. hasOffset chooses between the
 * one-level and the two-level paging wrapper. One visitor instance reads every result set.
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
import org.garvovex.corenut.pf.jdbc.result.SQLResultSetVisitorOracle;

/**
 * Construct SQL string base on natural Select SQL for performing Oracle sql select.
 */
@CoverageMetric(metric = CoverageMetric.Level.FULL)
public class SelectSQLExecutorOracleImpl extends SelectSQLExecutor {
	private ResultSetVisitor<ResultSet> visitor = new SQLResultSetVisitorOracle();

	public SelectSQLExecutorOracleImpl(DBResourceManager resMgr) {
		super(resMgr);
	}

	@Override
	protected String getASCOperator() {
		// Nulls rank below every value in both directions: they come first when ascending and last
		// when descending.
		return " ASC nulls first ";
	}

	@Override
	protected String getDESCOperator() {
		return " DESC nulls last ";
	}

	/**
	 * function to paging Query(Select) supported in oracle DB.
	 */
	@Override
	protected String genPagingSelectSQL(String orgSql, String orderbySql,
			PageOption pageOption) {
		// select * from ( select originTable.*, rownum rn from (
		// <your_query_here> ) originTable where rownum <= <end_row> )
		// where rn >= <start_row>
		
		String convertedSql = orderbySql != null ? orgSql + orderbySql : orgSql;

		StringBuffer genPageSql = new StringBuffer(convertedSql.length() + 100);
		// With an offset the query is wrapped twice. The inner level numbers the rows with ROWNUM
		// and cuts at the end row; the outer level drops rows numbered below the start row through
		// alias rn. Start 21 and end 40 give "... where rownum <= 40 ) where rn >= 21". From the
		// first row, a single wrapper with "rownum <= end row" is enough.
		if (hasOffset(pageOption)) {
			genPageSql
					.append("SELECT * FROM (SELECT originTable.*, ROWNUM rn FROM ( ");
		} else {
			genPageSql.append("select * from ( ");
		}
		genPageSql.append(convertedSql);
		if (hasOffset(pageOption)) {
			genPageSql.append(" ) originTable where rownum <= ")
					.append(pageOption.getEndRow()).append(" ) where rn >= ")
					.append(pageOption.getStartRow());
		} else {
			genPageSql.append(" ) where rownum <= ")
					.append(pageOption.getEndRow());
		}
		return genPageSql.toString();
	}

	/**
	 * Return whether this PageOption has OFFSET.
	 * 
	 * @param pageOption
	 *            PageOption definition in SELECT grammar supported by current
	 *            DB.
	 * @return True if this PageOption has OFFSET.
	 */
	private boolean hasOffset(PageOption pageOption) {
		// A missing PageOption, or a start row of 1, means no rows are skipped.
		if (pageOption == null) {
			return false;
		}
		if (pageOption.getStartRow() == 1) {
			return false;
		}
		return true;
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
	protected OrderBySQLModel genOrderBySQLFragment(String orgSql,
			OrderOption orderBy) {
		// if no OrderBy information specified, just do nothing
		if (orderBy == null) {
			return new OrderBySQLModel(orgSql, "");
		}

		List<String> decodes = new ArrayList<String>();
		List<String> colNames = new ArrayList<String>();
		List<String> directions = new ArrayList<String>();
		StringBuilder orderByStr = new StringBuilder();
		for (OrderOption.OrderItem oi : orderBy.getOrderItems()) {
			String colName = oi.getColumnName();
			colNames.add(colName);
			directions.add(getOrderOperator(oi));
			List<String> valOrder = oi.getValueOrder();
			StringBuilder strOrder = new StringBuilder();
			// A non-empty value list becomes decode(col,'A',1,'B',2). Each listed value maps to
			// its 1-based position and unlisted values map to NULL. A null or empty list sorts on
			// the column itself.
			if (valOrder != null && valOrder.size() > 0) {
				strOrder.append(", decode(").append(colName).append(",");
				for (int i = 0; i < valOrder.size(); i++) {
					String tmpstr = String.valueOf(valOrder.get(i));
					if (i == valOrder.size() - 1) {
						strOrder.append("'").append(tmpstr).append("',")
								.append((i + 1));
					} else {
						strOrder.append("'").append(tmpstr).append("',")
								.append((i + 1)).append(",");
					}
				}
				strOrder.append(")");
			} else {
				// order by the column itself
				strOrder.append(", ").append(colName);
			}
			decodes.add(strOrder.toString());
		}

		StringBuilder strOrder = new StringBuilder();
		// Each select expression gets the alias ZXPC_<column>. The ORDER BY names the same aliases
		// in item order with each item's direction, and the last one has no trailing comma. With
		// no items both builders stay empty and no ORDER BY is emitted.
		if (decodes.size() > 0) {
			orderByStr.append(" order by ");
			for (int i = 0; i < decodes.size(); i++) {
				String tmpstr = decodes.get(i);
				String tmpColName = colNames.get(i);
				if (i == decodes.size() - 1) {
					orderByStr.append(" ZXPC_").append(tmpColName).append(directions.get(i));
					strOrder.append(tmpstr).append(" AS ZXPC_")
							.append(tmpColName).append(" ");
				} else {
					orderByStr.append(" ZXPC_").append(tmpColName).append(directions.get(i)).append(",");
					strOrder.append(tmpstr).append(" AS ZXPC_")
							.append(tmpColName).append(" ");
				}
			}
		}

		return getOrderSqlModel(orgSql, strOrder, orderByStr);
	}
}
