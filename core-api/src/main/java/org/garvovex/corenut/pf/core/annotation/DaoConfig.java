package org.garvovex.corenut.pf.core.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 用于DAO配置中，以定位该DAO所对应的配置文件的位置。
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(value = { ElementType.TYPE })
public @interface DaoConfig {
	/**
	 * 配置文件所在位置。
	 */
	String resource();
}
