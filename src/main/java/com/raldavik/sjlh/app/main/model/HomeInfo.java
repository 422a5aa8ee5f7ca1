/*
 * Holds five string fields and one string-to-string HashMap, each behind a plain getter and setter
 * with no checks or conversion.
 */
package com.raldavik.sjlh.app.main.model;

import java.util.HashMap;

public class HomeInfo {
    private String area;
    private String shops;
    private String guide;
    private HashMap<String, String> deliveryBoardMap;
    private String secondCatItems;
    private String featureItems;

    /**
     * Leaves every field null until its setter is called.
     */
    public HomeInfo(){
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getShops() {
        return shops;
    }

    public void setShops(String shops) {
        this.shops = shops;
    }

    public String getGuide() {
        return guide;
    }

    public void setGuide(String guide) {
        this.guide = guide;
    }

    /**
     * Returns the stored map itself, so a caller's changes to it show up in this object; null
     * until set.
     */
    public HashMap<String, String> getDeliveryBoardMap() {
        return deliveryBoardMap;
    }

    public void setDeliveryBoardMap(HashMap<String, String> deliveryBoardMap) {
        this.deliveryBoardMap = deliveryBoardMap;
    }

    public String getSecondCatItems() {
        return secondCatItems;
    }

    public void setSecondCatItems(String secondCatItems) {
        this.secondCatItems = secondCatItems;
    }

    public String getFeatureItems() {
        return featureItems;
    }

    public void setFeatureItems(String featureItems) {
        this.featureItems = featureItems;
    }
}
