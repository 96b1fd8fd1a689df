package org.garvovex.corenut.pf.jdbc.qryfun;

import java.util.List;

import org.garvovex.corenut.commons.devprocess.CoverageMetric;
import org.garvovex.corenut.commons.exception.ErrorCode;
import org.garvovex.corenut.pf.core.DaoException;
import org.garvovex.corenut.pf.core.EmbedQueryFunction;
import org.garvovex.corenut.pf.core.model.ParameterMap;

/**
 * [Description] <br>
 * Embedded query function implement for ORACLE database.
 * This function has a name WILDCARD.
 * 
 * Note:
 * 1. The entity property value should be string type. This embedded query will affect to
 * change parameter original value !
 * 2. The parameter value is converted to upper case.
 *
 */
@CoverageMetric(metric = CoverageMetric.Level.FULL)
public class EmbQryWildcardOracle implements EmbedQueryFunction {
    
    /** WILDCARD function name */
    final static String FUN_NAME = "WILDCARD";


    public enum EmbedQueryError {
    
        @ErrorCode(comment = "The wildcard function only accept 1 (neither null nor empty) parameter!")
        INVALID_WC_PARA
    }

/*
 *   (non-Javadoc)
 * @see org.garvovex.corenut.pf.core.EmbedQueryFunction#execute(java.util.List, org.garvovex.corenut.pf.core.model.ParameterMap)
 */

    public Object execute(List para, ParameterMap qryPara) {
        // Exactly one non-null parameter is accepted, and after trimming it must not be blank.
        if (para == null || para.size() != 1 || para.get(0) == null) {
            throw new DaoException(EmbedQueryError.INVALID_WC_PARA);
        }
        String val_key = para.get(0).toString().trim();
        if (val_key.length() == 0) {
            throw new DaoException(EmbedQueryError.INVALID_WC_PARA);
        }
        // A non-String value fails the cast, and a null value fails at val.length().
        String val = (String) qryPara.get(val_key);
        StringBuffer nval = new StringBuffer(val.length() + 20);
        // '*' becomes '%'. Only '/', '%' and '_' get a '/' prefix, so '[' and '^' pass through
        // unchanged, e.g. "x_*" becomes "x/_%".
        for (int i = 0; i < val.length(); i++) {
            char c = val.charAt(i);
            switch (c) {
                case '*':
                    nval.append('%');
                    break;
                case '/':
                    nval.append("//");
                    break;
                case '%':
                    nval.append("/%");
                    break;
                case '_':
                    nval.append("/_");
                    break;
                default:
                    nval.append(c);
            }
        }
        qryPara.put(val_key, nval.toString().toUpperCase());
        StringBuffer sql = new StringBuffer();
        // The ESCAPE character must match the '/' prefix used above.
        sql.append('#').append(val_key).append('#').append(" escape '/' ");
        return sql.toString();
    }
}
