/*
 * Stub implementation of the sample DAO. The lookups return freshly built lists, and the updates
 * only print a label without using their arguments.
 */
package org.garvovex.corenut.scm.sample;

import java.util.ArrayList;
import java.util.List;

public class MockDAOImpl implements MockDAO {

    /**
     * Always returns a new single-element list ["test"], whatever the state.
     */
    public List getCompanyNames() {
        List res = new ArrayList();
        res.add("test");
        return res;
    }

    /**
     * Echoes the argument into a one-element list. A null type gives [null].
     */
    public List getCompanyNames(String type) {

        List names = new ArrayList();
        names.add(type);
        return names;
    }

    public void updateCompanyDesc(String companyId, String desc) {
        System.out.println("TRANSACTION_REQUIRES_NEW");
    }

    public void updateCompanyDescRE(String companyId, String desc) {
        System.out.println("TRANSACTION_NEVER");
    }

    public void updateCompanyDescUE(String companyId, String desc) {
        System.out.println("TRANSACTION_NOT_SUPPORTED");
    }

}
