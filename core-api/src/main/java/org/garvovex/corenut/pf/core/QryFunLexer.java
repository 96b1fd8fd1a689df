package org.garvovex.corenut.pf.core;

import java.util.List;

/**
 * 查询函数词法分析器
 * 
 */
public interface QryFunLexer {

	/**
	 * 解码函数中参数列表
	 * 
	 * @param parmString
	 *            参数列表字符串
	 * @return 参数列表中各个参数
	 */
	List<String> decodeParameterList(String parmString);

}
