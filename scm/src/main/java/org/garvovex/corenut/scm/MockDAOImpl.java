/*
 * Stub data access object. Each update method only prints a fixed transaction label to standard
 * output and does not use its arguments, and the lookup echoes its input back.
 */
package org.garvovex.corenut.scm;

import java.util.ArrayList;
import java.util.List;

import org.garvovex.corenut.commons.exception.CheckedException;

public class MockDAOImpl implements MockDAO {

  public void getBO() {
    System.out.println("getBO");
  }

  /**
   * Builds a one-element list holding the given type, so "type" yields ["type"]. BeanFactoryTest
   * relies on this round trip.
   */
  public List getCompanyNames(String type) {
    List names = new ArrayList();
    names.add(type);
    return names;
  }

  public void updateCompanyDesc(String companyId, String desc) {
    System.out.println("TRANSACTION_REQUIRES_NEW");
  }

  /**
   * Prints TRANSACTION_NOT_SUPPORTED. MockService marks its UE counterpart as SUPPORTS.
   */
  public void updateCompanyDescUE(String companyId, String desc) {
    System.out.println("TRANSACTION_NOT_SUPPORTED");
  }

  public void updateCompanyDescRE(String companyId, String desc) {
    System.out.println("TRANSACTION_NEVER");
  }
  /**
   * Declares CheckedException but never throws it, so callers still have to handle or declare it.
   */
  public void updateCompanyDescCE(String companyId, String desc) throws CheckedException {
    System.out.println("TRANSACTION_MANDATORY");
  }

  public void updateCompanyDescDelegate(String companyId, String desc) {
    System.out.println("test invoke ejb");
  }

}
