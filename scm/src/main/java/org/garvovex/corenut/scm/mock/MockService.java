/*
 * A published service with a single string-returning method.
 */
package org.garvovex.corenut.scm.mock;

import org.garvovex.corenut.scm.PublishedService;

@PublishedService
public interface MockService {

  public String hello();

}
