/*
 * Minimal Field that keeps only a name and an alias; the value type, value, description and entity
 * name are dropped when set and read back as null. UserDaoTest puts two of these in a FieldList:
 * user_name with alias name, and age with no alias.
 */
package org.garvovex.corenut.pf.jdbc.dao;

import org.garvovex.corenut.pf.core.Field;

/** The caller's Field objects handed to a FieldList select. */
public class NamedField implements Field {
    private String name;
    private String alias;

    public NamedField(String name, String alias) {
        this.name = name;
        this.alias = alias;
    }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getAlias() { return alias; }
    public void setAlias(String alias) { this.alias = alias; }
    public String getValueType() { return null; }
    public void setValueType(String valueType) { }
    public Object getValue() { return null; }
    public void setValue(Object value) { }
    public String getDescription() { return null; }
    public void setDescription(String description) { }
    public String getEntityName() { return null; }
    public void setEntityName(String entityName) { }
}
