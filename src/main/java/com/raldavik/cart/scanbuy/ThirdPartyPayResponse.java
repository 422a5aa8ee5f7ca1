/*
 * Network response carrying one ThirdPartyPayEntry alongside the fields inherited from
 * CommonResponse.
 */
package com.raldavik.cart.scanbuy;

import com.raldavik.network.bean.CommonResponse;

public class ThirdPartyPayResponse extends CommonResponse {
    private ThirdPartyPayEntry entry;

    public ThirdPartyPayEntry getEntry() {
        return entry;
    }

    public void setEntry(ThirdPartyPayEntry entry) {
        this.entry = entry;
    }
}
