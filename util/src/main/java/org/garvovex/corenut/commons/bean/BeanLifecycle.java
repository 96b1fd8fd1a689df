/*
 * Lifecycle callbacks; InstanceFactory.initialize calls onCreate on each instance it creates.
 */
package org.garvovex.corenut.commons.bean;

/**
 * 需要容器管理生命周期的Bean：创建后调用onCreate，销毁前调用onDestroy。
 */
public interface BeanLifecycle {

	void onCreate();

	void onDestroy();
}
