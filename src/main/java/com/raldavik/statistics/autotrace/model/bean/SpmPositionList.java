/*
 * Response body for the position list request; entry is bound to the editor under
 * TAG_POSITION_INFO.
 */
package com.raldavik.statistics.autotrace.model.bean;

import com.raldavik.network.bean.CommonResponse;

import java.util.List;

public class SpmPositionList extends CommonResponse{

    private List<SpmPositionInfo> entry;

    public List<SpmPositionInfo> getEntry() {
        return entry;
    }

    public void setEntry(List<SpmPositionInfo> entry) {
        this.entry = entry;
    }
}
