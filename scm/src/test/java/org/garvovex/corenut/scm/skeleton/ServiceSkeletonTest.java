/*
 * JUnit tests that drive a ServiceSkeletonMockBean, loaded from config/tx-services.xml, against
 * TxServiceImpl. They check returned results, connection cleanup, the order of action callbacks
 * per transaction type, exception unwrapping, not-found messages, and a mock client calling on a
 * new thread.
 */
package org.garvovex.corenut.scm.skeleton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;

import org.garvovex.corenut.scm.SessionInfo;
import org.garvovex.corenut.scm.stub.ServiceClientMockFactory;
import org.garvovex.corenut.scm.support.ServiceInvocationException;
import org.junit.Before;
import org.junit.Test;

public class ServiceSkeletonTest {
    private static final String SRV = TxService.class.getName();
    private static final String[] STRING = {"java.lang.String"};
    private ServiceSkeletonMockBean skeleton;

    @Before
    public void setUp() {
        skeleton = new ServiceSkeletonMockBean();
        skeleton.setServiceContextConfig("config/tx-services.xml");
        skeleton.initialize();
        // EVENTS is static, so it is cleared here to keep one test's events out of the next.
        TxServiceImpl.EVENTS.clear();
    }

    @Test
    public void serviceRunsInAResourcePoolAndTransactionalActions() throws Exception {
        SessionInfo info = new SessionInfo();
        // The Integers 2 and 3 are unboxed by reflection for add(int,int); argTypes must say
        // "int", not "java.lang.Integer".
        assertEquals(5, skeleton.invokeServiceReq(info, SRV, "add", new String[] {"int", "int"}, new Object[] {2, 3}));
        assertEquals(Boolean.TRUE, skeleton.invokeServiceSupport(info, SRV, "connectionOpen", new String[0], null));
        // connectionOpen saw the connection open during the call, and this shows the skeleton
        // closed it afterwards.
        assertTrue(TxServiceImpl.lastConnection.isClosed());

        skeleton.invokeServiceReqNew(info, SRV, "record", STRING, new Object[] {"ok"});
        assertEquals(Arrays.asList("ok:complete", "ok:commit"), TxServiceImpl.EVENTS);
        TxServiceImpl.EVENTS.clear();
        try {
            skeleton.invokeServiceMandatory(info, SRV, "fail", STRING, new Object[] {"bad"});
            fail();
        } catch (IllegalStateException e) {
            assertEquals("bad", e.getMessage());
        }
        // A failed call only rolls back: no complete or commit event appears for "bad".
        assertEquals(Arrays.asList("bad:rollback"), TxServiceImpl.EVENTS);
        TxServiceImpl.EVENTS.clear();
        try {
            skeleton.invokeServiceReq(info, SRV, "crash", STRING, new Object[] {"error"});
            fail();
        } catch (AssertionError e) {
            assertEquals("error", e.getMessage());
        }
        skeleton.invokeServiceReq(info, SRV, "record", STRING, new Object[] {"next"});
        // The next call's events follow the rollback directly, so the failed call left no actions
        // behind.
        assertEquals(Arrays.asList("error:rollback", "next:complete", "next:commit"), TxServiceImpl.EVENTS);
    }

    @Test
    public void unknownServiceClassOrMethod() throws Exception {
        try {
            skeleton.invokeServiceReq(new SessionInfo(), "no.such.Service", "add", new String[0], null);
            fail();
        } catch (ServiceInvocationException e) {
            assertEquals("Service class no.such.Service not found!", e.getMessage());
        }
        try {
            // add exists, but not with a String parameter, so the lookup by argTypes misses.
            skeleton.invokeServiceNotSuport(new SessionInfo(), SRV, "add", STRING, new Object[] {"x"});
            fail();
        } catch (ServiceInvocationException e) {
            assertEquals("Service method " + SRV + ".add([java.lang.String]) not found!", e.getMessage());
        }
    }

    @Test
    public void mockClientOnANewThreadReturnsTheSameResult() {
        ServiceClientMockFactory factory = new ServiceClientMockFactory();
        factory.setSkeleton(skeleton);
        factory.setRequireNewThread(true);
        // The mock client reaches the same skeleton from another thread and returns 3+4=7.
        assertEquals(7, factory.getService(TxService.class).add(3, 4));
    }
}
