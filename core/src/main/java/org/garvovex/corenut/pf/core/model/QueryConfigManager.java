/*
 * Loads a DAO interface's query configuration from an XML resource, tags each query with the
 * operation type read from the annotation on the matching interface method, and caches the result
 * per interface name. loadDAOModel drives the steps in order: it checks the cache, parses through
 * loadConfigModels, builds a method-name-to-type map, assigns the types, and then gives every
 * query this manager's shared QueryContext before caching. Queries are looked up by id, falling
 * back to a variant for the current database type, and result processors are built from their
 * definitions on request.
 */
package org.garvovex.corenut.pf.core.model;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import javax.xml.transform.stream.StreamSource;

import org.garvovex.corenut.commons.devprocess.AccessRestriction;
import org.garvovex.corenut.commons.devprocess.CoverageMetric;
import org.garvovex.corenut.commons.exception.ErrorCode;
import org.garvovex.corenut.commons.xom.betwixt.XMLBeanReader;
import org.garvovex.corenut.pf.core.DaoConfigException;
import org.garvovex.corenut.pf.core.DataAccessObject;
import org.garvovex.corenut.pf.core.PersistAction;
import org.garvovex.corenut.pf.core.PiplelineFactory;
import org.garvovex.corenut.pf.core.ResultProcessor;
import org.garvovex.corenut.pf.core.annotation.DaoConfig;
import org.garvovex.corenut.pf.core.annotation.Delete;
import org.garvovex.corenut.pf.core.annotation.Insert;
import org.garvovex.corenut.pf.core.annotation.Save;
import org.garvovex.corenut.pf.core.annotation.Select;
import org.garvovex.corenut.pf.core.annotation.Update;
import org.garvovex.corenut.scm.support.ResourceContext;

@CoverageMetric(metric = CoverageMetric.Level.STRICT)
@AccessRestriction(pattern = "org.garvovex.corenut.pf.core")
public class QueryConfigManager {

    public static enum ConfigError {
        @ErrorCode(comment = "Can't load DAO configuration file [${1}]!")
        LOAD_CONFIG_FAIL,
        @ErrorCode(comment = "Method [${1}] hasn't valid annotation to indicate its type (such as Select, Update, Save, etc.)!")
        INVALID_QRY_TYPE,
        @ErrorCode(comment = "Query [${1}] is not defined in configuration file!")
        INVALID_QRY_ID,
        @ErrorCode(comment = "Query [${1}] can only be impelemented with one query language, multiple-language is illegal!")
        QRY_LANG_SPECIFIC,
        @ErrorCode(comment = "Query [${1}] is DB specific, and can't have DB independent definition!")
        QRY_DB_SPECIFIC
    }

    /**
     * Keyed by interface name through QueryConfigReference equality; as a WeakHashMap it drops an
     * entry once its key reference is no longer reachable elsewhere.
     */
    private static final Map<QueryConfigReference, QueryConfigManager> queryConfigMap =
            Collections.synchronizedMap(new WeakHashMap<QueryConfigReference, QueryConfigManager>());

    /**
     * configResource may be null, which falls back to the DaoConfig annotation or the default
     * path; the returned reference is always new but carries the cached or freshly built manager.
     */
    @AccessRestriction(pattern = "")
    public static QueryConfigReference loadDAOModel(Class<? extends DataAccessObject> daoInterf, String configResource) {
        QueryConfigReference ref = new QueryConfigReference(daoInterf.getName());
        QueryConfigManager qcm = queryConfigMap.get(ref);
        if (qcm != null) {
            ref.setQryConfigMgr(qcm);
            return ref;
        }
        try {
            qcm = loadConfigModels(daoInterf, configResource);
        } catch (IOException e) {
            throw new DaoConfigException(ConfigError.LOAD_CONFIG_FAIL, configResource);
        }
        Method[] methods = daoInterf.getMethods();
        // Keys are upper-cased method names, so overloads or names differing only in case share
        // one entry and the one put last wins.
        Map<String, QueryType> qryTypeMap = new HashMap<String, QueryType>(methods.length * 2);
        for (Method method : methods) {
            String mn = method.getName().toUpperCase();
            // Annotations are tried in the order Select, Insert, Update, Delete, Save, and the
            // first one present decides. auto picks the Obj variant, and otherwise batch picks the
            // Batch variant: for example @Insert(auto=false, batch=true) gives BatchInsert and
            // @Select(auto=true) gives SelectObj.
            if (method.getAnnotation(Select.class) != null) {
                qryTypeMap.put(mn, method.getAnnotation(Select.class).auto() ? QueryType.SelectObj : QueryType.Select);
            } else if (method.getAnnotation(Insert.class) != null) {
                if (!method.getAnnotation(Insert.class).auto())
                    qryTypeMap.put(mn, method.getAnnotation(Insert.class).batch() ? QueryType.BatchInsert : QueryType.Insert);
                else qryTypeMap.put(mn, QueryType.InsertObj);
            } else if (method.getAnnotation(Update.class) != null) {
                if (!method.getAnnotation(Update.class).auto())
                    qryTypeMap.put(mn, method.getAnnotation(Update.class).batch() ? QueryType.BatchUpdate : QueryType.Update);
                else qryTypeMap.put(mn, QueryType.UpdateObj);
            } else if (method.getAnnotation(Delete.class) != null) {
                if (!method.getAnnotation(Delete.class).auto())
                    qryTypeMap.put(mn, method.getAnnotation(Delete.class).batch() ? QueryType.BatchDelete : QueryType.Delete);
                else qryTypeMap.put(mn, QueryType.DeleteObj);
            } else {
                // Any interface method carrying none of the five annotations aborts the whole load
                // with INVALID_QRY_TYPE.
                if (method.getAnnotation(Save.class) != null) {
                    if (!method.getAnnotation(Save.class).auto())
                        qryTypeMap.put(mn, method.getAnnotation(Save.class).batch() ? QueryType.BatchSave : QueryType.Save);
                    else qryTypeMap.put(mn, QueryType.SaveObj);
                } else throw new DaoConfigException(ConfigError.INVALID_QRY_TYPE, method.getName());
            }
        }
        // The match is exact against upper-cased method names, for example findUser gives
        // FINDUSER; a query id with no matching method keeps the type the configuration gave it.
        for (Query qry : qcm.getQueries()) {
            QueryType qt = qryTypeMap.get(qry.getId());
            if (qt != null) qry.setType(qt);
        }
        // Contexts are assigned after types and before caching, so a cached manager's queries
        // already have theirs.
        qcm.promulgateContext();
        ref.setQryConfigMgr(qcm);
        queryConfigMap.put(ref, qcm);
        return ref;
    }

    /**
     * Resources are chosen in this order: an explicit configResource, then a non-blank DaoConfig
     * resource, then the interface path, so a.b.UserDao becomes a/b/UserDao.xml. A resource the
     * class loader cannot find throws LOAD_CONFIG_FAIL with the resolved name.
     */
    private static QueryConfigManager loadConfigModels(Class<? extends DataAccessObject> daoInterf,
                                                       String configResource) throws IOException {
        String res = null;
        if (configResource == null) {
            final DaoConfig config = daoInterf.getAnnotation(DaoConfig.class);
            res = (config == null) ? null : config.resource();
            //without a configured resource, fall back to the interface's path with an .xml suffix
            if (res == null || res.trim().length() == 0)
                res = daoInterf.getName().replace(".", "/") + ".xml";
        } else res = configResource;
        //load the resource through the class loader of the DAO interface
        InputStream is = daoInterf.getClassLoader().getResourceAsStream(res);
        if (is == null) throw new DaoConfigException(ConfigError.LOAD_CONFIG_FAIL, res);
        XMLBeanReader reader = new XMLBeanReader(QueryConfigManager.class);
        return (QueryConfigManager) reader.read(new StreamSource(is));
    }

    /**
     * DB-independent queries are keyed by id, and DB-specific ones by id, a slash and the DB type.
     */
    private Map<String, Query> queryMap = new HashMap<String, Query>();
    private Map<String, ResultProcessorDef> resProDefMap = new HashMap<String, ResultProcessorDef>();

    public Collection<Query> getQueries() {return queryMap.values();}

    /**
     * Upper-cases the id and tries the DB-independent key, then the key for the current resource
     * context's DB type; for example findUser tries FINDUSER, then FINDUSER/ plus that type. It
     * throws INVALID_QRY_ID rather than returning null.
     */
    public Query getQuery(String id) {
        String key = id.toUpperCase();
        Query qry = queryMap.get(key);
        if (qry == null)
            qry = queryMap.get(key + "/" + ResourceContext.getCurrentResourceCtx().getDBTypeIndicator().getDBType());
        if (qry == null) throw new DaoConfigException(ConfigError.INVALID_QRY_ID, key);
        return qry;
    }

    /**
     * A DB-independent query is refused if its plain id is taken, and a DB-specific one if a
     * DB-independent definition exists; a second definition for the same id and DB type replaces
     * the first.
     */
    public void addQuery(Query qc) {
        if (qc.getDbType() == null) {
            if (queryMap.containsKey(qc.getId()))
                throw new DaoConfigException(ConfigError.QRY_LANG_SPECIFIC, qc.getId());
            queryMap.put(qc.getId(), qc);
        } else {
            if (queryMap.containsKey(qc.getId()))
                throw new DaoConfigException(ConfigError.QRY_DB_SPECIFIC, qc.getId());
            queryMap.put(qc.getId() + "/" + qc.getDbType(), qc);
        }
    }

    public Collection<ResultProcessorDef> getResultProDefs() {
        return resProDefMap.values();
    }

    public void addResultProDef(ResultProcessorDef rpd) {
        resProDefMap.put(rpd.getId(), rpd);
    }

    /**
     * Trims and upper-cases the id like ResultProcessorDef.setId, so lookups ignore case and
     * surrounding spaces; an unknown id gives null.
     */
    ResultProcessorDef getResultProDef(String id) {
        return resProDefMap.get(id.trim().toUpperCase());
    }

    /**
     * There is one context per manager, shared by all its queries so they resolve sibling queries
     * and processors here.
     */
    private QueryContext context = new QueryContextImpl();

    private class QueryContextImpl implements QueryContext {

        public PersistAction getProcessorPipeline(String qryLang, String qryType, String dbType) {
            return PiplelineFactory.getPipeline(qryLang, qryType, dbType);
        }

        public Query getQueryCommand(String id) {
            return QueryConfigManager.this.getQuery(id);
        }

        /**
         * A null or unknown id yields null instead of an exception.
         */
        public ResultProcessor getResultProcessor(String id) {
            if (id == null) return null;
            String key = id.trim().toUpperCase();
            if (!QueryConfigManager.this.resProDefMap.containsKey(key)) return null;
            //a new ResultProcessor instance is created on each call
            return QueryConfigManager.this.resProDefMap.get(key).createResultProcessor();
        }
    }

    private void promulgateContext() {
        for (Query qc : getQueries()) {
            qc.setContext(context);
        }
    }
}
