/*
 * Spring-aware list that fills itself with the beans of its hosting bean factory that are
 * assignable to beanType. When beanNamePattern is set, only beans whose names match it as an
 * Ant-style pattern are kept. setBeanFactory, setBeanType and setBeanNamePattern must all run
 * before initialize, which appends to whatever the list already holds.
 */
package org.garvovex.corenut.scm.support;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.util.AntPathMatcher;
import org.springframework.util.PathMatcher;

/**
 * 这个类可以自动发现BeanFactory中实现某个类型的后代所有Bean实例
 * 主要用途在集合中存放要在系统中自动发现的对象的列表
 * beanNamePattern支持通配符
 * 
 */

public class AutoDiscoverList<E> extends ArrayList implements BeanFactoryAware {

    private DefaultListableBeanFactory hostBeanFactory;

    private Class beanType;

    private String beanNamePattern;

    private PathMatcher matcher = new AntPathMatcher();

    public AutoDiscoverList() {
    }

    public AutoDiscoverList(Collection c) {
        super(c);
    }

    public String getBeanNamePattern() {
        return beanNamePattern;
    }

    public void setBeanNamePattern(String beanNamePattern) {
        this.beanNamePattern = beanNamePattern;
    }

    public Class getBeanType() {
        return beanType;
    }

    public void setBeanType(Class beanType) {
        this.beanType = beanType;
    }

    public void setBeanFactory(BeanFactory beanFactory) throws BeansException {
        // Bean factories of any other type are ignored, which makes initialize a no-op.
        if (beanFactory instanceof DefaultListableBeanFactory) {
            hostBeanFactory = (DefaultListableBeanFactory) beanFactory;
        }
    }

    public void initialize() {
        // Without a DefaultListableBeanFactory nothing is discovered and the list keeps only its
        // constructor contents.
        if (this.hostBeanFactory == null) {
            return;
        }

        // getBeansOfType includes subclasses and implementations of beanType.
        Map<String, Object> bean_map = this.hostBeanFactory.getBeansOfType(beanType);

        if (bean_map.isEmpty()) {
            return;
        }

        //对于空的pattern来说，所有过滤出的都满足条件
        if (beanNamePattern == null) {
            this.addAll(bean_map.values());
        }
        else {
            for (String beanName : bean_map.keySet()) {
                // Ant matching, e.g. the pattern "user*" matches "userDao" but not "adminUser";
                // each call to initialize appends again, so calling it twice duplicates entries.
                if (matcher.match(beanNamePattern, beanName)) {
                    this.add((E) bean_map.get(beanName));
                }
            }
        }
    }
}
