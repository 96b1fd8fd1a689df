/*
 * Contract for getting a client-side implementation of a service interface from its class.
 */
package org.garvovex.corenut.scm.stub;

import org.garvovex.corenut.scm.ServiceException;

/**
 * 服务客户端工厂接口，通过此接口提供特定的服务类
 *
 */
public interface ServiceClientFactory {

    public <T> T getService(Class<T> srvCls) throws ServiceException;
}
