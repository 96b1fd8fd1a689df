/*
 * Mutable name/value pair for one JNDI environment property; both fields start null and are filled
 * through setters.
 */
package org.garvovex.corenut.scm.stub;

/**
 * JNDI上下文的环境属性
 */
public class JndiContextProperty {
    private String name;

    private String value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
