package org.garvovex.corenut.scm.support;

/**
 * 用于管理资源的根接口。实现了此接口的类，必须负责保存创建来的资源，并响应{@link #getResource() getResource}请求。 <br>
 * 被管理的资源必须有适当的方法被释放掉，如关闭数据库连接。
 * 
 */
public interface ManagedResource<R> {
	/**
	 * 获取被管理的资源
	 * @return 被管理的资源。
	 */
	R getResource();

	/**
	 * 关闭当前使用的资源，使资源按设计方式被释放。
	 */
	void close();
}
