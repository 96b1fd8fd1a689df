/*
 * A bean that implements this receives, through onSetBeanContext, a view of its container that
 * looks up beans by name or by type, tells a bean's type, and lists every bean name.
 */
package org.garvovex.corenut.scm;

import java.util.Map;

/**
 * 需要获得所在容器上下文的Bean
 */
public interface BeanContextAware {

    /**
     * 容器上下文
     */
    interface BeanContext {
        Object getBean(String beanName);

        String[] getBeanNames();

        boolean containsBean(String name);

        Class getType(String name);

        Map getBeanByType(Class type);
    }

    void onSetBeanContext(BeanContext context);
}
