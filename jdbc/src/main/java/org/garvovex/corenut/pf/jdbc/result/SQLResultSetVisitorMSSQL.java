package org.garvovex.corenut.pf.jdbc.result;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.garvovex.corenut.commons.devprocess.CoverageMetric;
import org.garvovex.corenut.pf.core.PageOption;
import org.garvovex.corenut.pf.core.ResultProcessor;
import org.garvovex.corenut.pf.core.model.ParameterMap;
import org.garvovex.corenut.pf.core.model.SubQuery;
import org.garvovex.corenut.pf.core.model.SubQueryParaDef;

/**
 * [Description] <br>
 * MSSQL Result retrieve implement
 *
 */
@CoverageMetric(metric = CoverageMetric.Level.FULL)
public class SQLResultSetVisitorMSSQL extends SQLResultSetVisitor {

    /*
     *   (non-Javadoc)
     * @see org.garvovex.corenut.pf.jdbc.result.SQLResultSetVisitor#retrieveRowsFromRes(java.sql.ResultSet, org.garvovex.corenut.pf.core.ResultProcessor, org.garvovex.corenut.pf.core.PageOption, java.util.List)
     */
    @Override
    protected void retrieveRowsFromRes(ResultSet rs,
            ResultProcessor resProcessor, PageOption pageOption,
            List<SubQuery> subQrys) throws SQLException {
        // cur_row is the 1-based number of the row the next call to next() lands on. For example,
        // startRow 3 moves to row 2 so that next() reaches row 3. beforeFirst and absolute need a
        // scrollable result set.
        int cur_row;
        if (pageOption.getStartRow()<= 1) {
            rs.beforeFirst();
            cur_row = 1;
        } else {
            rs.absolute(pageOption.getStartRow() - 1);
            cur_row = pageOption.getStartRow(); 
        }
        resProcessor.initialize();
        resProcessor.setPageOption(pageOption);
        // The end row is checked only when paging is on; otherwise every remaining row is read.
        // pageOption must be non-null here.
        for (; rs.next() && (!pageOption.isPagingData() || cur_row <= pageOption.getEndRow()); cur_row++) {
            // Retrieve list data
            List row = retrieveRowData(rs, resProcessor.getMetaDatas());
            resProcessor.startProcess(row);
            // Retrieve child list data
            for (SubQuery sub_qry : subQrys) {
                SubQueryParaDef para_def = sub_qry.getSubQryParaDef();
                List<?> para_vals = resProcessor
                        .getResultSnippet(para_def.getResultProperty());
                ParameterMap pm = new ParameterMap();
                for (int i = 0; i < para_def.getSubQueryParas().length; i++) {
                    pm.put(para_def.getSubQueryParas()[i], para_vals.get(i));
                }
                Object sub_res = sub_qry.invoke(pm, resProcessor);
                resProcessor.setResultSnippet(para_def.getRtnProperty(),
                        sub_res);
            }

            resProcessor.endProcess();
        }
    }

    
}
