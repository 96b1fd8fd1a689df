/*
 * Walks a dotted property path such as a.b.c one segment at a time, reading each step from a Map
 * by key or from a bean through its getter. The walk stops with null as soon as an intermediate
 * value is null. A failed getter read is rethrown as an UncheckedException with GET_PROPERTY_FAIL.
 */
package org.garvovex.corenut.commons.bean;

import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;
import org.garvovex.corenut.commons.exception.ErrorCode;
import org.garvovex.corenut.commons.exception.UncheckedException;

/**
 * 按以点分隔的属性路径读取Bean或Map中的值。
 */
public class BeanPropertyUtil {

	public enum BeanPropertyError {
		@ErrorCode(comment = "Can't get property [${1}] value from bean ${2}!")
		GET_PROPERTY_FAIL
	}

	public Object getPropertyValue(Object bean, String propertyPath) {
		Object value = bean;
		// Only the whole path is trimmed, not each segment, so "a. b" looks up " b". An empty path
		// gives one empty segment.
		for (String name : propertyPath.trim().split("\\.")) {
			// A null on the way ends the walk quietly: for path a.b with a null, b is never read
			// and null is returned.
			if (value == null) {
				return null;
			}
			value = retrievePropertyValue(value, name);
		}
		return value;
	}

	/**
	 * 读取一级属性：Map按键读取，其他Bean按属性读取
	 */
	protected Object retrievePropertyValue(Object bean, String propertyName) {
		if (bean instanceof Map) {
			return ((Map) bean).get(propertyName);
		}
		try {
			return PropertyUtils.getSimpleProperty(bean, propertyName);
		} catch (Exception e) {
			// Any reflection failure, including a property that does not exist, carries the
			// segment name as ${1} and the bean as ${2}.
			throw new UncheckedException(BeanPropertyError.GET_PROPERTY_FAIL, e, propertyName, bean);
		}
	}
}
