/*
 * Operations on company names and descriptions that the root-package MockServiceImpl delegates to
 * one for one. The RE, UE and CE variants take the same arguments as updateCompanyDesc, and only
 * the CE variant declares CheckedException.
 */
package org.garvovex.corenut.scm;

import java.util.List;

import org.garvovex.corenut.commons.exception.CheckedException;

public interface MockDAO {
  
  List getCompanyNames(String type);
  
  void updateCompanyDesc(String companyId,String desc);
  
  void updateCompanyDescRE(String companyId,String desc);
  
  void updateCompanyDescUE(String companyId,String desc);
  
  void updateCompanyDescCE(String companyId,String desc) throws CheckedException;

    public void getBO();

    public void updateCompanyDescDelegate(String companyId, String desc);
}
