/*
 * Rewrites a batch statement for execution over many rows. Each #name# placeholder in the query
 * becomes a positional ?, and each non-null element of the List held as the parameter bean becomes
 * one row of values. The rows and the rewritten query then go to the next processor. Placeholder
 * names are collected once, in query order, so every row built from a bean holds its values in
 * that same order. Value lookup and function expressions come from
 * QueryParamBindDecorator.evaluateQryParaValue.
 */
package org.garvovex.corenut.pf.core;

import java.util.ArrayList;
import java.util.List;

import org.garvovex.corenut.commons.devprocess.AccessRestriction;
import org.garvovex.corenut.commons.devprocess.CoverageMetric;
import org.garvovex.corenut.commons.exception.ErrorCode;
import org.garvovex.corenut.pf.core.model.ParameterMap;

@AccessRestriction(pattern="org.garvovex.corenut.pf")
@CoverageMetric(metric=CoverageMetric.Level.STRICT)
public class QueryParamBatchBindDecorator extends QueryParamBindDecorator{
	public enum ParaError {
		@ErrorCode(comment="Batch CUD operation can only accept one List parameter!") 
		INVALID_PRAR,
	};
	
	public QueryParamBatchBindDecorator(String queryLanguage, String dbType, QueryProcessor nextProcessor) {
		super(queryLanguage, dbType, nextProcessor);
	}
	
	@Override
	public void processQuery(String query, ParameterMap paras,
			GroupOption groupOption, OrderOption orderOption,
			PageOption pageOption, ResultProcessor resProcessor) throws DaoException {
		
		// A map with named bindings but no bean is rejected: batch values must arrive as one List
		// set as the parameter bean.
		if(paras.getParaBean() == null && paras.size() > 0) {
			throw new DaoException(ParaError.INVALID_PRAR);
		}

		boolean has_namepara = query.indexOf('#') >= 0;
		if(paras.getParaBean() == null && !has_namepara) {
			getNextProcessor().processQuery(query,paras,groupOption,orderOption,pageOption, resProcessor);
			return;			
		}
		
		List<String> dqry_para_list = new ArrayList<String>();
		StringBuffer new_qry = new StringBuffer(query);
		if(has_namepara) {
			// Scans pairs of # marks, and an unpaired trailing # ends the scan and stays in the
			// text. Example: SET a=#x# WHERE id=#id# becomes SET a=? WHERE id=? with names [x,
			// id].
			for(int dqry_sidx=0,dqry_eidx; dqry_sidx<new_qry.length();) {
				dqry_sidx = new_qry.indexOf("#",dqry_sidx);
				if(dqry_sidx < 0) break;
				dqry_eidx = new_qry.indexOf("#", dqry_sidx+1);
				if(dqry_eidx < 0) break;
				String dqry_para = new_qry.substring(dqry_sidx+1, dqry_eidx);
				dqry_para_list.add(dqry_para);
				new_qry.replace(dqry_sidx, dqry_eidx+1, "?");
			}
		}
		
		List values = (List)paras.getParaBean();
		ParameterMap act_bind_qry_para = new ParameterMap();
		for(Object value: values){
			// Null elements add no row. A List element is taken as an already ordered row; any
			// other element is wrapped as a bean map and read by placeholder name.
			if(value == null) continue;
			List row;
			if(value instanceof List) 
				row = (List)value;
			else {
				row = new ArrayList(dqry_para_list.size());
				ParameterMap para_map = new ParameterMap(value);
				for(String qry_para : dqry_para_list) 
					row.add(evaluateQryParaValue(qry_para, para_map));
			}
			act_bind_qry_para.add(row);
		}
		
		getNextProcessor().processQuery(new_qry.toString(), act_bind_qry_para, groupOption, orderOption, pageOption, resProcessor);
		return;
	}
	
}
