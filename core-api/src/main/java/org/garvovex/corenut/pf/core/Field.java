package org.garvovex.corenut.pf.core;

/**
 * <p>
 * 字段接口。内置字段的名字<code>name</code>，别名<code>alias</code>，值<code>value</code>
 * ,描述<code>description</code>等属性。
 * </p>
 * 
 * @see FieldList
 */
public interface Field {

	/**
	 * 获取当前字段的名称
	 * 
	 * @return 字段名称
	 */
	String getName();

	/**
	 * 设置当前字段的名称
	 * 
	 * @param name
	 *            字段名称
	 */
	void setName(String name);

	/**
	 * 获取当前字段的别名
	 * 
	 * @return 字段别名
	 */
	String getAlias();

	/**
	 * 设置当前字段的别名
	 * 
	 * @param alias
	 *            字段别名
	 */
	void setAlias(String alias);

	/**
	 * 获取当前字段的类型名
	 * 
	 * @return 字段值的类型名
	 */
	String getValueType();

	/**
	 * 设置当前字段的类型名
	 * 
	 * @param valueType
	 *            字段值类型
	 */
	void setValueType(String valueType);

	/**
	 * 获取当前字段的值
	 * 
	 * @return 字段值
	 */
	Object getValue();

	/**
	 * 设置当前字段的值
	 * 
	 * @param value
	 *            字段值
	 */
	void setValue(Object value);

	/**
	 * 获取当前字段的描述
	 * 
	 * @return 字段描述
	 */
	String getDescription();

	/**
	 * 设置当前字段的描述
	 * 
	 * @param description
	 *            字段描述
	 */
	void setDescription(String description);

	/**
	 * 获取当前字段对应的实体名
	 * 
	 * @return 实体名
	 */
	String getEntityName();

	/**
	 * 设置当前字段对应的实体名
	 * 
	 * @param entityName
	 *            实体名
	 */
	void setEntityName(String entityName);

}
