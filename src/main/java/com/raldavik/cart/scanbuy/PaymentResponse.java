/*
 * Network response carrying one PaymentEntry alongside the fields inherited from CommonResponse.
 */
package com.raldavik.cart.scanbuy;

import com.raldavik.network.bean.CommonResponse;

public class PaymentResponse extends CommonResponse{
    PaymentEntry entry;

    public PaymentEntry getEntry() {
        return entry;
    }

    public void setEntry(PaymentEntry entry) {
        this.entry = entry;
    }
}
