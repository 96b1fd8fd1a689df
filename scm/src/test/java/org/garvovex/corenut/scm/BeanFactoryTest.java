/*
 * JUnit test that calls the root-package MockService through a mock skeleton and a client factory.
 */
package org.garvovex.corenut.scm;

import java.util.Arrays;

import junit.framework.TestCase;

import org.garvovex.corenut.scm.skeleton.ServiceSkeletonMockBean;
import org.garvovex.corenut.scm.stub.ServiceClientMockFactory;

public class BeanFactoryTest extends TestCase {

  protected void setUp() throws Exception {
    super.setUp();
  }

  protected void tearDown() throws Exception {
    super.tearDown();
  }



  /**
   * Creates the skeleton, configures it and initializes it before handing it to the factory. The
   * proxy obtained from the factory is then checked against the expected echo results.
   */
  public void testCallEJB() {
    ServiceSkeletonMockBean mockSkeleton = new ServiceSkeletonMockBean();
    mockSkeleton.setRollbackAfterInvocation(true);
    mockSkeleton.initialize();
    ServiceClientMockFactory factory = new ServiceClientMockFactory();
    factory.setSkeleton(mockSkeleton);
    MockService service = factory.getService(MockService.class);
    String[] array= new String[]{"test1","test2"};
    // Expects the lookup to echo its argument, so "type" yields ["type"].
    assertEquals(Arrays.asList("type"), service.getCompanyNames("type"));
    // Arrays.equals compares the two arrays element by element, so a copied array with the same
    // contents also passes.
    assertTrue(Arrays.equals(array, service.getBO(array)));

  }
}
