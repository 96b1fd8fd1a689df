/*
 * Tests for ServiceContext and its related factories. They cover a published service built from an
 * XML config and its lifecycle events, system global factories and global services with their
 * error codes, and the destruction and reuse of global beans. They also cover an XML application
 * context that gathers beans into a list and resolves instances by key.
 */
package org.garvovex.corenut.scm.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.List;

import org.garvovex.corenut.scm.BDContext;
import org.h2.jdbcx.JdbcDataSource;
import org.junit.Before;
import org.junit.Test;

public class ServiceContextTest {

    @Before
    public void clearEvents() {
        // EVENTS is static; clearing it keeps one test's lifecycle events out of another's
        // assertions.
        GreeterImpl.EVENTS.clear();
    }

    @Test
    public void publishedServiceRunsTheBeanOfTheContext() {
        ServiceContext ctx = new ServiceContext("config/greeter-services.xml");
        ctx.initialize();
        Greeter greeter = ctx.getPublicService(Greeter.class);
        // There is no create event after initialize and lookup; it appears only after the first
        // calls, so the bean is made on first use.
        assertTrue(GreeterImpl.EVENTS.isEmpty());
        // placeholder resolved by the post processor, punctuation from the .alt.xml file
        assertEquals("Hello world!", greeter.greet("world"));
        // The bean context handed to GreeterImpl knows its own bean name, "greeter".
        assertTrue(greeter.knowsBean("greeter"));
        assertEquals(Arrays.asList("create Hello"), GreeterImpl.EVENTS);
        ctx.clear();
        // clear() destroys the bean exactly once, after its single create.
        assertEquals(Arrays.asList("create Hello", "destroy Hello"), GreeterImpl.EVENTS);
        try {
            // An interface the context does not publish is rejected with this error code rather
            // than null.
            ctx.getPublicService(Runnable.class);
            fail();
        } catch (ContextException e) {
            assertEquals(ServiceContext.ContextError.SERVICE_CLASS_PARAMETER_INVALID, e.getErrorCode());
        }
    }

    @Test
    public void systemGlobalBeansComeFromTheirContexts() {
        JdbcDataSource sys = (JdbcDataSource) ServiceContext.getSystemGlobalFactory(SystemDataAccess.class).getSysDataSource();
        // Each system global factory serves its own context's data source, told apart here by the
        // H2 URLs.
        assertEquals("jdbc:h2:mem:system;DB_CLOSE_DELAY=-1", sys.getURL());
        JdbcDataSource bd = (JdbcDataSource) ServiceContext.getSystemGlobalFactory(BDContext.class).dataSource();
        assertEquals("jdbc:h2:mem:bd;DB_CLOSE_DELAY=-1", bd.getURL());
        assertEquals("global you", GlobalServiceFactory.getSysService(Greeter.class).greet("you"));
        try {
            GlobalServiceFactory.getSysService(Runnable.class);
            fail();
        } catch (ContextException e) {
            assertEquals(GlobalServiceFactory.ContextError.SERVICE_CLASS_PARAMETER_INVALID, e.getErrorCode());
        }
        try {
            ServiceContext.getSystemGlobalFactory(Runnable.class);
            fail();
        } catch (ContextException e) {
            assertEquals(ServiceContext.ContextError.GLOBAL_CLASS_PARAMETER_INVALID, e.getErrorCode());
        }
        ExtendBeanFactory.destroySystemGlobalBeans();
        // Destroying the system global beans logs the global greeter's destroy event, and a later
        // getSysService still returns a working greeter.
        assertEquals(Arrays.asList("destroy global"), GreeterImpl.EVENTS);
        assertEquals("global again", GlobalServiceFactory.getSysService(Greeter.class).greet("again"));
    }

    @Test
    public void autoDiscoverListAndInstanceReverseFactory() {
        ExtendXmlApplicationContext ctx = new ExtendXmlApplicationContext("org/garvovex/corenut/scm/support/discovery.xml");
        List greeters = (List) ctx.getBean("greeters");
        // Discovery gathers exactly the two greeter beans into the list.
        assertEquals(2, greeters.size());
        assertTrue(greeters.contains(ctx.getBean("greeterA")) && greeters.contains(ctx.getBean("greeterB")));
        InstanceReverseFactory factory = (InstanceReverseFactory) ctx.getBean("greeterFactory");
        assertSame(ctx.getBean("greeterA"), factory.getInstance("greeter", "a"));
        // Key "b" resolves to the bean named other, so keys need not match bean names.
        assertSame(ctx.getBean("other"), factory.getInstance("greeter", "b"));
        ctx.close();
    }
}
