/*
 * Spring bean factory that hands each bean implementing BeanContextAware a BeanContext view of
 * this factory, just before the registered post-processors' before-initialization hooks run. The
 * view only delegates: bean lookup, definition names, type queries and by-type maps all go to this
 * factory.
 */
package org.garvovex.corenut.scm.support;

import java.util.Map;

import org.garvovex.corenut.scm.BeanContextAware;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;

/**
 * <p/>
 * 实现BeanContext，使得实现bean context接口的类，可以获得容器Context
 */

class CtxListableBeanFactory extends DefaultListableBeanFactory {

    /**
     * A single context instance is shared by every aware bean; passing this during field
     * initialization works because the view only calls the factory later.
     */
    private InnerBeanContext context = new InnerBeanContext(this);

    CtxListableBeanFactory() {
    }

    CtxListableBeanFactory(BeanFactory parentBeanFactory) {
        super(parentBeanFactory);
    }

    private class InnerBeanContext implements BeanContextAware.BeanContext {

        private DefaultListableBeanFactory beanFactory;

        private InnerBeanContext(DefaultListableBeanFactory beanFactory) {
            this.beanFactory = beanFactory;
        }

        public Object getBean(String beanName) {
            return beanFactory.getBean(beanName);
        }

        public String[] getBeanNames() {
            // Lists only definitions held by this factory, while getBean and containsBean can also
            // answer from a parent factory.
            return beanFactory.getBeanDefinitionNames();
        }

        public boolean containsBean(String name) {
            return beanFactory.containsBean(name);
        }

        public Class getType(String name) {
            return beanFactory.getType(name);
        }

        public Map getBeanByType(Class type) {
            return beanFactory.getBeansOfType(type);
        }

    }

    @Override
    public Object applyBeanPostProcessorsBeforeInitialization(Object existingBean, String beanName) throws BeansException {
        // The callback runs before the post-processors and init methods, so an aware bean can
        // already use the context in its own initialization.
        if (existingBean instanceof BeanContextAware) {
            ((BeanContextAware) existingBean).onSetBeanContext(this.context);
        }
        return super.applyBeanPostProcessorsBeforeInitialization(existingBean, beanName);
    }
}
