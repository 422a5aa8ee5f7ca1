/*
 * Holds a list of CityInfor entries under the property city, with getter and setter.
 */
package com.raldavik.sjlh.app.main.model;

import java.util.ArrayList;

public class Cities {

    private ArrayList<CityInfor> city;

    public ArrayList<CityInfor> getCity() {
        return city;
    }

    public void setCity(ArrayList<CityInfor> city) {
        this.city = city;
    }
}
