/*
 * Response carrying Address items in entry. The list starts empty, so getEntry returns null only
 * if setEntry stored null.
 */
package com.raldavik.locate.reponse;

import com.raldavik.sjlh.app.main.model.Address;
import com.raldavik.network.bean.CommonResponse;

import java.util.ArrayList;

public class AddressListResponse extends CommonResponse {


    private ArrayList<Address> entry = new ArrayList<>();

    public ArrayList<Address> getEntry() {
        return entry;
    }

    public void setEntry(ArrayList<Address> entry) {
        this.entry = entry;
    }
}
