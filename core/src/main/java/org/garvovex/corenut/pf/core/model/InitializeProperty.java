/*
 * Mutable pair of a name string and a value string, both null until their setters are called.
 */
package org.garvovex.corenut.pf.core.model;

/**
 * 结果处理器定义中的初始属性值
 */
public class InitializeProperty {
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
