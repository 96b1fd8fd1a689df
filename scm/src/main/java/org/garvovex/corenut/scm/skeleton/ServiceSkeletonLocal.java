package org.garvovex.corenut.scm.skeleton;

import javax.ejb.EJBLocalObject;

/**
 * 服务骨架的本地接口
 */
public interface ServiceSkeletonLocal extends EJBLocalObject, ServiceSkeleton {
}
