/*
 * Holds shared persistence constants: the string keys for parameters passed in business calls, and
 * the database lock modes.
 */
package org.garvovex.corenut.pf.core;

/**
 * 存放为持久化机制定义的常量值枚举类
 * 
 */
public final class PersistConstants {

	/**
	 * 定义一些在Business调用时使用到的参数名
	 */
	public interface ParamName {
		String ENTITY_ID = "entity ID";
		String ENTITY_NAME = "entity name";
		String ENTITY_CLASS = "entity class";
		String LOCK_MODEL = "Lock Model";
		String ENTITY = "persist entity";
		String DYN_PARAMS_MAP = "Dynamic Parameters Map";
	}

	/**
	 * 数据库的锁定模式
	 * 
	 */
	public enum LockMode implements QueryOption {
		/**
		 * LockMode implements QueryOption, so a lock mode can be passed along with other query
		 * options.
		 */
		READ, WRITE, UPGRADE;
	}
}
