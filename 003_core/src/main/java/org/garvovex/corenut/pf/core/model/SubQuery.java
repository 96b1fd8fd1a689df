package org.garvovex.corenut.pf.core.model;

import org.garvovex.corenut.commons.devprocess.AccessRestriction;
import org.garvovex.corenut.commons.devprocess.CoverageMetric;
import org.garvovex.corenut.commons.exception.ErrorCode;
import org.garvovex.corenut.pf.core.DaoConfigException;
import org.garvovex.corenut.pf.core.ResultProcessor;

@AccessRestriction(pattern = "org.garvovex.corenut.pf")
@CoverageMetric(metric = CoverageMetric.Level.STRICT)
public class SubQuery {

    public static enum SubQueryError {
        @ErrorCode(comment = "Specific query [${1}] is not defined, invalid sub query id!")
        QRY_NOT_DEF,
    }

    private String queryId;
    private QueryContext context;
    private SubQueryParaDef subQryParaDef;

    public String getQueryId() {
        return queryId;
    }

    public void setQueryId(String queryId) {
        this.queryId = queryId.trim().toUpperCase();
    }

    public QueryContext getContext() {
        return context;
    }

    public void setContext(QueryContext context) {
        this.context = context;
        //the referenced sub query must be resolvable through the new context
        if (getSubQueryCommand() == null)
            throw new DaoConfigException(SubQueryError.QRY_NOT_DEF, getQueryId());
    }

    public Query getSubQueryCommand() {
        return context.getQueryCommand(getQueryId());
    }

    public SubQueryParaDef getSubQryParaDef() {
        return subQryParaDef;
    }

    public void setSubQryParaDef(SubQueryParaDef subQryParaDef) {
        this.subQryParaDef = subQryParaDef;
    }

    public Object invoke(ParameterMap paras, ResultProcessor resProcessor) {
        return getSubQueryCommand().execute(paras, null, null, null, null, resProcessor);
    }
}
