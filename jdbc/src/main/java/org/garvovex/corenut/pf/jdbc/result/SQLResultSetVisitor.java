package org.garvovex.corenut.pf.jdbc.result;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.garvovex.corenut.commons.devprocess.CoverageMetric;
import org.garvovex.corenut.commons.exception.ErrorCode;
import org.garvovex.corenut.pf.core.DaoException;
import org.garvovex.corenut.pf.core.OrderOption;
import org.garvovex.corenut.pf.core.PageOption;
import org.garvovex.corenut.pf.core.ResultProcessor;
import org.garvovex.corenut.pf.core.ResultSetVisitor;
import org.garvovex.corenut.pf.core.RowColumnMetaData;
import org.garvovex.corenut.pf.core.model.SubQuery;

/**
 * [Description] <br>
 * Default ResultSetProcessor implementation<br>
 * 
 * [Usage Instruction] <br>
 * ResultSet will visit rows with following steps:
 * 1. Retrieve meta data from result set and inject to meta data list
 * 2. Retrieve rows one by one from result set and call related methods of ResultProcessor
 * 3. For every row, there is possibilities to call sub query.
 *
 */
@CoverageMetric(metric = CoverageMetric.Level.STRICT)
public abstract class SQLResultSetVisitor implements ResultSetVisitor<ResultSet> {

    
    /**
     * GET_META_DATA_FAIL wraps failures while building the column list. GET_ROW_SET_FAIL wraps
     * SQLExceptions raised while reading rows.
     */
    public enum SQLResProcessError {

        /** meta data retrieve fail */
        @ErrorCode(comment = "Fail to get result set meta data!")
        GET_META_DATA_FAIL,

        /** row set retrieve fail */
        @ErrorCode(comment = "Fail to retrieve row set data from result set!")
        GET_ROW_SET_FAIL;
    }

    /*
     *  (non-Javadoc)
     * @see org.garvovex.corenut.pf.core.ResultSetVisitor#visit(java.lang.Object, org.garvovex.corenut.pf.core.PageOption, org.garvovex.corenut.pf.core.OrderOption, org.garvovex.corenut.pf.core.ResultProcessor, java.util.List)
     */
    public void visit(ResultSet rs, PageOption pageOption,
            OrderOption orderOption,
            ResultProcessor resProcessor,
            List<SubQuery> subQrys) {
        // This call sits outside the try below, so metadata failures surface as GET_META_DATA_FAIL
        // and never as GET_ROW_SET_FAIL.
        List<RowColumnMetaData> col_metas = retrieveRowSetMetaData(rs,
                orderOption, pageOption);
        try{
        // Metadata must reach the processor before any row is read, because the subclasses build
        // each row from resProcessor.getMetaDatas().
        resProcessor.setMetaDatas(col_metas);
        retrieveRowsFromRes(rs, resProcessor, pageOption, subQrys);
        }catch (SQLException e) {
            throw new DaoException(SQLResProcessError.GET_ROW_SET_FAIL, e);
        }
    }

    /**
     * [Description] <br>
     * Retrieve row set meta data from result set and return them as a list<br>
     * 
     * @param rs
     * @param orderOption
     * @param pageOption
     * @return
     */

    private List<RowColumnMetaData> retrieveRowSetMetaData(
            ResultSet rs, OrderOption orderOption, PageOption pageOption) {
        ResultSetMetaData metadata;
        try {
            metadata = rs.getMetaData();
            // Only the first actualColumnCount columns become metadata, so any trailing columns
            // added by the order or paging SQL are never handed to the processor.
            int actualColumnCount = getPageResColumnCount(metadata, orderOption,
                    pageOption);
            // Set column meta data
            List<RowColumnMetaData> col_metas = new ArrayList<RowColumnMetaData>(actualColumnCount);

            // JDBC columns are 1-based. The index is stored so that getColumnDataFromRes reads the
            // same column later.
            for (int i = 1; i < actualColumnCount + 1; i++) {
                RowColumnMetaData col_meta = new RowColumnMetaData(
                        metadata.getColumnLabel(i),
                        metadata.getColumnType(i),
                        metadata.getColumnTypeName(i), i);
                col_metas.add(col_meta);
            }
            return col_metas;
        }
        catch (SQLException e) {
            throw new DaoException(SQLResProcessError.GET_META_DATA_FAIL, e);
        }

    }

    /**
     * [Description] <br>
     * Get page result column count<br>
     * 
     * @param metadata
     * @param orderOption
     * @param pageOption
     * @return
     * @throws SQLException
     */
    protected int getPageResColumnCount(ResultSetMetaData metadata,
            OrderOption orderOption,
            PageOption pageOption) throws SQLException {
        int columnCount = metadata.getColumnCount();
        // Each order item accounts for one trailing column. For example, 5 columns with 2 order
        // items leave 3. A null or empty order option keeps the full count.
        if (orderOption != null && !orderOption.getOrderItems().isEmpty()) {
            columnCount = columnCount - orderOption.getOrderItems().size();
        }
        return columnCount;
    }

    /**
     * [Description] <br>
     * Retrieve rows from result set and pass them to the result processor<br>
     * 
     * @param rs
     * @param resProcessor
     * @param pageOption
     * @param subQrys
     * @throws SQLException
     */

    protected abstract void retrieveRowsFromRes(ResultSet rs,
            ResultProcessor resProcessor,
            PageOption pageOption,
            List<SubQuery> subQrys)
            throws SQLException;

    /**
     * [Description] <br>
     * Retrieve current row data of result set according meta data list<br>
     * 
     * @param rs
     * @param metaDatas
     * @throws SQLException
     */
    @SuppressWarnings("unchecked")
    protected List retrieveRowData(ResultSet rs,
            List<RowColumnMetaData> metaDatas)
            throws SQLException {
        // Values are added in metadata order, so row.get(k) belongs to metaDatas.get(k).
        List row = new ArrayList(metaDatas.size());
        for (RowColumnMetaData meta : metaDatas) {
            row.add(getColumnDataFromRes(rs, meta));
        }
        return row;
    }

    /**
     * [Description] <br>
     * Get data from current row of ResultSet<br>
     * 
     * @param rs
     * @param metaData
     * @return
     * @throws SQLException
     */
    protected Object getColumnDataFromRes(ResultSet rs, RowColumnMetaData metaData)
            throws SQLException {
        int column_type = metaData.getType();
        Object col_val;
        int column = metaData.getIndex();
        // Only these types get typed getters. Every other type comes back as the driver's default
        // Java object from getObject. Exactly one getter runs before wasNull, which reports on the
        // last column read.
        if (column_type == Types.VARCHAR) {
            col_val = rs.getString(column);
        }
        else
            if (column_type == Types.INTEGER) {
                col_val = rs.getInt(column);
            }
            else
                if (column_type == Types.DOUBLE) {
                    col_val = rs.getDouble(column);
                }
                else
                    if (column_type == Types.FLOAT) {
                        col_val = rs.getFloat(column);
                    }
                    else
                        if (column_type == Types.SMALLINT) {
                            col_val = rs.getShort(column);
                        }
                        else
                            if (column_type == Types.BOOLEAN) {
                                col_val = rs.getBoolean(column);
                            }
                            else {
                                col_val = rs.getObject(column);
                            }
        // SQL NULL stays null instead of the primitive getters' zero or false
        if (rs.wasNull()) {
            col_val = null;
        }
        return col_val;
    }
}
