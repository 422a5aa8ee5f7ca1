/*
 * Response body for the page list request; entry holds the pages and may be null.
 */
package com.raldavik.statistics.autotrace.model.bean;

import com.raldavik.network.bean.CommonResponse;

import java.util.List;

public class SpmPageList extends CommonResponse {

    private List<SpmPageInfo> entry;

    public List<SpmPageInfo> getEntry() {
        return entry;
    }

    public void setEntry(List<SpmPageInfo> entry) {
        this.entry = entry;
    }
}
