/*
 * JUnit test that loads mock-test.xml and checks that the bean named mockSrvClient answers hello
 * with OK.
 */
package org.garvovex.corenut.scm.mock;

import junit.framework.Assert;
import junit.framework.TestCase;

import org.springframework.beans.factory.BeanFactory;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class MockTest extends TestCase {


  private BeanFactory beanFactory;


  /**
   * Builds a new application context before every test method, so no bean state carries over
   * between tests.
   */
  protected void setUp() throws Exception {
    beanFactory = new ClassPathXmlApplicationContext(
        "org/garvovex/corenut/scm/mock/mock-test.xml");
    super.setUp();
  }

  protected void tearDown() throws Exception {
    super.tearDown();
  }

  public void testMockServiceEnv() throws Exception {
    // The cast assumes the bean implements the mock package's MockService. Any other type throws
    // ClassCastException.
    MockService ms = (MockService) beanFactory.getBean("mockSrvClient");
    Assert.assertEquals("OK", ms.hello());
  }
}
