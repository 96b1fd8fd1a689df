/*
 * Runs the service skeleton outside an EJB container, for local tests. The hooks that take an
 * InitialContext ignore it and return fixed values: no context, the configured service-context
 * path, the default logger and a pool size of 5. initialize() stands in for container setup: it
 * installs a session context whose methods do nothing, then calls ejbCreate. After an invocation,
 * releaseResources rolls back or commits the connection of the current ResourceContext; it rolls
 * back by default, so test calls leave no committed changes.
 */
package org.garvovex.corenut.scm.skeleton;

import java.security.Identity;
import java.security.Principal;
import java.sql.SQLException;
import java.util.Properties;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.EJBHome;
import javax.ejb.EJBLocalHome;
import javax.ejb.EJBLocalObject;
import javax.ejb.EJBObject;
import javax.ejb.SessionContext;
import javax.ejb.TimerService;
import javax.naming.InitialContext;
import javax.transaction.UserTransaction;
import javax.xml.rpc.handler.MessageContext;

import org.apache.commons.logging.Log;
import org.garvovex.corenut.scm.SessionInfo;
import org.garvovex.corenut.scm.Transaction;
import org.garvovex.corenut.scm.support.ResourceContext;

/**
 * 不使用容器环境的ServiceSkeleton
 *
 *
 */
public class ServiceSkeletonMockBean extends ServiceSkeletonBean {

    /**
     * Default path, used unless setServiceContextConfig is called; getServiceContextConfig returns
     * it whatever context it is given.
     */
    private String serviceContextConfig = "config/service/published-services.xml";

    /**
     * True by default, so releaseResources rolls back rather than commits unless this is set to
     * false.
     */
    private boolean rollbackAfterInvocation = true;

    /*
    *  Usually, the ServiceSkeletonMockBean instance will not be deployed to EJB container
    * */
    @Override
    public void setSessionContext(SessionContext sessionContext) throws EJBException {
        // Passes straight to the base class; initialize() calls it with the mock context.
        super.setSessionContext(sessionContext);
    }

    /**
     * No JNDI outside a container, so this is null; the hooks below ignore their context argument,
     * so null causes no failure there.
     */
    protected InitialContext getInitialContext() {
        return null;
    }

    public void setServiceContextConfig(String serviceContextConfig) {
        this.serviceContextConfig = serviceContextConfig;
    }

    protected String getServiceContextConfig(InitialContext ctx) {
        return serviceContextConfig;
    }

    protected Log getServiceLogger(InitialContext ctx) {
        return DEFAULT_LOGGER;
    }

    /**
     * Fixed size, not read from any configuration.
     */
    protected int getServicePoolSize(InitialContext ctx) {
        return 5;
    }

    public boolean isRollbackAfterInvocation() {
        return rollbackAfterInvocation;
    }

    public void setRollbackAfterInvocation(boolean rollbackAfterInvocation) {
        this.rollbackAfterInvocation = rollbackAfterInvocation;
    }

    /**
     *  The mock context......{not support}
     */
    private class MockSessionContext implements SessionContext {
        /**
         * Every method of this context returns null or false or does nothing.
         */
        public EJBLocalObject getEJBLocalObject() throws IllegalStateException {
            return null;
        }

        public EJBObject getEJBObject() throws IllegalStateException {
            return null;
        }

        public MessageContext getMessageContext() throws IllegalStateException {
            return null;
        }

        public <T> T getBusinessObject(Class<T> tClass) throws IllegalStateException {
            return null;
        }

        public Class getInvokedBusinessInterface() throws IllegalStateException {
            return null;
        }

        public EJBHome getEJBHome() {
            return null;
        }

        public EJBLocalHome getEJBLocalHome() {
            return null;
        }

        public Properties getEnvironment() {
            return null;
        }

        public Identity getCallerIdentity() {
            return null;
        }

        public Principal getCallerPrincipal() {
            return null;
        }

        public boolean isCallerInRole(Identity identity) {
            return false;
        }

        public boolean isCallerInRole(String role) {
            return false;
        }

        public UserTransaction getUserTransaction() throws IllegalStateException {
            return null;
        }

        /**
         * A no-op, so getRollbackOnly stays false and only rollbackAfterInvocation decides between
         * rollback and commit.
         */
        public void setRollbackOnly() throws IllegalStateException {
        }

        public boolean getRollbackOnly() throws IllegalStateException {
            return false;
        }

        public TimerService getTimerService() throws IllegalStateException {
            return null;
        }

        public Object lookup(String name) {
            return null;
        }
    }

    /**
     * Initialize the bean.
     */
    public void initialize() {
        // The context is set before ejbCreate, so any code in ejbCreate that reads it gets the
        // mock rather than null.
        this.setSessionContext(new MockSessionContext());
        try {
            this.ejbCreate();
        } catch (CreateException e) {
            // Rewraps the checked CreateException as the unchecked EJBException, so initialize()
            // declares no checked exceptions.
            throw new EJBException(e);
        }
    }


    protected Object invokeService(SessionInfo sessionInfo, String srvCls, String method,
                                   String[] argTypes, Object[] args, Transaction.TransactionType transactionType) throws Exception {

        // Delegates unchanged to the base implementation.
        return super.invokeService(sessionInfo, srvCls, method, argTypes, args, transactionType);

    }


    /* Process the change of database transaction.
    *
    * Commit or rollback the transaction corresponding to the this service invocation
    *
    * */
    protected void releaseResources() {
        // The flag picks rollback or commit on the current resource context's connection.
        if (isRollbackAfterInvocation()) {
            try {
                ResourceContext.getCurrentResourceCtx().getConnection().rollback();
            } catch (SQLException e) {
                // The SQLException is logged at debug level and not rethrown, so the invocation's
                // result stands; passing null to getServiceLogger is fine because that hook
                // ignores its argument.
                getServiceLogger(null).debug("Fail to rollback transaction!\n" + e);
            }
        } else {
            try {
                ResourceContext.getCurrentResourceCtx().getConnection().commit();
            } catch (SQLException e) {
                getServiceLogger(null).debug("Fail to commit transaction!\n" + e);
            }
        }
    }


}
