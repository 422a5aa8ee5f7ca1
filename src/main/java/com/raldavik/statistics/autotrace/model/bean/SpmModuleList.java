/*
 * Response body for the module list request; getEntry returns whatever the JSON entry field held.
 */
package com.raldavik.statistics.autotrace.model.bean;

import com.raldavik.network.bean.CommonResponse;

import java.util.List;

public class SpmModuleList  extends CommonResponse {

    private List<SpmModuleInfo> entry;

    public List<SpmModuleInfo> getEntry() {
        return entry;
    }

    public void setEntry(List<SpmModuleInfo> entry) {
        this.entry = entry;
    }
}
