package org.garvovex.corenut.pf.core;

/**
 * DAO生产工厂
 * 
 */
public interface DaoFactory {

	/**
	 * 根据daoCfgName获取对应的dao实例，该实例类要求实现DataAccessObject接口。
	 * 
	 * @param daoCfgName
	 *            Dao配置名
	 * @return dao实例
	 */
	<T extends DataAccessObject> T getDAO(String daoCfgName);

	/**
	 * 与getDAO(String daoCfgName)的区别在于：使用用户指定的类加载器。
	 * 
	 * @param daoCfgName
	 *            Dao配置名
	 * @param loader
	 *            类加载器
	 * @return dao实例
	 */
	<T extends DataAccessObject> T getDAO(String daoCfgName, ClassLoader loader);

	/**
	 * 与getDAO(String daoCfgName)的区别在于：根据dao的接口类获取对应的实现并返回。
	 * 
	 * @param daoInterface
	 *            dao接口类
	 * @return dao实例
	 */
	<T extends DataAccessObject> T getDAOByInterf(Class<T> daoInterface);
}
