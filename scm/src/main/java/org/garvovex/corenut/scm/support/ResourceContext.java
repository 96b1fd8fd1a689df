/*
 * Holds per-thread database resources, grouped by data source name. Each thread keeps a stack of
 * pools, and each pool maps a data source URI to named ManagedResource entries; only the top pool
 * is read or written. Callers push a pool with allocateResourcePool before building or fetching a
 * context, call release to close the top pool's resources, then destroyResourcePool to pop it. The
 * current context sits in a separate thread local, so it outlives pool pushes and pops.
 */
package org.garvovex.corenut.scm.support;

import java.sql.Connection;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.garvovex.corenut.commons.devprocess.AccessRestriction;
import org.garvovex.corenut.commons.exception.ErrorCode;

/**
 * The <code>ResourceContext</code> instance is kept in thread local storage.
 * <br/>Each instance will provide information of spring datasource bean uri, and also Log instance.
 * <br/>The <code>ResourceContext</code> instance also acts as a collection of resources that are composed of
 * ManagedResource instances
 */
@SuppressWarnings(value = "unchecked")
public final class ResourceContext implements Cloneable {

    /**
     * When a connection cannot be retrieved
     *
     */
    public enum ConnectionError {
        @ErrorCode(comment = "Fail to retrieve connection from data source [${1}]!")
        GET_CONNECTION_FAIL
    }

    // local context manage
    private static class LocalResourcePool extends
            ThreadLocal<Stack<Map<String, Map<String, ManagedResource>>>> {

        /**
         * Each thread starts with its own empty stack, so peek before the first
         * allocateResourcePool throws EmptyStackException.
         */
        @Override
        protected Stack initialValue() {
            return new Stack();
        }
    }

    private static class CurrentResourceCtx extends ThreadLocal<ResourceContext> {
    }

    private static final LocalResourcePool localResourcePool = new LocalResourcePool();

    private static final CurrentResourceCtx currentResourceCtx = new CurrentResourceCtx();

    /**
     * Lazily builds a context for the default data source with no logger or DAO class; a pool must
     * already be on the stack because the constructor writes to it.
     */
    public static ResourceContext getCurrentResourceCtx() {
        if (currentResourceCtx.get() == null) {
            currentResourceCtx.set(new ResourceContext("", null, null));
        }
        return currentResourceCtx.get();
    }

    public static void setCurrentResourceCtx(String dataSource, Log logger, Class daoIntf) {
        currentResourceCtx.set(new ResourceContext(dataSource, logger, daoIntf));
    }

    public static Map<String, Map<String, ManagedResource>> getCurrentLocalResourcePool(){        
        return localResourcePool.get().peek();
    }

    @AccessRestriction(pattern = "..")
    private static Stack getLocalResourcePoolStack() {
        return localResourcePool.get();
    }

    public static void allocateResourcePool(){
        getLocalResourcePoolStack().push(new ConcurrentHashMap<String, Map<String, ManagedResource>>());
    }
    
    public static void destroyResourcePool(){
        // Only removes the top pool and closes nothing, so release is called first to close its
        // resources.
        getLocalResourcePoolStack().pop();
    }
    
    // data platform vendor indicator
    private static final Map<String, DBPlatformIndicator> dbTypeMap = new ConcurrentHashMap<String, DBPlatformIndicator>();

    public static final String DEFAULT_DATASOURCE = "SYSTEM_DATASOURCE";

    public static final String DBCONNECTION = "DBConnection";

    private String dataSourceURI = DEFAULT_DATASOURCE;

    private Class daoIntf;

    private Log logger;

    private ResourceContext(String dataSource,
                    Log logger, Class daoIntf) {
        if (dataSource != null && !"".equals(dataSource)) {
            this.dataSourceURI = dataSource;
        } else {
            this.dataSourceURI = DEFAULT_DATASOURCE;
        }
        this.daoIntf = daoIntf;
        this.logger = logger;
        // Adds an empty resource map for this URI to the top pool unless one exists; an existing
        // map, with any cached connection, is kept.
        if (!getCurrentLocalResourcePool().containsKey(getDataSourceURI())) {
            getCurrentLocalResourcePool().put(getDataSourceURI(), new HashMap<String, ManagedResource>());
        }
    }

    public Connection getConnection() {
        // Reuses the connection cached for this URI in the top pool, so repeated calls share one
        // connection until release empties the map. The lookup needs this URI's entry in the
        // current top pool, which the constructor adds only to the pool on top at that time.
        ManagedResource mr =
                getCurrentLocalResourcePool().get(getDataSourceURI()).get(DBCONNECTION);        
        if(mr != null ) return (Connection)mr.getResource();
        
        ManagedConnection mconn = new ManagedConnection();
        getCurrentLocalResourcePool().get(getDataSourceURI()).put(DBCONNECTION, mconn);
        
        return mconn.getResource();
    }

    public String getDataSourceURI() {
        return dataSourceURI;
    }

    public Log getLogger() {
        return logger;
    }

    public Class getDaoClass() {
        return daoIntf;
    }

    public DataSource getDataSource() {
        DataSource datasource;
        // The match ignores case, so "system_datasource" also uses the SystemDataAccess data
        // source; any other URI is fetched as a global bean of that name.
        if (this.dataSourceURI.equalsIgnoreCase(DEFAULT_DATASOURCE)) {
            SystemDataAccess sda =
                    ServiceContext.getSystemGlobalFactory(SystemDataAccess.class);
            datasource = sda.getSysDataSource();
        }
        else {
            datasource = (DataSource) ExtendBeanFactory.getSystemGlobeBean(
                            this.getDataSourceURI());
        }
        return datasource;
    }

    public DBPlatformIndicator getDBTypeIndicator() {
        // dbTypeMap is static and shared by all threads; the first call for a URI builds the
        // indicator from this thread's connection, and later calls reuse it.
        DBPlatformIndicator indicator = dbTypeMap.get(getDataSourceURI());
        if (indicator == null) {
            indicator = new DBPlatformIndicator(getConnection());
            dbTypeMap.put(getDataSourceURI(), indicator);
        }
        return indicator;
    }

    public static void release() {        
        Stack<Map<String, Map<String, ManagedResource>>> 
            res_pool_stack = getLocalResourcePoolStack();
        
        if(res_pool_stack.isEmpty()) return;
        
        Map<String, Map<String, ManagedResource>> res_pool = res_pool_stack.peek();
        
        // Closes and clears every URI's map in the top pool but keeps the keys and the pool, so a
        // later getConnection in the same pool opens a fresh connection.
        for (Map<String, ManagedResource> res_map : res_pool.values()){
            if( res_map != null ) {                
                closeResources(res_map);
                res_map.clear();
            }
        }        
    }
    
    //log
    private static final Log resourceCtxLog = LogFactory.getLog(ResourceContext.class);

    /**
     * Recursively closes the managed resources found in collections and maps.
     *
     */
    private static void closeResources(Object it) {
        if (it instanceof Collection) {
            for (Object val : (Collection) it) {
                closeResources(val);
            }
        }

        if (it instanceof Map) {
            for (Object val : ((Map) it).values()) {
                closeResources(val);
            }
        }

        if (it instanceof ManagedResource) {
            ManagedResource resource = (ManagedResource) it;
            try {
                resource.close();
            } catch (Exception e) {
                resourceCtxLog.debug("Unexpected exception while closing resource "
                        + resource.getClass().getName());
                resourceCtxLog.debug(e);
            }
        }
    }
}
