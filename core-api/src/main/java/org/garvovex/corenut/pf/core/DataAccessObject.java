package org.garvovex.corenut.pf.core;

/**
 * 数据统一访问层的标识接口
 * 
 */
public interface DataAccessObject {
}
