/*
 * Copies result column values into a JavaBean's writable properties. The constructor inspects the
 * bean class once and builds three lookups: upper-cased property name to property name, upper-case
 * underscore column style to property name, and property name to type. Read-only and
 * collection-typed properties are left out. setBeanProperty resolves a column name through these
 * lookups and converts enum names, Clob and Blob values to the property's type. It then sets the
 * value with commons-beanutils and wraps any failure in a DaoException that names the bean class
 * and the column.
 */
package org.garvovex.corenut.pf.jdbc.result;

import java.beans.PropertyDescriptor;
import java.io.InputStream;
import java.io.Reader;
import java.sql.Blob;
import java.sql.Clob;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.PropertyUtils;
import org.garvovex.corenut.commons.devprocess.CoverageMetric;
import org.garvovex.corenut.commons.exception.ErrorCode;
import org.garvovex.corenut.pf.core.DaoException;

/**
 * [Description] <br>
 * Bean property injector for database result retrieving<br>
 * 
 */
@CoverageMetric(metric = CoverageMetric.Level.STRICT)
class BeanInjector {

    /** Bean property map */
    private Map<String, String> propertyMap;
    
    /** Bean property column map with DB style */
    private Map<String, String> ptyColumnMap;
    
    /** Bean property type map */
    private Map<String, Class> propertyTypeMap;

    /**
     * The two placeholders in the message are filled with the bean class and the column name
     * passed to setBeanProperty.
     */
    public enum BeanInjectError {

        /** Set wrapper object property fail */
        @ErrorCode(comment = "Can't set row object property ${1}#${2}")
        SET_ROW_OBJ_PTY_FAIL;
    }

    /**
     * [Description] <br>
     * Constructor will build bean property list with setter method and their type, and cache
     * them.
     * 
     * @param beanClass
     */
    public BeanInjector(Class beanClass) {
        PropertyDescriptor[] descs = PropertyUtils.getPropertyDescriptors(beanClass);
        // A capacity of twice the descriptor count keeps each map under the default load factor,
        // so filling it never rehashes.
        propertyMap = new HashMap<String, String>(descs.length * 2);
        ptyColumnMap = new HashMap<String, String>(descs.length * 2);
        propertyTypeMap = new HashMap<String, Class>(descs.length * 2);
        for (PropertyDescriptor pd : descs) {
            // Properties without a setter cannot be injected. Collection properties are skipped so
            // that no column is ever matched to them.
            if (pd.getWriteMethod() == null
                    || Collection.class.isAssignableFrom(pd.getPropertyType())) {
                continue;
            }
            propertyMap.put(pd.getName().toUpperCase(), pd.getName());
            // Example: "orderId" is stored under "ORDER_ID" here and under "ORDERID" in
            // propertyMap, so either column spelling finds it.
            ptyColumnMap.put(convertPtyName2ColumnStyle(pd.getName()), pd.getName());
            propertyTypeMap.put(pd.getName(), pd.getPropertyType());
        }
    }

    /**
     * [Description] <br>
     * Convert property name to column style<br>
     * 
     * @param ptyName
     * @return
     */
    private String convertPtyName2ColumnStyle(String ptyName) {
        // convert ptyName
        StringBuffer sb = new StringBuffer(ptyName.length() + 5);
        // A space is not lower case, so the first character never gets an underscore in front of
        // it.
        char pre_char = ' ';
        for (int i = 0; i < ptyName.length(); i++) {
            char cur_char = ptyName.charAt(i);
            // An underscore is added only where a lower-case letter is followed by an upper-case
            // one, so "userURL" gives "USER_URL" and "addr2Line" gives "ADDR2LINE".
            if (Character.isUpperCase(cur_char) && Character.isLowerCase(pre_char)) {
                sb.append('_');
            }
            sb.append(Character.toUpperCase(cur_char));
            pre_char = cur_char;
        }
        return sb.toString();
    }

    public void setBeanProperty(Object bean, String name, Object value) {
        // A null column value leaves the property holding whatever it already had.
        if (value == null) {
            return;
        }
        try {
            String pty_name = name.toUpperCase();
            // Lookup order: the name ignoring case first, then the column style such as
            // "ORDER_ID", and otherwise the name exactly as given.
            if (this.propertyMap.containsKey(pty_name)) {
                pty_name = propertyMap.get(pty_name);
            }
            else if (this.ptyColumnMap.containsKey(pty_name)) {
                pty_name = ptyColumnMap.get(pty_name);
            }
            else {
                pty_name = name;
            }
            Class propertyClass = propertyTypeMap.get(pty_name);
            // a column without a writable property is ignored
            if (propertyClass == null) {
                return;
            }
            if (Enum.class.isAssignableFrom(propertyClass)){
                // An enum property takes the constant whose name equals the value's text exactly.
                // An unknown name throws, and the catch below wraps it.
                value = Enum.valueOf(propertyClass, value.toString());
            }else if (value instanceof Clob) {
                Clob clob = (Clob) value;
                if (InputStream.class.isAssignableFrom(propertyClass)) {
                    value =  (clob == null) ? null : clob.getAsciiStream();
                } else if (Reader.class.isAssignableFrom(propertyClass)) {
                    value = (clob == null) ? null : clob.getCharacterStream();
                } else if (String.class.isAssignableFrom(propertyClass)) {
                    // Reads the whole Clob from position 1, because JDBC positions start at 1,
                    // using the length cast to int.
                    value = (clob == null) ? null : clob.getSubString(1L,
                            (int)clob.length());
                } else {
                    throw new IllegalArgumentException(
                    "The return type should be InputStream, Reader or String for DB type Clob");
                }
            }
            else
                if (value instanceof Blob) {
                    Blob blob = (Blob) value;
                    if (InputStream.class.isAssignableFrom(propertyClass)) {
                        value = (blob == null) ? null : blob.getBinaryStream();
                    } else if (byte[].class.isAssignableFrom(propertyClass)) {
                        // The whole Blob is read the same way, from position 1 for its full
                        // length.
                        value = (blob == null) ? new byte[0] : blob.getBytes(1L,
                                (int)blob.length());
                    } else {
                        throw new IllegalArgumentException(
                        "The return type should be InputStream or byte[] for DB type Blob");
                    }
                }
            // copyProperty lets beanutils' converters handle any remaining type difference, for
            // example a number going into a String property.
            BeanUtils.copyProperty(bean, pty_name, value);
        }
        catch (Exception e) {
            // Every failure, including the IllegalArgumentException for an unsupported Clob or
            // Blob target, is rethrown as SET_ROW_OBJ_PTY_FAIL with the bean class and the
            // original column name.
            throw new DaoException(BeanInjectError.SET_ROW_OBJ_PTY_FAIL, e, bean.getClass()
                    .toString(), name);
        }
    }
    
}
