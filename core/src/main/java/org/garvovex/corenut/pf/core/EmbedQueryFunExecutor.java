/*
 * Evaluates embedded query function expressions of the form NAME(params) or NAME(params){script}.
 * The text in the parentheses is split into parameter names. A script block is run as JEXL with
 * each named parameter bound from the ParameterMap. Without a block, an EmbedQueryFunction is
 * found by query language, upper-cased name and DB type in a factory that caches by key, and then
 * called. One shared instance is used, whose only state is the static function factory.
 */
package org.garvovex.corenut.pf.core;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.jexl2.JexlContext;
import org.apache.commons.jexl2.JexlEngine;
import org.apache.commons.jexl2.MapContext;
import org.apache.commons.jexl2.Script;
import org.garvovex.corenut.commons.bean.InstanceFactory;
import org.garvovex.corenut.commons.devprocess.AccessRestriction;
import org.garvovex.corenut.commons.devprocess.CoverageMetric;
import org.garvovex.corenut.commons.exception.ErrorCode;
import org.garvovex.corenut.pf.core.model.ParameterMap;

/**
 * Embedded query function executor
 *
 */
@AccessRestriction(pattern = "org.garvovex.corenut.pf")
@CoverageMetric(metric = CoverageMetric.Level.STRICT)
public class EmbedQueryFunExecutor {

    private static enum QueryFunError {
        @ErrorCode(comment = "The function expression [ ${1} ] is invalid!")
        INVALID_FUN_EXP,
        @ErrorCode(comment = "Function ${1} not defined!")
        FUN_NOT_DEF,
        @ErrorCode(comment = "Embedded dynamic query script lack of right block bracket } :\n  ${1}")
        SCRIPT_LACK_OF_RB,
        @ErrorCode(comment = "Evaluate the JEXL script failure: ${1}")
        EVALUATE_FAILURE
    }

    private static final List<String> EMPTY_LIST = new ArrayList<String>(0);

    private EmbedQueryFunExecutor() {
    }

    /**
     * Eagerly created and returned by getEmbedQryFunExecutor; the private constructor keeps it the
     * only instance.
     */
    private static final EmbedQueryFunExecutor embedQryFunExecutor = new EmbedQueryFunExecutor();

    /**
     * Get the registered query function executor
     *
     * @return The singleton embedded function executor
     */
    public static EmbedQueryFunExecutor getEmbedQryFunExecutor() {
        return embedQryFunExecutor;
    }

    private final static InstanceFactory<EmbedQueryFunction> embFunFactory =
            new InstanceFactory<EmbedQueryFunction>(
                    "classpath*:org/garvovex/corenut/pf/**/EmbedQueryFunExecutor.properties",
                    InstanceFactory.InstanceManage.CACHE_BY_KEY);

    /**
     * Execute the function according to the function name and parameter value
     *
     * @param qryLanguage Query language
     * @param dbType      DB type
     * @param expression  The expression of function
     * @param paraVal     The parameter value
     * @return The result of the function
     * @throws DaoException
     */
    @SuppressWarnings("unchecked")
    public Object execute(String qryLanguage, String dbType, String expression, ParameterMap paraVal) throws DaoException {
        Object res;
        // For example, in "inList(a, b)" left_p is 6 and right_p is 11, giving the name "INLIST"
        // and the names ["a", "b"]. In "f(x){ x + 1 }" left_p is 1, the '{' is at 4 and right_p is
        // 3, giving the name list ["x"] and the script " x + 1 ".
        int left_p = expression.indexOf('(');
        int left_block_bracket = expression.indexOf('{');
        // the parameter list of a script function ends before its script block
        int right_p = left_block_bracket > 0 ? expression.lastIndexOf(')', left_block_bracket) : expression.lastIndexOf(')');
        // A name of at least one character before '(' and a closing ')' are required; for example,
        // "(a)" or "f(a" fail with INVALID_FUN_EXP.
        if (left_p >= 1 && right_p >= 0) {
            String para_exp = expression.substring(left_p + 1, right_p);
            List<String> para_name_list = decodeParaNameList(para_exp);
            // Upper-casing makes the function lookup ignore the case of the name.
            String fun_name = expression.substring(0, left_p).trim().toUpperCase();
            if (left_block_bracket > 0) {
                return evaluateScript(expression, left_block_bracket, para_name_list, paraVal);
            } else {
                EmbedQueryFunction fun = embFunFactory.getInstance(qryLanguage, fun_name, dbType);
                if (fun == null) {
                    throw new DaoException(QueryFunError.FUN_NOT_DEF, fun_name);
                }
                // Functions that are QryFunLexer parse the raw parameter text themselves; all
                // others receive the trimmed comma-split names.
                res = fun.execute(fun instanceof QryFunLexer ?
                        ((QryFunLexer) fun).decodeParameterList(para_exp) : para_name_list, paraVal);
            }
        } else {
            throw new DaoException(QueryFunError.INVALID_FUN_EXP, expression);
        }
        return res;
    }

    private List<String> decodeParaNameList(String para_exp) {
        List<String> paraList;
        String para = para_exp.trim();
        if (para.length() == 0) {
            // Blank parameter text, as in "NOW()", yields the shared empty list.
            paraList = EMPTY_LIST;
        } else {
            paraList = new ArrayList<String>();
            // The split ignores parentheses, so "g(a,b)" becomes ["g(a", "b)"].
            for (String para_name : para.split(",")) {
                paraList.add(para_name.trim());
            }
        }
        return paraList;
    }

    private Object evaluateScript(String expression, int left_block_bracket, List<String> paraNameList, ParameterMap paraVal) {
        int right_block_bracket = expression.lastIndexOf('}');
        // A missing '}' (index -1) or one that lies before the '{' fails with SCRIPT_LACK_OF_RB.
        if (left_block_bracket > right_block_bracket) {
            throw new DaoException(QueryFunError.SCRIPT_LACK_OF_RB, expression);
        }
        String jexlExp = expression.substring(left_block_bracket + 1, right_block_bracket);
        Object o;
        try {
            // A new engine and context are made for each evaluation, and only the names in the
            // parameter list are visible to the script.
            JexlEngine engine = new JexlEngine();
            Script s = engine.createScript(jexlExp);
            JexlContext jc = new MapContext();
            for (String para_name : paraNameList) {
                jc.set(para_name, paraVal.get(para_name));
            }
            o = s.execute(jc);
        } catch (Exception e) {
            // Any failure in parsing or running the script is wrapped with the script text.
            throw new DaoException(QueryFunError.EVALUATE_FAILURE, e, jexlExp);
        }
        return o;
    }

}
