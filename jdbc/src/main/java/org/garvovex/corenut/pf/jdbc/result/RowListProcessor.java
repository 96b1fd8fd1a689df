/*
 * Collects query rows into a JDBCPageList. If the constructor gets a row type, a SimpleORProcessor
 * turns each raw row into one object; otherwise the raw column list itself is stored. initialize
 * hands the current metadata to the new page list, so setMetaDatas must come first. Then
 * startProcess and endProcess run for each row. The order and page options only take effect after
 * initialize. Snippet reads and writes go to the mapping processor when there is one, and
 * otherwise to the current raw row by column index.
 */
package org.garvovex.corenut.pf.jdbc.result;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.garvovex.corenut.pf.core.OrderOption;
import org.garvovex.corenut.pf.core.PageOption;
import org.garvovex.corenut.pf.core.ResultProcessor;
import org.garvovex.corenut.pf.core.RowColumnMetaData;
import org.garvovex.corenut.pf.jdbc.JDBCPageList;

/**
 * [Description] <br>
 * Row list result processor implementation
 * 
 * 
 */
public class RowListProcessor implements ResultProcessor<JDBCPageList> {

    /** JDBC row set */
    private JDBCPageList JDBCRowSet;

    /** Row data */
    private Object row;

    /** Row meta data */
    private List<RowColumnMetaData> metaDatas;

    /** Pojo processor for multiple rows injection */
    private SimpleORProcessor processor;

    static private final Log logger = LogFactory.getLog(RowListProcessor.class);

    /**
     * [Description] <br>
     * Contructor of RowListProcessor<br>
     * 
     * @param typeParameters
     */
    public RowListProcessor(Class[] typeParameters) {
        // Object.class (the Select annotation's default) means no row type
        if (typeParameters == null || typeParameters.length == 0 || typeParameters[0] == Object.class) {
            return;
        }
        // The first type parameter is the element type. The inner processor receives this
        // processor's metadata whenever setMetaDatas is called.
        this.processor = new SimpleORProcessor(typeParameters[0]);
    }

    public void initialize() {
        JDBCRowSet = new JDBCPageList(getMetaDatas());
    }

    public JDBCPageList getResult() {
        return JDBCRowSet;
    }

    public void startProcess(List row) {
        if (processor != null) {
            // Initialize, start and end run on the inner processor for every row, and its result
            // becomes the row that endProcess adds.
            processor.initialize();
            processor.startProcess(row);
            processor.endProcess();
            this.row = processor.getResult();
        }
        else {
            this.row = row;
        }
    }

    public void endProcess() {
       
            // Adds the row prepared by startProcess and clears it, so calling endProcess twice
            // without startProcess adds a null.
            JDBCRowSet.add(row);
            row = null;
      
    }

    public List<Object> getResultSnippet(String... ptys) {
        if (processor != null) {
            return processor.getResultSnippet(ptys);
        }
        // Names are matched with case. A name that matches no column adds nothing, so the result
        // can be shorter than ptys.
        List<Object> result = new ArrayList<Object>(ptys.length);
        List<RowColumnMetaData> metaDatas = getMetaDatas();
        for (String pty : ptys) {
            for (RowColumnMetaData metaData : metaDatas) {
                if (metaData.getName().equals(pty)) {
                    // column indexes are 1-based, row list positions 0-based
                    result.add(((List) row).get(metaData.getIndex() - 1));
                }
            }
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    public void setResultSnippet(String name, Object value) {
        if (processor != null) {
            processor.setResultSnippet(name, value);
            return;
        }
        boolean exeist = false;
        int type = getObjType(value);
        List<RowColumnMetaData> oldMetas;
        oldMetas = JDBCRowSet.getMetaDatas();

        RowColumnMetaData curCol = null;
        for (RowColumnMetaData oldCol : oldMetas) {
            // Names are matched ignoring case here, unlike in getResultSnippet.
            if (name.equalsIgnoreCase(oldCol.getName())) {
                exeist = true;
                curCol = oldCol;
                break;
            }
        }
        if (exeist) {
            // An existing column only gets its type updated from the value's Java class.
            curCol.setType(type);
        }
        else {
            // A new column takes the next 1-based index, for example 4 when three columns exist,
            // and an empty type name.
            curCol = new RowColumnMetaData(name, type, "", oldMetas.size() + 1);
            oldMetas.add(curCol);
        }
        List cur_row = (List) row;
        // An index past the end of the row appends the value; otherwise the value replaces the
        // entry at index minus one.
        if (curCol.getIndex() > cur_row.size()) {
            cur_row.add(value);
        }
        else {
            cur_row.set(curCol.getIndex() - 1, value);
        }
    }

    void setRow(List row) {
        this.row = row;
    }

    /**
     * Maps the value's class to a java.sql.Types code. Any other class, and null, becomes
     * JAVA_OBJECT.
     */
    private int getObjType(Object obj) {
        int res;
        if (obj instanceof Integer)
            res = Types.INTEGER;
        else if (obj instanceof Double)
            res = Types.DOUBLE;
        else if (obj instanceof Float)
            res = Types.FLOAT;
        else if (obj instanceof Boolean)
            res = Types.BOOLEAN;
        else if (obj instanceof String)
            res = Types.VARCHAR;
        else
            res = Types.JAVA_OBJECT;
        return res;
    }

    /**
     * [Description]
     * 
     * @see #metaDatas
     * @return the metaDatas
     */
    public List<RowColumnMetaData> getMetaDatas() {
        return metaDatas;
    }

    /**
     * [Description]
     * 
     * @see #metaDatas
     * @param metaDatas
     *            the metaDatas to set
     */
    public void setMetaDatas(List<RowColumnMetaData> metaDatas) {
        this.metaDatas = metaDatas;
        // The inner processor receives the same metadata list.
        if (processor != null)
            processor.setMetaDatas(getMetaDatas());
    }

    public void setOrderOption(OrderOption orderOption) {
        // Before initialize the option is dropped, with only a debug message.
        if (JDBCRowSet == null) {
            if (logger.isDebugEnabled()) {
                logger.debug("Result processor is not initial! ");
            }
            return;
        }
        JDBCRowSet.setOrderOption(orderOption);
    }

    public void setPageOption(PageOption pageOption) {
        if (JDBCRowSet == null) {
            if (logger.isDebugEnabled()) {
                logger.debug("Result processor is not initial! ");
            }
            return;
        }
        JDBCRowSet.setPageOption(pageOption);
    }
}
