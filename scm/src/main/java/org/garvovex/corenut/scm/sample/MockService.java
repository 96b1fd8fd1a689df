/*
 * Published sample service whose methods carry transaction annotations, with types REQUIRES_NEW,
 * NEVER and SUPPORTS on the updates. The unfiltered lookup has @Transaction with no type given.
 */
package org.garvovex.corenut.scm.sample;

import java.util.List;

import org.garvovex.corenut.scm.PublishedService;
import org.garvovex.corenut.scm.Transaction;

@PublishedService
public interface MockService {
    List getCompanyNames(String type);

    @Transaction
    List getCompanyNames();

    @Transaction(type = Transaction.TransactionType.REQUIRES_NEW)
    void updateCompanyDesc(String companyId, String desc);

    @Transaction(type = Transaction.TransactionType.NEVER)
    void updateCompanyDescRE(String companyId, String desc);

    @Transaction(type = Transaction.TransactionType.SUPPORTS)
    void updateCompanyDescUE(String companyId, String desc);
}
