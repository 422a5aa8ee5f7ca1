/*
 * Position entry carrying a single spm string in addition to SpmInfo's fields.
 */
package com.raldavik.statistics.autotrace.model.bean;

public class SpmPositionInfo extends SpmInfo {

    private String spmStr;      //spm


    public String getSpmStr() {
        return spmStr;
    }

    public void setSpmStr(String spmStr) {
        this.spmStr = spmStr;
    }
}
