/*
 * The entry is the id itself as a string, and null when the reply holds none.
 */
package com.raldavik.sjlh.app.usercenter.bean;

import com.raldavik.network.bean.CommonResponse;

/**
 * The KA id of an organization (member/ka/getKaIdByOrgId.do).
 */
public class KidRes extends CommonResponse {
    private String entry;

    public String getEntry() {
        return entry;
    }

    public void setEntry(String entry) {
        this.entry = entry;
    }
}
