/*
 * Describes one configured query and runs it through a processor pipeline chosen by query
 * language, query type and database type. setDialect splits the dialect into language and database
 * type, and setContext then resolves the pipeline. So the dialect and type must be set before the
 * context, and the context before execute. execute prepares the parameter map and optionally
 * prefixes a field-list SELECT. It then passes everything down the pipeline and returns what the
 * result processor collected.
 */
package org.garvovex.corenut.pf.core.model;

import java.util.ArrayList;
import java.util.List;

import org.garvovex.corenut.commons.devprocess.AccessRestriction;
import org.garvovex.corenut.commons.devprocess.CoverageMetric;
import org.garvovex.corenut.commons.exception.ErrorCode;
import org.garvovex.corenut.pf.core.DaoConfigException;
import org.garvovex.corenut.pf.core.DaoException;
import org.garvovex.corenut.pf.core.FieldList;
import org.garvovex.corenut.pf.core.GroupOption;
import org.garvovex.corenut.pf.core.OrderOption;
import org.garvovex.corenut.pf.core.PageOption;
import org.garvovex.corenut.pf.core.PersistAction;
import org.garvovex.corenut.pf.core.ResultProcessor;

@AccessRestriction(pattern="org.garvovex.corenut.pf.core")
@CoverageMetric(metric=CoverageMetric.Level.STRICT)
public class Query {
	public enum QueryCmdError {
		@ErrorCode(comment="Invalid query dialect [${1}], can't load pipleline for it!")
		INVALID_DIALECT,
	};
	
	private String id;
	private QueryType type=QueryType.Select;
	private String dialect;
	private String queryLanguage;
	private String dbType;
	private String resultProcessorId;
	private String query;
	private List<SubQuery> subQuerys = new ArrayList<SubQuery>(5);
	
	private QueryContext context;
	public Query() {
		super();
	}
	
	public String getDialect() {
		return dialect;
	}
	public void setDialect(String dialect) {
		this.dialect = dialect;		
		// Example: "sql/oracle" gives language "sql" and type "ORACLE"; "sql" alone gives a null
		// database type.
		int d = dialect.indexOf('/');
		if(d < 0) {
			queryLanguage = dialect;
			dbType = null;
		}else {
			queryLanguage = dialect.substring(0,d);
			dbType = dialect.substring(d+1).toUpperCase();
		}
	}
	
	public String getQueryLanguage() {
		return queryLanguage;
	}

	public String getDbType() {
		return dbType;
	}

	public String getId() {
		return id;
	}
	public void setId(String id) {
		// Ids are normalised, so " findUser " is stored as FINDUSER.
		this.id = id.trim().toUpperCase();
	}
	public QueryType getType() {
		return type;
	}
	public void setType(QueryType type) {
		this.type = type;
	}
	
	public String getResultProcessorId() {
		return resultProcessorId;
	}
	public void setResultProcessorId(String resultProcessorId) {
		this.resultProcessorId = resultProcessorId;
	}	
	
	public String getQuery() {
		return query;
	}
	public void setQuery(String query) {
		this.query = query;
	}		
	
	public List<SubQuery> getSubQuerys() {
		return subQuerys;
	}
	public void addSubQuery(SubQuery subQry) {
		this.subQuerys.add(subQry);
	}
	
	public QueryContext getContext() {
		return context;
	}
	public void setContext(QueryContext context) {
		this.context = context;
		// Fails at configuration time when the context has no pipeline for this dialect and type,
		// before sub-queries receive the context.
		if(this.getProcessorPipeline() == null)
			throw new DaoConfigException(QueryCmdError.INVALID_DIALECT, new Object[]{this.getDialect()});
		for(SubQuery sq : this.getSubQuerys())
			sq.setContext(context);
	}
	
	public Object execute(ParameterMap paraValues,PageOption pageOption,GroupOption groupOption,
			OrderOption orderOption,FieldList fieldList, ResultProcessor processor)
			throws DaoException {
		PersistAction pipe_line = this.getProcessorPipeline();
		String query = this.getQuery();
		if (paraValues == ParameterMap.EMPTY_PARA) paraValues = new ParameterMap(); // the shared empty map stays empty
		// The caller's map is changed in place: its sub-query list is replaced by this query's
		// list.
		paraValues.setSubQuerys(this.getSubQuerys());
		if (fieldList != null) {
			// The field list is bound under the name fields for the selectFields expression
			// prefixed to the query; put throws if paraValues wraps a bean.
			query = "SELECT $selectFields(fields)$ " + query;
			paraValues.put("fields", fieldList, FieldList.class);
		}
		pipe_line.processQuery(query, paraValues, groupOption, orderOption, pageOption, processor);
		// The pipeline returns nothing; the result is whatever the processor accumulated during
		// the call.
		return processor.getResult();
	}
	
	public ResultProcessor getResultProcessor() {
		return this.getContext().getResultProcessor(this.getResultProcessorId());
	}
	
	private PersistAction getProcessorPipeline() {
		// The type's string form is upper-cased before the lookup.
		return this.getContext().getProcessorPipeline(this.getQueryLanguage(),this.getType().toString().toUpperCase(),this.getDbType());
	}
}
