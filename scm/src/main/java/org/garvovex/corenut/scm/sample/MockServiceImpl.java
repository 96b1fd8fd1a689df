/*
 * Sample service implementation that forwards each interface method to an injected MockDAO. The
 * DAO is supplied through setDao after construction, and calling any forwarding method before that
 * throws NullPointerException.
 */
package org.garvovex.corenut.scm.sample;

import java.util.List;

public class MockServiceImpl implements MockService {

    private MockDAO dao;

    public MockDAO getDao() {
        return dao;
    }

    public void setDao(MockDAO dao) {
        this.dao = dao;
    }

    public MockServiceImpl() {
        System.out.println("Initialized!");
    }

    /**
     * Returns whatever list the DAO builds. With MockDAOImpl this is ["test"].
     */
    public List getCompanyNames() {
        return dao.getCompanyNames();
    }

    /**
     * Only prints a message and does not touch the DAO.
     */
    public void mockMethod() {
        System.out.println("Mock method executed");
    }

    public List getCompanyNames(String type) {
        return dao.getCompanyNames(type);
    }

    public void updateCompanyDesc(String companyId, String desc) {
        dao.updateCompanyDesc(companyId, desc);
    }

    public void updateCompanyDescRE(String companyId, String desc) {
        dao.updateCompanyDescRE(companyId, desc);
    }

    public void updateCompanyDescUE(String companyId, String desc) {
        dao.updateCompanyDescUE(companyId, desc);
    }

}
