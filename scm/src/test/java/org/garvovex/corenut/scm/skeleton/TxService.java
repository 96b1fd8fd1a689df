/*
 * Published test service whose methods cover plain results, resource access, recorded actions,
 * failures, and one method marked NEVER.
 */
package org.garvovex.corenut.scm.skeleton;

import org.garvovex.corenut.scm.PublishedService;
import org.garvovex.corenut.scm.Transaction;

@PublishedService
public interface TxService {
    int add(int a, int b);

    boolean connectionOpen() throws Exception;

    void record(String event);

    void fail(String message);

    void crash(String message);

    @Transaction(type = Transaction.TransactionType.NEVER)
    String never();
}
