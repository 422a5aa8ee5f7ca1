/*
 * Response carrying the CityInfo list in entry. The list is null until setEntry assigns one.
 */
package com.raldavik.locate.reponse;

import com.raldavik.locate.bean.CityInfo;
import com.raldavik.network.bean.CommonResponse;

import java.util.ArrayList;

public class OpenCityResponse extends CommonResponse {

    private ArrayList<CityInfo> entry;

    public ArrayList<CityInfo> getEntry() {
        return entry;
    }

    public void setEntry(ArrayList<CityInfo> entry) {
        this.entry = entry;
    }
}
