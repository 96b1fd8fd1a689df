package org.garvovex.corenut.scm.support;

import org.garvovex.corenut.scm.SystemContext;

/**
 * 
 * This is <code>SystemContext</code> interface for accessing the global service context.
 * 
 */
@SystemContext(contextKey = "GlobalServiceContext")
public interface SystemServiceAccess        {

    /**
     * The Class argument makes the lookup go by type in GlobalServiceContext.
     */
    public <T> T getSysService(Class<T> serviceClass);        
}
