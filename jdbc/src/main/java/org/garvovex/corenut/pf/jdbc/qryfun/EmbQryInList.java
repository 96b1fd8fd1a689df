/*
 * Embedded query function "LIST" that expands a List-valued query parameter into a comma-separated
 * run of #name# placeholders. Each element is registered in the parameter map under a newly
 * generated name, so every element becomes its own query parameter.
 */
package org.garvovex.corenut.pf.jdbc.qryfun;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.garvovex.corenut.commons.devprocess.CoverageMetric;
import org.garvovex.corenut.commons.exception.ErrorCode;
import org.garvovex.corenut.pf.core.DaoException;
import org.garvovex.corenut.pf.core.EmbedQueryFunction;
import org.garvovex.corenut.pf.core.model.ParameterMap;

/**
 * 将指定List的值逐个登记为查询参数，并输出对应的参数占位符列表。
 *
 */
@CoverageMetric(metric = CoverageMetric.Level.FULL)
public class EmbQryInList implements EmbedQueryFunction {

    public enum EmbedQueryError {
        @ErrorCode(comment = "The acl checking function needs 3 mandatory parameters!")
        INVALID_LIST_PARA;
    }

    /**
     * Shared by all instances and threads; getAndIncrement keeps the generated names distinct
     * across calls.
     */
    private static final AtomicInteger PARA_COUNT = new AtomicInteger(1);

    static final String FUN_NAME = "LIST";

    @Override
    public Object execute(List para, ParameterMap qryPara) {
        if (para == null || para.size() != 1 || para.get(0) == null) {
            throw new DaoException(EmbedQueryError.INVALID_LIST_PARA);
        }
        String val_key = para.get(0).toString().trim();
        if (val_key.length() == 0) {
            throw new DaoException(EmbedQueryError.INVALID_LIST_PARA);
        }

        List val_list = (List) qryPara.get(val_key);

        StringBuffer sql = new StringBuffer(64);
        String para_name;
        // For elements [7, 8] with the counter at 5, the result is "#XPC_INList_VAL5#,
        // #XPC_INList_VAL6#" and both names are added to qryPara. An empty list yields "".
        for (int i = 0; i < val_list.size(); i++) {
            if (i != 0) {
                sql.append(", ");
            }
            para_name = getParaName();
            sql.append('#').append(para_name).append('#');
            qryPara.put(para_name, val_list.get(i));
        }

        return sql.toString();
    }

    private String getParaName() {
        return "XPC_INList_VAL" + PARA_COUNT.getAndIncrement();
    }
}
