package org.garvovex.corenut.pf.core;

/**
 * <p>
 * 查询选项的空接口，提供统一从查询方法入参中识别对特定查询的辅助说明的类型。
 * </p>
 * <p>
 * 对于每一种特定的查询选项（如排序、分组等），该项定义了一个直接继承本抽象接口的类（或接口）以实现特定查询选项的描述。<br>
 * </p>
 * 
 */
public interface QueryOption {
}
