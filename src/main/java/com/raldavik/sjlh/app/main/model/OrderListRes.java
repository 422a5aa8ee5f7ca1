/*
 * Response whose entry holds a list of OrderInfo items, alongside the common response fields.
 */
package com.raldavik.sjlh.app.main.model;

import com.raldavik.network.bean.CommonResponse;

import java.util.List;

public class OrderListRes extends CommonResponse {

    private List<OrderInfo> entry;

    public List<OrderInfo> getEntry() {
        return entry;
    }

    public void setEntry(List<OrderInfo> entry) {
        this.entry = entry;
    }
}
