package org.garvovex.corenut.pf.jdbc.pipeline;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;
import java.util.Stack;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.garvovex.corenut.commons.devprocess.CoverageMetric;
import org.garvovex.corenut.commons.exception.ErrorCode;
import org.garvovex.corenut.pf.core.DaoException;
import org.garvovex.corenut.pf.core.GroupOption;
import org.garvovex.corenut.pf.core.OrderOption;
import org.garvovex.corenut.pf.core.PageOption;
import org.garvovex.corenut.pf.core.QueryProcessor;
import org.garvovex.corenut.pf.core.ResultProcessor;
import org.garvovex.corenut.pf.core.ResultSetVisitor;
import org.garvovex.corenut.pf.core.model.ParameterMap;
import org.garvovex.corenut.pf.jdbc.resmgr.DBResourceManager;

/**
 * <p> 执行SELECT SQL语句，分页，排序
 * </p>
 *
 */
@CoverageMetric(metric=CoverageMetric.Level.STRICT)
public abstract class SelectSQLExecutor extends QueryProcessor {
    /** 数据库资源管理器*/
    protected DBResourceManager resMgr;


    /**
     * <p> 错误码定义 </p>
     */
    public enum SelectSQLError {
        /** 获得记录数失败 */
        @ErrorCode(comment = "Fail to retrieve total row count for the following SQL: \n %?%")
        GET_ROW_COUNT_FAIL,
        @ErrorCode(comment = "Fail to the following paging SQL: \n %?%")
        PAGING_SQL_FAIL
    }

    /**
     * <p> Creates an instance. </p>
     * @param resMgr resource manager
     */
    public SelectSQLExecutor(DBResourceManager resMgr) {
        super(null);
        this.resMgr = resMgr;
    }

    /**
     * <p> Retrieve logger object from resource manager. </p>
     * @return simple logger
     */
    protected Log getLog() {
        return resMgr.getLogger();
    }

    /**
     * <p> Compile order by part. </p>
     */
    protected class OrderBySQLModel {
        private String sql; // Complete select sql.
        private String orderBySql; // order by part of sql

        /**
         * <p> Access property sql. </p>
         * @return the sql
         */
        public String getSql() {
            return sql;
        }

        /**
         * <p> Access property orderBy. </p>
         * @return the orderBy
         */
        public String getOrderBySql() {
            return orderBySql;
        }

        public OrderBySQLModel(String sql, String orderBySql) {
            super();
            this.sql = sql;
            this.orderBySql = orderBySql;
        }
    }

    /**
     * A null pageOption is replaced by NONE_PAGEOPTION. The count query runs only when paging is
     * requested (rowsPerPage > 0, currentPage >= 1) and no total is known yet, so a
     * caller-supplied total skips it. A count of 0 leaves the total untouched. The caller's
     * pageOption is modified in place.
     */
    public void processQuery(String orgSql, ParameterMap params, GroupOption groupOption, OrderOption orderOption,
            PageOption pageOption, ResultProcessor resProcessor) throws DaoException {
        if (pageOption == null) {
            pageOption = PageOption.NONE_PAGEOPTION;
        }
        // 拼一条Count(*)的SQL 获得记录数 计算分页的参数
        if (pageOption.getRowsPerPage() > 0 && pageOption.getCurrentPage() >= 1 && pageOption.getTotalRows() == 0) {
            int totalRows = getTotalRowCount(orgSql, params);
            if (totalRows > 0) {
                pageOption.setTotalRows(totalRows);
            }
        }

        // 拼别名的SQL，genOrderBySQLFragment 必须在 genPagingSelectSQL之前
        OrderBySQLModel s = genOrderBySQLFragment(orgSql, orderOption);
        String pageSQL;
        if (pageOption.isPagingData()) {
            // Paging wraps s.getSql(), the SQL already extended with the ordering columns, not
            // orgSql.
            pageSQL = genPagingSelectSQL(s.getSql(), s.getOrderBySql(), pageOption);
        } else {
            // 非分页
            pageSQL = genNonPagingSelectSQL(s.getSql(), s.getOrderBySql());
        }

        executeSQL(pageSQL, params, pageOption, orderOption, resProcessor);
    }

    /**
     * <p> Reorder data based on the order option. </p>
     * @param orgSql original sql
     * @param orderOption order option
     * @return sql after introducing order by fragment
     */
    protected abstract OrderBySQLModel genOrderBySQLFragment(String orgSql, OrderOption orderOption);

    /**
     * <p> Retrieve asc operator of database platform. </p>
     * @return asc operator
     */
    protected abstract String getASCOperator();

    /**
     * <p> Retrieve desc operator of database platform. </p>
     * @return desc operator
     */
    protected abstract String getDESCOperator();

    /**
     * <p> Retrieve the operator of the order item's direction. </p>
     * @param orderItem order item
     * @return desc operator for a descending item, else asc operator
     */
    protected String getOrderOperator(OrderOption.OrderItem orderItem) {
        // Any order type other than DESCEND sorts ascending.
        return orderItem.getOrderType() == OrderOption.OrderType.DESCEND ? getDESCOperator() : getASCOperator();
    }

    /**
     * <p> 定位select from所包围部分的结束位置，对sql2005来说适用 </p>
     *
     * @param orgSql
     *            原始的SQL
     * @return select from所包围的子查询 的结束位置（即from的位置）
     */
    private int countSelectFromPares(String orgSql) {
        // Pairs each "select" with a "from" using a stack, so subqueries in the select list are
        // skipped. It returns one past the "from" of the outermost select: for "select a from t"
        // it returns 10 ("from" at 9). Matching is case-insensitive and on plain substrings.
        java.util.Stack<Integer> st = new java.util.Stack<Integer>();
        int i = 0;
        String lowerSql = orgSql.toLowerCase();
        int j = lowerSql.indexOf("select", i);
        int k;
        if (j > -1) {
            st.push(j);
            i = j + 1;
        }
        while (!st.empty()) {
            j = lowerSql.indexOf("select", i);
            k = lowerSql.indexOf("from", i);
            if(j>0 && j<k){
                st.push(j);
                i = j + 1;
            }else{
                i = k + 1;
                st.pop();
            }
        }
        return i;
    }

    /**
     * <p> 去掉select from所围子查询的别名符，并且将*加上别名.* </p>
     * @param i select from 成对出现的from
     * @param orgSql 原始sql
     * @return 去掉别名符后的SQL
     */
    private String replaceAliasToSql(int i,String orgSql){
        int n = 0;
        String lowerSql = orgSql.toLowerCase();
        StringBuilder sql = new StringBuilder(orgSql);
        // s is the outer select list, between "select" and the matched "from".
        StringBuilder s = new StringBuilder(sql.substring(lowerSql.indexOf("select")+6,i-1));
        if(lowerSql.indexOf("where", i)>0){
            n = lowerSql.indexOf("where", i);
        }else if(lowerSql.indexOf("group", i)>0){
            n = lowerSql.indexOf("group", i);
        }
        // The alias is the last space-separated token between "from " and the first "where" or
        // "group" after it.
        StringBuilder afterFrom = new StringBuilder(
                i+4<n?sql.substring(i+4,n):sql.substring(i+4));
        StringTokenizer st = new StringTokenizer(afterFrom.toString().trim()," ");
        String k ="";
        while (st.hasMoreTokens()) {
            k = st.nextToken();
        }
        // A leading "*" becomes alias.*, so "select * from orders o where ..." becomes "select o.*
        // from orders o where ...". Without an alias the table name is used.
        if(s.toString().trim().startsWith("*")){
            int j =s.indexOf("*");
            s.replace(j, j+1, k+".*");
        }
        sql.replace(lowerSql.indexOf("select")+6,i-1, s.toString());
        return sql.toString();
    }

    /**
     * <p> 拼接order by + 别名的SQL </p>
     * @param orgSql
     * @param strOrder
     * @param orderByStr
     * @return
     */
    protected OrderBySQLModel getOrderSqlModel(String orgSql, StringBuilder strOrder,
            StringBuilder orderByStr) {
        // Inserts strOrder just before the outer "from", so the extra ordering columns join the
        // select list; orderByStr is returned separately.
        int i = countSelectFromPares(orgSql);
        String replacedSql = replaceAliasToSql(i,orgSql);
        // Recomputed because the alias rewrite can shift the "from". "*" to "o.*" moves it by 2.
        i = countSelectFromPares(replacedSql);
        String sql = replacedSql.substring(0, i - 1) + strOrder + replacedSql.substring(i - 1);
        String orderSql = orderByStr.toString();
        return new OrderBySQLModel(sql, orderSql);
    }

    /**
     * <p> Retrieve total row count. </p>
     * @param sql original sql
     * @param params OQL parameters.
     * @return total row count
     * @throws DaoException when occur an exception
     */
    protected int getTotalRowCount(String sql, List params) throws DaoException {
        int totalRows = 0;
        ResultSet rs2 = null;
        PreparedStatement pst2 = null;
        try {
            long startTime = 0;
            if (getLog().isDebugEnabled()) {
                startTime = System.currentTimeMillis();
            }
            // Counts over the full query as a derived table named t, with the same parameters
            // bound.
            pst2 = resMgr.getConnection().prepareStatement("SELECT COUNT(*) FROM (" + sql + ") t");
            setPreparedStatementParams(pst2, params);
            rs2 = pst2.executeQuery();
            if (getLog().isDebugEnabled()) {
                getLog().debug("Select Count cost time:" + (System.currentTimeMillis() - startTime));
            }
            // With no row returned the count stays 0.
            if (rs2.next()) {
                totalRows = rs2.getInt(1);
            }
        } catch (SQLException se) {
            getLog().error("Fail to retrieve total row count for the following SQL:\n" + sql);
            throw new DaoException(SelectSQLError.GET_ROW_COUNT_FAIL, new Object[]{sql, se});
        } finally {
            resMgr.closeResultSet(rs2);
            resMgr.closeStatement(pst2);
        }
        return totalRows;
    }

    /**
     * <p> Generate paging sql based on original sql and order by. </p>
     * @param orgSql original sql
     * @param orderBySql order by part
     * @param pageOption paging option
     * @return paging sql
     */
    protected abstract String genPagingSelectSQL(String orgSql, String orderBySql, PageOption pageOption);

    /**
     * <p> Generate none-paging sql based on original sql and order by. </p>
     * @param orgSql original sql
     * @param orderBy order by part
     * @return non-paging sql
     */
    protected String genNonPagingSelectSQL(String orgSql, String orderBy) {
        // orderBy is appended as is, so it must carry its own leading space.
        return orderBy != null ? orgSql + orderBy : orgSql;
    }

    /**
     * <p> Execute sql. </p>
     * @param pagingSQL paging or non-paging sql
     * @param parms bind parameters
     * @param pageOption paging option
     * @param orderOption order info
     * @param resProcessor
     * @throws DaoException when database occur an exception
     */
    protected void executeSQL(String pagingSQL, ParameterMap parms, PageOption pageOption, OrderOption orderOption,
            ResultProcessor resProcessor) throws DaoException {
        PreparedStatement pst = null;
        ResultSet rs = null;
        try {
            long startTime = 0;
            if (getLog().isDebugEnabled()) {
                getLog().debug(
                        "*************************** BaseDAO Execute generated SQL *****************************\n");
                getLog().debug(pagingSQL);
                startTime = System.currentTimeMillis();
            }

            // The result set type comes from the subclass; the result set is read-only.
            pst = resMgr.getConnection().prepareStatement(pagingSQL, getPagingResultSetType(),
                    ResultSet.CONCUR_READ_ONLY);
            setPreparedStatementParams(pst, parms);
            rs = pst.executeQuery();

            // 打参数
            if (getLog().isDebugEnabled() && parms.size() != 0) {
                StringBuffer buffer = new StringBuffer("The parameters: ");

                for (Object obj : parms) {
                    buffer.append(obj).append(", ");
                }

                getLog().debug(buffer.deleteCharAt(buffer.length() - 2));
                getLog().debug("Select result cost time: " + (System.currentTimeMillis() - startTime) + "(ms)");
            }
            getResultSetVisitor().visit(rs, pageOption, orderOption, resProcessor, parms.getSubQuerys());
        } catch (SQLException e) {
            if (getLog().isErrorEnabled()) {
                getLog().error("Fail to execute the following SQL:\n" + pagingSQL);
            }
            throw new DaoException(SelectSQLError.PAGING_SQL_FAIL, e, pagingSQL, e);
        } finally {
            if (getLog().isDebugEnabled()) {
                getLog().debug(
                        "***************************************************************************************\n");
            }
            // Both closes run even when prepare or execute failed and the objects are still null.
            resMgr.closeResultSet(rs);
            resMgr.closeStatement(pst);
        }
    }

    /**
     * <p> Set sql parameters to PreparedStatement object. </p>
     * @param pst PreparedStatement
     * @param parms sql parameters
     * @throws SQLException when fail to set parameters
     */
    private void setPreparedStatementParams(PreparedStatement pst, List parms) throws SQLException {
        // The order of checks matters: Enums are bound by name() and Strings use setString. A
        // Timestamp also passes the Date test and is rebuilt from getTime(), which drops precision
        // below one millisecond.
        for (int i = 0; i < parms.size(); i++) {
            Object para_val = parms.get(i);
            if (para_val instanceof Integer) {
                pst.setInt(i + 1, (Integer) para_val);
            } else if (para_val instanceof String) {
                pst.setString(i + 1, para_val.toString());
            } else if (para_val instanceof Enum) {
                pst.setObject(i + 1, ((Enum<?>) para_val).name());
            } else if (para_val instanceof java.util.Date || para_val instanceof java.sql.Timestamp) {
                pst.setTimestamp(i + 1, new java.sql.Timestamp(((java.util.Date) para_val).getTime()));
            } else {
                pst.setObject(i + 1, para_val);
            }
        }
    }

    /**
     * <p> Retrieve result set visitor. </p>
     * @return result set visitor
     */
    protected abstract ResultSetVisitor<ResultSet> getResultSetVisitor();

    /**
     * <p> Retrieve result set type used for the select statement. </p>
     * @return result set type
     */
    protected abstract int getPagingResultSetType();
}
