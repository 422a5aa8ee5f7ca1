/*
 * Keeps the recognised card data as an untyped Object, so whatever JSON shape the server sends
 * passes through without a fixed schema.
 */
package com.raldavik.sjlh.app.usercenter.bean;

import com.raldavik.network.bean.CommonResponse;

/**
 * What the server read from an ID card photo (kamember/api/ka/getIdCardInfoByPic); the entry is handed
 * on to H5 as JSON unchanged.
 */
public class IDCardIdentifyResponse extends CommonResponse {
    private Object entry;

    public Object getEntry() {
        return entry;
    }

    public void setEntry(Object entry) {
        this.entry = entry;
    }
}
