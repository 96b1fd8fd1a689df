/*
 * Implements MockService by passing each company call straight through to an injected MockDAO.
 * getBO and mockMethod do not use the DAO. The DAO arrives through setDao after the no-argument
 * constructor runs, so it must be set before any forwarding method is called.
 */
package org.garvovex.corenut.scm;

import java.util.List;

import org.garvovex.corenut.commons.exception.CheckedException;

public class MockServiceImpl implements MockService {
    /**
     * Set only through setDao. If it is still null, every forwarding method throws
     * NullPointerException.
     */
    private MockDAO dao;

    public MockDAO getDao() {
        return dao;
    }

    public void setDao(MockDAO dao) {
        this.dao = dao;
    }

    /**
     * Prints Initialized! each time an instance is created. This makes container instantiation
     * visible on the console.
     */
    public MockServiceImpl() {
        System.out.println("Initialized!");
    }

    public void mockMethod() {
        System.out.println("Mock method executed");
    }

    /**
     * Returns the caller's array reference unchanged and never calls the DAO.
     */
    public String[] getBO(String[] strarray) {
        return strarray;
    }

    public List getCompanyNames(String type) {
        return dao.getCompanyNames(type);
    }

    public void updateCompanyDesc(String companyId, String desc) {
        dao.updateCompanyDesc(companyId, desc);
    }

    /**
     * The CheckedException declared by the DAO is passed through to the caller unchanged.
     */
    public void updateCompanyDescCE(String companyId, String desc) throws CheckedException {
        dao.updateCompanyDescCE(companyId, desc);
    }

    public void updateCompanyDescDelegate(String companyId, String desc) {
        dao.updateCompanyDescDelegate(companyId, desc);
    }

    public void updateCompanyDescRE(String companyId, String desc) {
        dao.updateCompanyDescRE(companyId, desc);
    }

    public void updateCompanyDescUE(String companyId, String desc) {
        dao.updateCompanyDescUE(companyId, desc);
    }


}
