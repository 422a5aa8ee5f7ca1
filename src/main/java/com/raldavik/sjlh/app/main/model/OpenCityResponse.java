/*
 * Response whose entry holds a list of CityInfor items, alongside the common response fields.
 */
package com.raldavik.sjlh.app.main.model;

import com.raldavik.network.bean.CommonResponse;

import java.util.List;

public class OpenCityResponse extends CommonResponse{
    private List<CityInfor> entry;

    public List<CityInfor> getEntry() {
        return entry;
    }

    public void setEntry(List<CityInfor> entry) {
        this.entry = entry;
    }
}
