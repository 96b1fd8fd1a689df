/*
 * Holds an id and a list of name/value properties for a JNDI environment, and builds a
 * SolidInitialContext from them when asked.
 */
package org.garvovex.corenut.scm.stub;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.NamingException;

import org.garvovex.corenut.commons.exception.ErrorCode;
import org.garvovex.corenut.scm.ServiceException;
import org.garvovex.jndi.SolidInitialContext;

/**
 * 提供获取远程jndi上下文
 *
 */
public class JndiContext {
    /**
     * Jndi 的ID
     */
    private String id;

    public enum InitialError {
        @ErrorCode(comment="Unexpected exception when initial context!")
        INITIAL_ERROR;
    }

    /**
     * Jndi的属性集
     */
    private List<JndiContextProperty> properties = new ArrayList<JndiContextProperty>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<JndiContextProperty> getProperties() {
        return properties;
    }

    public void setProperties(List<JndiContextProperty> jndiContextProperties) {
        // The given list is kept as is, so addProperty afterwards appends to the caller's list.
        this.properties = jndiContextProperties;
    }

    public void addProperty(JndiContextProperty property){
        properties.add(property);
    }

    /**
     * A new context is built on every call; nothing is cached.
     */
    public Context getContext() {
        Properties properties = new Properties();
        // Each property becomes one entry; a later property with the same name overwrites an
        // earlier one, and a null name or value makes Properties throw NullPointerException.
        for (JndiContextProperty con_pro : getProperties()) {
            properties.put(con_pro.getName(), con_pro.getValue());
        }
        try {
            return new SolidInitialContext(properties);
        }catch (NamingException e) {
            // The checked NamingException becomes an unchecked ServiceException with
            // INITIAL_ERROR.
            throw new ServiceException(InitialError.INITIAL_ERROR, e);
        }
    }
}
