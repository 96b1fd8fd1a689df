package org.garvovex.corenut.scm.stub;

import javax.naming.Context;

/**
 * jndi context 解析器
 *
 */
public interface JndiContextResolver {
    /**
     * 通过jndi id 获取对应的jndi Context
     */
    public Context getContextById(String id);
}
