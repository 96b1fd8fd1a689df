/*
 * Replaces each #name# placeholder in a query with a positional ? and collects the matching
 * values, in placeholder order, into a new ParameterMap. That map and the rewritten query go to
 * the next processor in the chain. A placeholder containing a parenthesis is run as an embedded
 * function through EmbedQueryFunExecutor, using this decorator's query language and database type.
 * Any other placeholder is read from the caller's map by name. Sub-queries are carried over from
 * the incoming map.
 */
package org.garvovex.corenut.pf.core;

import org.garvovex.corenut.commons.devprocess.AccessRestriction;
import org.garvovex.corenut.commons.devprocess.CoverageMetric;
import org.garvovex.corenut.commons.exception.ErrorCode;
import org.garvovex.corenut.pf.core.model.ParameterMap;

@AccessRestriction(pattern="org.garvovex.corenut.pf")
@CoverageMetric(metric=CoverageMetric.Level.STRICT)
public class QueryParamBindDecorator extends QueryProcessor{
	public enum QryParaBindError {
		@ErrorCode(comment = "Parameter of decorator can't be null!")
		INVALID_PARA,
	};
	
	private String queryLanguage;
	private String dbType;
	
	public QueryParamBindDecorator(String queryLanguage, String dbType, PersistAction nextProcessor) {
		super(nextProcessor);
		// The chain needs a successor; the check runs after super because the super call must come
		// first.
		if(nextProcessor == null)
			throw new DaoException(QryParaBindError.INVALID_PARA);
		this.queryLanguage = queryLanguage;
		this.dbType = dbType;
	}
	
	@Override
	public void processQuery(String query, ParameterMap values,
			GroupOption groupOption, OrderOption orderOption,
			PageOption pageOption, ResultProcessor resProcessor) throws DaoException {
		
		ParameterMap act_bind_qry_para = new ParameterMap();
		if(values != null) act_bind_qry_para.setSubQuerys(values.getSubQuerys());
		if(values != null && query.indexOf('#') >= 0) {

			int dqry_sidx = 0, dqry_eidx;
			StringBuffer new_qry = new StringBuffer(query);
			
			for(;dqry_sidx < new_qry.length();) {
				dqry_sidx = new_qry.indexOf("#", dqry_sidx);
				if(dqry_sidx < 0) break;
				dqry_eidx = new_qry.indexOf("#", dqry_sidx+1);
				if(dqry_eidx < 0) break;
				String dqry_para = new_qry.substring(dqry_sidx+1, dqry_eidx);
				// Example: WHERE id=#id# with id bound to 7 yields WHERE id=? and one positional
				// value 7.
				Object val = evaluateQryParaValue(dqry_para, values);
				act_bind_qry_para.add(val);
				new_qry.replace(dqry_sidx, dqry_eidx+1, "?");
			}	
			
			getNextProcessor().processQuery(new_qry.toString(), act_bind_qry_para, groupOption, orderOption, pageOption, resProcessor);
			return;
		}
		
		// Reached when values are null or the query holds no #: the query goes on unchanged with
		// an empty binding list.
		getNextProcessor().processQuery(query, act_bind_qry_para, groupOption,orderOption,pageOption, resProcessor);
	}
	
	private boolean isFunctionExp(String dqry) {
		return dqry.indexOf('(') >= 0;
	}
	
	protected Object evaluateQryParaValue(String qryPara, ParameterMap paraValMap) {
		Object val;
		if(!isFunctionExp(qryPara)) // not a expression 
			val = paraValMap.get(qryPara);
		else 
			val = EmbedQueryFunExecutor.getEmbedQryFunExecutor().execute(queryLanguage, dbType, qryPara, paraValMap);
		
		return val;
	}
}
