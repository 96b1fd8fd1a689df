package org.garvovex.corenut.pf.core;

import org.garvovex.corenut.commons.devprocess.AccessRestriction;
import org.garvovex.corenut.commons.devprocess.CoverageMetric;
import org.garvovex.corenut.commons.exception.ErrorCode;
import org.garvovex.corenut.pf.core.model.ParameterMap;

/**
 *Dynamic query decorator
 */
@AccessRestriction(pattern = "org.garvovex.corenut.pf")
@CoverageMetric(metric = CoverageMetric.Level.STRICT)
public class DynamicQueryDecorator extends QueryProcessor {
	/**
	 * Replaces each $...$ segment of the query before passing it on. A $name$ segment becomes the
	 * parameter's value, and a $fun(...)$ segment becomes an embedded function's result.
	 */
	private static final String DYNAMIC_QRY_DELIMITER = "$";
	private String queryLanguage;
	private String dbType;


	/**
	 * Error enum for the class
	 *
	 *
	 */
	public static enum DynamicQueryError {
		@ErrorCode(comment="Parameter of decorator can't be null!")
		INVALID_PARA;
	}

	/**
	 * Construct dynamic query processor
	 * @param queryLanguage Query language
	 * @param dbType DB Type
	 * @param next Query processor for next executor
	 */
	public DynamicQueryDecorator(String queryLanguage, String dbType, PersistAction next) {
		super(next);
		this.queryLanguage = queryLanguage;
		this.dbType = dbType;
	}

	/**
	 * Execute the query with the parameter list
	 * @param query The query to be executed
	 * @param values The parameter value list
	 * @param groupOption The option to get data with group by
	 * @param orderOption The option to get data with order
	 * @param pageOption The option to get data with paging
	 * @param resProcessor The processor to process the returned data
	 * @exception DaoException
	 */
	public void processQuery(String query, ParameterMap values,
			GroupOption groupOption, OrderOption orderOption, PageOption pageOption,
			ResultProcessor resProcessor) throws DaoException {
		String new_qry = parseDynamicQry(values, query);
        if (isDynamicInsertOrUpdateSQL(query)) {
            new_qry = processDynamicInsertOrUpdateSQL(new_qry);
        }
		getNextProcessor().processQuery(new_qry, values, groupOption, orderOption, pageOption, resProcessor);
	}


	/**
	 * Deal the dynamic query.
	 * @param para_val
	 * @param query
	 * @return
	 */
	private String parseDynamicQry(ParameterMap para_val, String query) {
		// For example, "WHERE id = $id$" with id 5 becomes "WHERE id = 5". After each replacement
		// the scan resumes at the start of the inserted text, so inserted text holding a $ pair is
		// expanded in turn. The loops end only when a search finds no further pair.
		StringBuffer new_qry = new StringBuffer(query);
		int dqry_sidx = 0;
		while(dqry_sidx >= 0) {
			dqry_sidx = 0;
			while(dqry_sidx < new_qry.length()) {
				dqry_sidx = new_qry.indexOf(DYNAMIC_QRY_DELIMITER, dqry_sidx);
				if(dqry_sidx < 0){
					dqry_sidx = -1;
					break;
				}
				// The closing delimiter is searched for after a function's balanced parentheses,
				// so a $ inside its arguments or script does not end the segment.
				int dqry_eidx = new_qry.indexOf(DYNAMIC_QRY_DELIMITER,
						getDynamicQryDelimiterfromIdx(new_qry.toString(), dqry_sidx));
				if(dqry_eidx < 0){
					dqry_sidx = -1;
					break;
				}
				String dqry_para = new_qry.substring(dqry_sidx + 1, dqry_eidx);
				String dqry = getDynamicQuery(dqry_para, para_val);
				new_qry.replace(dqry_sidx, dqry_eidx + 1, dqry);
			}
		}
		return new_qry.toString();
	}

	/**
	 * Retrieve the index after the parenthesised expression following the "$" delimiter
	 * at the given index, from which the closing delimiter is searched
	 * @param sqlStr
	 * @param dqry_sidx
	 * @return
	 */
	private int getDynamicQryDelimiterfromIdx(String sqlStr, int dqry_sidx) {
		// With no "(" before the next "$", the segment is a plain parameter. Otherwise nesting is
		// counted from the first "(": for "$f(a,(b))$" at 0 this returns 9, the closing "$".
		// Unbalanced parentheses return the text length, so no closing delimiter is found.
		int pqry_sidx = sqlStr.indexOf("(", dqry_sidx + 1);
		int next_delimiter = sqlStr.indexOf(DYNAMIC_QRY_DELIMITER, dqry_sidx + 1);
		if (pqry_sidx < 0 || next_delimiter < pqry_sidx) {
			return dqry_sidx + 1; // a parameter such as $name$, not a function call
		}
		int count = 1;
		int fromIdx = pqry_sidx + 1;
		while (count != 0  &&  fromIdx < sqlStr.length()) {
			if (sqlStr.charAt(fromIdx) == '(') {
				count++;
			}
			if (sqlStr.charAt(fromIdx) == ')') {
				count--;
			}
			fromIdx++;
		}
		return fromIdx;
	}

	/**
     * Is the query a dynamic insert or update sql
     * @param query : sql text
     * @return : if the query a dynamic insert or update sql, return true; otherwise, return false
     */
    private boolean isDynamicInsertOrUpdateSQL(String query) {
        // Keywords match case-insensitively anywhere in the text. For INSERT the $ is looked for
        // before the first ")", the column list. Otherwise it is looked for before WHERE, or in
        // the whole text when there is no WHERE.
        String tmpStr = query.toUpperCase();
        if (tmpStr.indexOf("INSERT") == -1 && tmpStr.indexOf("UPDATE") == -1) {
            return false;
        }
        String subStr = null;
        if (tmpStr.indexOf("INSERT") != -1) {
            subStr = textBefore(tmpStr, tmpStr.indexOf(")"));
        } else {
            subStr = textBefore(tmpStr, tmpStr.indexOf("WHERE"));
        }

        if (subStr.indexOf(DYNAMIC_QRY_DELIMITER) != -1) {
            return true;
        }
        return false;
    }

    /**
     * Process dynamic insert or update sql
     * @param new_qry : repaced sql
     * @return
     */
    private String processDynamicInsertOrUpdateSQL(String new_qry) {
        // An item that expands to nothing leaves a trailing comma. With c and d empty, "INSERT
        // INTO t (a, $c$) VALUES (?, $d$)" first has its column list fixed. The prefix is then
        // recomputed on the changed text, since the deletion shifted indexes, and the values list
        // before the last ")" is fixed.
        StringBuffer sb = new StringBuffer(new_qry);
        String tmpStr = new_qry.toUpperCase();
        String subStr = null;
        if (tmpStr.indexOf("INSERT") != -1) {
            subStr = textBefore(tmpStr, tmpStr.indexOf(")"));
            removeRedundantComma(sb, subStr);
            tmpStr = sb.toString().toUpperCase();
            subStr = textBefore(tmpStr, tmpStr.lastIndexOf(")"));
        } else {
            subStr = textBefore(tmpStr, tmpStr.indexOf("WHERE"));
        }
        removeRedundantComma(sb, subStr);
        return sb.toString();
    }

    /**
     * The text before the marker's index, or the whole text where the marker is absent (index -1)
     */
    private String textBefore(String text, int index) {
        return index < 0 ? text : text.substring(0, index);
    }

    private void removeRedundantComma(StringBuffer sb, String subStr) {
        int index = getRedundantCommaIndex(subStr);
        // Removes at most one comma per call, and only when it is the last non-blank character.
        if (sb.charAt(index) == ',') {
            sb.deleteCharAt(index);
        }
    }

    /**
     * get index of redundant comma in sql text
     * @param sqlStr
     * @return
     */
    private int getRedundantCommaIndex(String sqlStr) {
        // Counts trailing spaces, tabs, CR and LF, so "A, B,  \n" gives 4, the final comma.
        int count = 0;
        for (int i = sqlStr.length() - 1; i > 0; i--) {
            if (sqlStr.charAt(i) == ' ' || sqlStr.charAt(i) == '\t'
                || sqlStr.charAt(i) == '\r' || sqlStr.charAt(i) == '\n') {
                count++;
            } else {
                break;
            }
        }
        return sqlStr.length() - count - 1;
    }


	/**
	 * Is the expression an embedded query function call
	 * @param dqry
	 * @return
	 */
	protected boolean isFunctionExp(String dqry) {
		return dqry.indexOf('(') >= 0;
	}

	/**
	 * Get the node's query
	 * @param qryPara The query expression
	 * @param paraVals The parameter values attached to the query
	 * @return
	 * @throws DaoException
	 */
	protected String getDynamicQuery(String qryPara, ParameterMap paraVals) throws DaoException {
		Object val;
		if(!isFunctionExp(qryPara)) {
			val = paraVals.get(qryPara);
		} else {
			val = EmbedQueryFunExecutor.getEmbedQryFunExecutor().execute(queryLanguage, dbType,
						qryPara, paraVals);
		}
		// A null value expands to empty text; any other value expands to its toString().
		return val == null? "": val.toString();
	}
}
