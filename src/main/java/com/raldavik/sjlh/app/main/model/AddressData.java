/*
 * Response entity holding a list of addresses under entry, initialised empty so getEntry never
 * returns null unless setEntry is given null.
 */
package com.raldavik.sjlh.app.main.model;

import java.util.ArrayList;

public class AddressData extends BaseEntity{
    private ArrayList<Address> entry = new ArrayList<>();

    public ArrayList<Address> getEntry() {
        return entry;
    }

    public void setEntry(ArrayList<Address> entry) {
        this.entry = entry;
    }
}
