/*
 * Embedded query function "ACL" that checks its three arguments, which name the object, user and
 * permission parameters. It returns a permission condition as SQL text and leaves the
 * database-specific fragment to subclasses through genPermissionSQLFragment.
 */
package org.garvovex.corenut.pf.jdbc.qryfun;

import java.util.List;

import org.garvovex.corenut.commons.devprocess.CoverageMetric;
import org.garvovex.corenut.commons.exception.ErrorCode;
import org.garvovex.corenut.pf.core.DaoException;
import org.garvovex.corenut.pf.core.EmbedQueryFunction;
import org.garvovex.corenut.pf.core.model.ParameterMap;

/**
 * 在查询语句中嵌入对于指定对象的权限检查
 * 该嵌入查询函数需要有三个强制参数:
 *   1. 指向待检查的对象(ObjectId)。
 *   2. 指向当前正在操作的用户(UserId)。
 *   3. 指向操作所需要的权限。
 * 
 */
@CoverageMetric(metric = CoverageMetric.Level.FULL)
public abstract class EmbQryACLCheck implements EmbedQueryFunction {
    public static enum EmbedQueryError {
        @ErrorCode(comment = "The acl checking function needs 3 mandatory parameters!")
        LACK_OF_PARA
    }

    static final String FUN_NAME = "ACL";

    @Override
    public Object execute(List para, ParameterMap qryParaMap) {
        // Exactly three arguments are required. Fewer, more, or any null one raises LACK_OF_PARA,
        // and a non-String argument fails the cast.
        if (para == null || para.size() != 3) {
            throw new DaoException(EmbedQueryError.LACK_OF_PARA);
        }
        String obj = (String) para.get(0);
        String usr_para = (String) para.get(1);
        String per_para = (String) para.get(2);

        if (obj == null || usr_para == null || per_para == null) {
            throw new DaoException(EmbedQueryError.LACK_OF_PARA);
        }
        qryParaMap.get(usr_para);

        StringBuffer sql = genPermissionSQLFragment(per_para, qryParaMap);

        return sql.toString();
    }
    
    /**
     * Receives the permission parameter's name, not its value. The subclasses shown look the value
     * up in qryParaMap and branch on whether it is an Integer or an int[].
     */
    protected abstract StringBuffer genPermissionSQLFragment(String per_para, ParameterMap qryParaMap);
}
