/*
 * Finds an implementation class name in a CompositeKeyProperties registry, creates it by
 * reflection, runs its onCreate hook and caches it, so later lookups return the same object. The
 * cache key is either the matched registry entry, which gives one instance per entry, or the list
 * of requested keys, which gives one instance per distinct key combination. The choice is fixed at
 * construction. getInstance is synchronized, so creating and caching an instance never interleave
 * across threads.
 */
package org.garvovex.corenut.commons.bean;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.garvovex.corenut.commons.exception.ErrorCode;
import org.garvovex.corenut.commons.exception.UncheckedException;
import org.garvovex.corenut.commons.util.ClassLoaderResolver;

/**
 * 实例工厂：由{@link CompositeKeyProperties}注册表按键找到实现，创建、初始化并保存其实例。
 */
public class InstanceFactory<T> {

	/**
	 * 实例的管理方式：每条注册项共用一个实例，或每种键组合一个实例
	 */
	public enum InstanceManage {
		REUSE_INSTANCE, CACHE_BY_KEY
	}

	public enum InstanceError {
		@ErrorCode(comment = "Fail to load instance registry [${1}]!")
		LOAD_REGISTRY_FAIL,
		@ErrorCode(comment = "Fail to create instance [${1}]!")
		CREATE_INSTANCE_FAIL
	}

	private final CompositeKeyProperties registry;

	private final InstanceManage mgrOpt;

	/**
	 * Keyed by the MatchProperty object for REUSE_INSTANCE (it does not override equals) or by the
	 * List of keys for CACHE_BY_KEY.
	 */
	private final Map<Object, T> instances = new HashMap<Object, T>();

	public InstanceFactory(String resource, InstanceManage mgrOpt) {
		try {
			this.registry = new CompositeKeyProperties(resource);
		} catch (IOException e) {
			throw new UncheckedException(InstanceError.LOAD_REGISTRY_FAIL, e, resource);
		}
		this.mgrOpt = mgrOpt;
	}

	/**
	 * 获取与键匹配的实例
	 *
	 * @return 实例，没有匹配的注册项时返回null
	 */
	@SuppressWarnings("unchecked")
	public synchronized T getInstance(String... keys) {
		CompositeKeyProperties.MatchProperty match = registry.match(keys);
		if (match == null) {
			return null;
		}
		// Example: with entry a.* and calls (a, x) then (a, y), REUSE_INSTANCE returns one object
		// for both, while CACHE_BY_KEY builds two. (A, x) and (a, x) also differ under
		// CACHE_BY_KEY, because list equality is case-sensitive.
		Object cache_key = mgrOpt == InstanceManage.REUSE_INSTANCE ? match : Arrays.asList(keys);
		T instance = instances.get(cache_key);
		if (instance == null) {
			try {
				instance = (T) createInstance(match);
				initialize(instance);
			} catch (Exception e) {
				throw new UncheckedException(InstanceError.CREATE_INSTANCE_FAIL, e, match.getPropertyValue());
			}
			// The instance is stored only after initialize succeeds, so a failing onCreate leaves
			// nothing cached and the next call tries again.
			instances.put(cache_key, instance);
		}
		return instance;
	}

	/**
	 * 创建实例，缺省以属性值为类名
	 */
	protected Object createInstance(CompositeKeyProperties.MatchProperty match) throws Exception {
		// The named class needs an accessible no-arg constructor. Loading it with initialize=true
		// also runs its static initializers.
		return Class.forName(match.getPropertyValue(), true, ClassLoaderResolver.getClassLoader()).newInstance();
	}

	/**
	 * 初始化新建的实例，缺省调用{@link BeanLifecycle#onCreate()}
	 */
	protected void initialize(Object instance) throws Exception {
		if (instance instanceof BeanLifecycle) {
			((BeanLifecycle) instance).onCreate();
		}
	}
}
