/*
 * Test service interface marked both published and global, used by the service context tests.
 */
package org.garvovex.corenut.scm.support;

import org.garvovex.corenut.scm.GlobalService;
import org.garvovex.corenut.scm.PublishedService;

@PublishedService
@GlobalService
public interface Greeter {
    String greet(String name);

    boolean knowsBean(String name);
}
