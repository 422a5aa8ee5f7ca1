/*
 * Network response that carries one MemberCartEntry in addition to the fields inherited from
 * CommonResponse.
 */
package com.raldavik.cart.scanbuy;

import com.raldavik.network.bean.CommonResponse;

class MemberCartResponse extends CommonResponse {
    private MemberCartEntry entry;

    public MemberCartEntry getEntry() {
        return entry;
    }

    public void setEntry(MemberCartEntry entry) {
        this.entry = entry;
    }
}
