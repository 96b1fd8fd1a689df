/*
 * An InstanceFactory whose instances are Spring beans: the matched property value is used as a
 * bean name and looked up in the BeanFactory that Spring injects. Created beans get no extra
 * initialisation here.
 */
package org.garvovex.corenut.scm.support;

import org.garvovex.corenut.commons.bean.CompositeKeyProperties;
import org.garvovex.corenut.commons.bean.InstanceFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;

/**
 * 用于支持实例抽象工厂实现的辅助类。负责创建Spring Bean类型的实例。
 * 
 */
public final class InstanceReverseFactory extends InstanceFactory implements BeanFactoryAware {
	private BeanFactory factory = null;

	/**
	 * 构造InstanceReverseFactory.
	 */
	public InstanceReverseFactory(String resource, InstanceManage mgrOpt) {
		super(resource, mgrOpt);
	}

	/**
	 * 当前的类如果被Spring初始化，会提供该方法获取BeanFactroy的访问 接口
	 */
	public void setBeanFactory(BeanFactory beanFactory) throws BeansException {
		// Must be called, normally by Spring, before createInstance, which uses this factory.
		this.factory = beanFactory;
	}

	/**
	 * 从BeanFactory中获取匹配条件对应的Bean实例
	 * 
	 * @param match
	 *        匹配到的属性，其属性值作为Bean的名字。
	 * @return 获取到的实例
	 */
	protected Object createInstance(CompositeKeyProperties.MatchProperty match) {
		String cls_name = match.getPropertyValue();
		// The property value is a bean name, not a class name, and is passed unchanged to getBean.
		return factory.getBean(cls_name);
	}

	/**
	 * 不对生成的实例做额外的初始化
	 * @param instance
	 *        被初始化的对象实例
	 */
	protected void initialize(Object instance) throws Exception {
	}
}
