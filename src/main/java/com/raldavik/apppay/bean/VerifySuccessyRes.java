/*
 * Response data holder that extends CommonResponse and carries a single string entry.
 */
package com.raldavik.apppay.bean;

import com.raldavik.network.bean.CommonResponse;

public class VerifySuccessyRes extends CommonResponse {
    String entry;

    public String getEntry() {
        return entry;
    }

    public void setEntry(String entry) {
        this.entry = entry;
    }
}
