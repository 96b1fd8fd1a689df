/*
 * Holds a configured result processor: an id, a class name resolved to a Class as soon as it is
 * set, and name/value properties. It builds initialized processor instances from these on request.
 */
package org.garvovex.corenut.pf.core.model;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.beanutils.BeanUtilsBean;
import org.garvovex.corenut.commons.devprocess.AccessRestriction;
import org.garvovex.corenut.commons.exception.ErrorCode;
import org.garvovex.corenut.pf.core.DaoConfigException;
import org.garvovex.corenut.pf.core.ResultProcessor;

@AccessRestriction
public class ResultProcessorDef {
    private String id;
    private String processorCls;
    private Class proClass;

    public static enum ResProDefError {
        @ErrorCode(comment = "Invalid class name ${1}, class not found!")
        CLASS_NOT_FOUND,
        @ErrorCode(comment = "Fail to create processor [${1}] instance!")
        CREATE_PROCESSOR_FAIL,
        @ErrorCode(comment = "Fail to initialize processor [${1}] instance!")
        INITIALIZE_FAIL
    }

    public String getId() {
        return id;
    }

    /**
     * Normalized to trimmed upper case so it matches the lookups in QueryConfigManager.
     */
    public void setId(String id) {
        this.id = id.trim().toUpperCase();
    }

    public String getProcessorCls() {
        return processorCls;
    }

    /**
     * The class is loaded at once through this class's own loader, so a bad name fails with
     * CLASS_NOT_FOUND while the configuration is being read.
     */
    public void setProcessorCls(String processorCls) {
        this.processorCls = processorCls;
        try {
            proClass = ResultProcessorDef.class.getClassLoader().loadClass(getProcessorCls());
        } catch (ClassNotFoundException e) {
            throw new DaoConfigException(ResProDefError.CLASS_NOT_FOUND, processorCls, e);
        }
    }

    private List<InitializeProperty> iniPtyValues = new ArrayList<InitializeProperty>(5);

    public List<InitializeProperty> getIniPtyValues() {
        return iniPtyValues;
    }

    public void addIniPtyValue(InitializeProperty iniPty) {
        iniPtyValues.add(iniPty);
    }

    /**
     * Builds a new instance with the class's no-argument constructor on every call, then copies
     * each property through BeanUtils, which converts the value to the property's type.
     * Construction errors become CREATE_PROCESSOR_FAIL and property errors become INITIALIZE_FAIL.
     * If no class was ever set, the null class also ends as CREATE_PROCESSOR_FAIL.
     */
    public ResultProcessor createResultProcessor() {
        ResultProcessor rp;
        try {
            rp = (ResultProcessor) proClass.newInstance();
        } catch (Exception e) {
            throw new DaoConfigException(ResProDefError.CREATE_PROCESSOR_FAIL, getProcessorCls(), e);
        }
        try {
            BeanUtilsBean bub = BeanUtilsBean.getInstance();
            for (InitializeProperty ip : getIniPtyValues())
                bub.copyProperty(rp, ip.getName(), ip.getValue());
            return rp;
        } catch (Exception e) {
            throw new DaoConfigException(ResProDefError.INITIALIZE_FAIL, getProcessorCls(), e);
        }
    }
}
