/*
 * Turns a FieldList that sits in the query parameters into the text of a select list. The
 * function's one argument names the parameter to read, and the result string replaces the function
 * call in the query.
 */
package org.garvovex.corenut.pf.jdbc.qryfun;

import java.util.List;

import org.garvovex.corenut.commons.devprocess.CoverageMetric;
import org.garvovex.corenut.commons.exception.ErrorCode;
import org.garvovex.corenut.pf.core.DaoException;
import org.garvovex.corenut.pf.core.EmbedQueryFunction;
import org.garvovex.corenut.pf.core.Field;
import org.garvovex.corenut.pf.core.FieldList;
import org.garvovex.corenut.pf.core.model.ParameterMap;

/**
 * 将指定FieldList中的字段输出为查询的字段列表（字段名，有别名时加 AS 别名）。
 * 该嵌入查询函数需要有1个强制参数: 指向FieldList的参数名。
 *
 */
@CoverageMetric(metric = CoverageMetric.Level.FULL)
public class EmbQrySelectFields implements EmbedQueryFunction {

    /**
     * Raised for a wrong argument count and also for an absent or empty field list, so both cases
     * share one message.
     */
    public enum EmbedQueryError {
        @ErrorCode(comment = "The selectFields function needs 1 mandatory parameter of non-empty field list!")
        INVALID_FIELDS_PARA
    }

    static final String FUN_NAME = "SELECTFIELDS";

    @Override
    public Object execute(List para, ParameterMap qryPara) {
        // Exactly one argument is accepted; null or any other count fails before the parameters
        // are read.
        if (para == null || para.size() != 1) {
            throw new DaoException(EmbedQueryError.INVALID_FIELDS_PARA);
        }
        // The argument's text is the parameter key; a value of any type other than FieldList fails
        // here with ClassCastException.
        FieldList fields = (FieldList) qryPara.get(para.get(0).toString());
        if (fields == null || fields.isEmpty()) {
            throw new DaoException(EmbedQueryError.INVALID_FIELDS_PARA);
        }
        StringBuffer sql = new StringBuffer(64);
        for (Field field : fields) {
            // A separator goes before every field but the first, e.g. user_name with alias name
            // and age with none give "user_name AS name, age".
            if (sql.length() != 0) {
                sql.append(", ");
            }
            sql.append(field.getName());
            // A null or blank alias such as " " is left out, so the column keeps its own name.
            if (field.getAlias() != null && field.getAlias().trim().length() > 0) {
                sql.append(" AS ").append(field.getAlias());
            }
        }
        return sql.toString();
    }
}
