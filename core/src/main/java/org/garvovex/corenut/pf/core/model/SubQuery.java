/*
 * Represents a reference from one query to another by id, resolved through a QueryContext,
 * together with a parameter mapping. Once the context is set, invoke runs the referenced query
 * with its own configured result processor. Lacking one, it uses a list-producing processor from
 * the factory for the query's language.
 */
package org.garvovex.corenut.pf.core.model;

import java.util.List;

import org.garvovex.corenut.commons.bean.InstanceFactory;
import org.garvovex.corenut.commons.devprocess.AccessRestriction;
import org.garvovex.corenut.commons.devprocess.CoverageMetric;
import org.garvovex.corenut.commons.exception.ErrorCode;
import org.garvovex.corenut.pf.core.DaoConfigException;
import org.garvovex.corenut.pf.core.ResultProcessor;
import org.garvovex.corenut.pf.core.ResultProcessorFactory;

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

    /**
     * Stored trimmed and upper-cased, matching the normalization that getQuery applies.
     */
    public void setQueryId(String queryId) {
        this.queryId = queryId.trim().toUpperCase();
    }

    public QueryContext getContext() {
        return context;
    }

    /**
     * setQueryId must be called first, since the check looks up the current id.
     */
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

    /**
     * Factories are found in every matching properties file on the classpath, and invoke looks
     * them up by query language.
     */
    private final static InstanceFactory<ResultProcessorFactory> resProFactory =
        new InstanceFactory<ResultProcessorFactory>(
            "classpath*:org/garvovex/corenut/pf/**/ResultProcessorFactory.properties",
            InstanceFactory.InstanceManage.REUSE_INSTANCE);

    /**
     * Run the sub query with its own result processor: the one of its resultProcessorId, else a raw row list
     */
    public Object invoke(ParameterMap paras, ResultProcessor resProcessor) {
        // Resolved again through the context on each call rather than cached.
        Query qry = getSubQueryCommand();
        ResultProcessor rp = qry.getResultProcessor();
        if (rp == null)
            rp = resProFactory.getInstance(qry.getQueryLanguage()).getResultProcessor(QueryType.Select, List.class, null);
        return qry.execute(paras, null, null, null, null, rp);
    }
}
