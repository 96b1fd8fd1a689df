/*
 * A published service interface whose update methods carry @Transaction annotations. MANDATORY
 * applies to CE, NEVER to RE and SUPPORTS to UE, while the remaining methods carry no annotation.
 * MockServiceImpl implements it by forwarding to a MockDAO.
 */
package org.garvovex.corenut.scm;

import java.util.List;

import org.garvovex.corenut.commons.exception.CheckedException;

@PublishedService
public interface MockService {

  List getCompanyNames(String type);
  
  /**
   * Expected to return the same array it receives. BeanFactoryTest checks the result with
   * Arrays.equals.
   */
  public String[] getBO(String[] strarray);

  void updateCompanyDesc(String companyId,String desc);

  @Transaction(type=Transaction.TransactionType.MANDATORY)
  void updateCompanyDescCE(String companyId,String desc) throws CheckedException;
  @Transaction(type=Transaction.TransactionType.NEVER)
  void updateCompanyDescRE(String companyId,String desc);
  @Transaction(type=Transaction.TransactionType.SUPPORTS)
  void updateCompanyDescUE(String companyId,String desc);

  void updateCompanyDescDelegate(String companyId, String desc);

  void mockMethod();
}
