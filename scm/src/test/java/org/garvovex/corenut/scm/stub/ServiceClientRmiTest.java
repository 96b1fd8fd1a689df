/*
 * Deploys two skeleton beans into EjbContainer's in-memory JNDI registry once for the class, then
 * calls them through client factories. The local bean is a recording subclass, so the test can
 * check that add() arrives as REQUIRED and never() as NEVER.
 */
package org.garvovex.corenut.scm.stub;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.garvovex.corenut.scm.SessionInfo;
import org.garvovex.corenut.scm.Transaction;
import org.garvovex.corenut.scm.client.MockServiceClient;
import org.garvovex.corenut.scm.skeleton.ServiceSkeletonBean;
import org.garvovex.corenut.scm.skeleton.ServiceSkeletonLocalHome;
import org.garvovex.corenut.scm.skeleton.ServiceSkeletonRemoteHome;
import org.garvovex.corenut.scm.skeleton.TxService;
import org.garvovex.stub.ejb.EjbContainer;
import org.junit.BeforeClass;
import org.junit.Test;

/** Service clients over JNDI, reaching skeletons deployed in the stand-in EJB container. */
public class ServiceClientRmiTest {

    /** A skeleton that remembers the transaction type of the last call. */
    public static class RecordingSkeletonBean extends ServiceSkeletonBean {
        /**
         * Static because each create() makes a fresh bean; the field outlives that bean and is
         * read by the test.
         */
        static Transaction.TransactionType lastType;

        protected Object invokeService(SessionInfo sessionInfo, String srvCls, String method, String[] argTypes,
                                       Object[] args, Transaction.TransactionType transactionType) throws Exception {
            // Recorded before delegating, so it is set even when the call fails.
            lastType = transactionType;
            return super.invokeService(sessionInfo, srvCls, method, argTypes, args, transactionType);
        }
    }

    /**
     * Keys are the exact env names ServiceSkeletonBean looks up; "services" becomes the bean's log
     * category.
     */
    private static Map<String, Object> env(String serviceFile) {
        Map<String, Object> env = new HashMap<String, Object>();
        env.put("java:comp/env/ServiceContextConfig", serviceFile);
        env.put("java:comp/env/ServiceLogger", "services");
        return env;
    }

    @BeforeClass
    public static void deploy() {
        // Both beans bind the same env keys, but EjbContainer puts each bean's entries only at its
        // own create(), just before ejbCreate reads them, so each bean reads its own config file.
        EjbContainer.deploy("ejb/TxSkeletonLocal", RecordingSkeletonBean.class, ServiceSkeletonLocalHome.class,
                env("config/tx-services.xml"));
        EjbContainer.deploy("ejb/SampleSkeletonRemote", ServiceSkeletonBean.class, ServiceSkeletonRemoteHome.class,
                env("config/sample-services.xml"));
    }

    @Test
    public void localBindingReachesTheDeployedSkeletonInTheMethodsTransactionType() {
        TxService service = new ServiceClientRmiFactory("config/ServiceClientConfig.xml").getService(TxService.class);
        assertEquals(5, service.add(2, 3));
        assertEquals(Transaction.TransactionType.REQUIRED, RecordingSkeletonBean.lastType);
        assertEquals("never", service.never());
        assertEquals(Transaction.TransactionType.NEVER, RecordingSkeletonBean.lastType);
    }

    @Test
    public void remoteBindingThroughMockServiceClient() {
        // MockServiceClient reaches the remote-bound skeleton, built from sample-services.xml, and
        // gets the single name "test".
        assertEquals(Arrays.asList("test"), new MockServiceClient().retrieveCompanyNames());
    }
}
