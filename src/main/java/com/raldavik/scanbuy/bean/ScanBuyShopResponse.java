/*
 * Response carrying a list of shop entries on top of the common response fields.
 */
package com.raldavik.scanbuy.bean;

import com.raldavik.network.bean.CommonResponse;

import java.util.List;

public class ScanBuyShopResponse extends CommonResponse {
    /**
     * Null until set.
     */
    private List<ScanBuyShopInfo> entry;

    public List<ScanBuyShopInfo> getEntry() {
        return entry;
    }

    public void setEntry(List<ScanBuyShopInfo> entry) {
        this.entry = entry;
    }
}
