/*
 * Carries a DAO interface name and the manager loaded for it, and serves as the cache key in
 * QueryConfigManager.
 */
package org.garvovex.corenut.pf.core.model;

import org.garvovex.corenut.commons.devprocess.AccessRestriction;

@AccessRestriction(pattern = "org.garvovex.corenut.pf.core")
public class QueryConfigReference {
    private String configInterf;
    private QueryConfigManager qryConfigMgr;

    public QueryConfigReference(String configInterf) {
        this.configInterf = configInterf;
    }

    String getConfigInterf() {
        return configInterf;
    }

    public QueryConfigManager getQryConfigMgr() {
        return qryConfigMgr;
    }

    public void setQryConfigMgr(QueryConfigManager qryConfigMgr) {
        this.qryConfigMgr = qryConfigMgr;
    }

    /**
     * Hash and equality use only the interface name, so a fresh reference finds an entry cached
     * under an earlier one whatever its manager field holds.
     */
    @Override
    public int hashCode() {
        return configInterf.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        return obj != null && obj instanceof QueryConfigReference &&
                getConfigInterf().equals(((QueryConfigReference) obj).getConfigInterf());
    }
}
