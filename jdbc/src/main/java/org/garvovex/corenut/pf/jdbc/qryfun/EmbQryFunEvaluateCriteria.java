/*
 * Embedded query function "EVALUATE" that evaluates a JEXL expression against the query's
 * parameters and returns the result. The whole argument text is kept as one parameter, and a fresh
 * engine compiles it. Every parameter binding becomes a JEXL variable, and a failure while
 * compiling or while evaluating is raised as a DaoException with its own code.
 */
package org.garvovex.corenut.pf.jdbc.qryfun;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.jexl2.Expression;
import org.apache.commons.jexl2.JexlContext;
import org.apache.commons.jexl2.JexlEngine;
import org.apache.commons.jexl2.MapContext;
import org.garvovex.corenut.commons.exception.ErrorCode;
import org.garvovex.corenut.pf.core.DaoException;
import org.garvovex.corenut.pf.core.EmbedQueryFunction;
import org.garvovex.corenut.pf.core.QryFunLexer;
import org.garvovex.corenut.pf.core.model.ParameterMap;

/**
 * 计算指定的表达式，并返回计算结果
 * 该嵌入查询函数需要有1个强制参数: 待计算的表达式，表达式中可引用查询参数，诸如：
 * <p/>
 * select ${example_table.*} from example_table,other_table where example_table.date_created between '2007-02-02' and '2007-02-22' and other_table.date_created > ${EVALUATE(lrtd+other_table.date_created)};
 *
 */
public class EmbQryFunEvaluateCriteria implements EmbedQueryFunction, QryFunLexer {
    public static enum EmbedQueryError {
        @ErrorCode(comment = "The isNull checking function needs 1 mandatory parameters!")
        LACK_OF_PARA,
        @ErrorCode(comment = "Constructing expression [%0%] failed!")
        EXPRESSION_IS_INVALID,
        @ErrorCode(comment = "Evaluating expression failed!")
        EVALUATING_FAILED
    }

    static final String FUN_NAME = "EVALUATE";

    @Override
    public List<String> decodeParameterList(String expression) {
        // Returns the expression as a single element without splitting it, so commas or operators
        // inside it never separate arguments.
        return Arrays.asList(new String[]{expression});
    }

    @Override
    public Object execute(List para, ParameterMap qryPara) throws DaoException {
        // Only the first argument is used, and any others are ignored.
        if (para == null || (para.isEmpty())) {
            throw new DaoException(EmbedQueryError.LACK_OF_PARA);
        }
        String evaluate_expression = (String) para.get(0);
        return evaluate(evaluate_expression, qryPara);
    }

    private Object evaluate(String expression, ParameterMap qryPara) {
        Expression e;
        try {
            // A new JexlEngine is built on every call, so nothing is cached between evaluations.
            // When compiling fails, the expression text becomes the error's message argument.
            JexlEngine engine = new JexlEngine();
            e = engine.createExpression(expression);
        } catch (Exception e1) {
            throw new DaoException(EmbedQueryError.EXPRESSION_IS_INVALID, e1, new Object[]{expression});
        }

        //set up the context by loading the variables
        JexlContext jc = new MapContext();
        // Each binding is set under its name, so with a bound to 2 the expression "a + 3"
        // evaluates to 5. A later binding with the same name replaces an earlier one in the
        // MapContext.
        for (Object aQryPara : qryPara) {
            ParameterMap.ParameterBinding paramBinding = (ParameterMap.ParameterBinding) aQryPara;
            jc.set(paramBinding.getParaName(), paramBinding.getValue());
        }
        try {
            return e.evaluate(jc);
        } catch (Exception e1) {
            throw new DaoException(EmbedQueryError.EVALUATING_FAILED, e1, new Object[0]);
        }
    }
}
