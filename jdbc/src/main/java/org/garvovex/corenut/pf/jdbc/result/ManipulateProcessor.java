/*
 * Result processor that keeps the last row given to startProcess and otherwise produces nothing.
 * getResult returns one shared empty JDBCPageList, the snippet and metadata getters return empty
 * constants, and the other setters and lifecycle methods do nothing.
 */
package org.garvovex.corenut.pf.jdbc.result;

import java.util.ArrayList;
import java.util.List;

import org.garvovex.corenut.pf.core.OrderOption;
import org.garvovex.corenut.pf.core.PageOption;
import org.garvovex.corenut.pf.core.ResultProcessor;
import org.garvovex.corenut.pf.core.RowColumnMetaData;
import org.garvovex.corenut.pf.jdbc.JDBCPageList;

public class ManipulateProcessor implements ResultProcessor<JDBCPageList> {

    
    /** Inner QueryRow data as list */
    private List<?> row = new ArrayList(0);
    
    /**
     * Built once and returned by getResult to every instance, so a change made to it is visible to
     * all of them.
     */
    private final static JDBCPageList EMPTY_PAGE_LIST = new JDBCPageList(0);
    

    /**
     * @return the row
     */
    public List<?> getRow() {
        return row;
    }

    /**
     * [Description] <br>
     * 
     * @param row
     *            the row to set
     */
    public void startProcess(List<?> row){
        // The list is kept by reference, and getRow returns this same list.
        this.row = row;
    }


    public void endProcess() {
    
       
        
    }

    void setRow(List<Object> row) {
        
    }

    public List<?> getResultSnippet(String... ptys) {
        // The requested property names are ignored.
        return EMPTY_LIST;
    }

    public void setResultSnippet(String name, Object value) {
    
        
    }

    public JDBCPageList getResult() {
        return EMPTY_PAGE_LIST;
    }

    public List<RowColumnMetaData> getMetaDatas() {
        return EMPTY_METADATA_LIST;
    }

    public void setMetaDatas(List<RowColumnMetaData> metaDatas) {
    
        
    }

    public void initialize() {

        
        
    }

    public void setOrderOption(OrderOption orderOption) {
        
       
        
    }

    public void setPageOption(PageOption pageOption) {
       
        
    }

  

}
