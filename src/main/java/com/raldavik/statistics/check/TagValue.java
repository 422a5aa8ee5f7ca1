/*
 * Holds one parsed clickMonitor tag value for GenList: the SPM, referrer, numeric id and action
 * type. GenList treats an id of 0 as absent.
 */
package com.raldavik.statistics.check;

public class TagValue {

    private String spm;
    private String Referrer;
    private long Id;
    private String actType;

    public String getSpm() {
        return spm;
    }

    public void setSpm(String spm) {
        this.spm = spm;
    }

    public String getReferrer() {
        return Referrer;
    }

    public void setReferrer(String Referrer) {
        this.Referrer = Referrer;
    }

    public long getId() {
        return Id;
    }

    public void setId(long Id) {
        this.Id = Id;
    }

    public String getActType() {
        return actType;
    }

    public void setActType(String actType) {
        this.actType = actType;
    }
}
