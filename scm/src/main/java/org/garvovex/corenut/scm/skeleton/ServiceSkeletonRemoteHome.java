/*
 * Remote EJB home for the service skeleton; create() returns a ServiceSkeletonRemote.
 */
package org.garvovex.corenut.scm.skeleton;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface ServiceSkeletonRemoteHome extends EJBHome {
    public ServiceSkeletonRemote create() throws RemoteException, CreateException;
}
