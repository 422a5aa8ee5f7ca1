/*
 * Network response carrying one PayTypeEntry alongside the fields inherited from CommonResponse.
 */
package com.raldavik.cart.scanbuy;

import com.raldavik.network.bean.CommonResponse;

public class PayTypeResponse extends CommonResponse {
    PayTypeEntry entry;

    public PayTypeEntry getEntry() {
        return entry;
    }

    public void setEntry(PayTypeEntry entry) {
        this.entry = entry;
    }
}
