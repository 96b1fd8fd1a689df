/*
 * Merges alternative Spring bean definitions into an existing DefaultListableBeanFactory. For each
 * config path it looks on the whole classpath for a sibling file whose ".xml" is replaced by
 * ".alt.xml". It parses that file into a map-backed throwaway registry, then copies each
 * definition into the factory. A definition whose name already exists in the factory is
 * overwritten in place, and a new name is registered. No alternative file means no change, and
 * more than one match is an error.
 */
package org.garvovex.corenut.scm.support;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.garvovex.corenut.commons.exception.ErrorCode;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.support.AbstractBeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.core.io.support.ResourcePatternResolver;

/**
 * <p>Bean定义的覆写</p>
 * 本类在classpath中寻找<br>
 * <blockquote><code>&lt;Configuration file name&gt;</code>.alt.xml</blockquote>
 * 并加载到当前的BeanFactory中，覆写已有的同名Bean定义<br>
 */
class BeanDefinitionOverrideUtil {

    /**
     * Codes thrown as ContextException; DUPLICATED_OVERRRIDE_FILE's ${1} receives the config file
     * path that had several alternatives.
     */
    public static enum OverrideBeanError {

        @ErrorCode(comment = "Only one override bean configuration allowed!")
        LOAD_OVERRIDE_FAIL,
        @ErrorCode(comment = "Fail to load alternative bean configuration file ${1}!")
        DUPLICATED_OVERRRIDE_FILE,
        @ErrorCode(comment = "Fail to get configure file url!")
        GET_CONFIGURE_URL_FAIL

    }

    /**
     * 一个假装的BeanDefinitionRegistry<br>
     * 从XmlBeanDefinitionReader解析文件，需要一个BeanDefinitionRegistry接口实现<br>
     * 该类假装为一个BeanDefinitionRegistry，在内部将BeanDefinition缓存到一个Map中<br>
     */
    private static class FakeBeanDefinitionRegistry implements BeanDefinitionRegistry {

        /**
         * Read directly by overrideBeanDef after parsing; a second definition with the same name
         * replaces the first.
         */
        Map<String, BeanDefinition> beanDefMap = new HashMap<String, BeanDefinition>();

        public int getBeanDefinitionCount() {
            return beanDefMap.size();
        }

        /**
         * Only registration, lookup, containment and count use the map; name listing and alias
         * methods return fixed values.
         */
        public String[] getBeanDefinitionNames() {
            return new String[0];
        }

        public boolean containsBeanDefinition(String name) {
            return beanDefMap.containsKey(name);
        }

        public BeanDefinition getBeanDefinition(String name) throws NoSuchBeanDefinitionException {
            return beanDefMap.get(name);
        }

        public void registerBeanDefinition(String name, BeanDefinition beanDefinition) throws BeansException {
            beanDefMap.put(name, beanDefinition);
        }

        public String[] getAliases(String name) throws NoSuchBeanDefinitionException {
            return new String[0];
        }

        public void registerAlias(String name, String alias) throws BeansException {
        }

        public boolean isBeanNameInUse(String name) {
            return false;
        }

        public void removeBeanDefinition(String name) throws NoSuchBeanDefinitionException {
        }

        public boolean isAlias(String name) {
            return false;
        }

        public void removeAlias(String name) {
        }

    }

    private static final Log logger = LogFactory.getLog(BeanDefinitionOverrideUtil.class);

    static void overrideBeanDefinition(DefaultListableBeanFactory factory,
                                       String configFile,
                                       ResourcePatternResolver resolver) throws ContextException {
        overrideBeanDef(factory, configFile, resolver);
    }

    /**
     * One resolver serves all files, and files are handled in array order, so a later alternative
     * wins over an earlier one for the same bean name.
     */
    static void overrideBeanDefinitions(DefaultListableBeanFactory factory,
                                        String[] configFiles) throws ContextException {
        ResourcePatternResolver resolver = new PathMatchingResourcePatternResolver();
        for (String configFile : configFiles) {
            overrideBeanDef(factory, configFile, resolver);
        }
    }

    private static void overrideBeanDef(DefaultListableBeanFactory factory, String configFile, ResourcePatternResolver resolver) {
        Resource[] alt_res_ary = getAltBeanConfigRes(configFile, resolver);

        // A null array means the lookup hit an IOException; either that or zero matches leaves the
        // factory untouched.
        if (alt_res_ary == null || alt_res_ary.length == 0) {
            return;
        }

        try {
            String alt_url = "";
            try {
                // The URL is only for the log line; failing to obtain it aborts with
                // GET_CONFIGURE_URL_FAIL.
                alt_url = alt_res_ary[0].getURL().toString();
            } catch (Exception e) {
                throw new ContextException(OverrideBeanError.GET_CONFIGURE_URL_FAIL, e);
            }

            logger.info("Loading load alternative configuration file of " + configFile + "\n" + alt_url);

            FakeBeanDefinitionRegistry alt_factory = new FakeBeanDefinitionRegistry();

            // Parsing into the throwaway registry keeps the real factory unchanged until the merge
            // loop below.
            XmlBeanDefinitionReader alt_reader = new XmlBeanDefinitionReader(alt_factory);
            alt_reader.loadBeanDefinitions(alt_res_ary[0]);

            for (Map.Entry<String, BeanDefinition> entry : alt_factory.beanDefMap.entrySet()) {

                String def_name = entry.getKey();
                AbstractBeanDefinition alt_bean_def = (AbstractBeanDefinition) entry.getValue();

                if (factory.containsBean(def_name)) {
                    AbstractBeanDefinition bean_def = (AbstractBeanDefinition) factory.getBeanDefinition(def_name);
                    // overrideFrom adds the alternative's property values and constructor
                    // arguments to the existing ones, so the setters that follow replace them
                    // outright and leave only the alternative's arguments, method overrides and
                    // properties.
                    bean_def.overrideFrom(alt_bean_def);
                    bean_def.setConstructorArgumentValues(alt_bean_def.getConstructorArgumentValues());
                    bean_def.setMethodOverrides(alt_bean_def.getMethodOverrides());
                    bean_def.setPropertyValues(alt_bean_def.getPropertyValues());
                } else {
                    // A name absent from the factory is registered as the alternative definition
                    // itself.
                    factory.registerBeanDefinition(def_name, alt_bean_def);
                }
            }

        } catch (BeansException e) {
            // Parse or registration errors from Spring become LOAD_OVERRIDE_FAIL.
            throw new ContextException(OverrideBeanError.LOAD_OVERRIDE_FAIL, e);
        }

    }

    private static Resource[] getAltBeanConfigRes(String configFile, ResourcePatternResolver resolver) {

        Resource[] alt_res_ary = null;
        try {
            // The path must contain ".xml", and the first occurrence is replaced, e.g.
            // "config/app.xml" becomes "config/app.alt.xml" and then
            // "classpath*:/config/app.alt.xml".
            String alt_config_file = configFile.substring(0, configFile.indexOf(".xml")) + ".alt.xml";
            alt_config_file = "classpath*:" + (alt_config_file.startsWith("/") ? alt_config_file : "/" + alt_config_file);
            // The classpath*: prefix collects matches from every classpath root, which is how more
            // than one resource can come back.
            alt_res_ary = resolver.getResources(alt_config_file);
        } catch (IOException e) {
            // An I/O failure is only logged and leaves the array null, so the caller keeps the
            // default definitions.
            logger.warn("Can't load alternative configuration file of " + configFile + ", system will load default configuration");
        }

        //找到多个替代配置文件时报错
        if (alt_res_ary != null && alt_res_ary.length > 1) {
            throw new ContextException(OverrideBeanError.DUPLICATED_OVERRRIDE_FILE, configFile);
        }
        return alt_res_ary;

    }

}
