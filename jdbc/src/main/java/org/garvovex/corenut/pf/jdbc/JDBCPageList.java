/*
 * Holds query rows as a PageList and adds column metadata so values can be read by column name. A
 * lookup goes through getMetaData, which matches names ignoring case. getColumnIndex then turns
 * the metadata's 1-based index into the 0-based position passed to the inherited getColumnValue,
 * and each typed getter casts the result. Only the metadata-list constructor and setColMetaDatas
 * set the metadata, so name lookups need one of them first.
 */
package org.garvovex.corenut.pf.jdbc;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.garvovex.corenut.pf.core.DaoException;
import org.garvovex.corenut.pf.core.PageList;
import org.garvovex.corenut.pf.core.RowColumnMetaData;

/**
 * The PageList for JDBC DAO Platform.
 */
public class JDBCPageList<E> extends PageList<E> {
    private static final long serialVersionUID = 2167679452385639434L;

    /* Construct Methods */
    public JDBCPageList() {
    }

    /**
     * Hands the rows to PageList through a raw cast and sets no column metadata.
     */
    public JDBCPageList(Collection<? extends List> c) {
        super((Collection) c);
    }

    /**
     * Numbers the given columns 1, 2, 3 in list order, so the third entry gets index 3 and
     * getColumnIndex maps it to row position 2.
     */
    public JDBCPageList(List<RowColumnMetaData> metaDatas) {
        if (metaDatas == null) {
            throw new DaoException(PageListError.INVALID_CONSTRUCT_PARA);
        }
        this.colMetaDatas = new ArrayList<RowColumnMetaData>();
        var indx = 1;
        for (RowColumnMetaData meta_data : metaDatas) {
            // The index is written onto the caller's own metadata objects.
            meta_data.setIndex(indx);
            colMetaDatas.add(meta_data);
            indx++;
        }
    }

    public JDBCPageList(int initialCapacity) {
        super(initialCapacity);
    }

    public void setColMetaDatas(Map<String, RowColumnMetaData> colMetaDatas) {
        // Takes the map's values in its iteration order and leaves each entry's existing index as
        // it is.
        this.colMetaDatas = new ArrayList<RowColumnMetaData>(colMetaDatas.values());
    }

    public List<RowColumnMetaData> getMetaDatas() {
        return colMetaDatas;
    }

    /**
     * With a column named AMOUNT, "Amount" also matches; the first match wins, and null means no
     * column has that name.
     */
    public RowColumnMetaData getMetaData(String column) {
        for (RowColumnMetaData meta_data : colMetaDatas) {
            if (meta_data.getName().equalsIgnoreCase(column))
                return meta_data;
        }
        return null;
    }

    private int getColumnIndex(String column) {
        RowColumnMetaData meta_data = getMetaData(column);
        if (meta_data == null)
            throw new DaoException(PageListError.INVALID_COLUMN, new Object[]{column});
        // meta data indexes are 1-based, row list positions 0-based
        return meta_data.getIndex() - 1;
    }

    public String getString(String column) {
        return (String)getColumnValue(getColumnIndex(column));
    }

    public int getInt(String column) {
        // The stored value must be an Integer or the cast fails; each typed getter below has the
        // same rule for its own type.
        return (Integer)getColumnValue(getColumnIndex(column));
    }

    public long getLong(String column) {
        return (Long)getColumnValue(getColumnIndex(column));
    }

    public float getFloat(String column) {
        return (Float)getColumnValue(getColumnIndex(column));
    }

    public Double getDouble(String column) {
        return (Double)getColumnValue(getColumnIndex(column));
    }

    public short getShort(String column) {
        return (Short)getColumnValue(getColumnIndex(column));
    }

    public BigDecimal getBigDecimal(String column) {
        return (BigDecimal)getColumnValue(getColumnIndex(column));
    }

    public Object getObject(String column) {
        return getColumnValue(getColumnIndex(column));
    }

    public boolean getBoolean(String column) {
        return (Boolean)getColumnValue(getColumnIndex(column));
    }

    /* Instance Fields */
    private List<RowColumnMetaData> colMetaDatas;
}
