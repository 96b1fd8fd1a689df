/*
 * Embedded query function "ISNULL" that picks one of two SQL fragments by whether the parameter
 * named by its first argument is null. Each branch argument names a parameter whose String value
 * is the fragment. If that lookup fails or finds null, the argument text itself is used, and an
 * absent or blank branch gives an empty string.
 */
package org.garvovex.corenut.pf.jdbc.qryfun;

import java.util.List;

import org.garvovex.corenut.commons.devprocess.CoverageMetric;
import org.garvovex.corenut.commons.exception.ErrorCode;
import org.garvovex.corenut.pf.core.DaoException;
import org.garvovex.corenut.pf.core.EmbedQueryFunction;
import org.garvovex.corenut.pf.core.model.ParameterMap;

/**
 * 判定指定条件是否为空，并根据结果返回指定值
 * 该嵌入查询函数需要有N个强制参数:
 *   1. 需要正的目标参数非null。
 *       2. 第一个返回结果。
 *       3. 第二个返回结果。
 * 如果第二个参数为空字符串('')或者NULL，则返回空字符串(相当于不返回结果)。
 * 
 */
@CoverageMetric(metric = CoverageMetric.Level.FULL)
public class EmbQryIsNull implements EmbedQueryFunction {
    public static enum EmbedQueryError {
        @ErrorCode(comment = "The acl checking function needs 3 mandatory parameters!")
        LACK_OF_PARA
    }

    static final String FUN_NAME = "ISNULL";

    @Override
    public Object execute(List para, ParameterMap qryPara) {
        if (para == null || (para.size() < 2)) {
            throw new DaoException(EmbedQueryError.LACK_OF_PARA);
        }
        // The first argument is required. The second is the branch used when the value is null and
        // the optional third the branch used otherwise; both are trimmed, and null is treated as
        // blank.
        String compare_para_name = (String) para.get(0);
        String suc_val_para_name = null;
        String fail_val_pera_name = null;
        if (para.size() >= 2) {
            suc_val_para_name = (String) para.get(1);
            suc_val_para_name = (suc_val_para_name == null ? "" : suc_val_para_name.trim());
        }
        if (para.size() >= 3) {
            fail_val_pera_name = (String) para.get(2);
            fail_val_pera_name = (fail_val_pera_name == null ? "" : fail_val_pera_name.trim());
        }

        if (compare_para_name == null) {
            throw new DaoException(EmbedQueryError.LACK_OF_PARA);
        }

        Object compare_val = qryPara.get(compare_para_name);
        
        String suc_sql = (suc_val_para_name == null ||
                suc_val_para_name.length() == 0 ?
                "" 
                :
                getSQLFragment(qryPara, suc_val_para_name));
        suc_sql = (suc_sql == null ? suc_val_para_name : suc_sql);
        String fail_sql = (fail_val_pera_name == null ||
                fail_val_pera_name.length() == 0 ?
                "" 
                :
                getSQLFragment(qryPara, fail_val_pera_name));
        fail_sql = (fail_sql == null ? fail_val_pera_name : fail_sql);
        // With arguments ["x","A","B"], x null and A bound to "col = 1", the result is "col = 1".
        // With x non-null and B bound to null, the result is the text "B". With only two arguments
        // the non-null branch is "".
        return (compare_val == null ? suc_sql : fail_sql);
    }
    
    /**
     * Any exception, such as a non-String value failing the cast, is caught and turned into null,
     * so the caller falls back to the parameter name.
     */
    private String getSQLFragment(ParameterMap qryPara, String paraName) {
        try {
            return (String) qryPara.get(paraName);
        } catch (Exception e) {
            return null;
        }
    }
}
