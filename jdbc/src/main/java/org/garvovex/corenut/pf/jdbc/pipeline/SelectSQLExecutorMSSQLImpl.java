package org.garvovex.corenut.pf.jdbc.pipeline;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.garvovex.corenut.commons.devprocess.CoverageMetric;
import org.garvovex.corenut.pf.core.OrderOption;
import org.garvovex.corenut.pf.core.PageOption;
import org.garvovex.corenut.pf.core.ResultSetVisitor;
import org.garvovex.corenut.pf.jdbc.resmgr.DBResourceManager;
import org.garvovex.corenut.pf.jdbc.result.SQLResultSetVisitorMSSQL;

/**
 * <p> MS SQL server implement of select SQL executor.</p>
 *
 */
@CoverageMetric(metric=CoverageMetric.Level.FULL)
public class SelectSQLExecutorMSSQLImpl extends SelectSQLExecutor {
    private ResultSetVisitor<ResultSet> visitor = new SQLResultSetVisitorMSSQL();
    /**
     * <p> Creates an instance. </p>
     * @param resMgr MS SQL server resource manager
     */
    public SelectSQLExecutorMSSQLImpl(DBResourceManager resMgr) {
        super(resMgr);
    }

    /**
     * <p> Retrieve asc operator of database platform. </p>
     * @return asc operator
     */
    protected String getASCOperator() {
        return " ASC ";
    }

    /**
     * <p> Retrieve desc operator of database platform. </p>
     * @return desc operator
     */
    protected String getDESCOperator() {
        return " DESC ";
    }

    /**
     * <p> Generate paging sql based on original sql and order by. </p>
     * @param orgSql original sql
     * @param orderbySql order by part
     * @param pageOption paging option
     * @return paging sql
     */
     @Override
    protected String genPagingSelectSQL(String orgSql, String orderbySql, PageOption pageOption) {
        // Wraps the query as "select top <totalRows> * from (...) temp" followed by the order by.
        // Rows per page and current page are not used here. With a total of 0, orgSql is returned
        // unordered.
        if (pageOption.getTotalRows() > 0) {
            return new StringBuffer().append("select top ").append(pageOption.getTotalRows()).append(" * from ( ").append(
                    orgSql).append(") temp ").append(orderbySql == null ? "" : orderbySql).toString();
        }
        return orgSql;
    }

    @Override
    protected String genNonPagingSelectSQL(String orgSql, String orderBy) {
         // 没有order排序返回
         return orderBy != null && orderBy.trim().length() > 0 ? genPagingSelectSQL(orgSql, orderBy, new PageOption(
                 1, 1, 100000)) : super.genNonPagingSelectSQL(orgSql, orderBy);
    }

    /**
     * <p> Retrieve return type of select statement. </p>
     * @return returned type
     */
    protected int getPagingResultSetType() {
        // The paging result set is scrollable and insensitive.
        return ResultSet.TYPE_SCROLL_INSENSITIVE;
    }

    /**
     * <p> Retrieve result set visitor. </p>
     * @return result set visitor
     */
    protected ResultSetVisitor<ResultSet> getResultSetVisitor() {
        return visitor;
    }

    @Override
    public OrderBySQLModel genOrderBySQLFragment(String orgSql, OrderOption orderBy) {
        if(orderBy==null){
            // A null option yields an empty order by, which genNonPagingSelectSQL treats as no
            // ordering.
            return new OrderBySQLModel(orgSql, "");
        }
        List<String> cases = new ArrayList<String>();
        List<String> colNames = new ArrayList<String>();
        StringBuilder orderByStr = new StringBuilder(" order by ");
        for(int j = 0;j<orderBy.getOrderItems().size();j++){
            OrderOption.OrderItem oi = orderBy.getOrderItems().get(j);
            String colName = oi.getColumnName();
            colNames.add(colName + getOrderOperator(oi));
            List<String> valOrder=oi.getValueOrder();

            StringBuilder strOrder = new StringBuilder(", ");
            strOrder.append("'ZXPC_").append(colName).append("' = \r\n");
            // With no value list, the alias simply repeats the column.
            if (valOrder == null) {
                // order by the column itself
                cases.add(strOrder.append(colName).toString());
                continue;
            }
            strOrder.append(" case \r\n");
            for(int i = 0;i<valOrder.size();i++){
                String tmpstr = valOrder.get(i);
                // 值写在单引号内，需转义其中的单引号
                String quoted = tmpstr == null ? null : tmpstr.replace("'", "''");
                strOrder.append("when ").append(colName).append(" = '").append(quoted).append("' \r\n");
                strOrder.append("then ").append(i+1).append("\r\n");
            }
            strOrder.append("end");
            cases.add(strOrder.toString());
        }
        StringBuilder strOrder=new StringBuilder();
        if(cases.size()>0){
            for(int i = 0;i<cases.size();i++){
                String tmpstr = cases.get(i);
                String tmpColName = colNames.get(i);
                // Only the last entry omits the trailing comma in the order by list.
                if(i==cases.size()-1){
                    orderByStr.append(" ZXPC_").append(tmpColName);
                    strOrder.append(tmpstr).append(" \r\n");
                }else{
                    orderByStr.append(" ZXPC_").append(tmpColName).append(",");
                    strOrder.append(tmpstr).append(" \r\n");
                }
            }
        }
        return getOrderSqlModel(orgSql, strOrder, orderByStr);
    }

}
