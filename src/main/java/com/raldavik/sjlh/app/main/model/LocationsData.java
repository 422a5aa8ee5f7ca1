/*
 * Response bean built on CommonResponse that carries a list of LocationInfor in the field entry;
 * the getter returns that list itself.
 */
package com.raldavik.sjlh.app.main.model;

import com.raldavik.network.bean.CommonResponse;
import com.raldavik.sjlh.common.model.LocationInfor;

import java.util.ArrayList;

public class LocationsData extends CommonResponse{
    private ArrayList<LocationInfor> entry;

    public ArrayList<LocationInfor> getEntry() {
        return entry;
    }

    public void setEntry(ArrayList<LocationInfor> entry) {
        this.entry = entry;
    }
}
