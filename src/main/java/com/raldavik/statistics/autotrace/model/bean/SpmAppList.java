/*
 * Response body for the app list request; entry holds the apps and may be null.
 */
package com.raldavik.statistics.autotrace.model.bean;

import com.raldavik.network.bean.CommonResponse;

import java.util.List;

public class SpmAppList extends CommonResponse {

    private List<SpmAppInfo> entry;

    public List<SpmAppInfo> getEntry() {
        return entry;
    }

    public void setEntry(List<SpmAppInfo> entry) {
        this.entry = entry;
    }
}
