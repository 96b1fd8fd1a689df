/*
 * Holds three comma-separated property settings for a sub query, stored as given and split into
 * arrays on read.
 */
package org.garvovex.corenut.pf.core.model;

import org.garvovex.corenut.commons.devprocess.AccessRestriction;

@AccessRestriction
public class SubQueryParaDef {

    private String resProperty;
    private String subQryPara;
    private String rtnProperty;


    public String getResProperty() {
        return resProperty;
    }

    public void setResProperty(String resProperty) {
        this.resProperty = resProperty;
    }

    /**
     * Splits on commas without trimming, so "id, name" gives "id" and " name"; an unset value
     * throws NullPointerException.
     */
    public String[] getResultProperty() {
        return resProperty.split("\\,");
    }

    public String getSubQryPara() {
        return subQryPara;
    }

    public void setSubQryPara(String subQryPara) {
        this.subQryPara = subQryPara;
    }

    public String[] getSubQueryParas() {
        return subQryPara.split("\\,");
    }

    public String getRtnProperty() {
        return rtnProperty;
    }

    public void setRtnProperty(String rtnProperty) {
        this.rtnProperty = rtnProperty;
    }

}
