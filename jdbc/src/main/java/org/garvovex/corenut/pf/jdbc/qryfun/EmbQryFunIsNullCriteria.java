/*
 * Embedded query function "ISNULL" that returns its second argument text as written when the
 * parameter named by its first argument has a non-null value, and an empty string otherwise.
 */
package org.garvovex.corenut.pf.jdbc.qryfun;

import java.util.List;

import org.garvovex.corenut.commons.exception.ErrorCode;
import org.garvovex.corenut.pf.core.DaoException;
import org.garvovex.corenut.pf.core.EmbedQueryFunction;
import org.garvovex.corenut.pf.core.model.ParameterMap;

/**
 * 判定指定条件是否为空，并根据结果返回指定值
 * 该嵌入查询函数需要有2个强制参数:
 * 1. 需要正的目标参数非null。
 * 2. 以及，返回的结果。
 *
 */
public class EmbQryFunIsNullCriteria implements EmbedQueryFunction {
    public static enum EmbedQueryError {
        @ErrorCode(comment = "The isNull checking function needs 1 mandatory parameters!")
        LACK_OF_PARA
    }

    static final String FUN_NAME = "ISNULL";

    @Override
    public Object execute(List para, ParameterMap qryPara) {
        // At least two arguments are needed, and any beyond the second are ignored. The second is
        // returned verbatim, never looked up as a parameter.
        if (para == null || (para.size() < 2)) {
            throw new DaoException(EmbedQueryError.LACK_OF_PARA);
        }
        String compare_val_name = (String) para.get(0);
        String suc_val_para_name = (String) para.get(1);
        // See whether we got a compare value ?
        Object compare_val = qryPara.get(compare_val_name);

        if (compare_val == null) {
            return "";
        }
        return suc_val_para_name;
    }
}
