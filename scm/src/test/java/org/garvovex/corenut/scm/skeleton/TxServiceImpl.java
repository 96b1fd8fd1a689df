/*
 * Test service that logs action callbacks into a static EVENTS list as "event:phase" strings. It
 * also keeps the last connection it saw, so tests can check that connection after the call.
 */
package org.garvovex.corenut.scm.skeleton;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import org.garvovex.corenut.scm.support.ResourceContext;
import org.garvovex.corenut.scm.support.TransactionalAction;
import org.garvovex.corenut.scm.support.TransactionalActionManager;

public class TxServiceImpl implements TxService {
    /**
     * Static and shared by all instances; tests must clear it themselves.
     */
    static final List<String> EVENTS = new ArrayList<String>();
    static Connection lastConnection;

    public int add(int a, int b) {
        return a + b;
    }

    public boolean connectionOpen() throws Exception {
        // Works only inside a skeleton call, where a current resource context has been set.
        lastConnection = ResourceContext.getCurrentResourceCtx().getConnection();
        return !lastConnection.isClosed();
    }

    /**
     * Adds the action to the current call's list; which callbacks fire depends on how the call
     * ends.
     */
    public void record(final String event) {
        TransactionalActionManager.addTranscationalAction(new TransactionalAction() {
            public void onRollback() {
                EVENTS.add(event + ":rollback");
            }

            public void onCommit() {
                EVENTS.add(event + ":commit");
            }

            public void onMethodComplete() {
                EVENTS.add(event + ":complete");
            }
        });
    }

    public void fail(String message) {
        // Records before throwing, so this action's rollback shows up in EVENTS.
        record(message);
        throw new IllegalStateException(message);
    }

    public void crash(String message) {
        record(message);
        throw new AssertionError(message);
    }

    public String never() {
        return "never";
    }
}
