/*
 * Contract for a processor that turns raw query rows into a result of type R, using column
 * metadata and paging settings and exposing named snippets of data.
 */
package org.garvovex.corenut.pf.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 结果处理器
 * 处理的流程依次为：initialize()、startProcess(rows)、endProcess()，最后通过getResult()获取结果。
 * 
 */
public interface ResultProcessor<R> {

	/**
	 * Shared unmodifiable empty lists that implementations can return instead of allocating new
	 * ones. Interface fields are implicitly static and final, and callers cannot add to these
	 * lists.
	 */
	public static List<?> EMPTY_LIST = Collections
			.unmodifiableList(new ArrayList<Object>(0));
	public static List<RowColumnMetaData> EMPTY_METADATA_LIST = Collections
			.unmodifiableList(new ArrayList<RowColumnMetaData>(0));

	/**
	 * 初始化处理器
	 */
	void initialize();

	/**
	 * 查询数据库操作的结果集
	 * 
	 * @return 可封装的结果对象，其具体类型取决于数据操作的类型
	 */
	R getResult();

	/**
	 * 获取结果集的列元数据
	 */
	List<RowColumnMetaData> getMetaDatas();

	/**
	 * 设置列元数据
	 */
	void setMetaDatas(List<RowColumnMetaData> metaDatas);

	/**
	 * 设置分页信息
	 */
	void setPageOption(PageOption pageOption);

	/**
	 * 提交结果集待处理
	 */
	void startProcess(List<?> rows);

	/**
	 * 获取结果集数据
	 */
	List<?> getResultSnippet(String... names);

	/**
	 * 设置结果集数据
	 */
	void setResultSnippet(String name, Object value);

	/**
	 * 结束处理
	 */
	void endProcess();

}
