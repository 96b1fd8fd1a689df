/*
 * Local EJB home through which a container creates ServiceSkeletonLocal skeleton beans.
 */
package org.garvovex.corenut.scm.skeleton;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

public interface ServiceSkeletonLocalHome extends EJBLocalHome {
    public ServiceSkeletonLocal create() throws CreateException;
}
