package org.garvovex.corenut.pf.jdbc.result;

import java.util.ArrayList;
import java.util.List;

import org.garvovex.corenut.pf.core.OrderOption;
import org.garvovex.corenut.pf.core.PageOption;
import org.garvovex.corenut.pf.core.ResultProcessor;
import org.garvovex.corenut.pf.core.RowColumnMetaData;

/**
 * [Description] <br>
 * Manipulate Query result processor implementation. Collects the first value of each
 * processed row and returns the first collected value as result.
 * 
 */
public class ManipulateResultProcessor implements ResultProcessor {

    /** Row list to add */
    private List<Object> resultList;
    
    /** Row object to add */
    private Object rowObj;

    /**
     * Add the current row object to the result list if there is one
     * 
     * @see org.garvovex.corenut.pf.core.ResultProcessor#endProcess()
     */
    public void endProcess() {
        
        // rowObj holds the first value of the latest non-empty row and is not cleared here, so an
        // empty next row adds it again. resultList exists only after initialize.
        if (rowObj != null )
            this.resultList.add(rowObj);
        
    }

    /**
     * Since this is a manipulate result processor, just return an unique Object
     * 
     * @see org.garvovex.corenut.pf.core.ResultProcessor#getResult()
     */
    public Object getResult() {
        // Null first values are never collected, so this is the first non-null one. It is null
        // when none was seen or initialize was not called.
        return (resultList != null && !resultList.isEmpty()) ? resultList.get(0) : null;
    }

    /* (non-Javadoc)
     * @see org.garvovex.corenut.pf.core.ResultProcessor#getMetaDatas()
     */
    public List<RowColumnMetaData> getMetaDatas() {
        return EMPTY_METADATA_LIST;
    }

    /* (non-Javadoc)
     * @see org.garvovex.corenut.pf.core.ResultProcessor#setMetaDatas(java.util.List)
     */
    public void setMetaDatas(List list) {
       
        
    }

    /* (non-Javadoc)
     * @see org.garvovex.corenut.pf.core.ResultProcessor#getResultSnippet(java.lang.String[])
     */
    public List<?> getResultSnippet(String... ptys) {
        return EMPTY_LIST;
    }

    /* (non-Javadoc)
     * @see org.garvovex.corenut.pf.core.ResultProcessor#initialize()
     */
    @SuppressWarnings("unchecked")
    public void initialize() {
        // Must run before endProcess. Calling it again discards the values collected so far.
        resultList = new ArrayList<Object>();
    }

    /* (non-Javadoc)
     * @see org.garvovex.corenut.pf.core.ResultProcessor#setResultSnippet(java.lang.String, java.lang.Object)
     */
    public void setResultSnippet(String name, Object value) {
    
        
    }

    /* (non-Javadoc)
     * @see org.garvovex.corenut.pf.core.ResultProcessor#startProcess(java.util.List)
     */
    public void startProcess(List row) {
        // An empty row leaves rowObj unchanged, and a null row throws NullPointerException.
        if (!row.isEmpty())
            rowObj = row.get(0);
        
    }

    /* (non-Javadoc)
     * @see org.garvovex.corenut.pf.core.ResultProcessor#setOrderOption(org.garvovex.corenut.pf.core.OrderOption)
     */
    public void setOrderOption(OrderOption orderOption) {
    
        
    }

    /* (non-Javadoc)
     * @see org.garvovex.corenut.pf.core.ResultProcessor#setPageOption(org.garvovex.corenut.pf.core.PageOption)
     */
    public void setPageOption(PageOption pageOption) {
        
       
    }

}
