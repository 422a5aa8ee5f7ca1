/*
 * Extends CityInfor with an integer city code, read and written through a getter and a setter.
 */
package com.raldavik.locate.bean;

import com.raldavik.sjlh.app.main.model.CityInfor;

/**
 * An open city (shop/city/getOpenCity): name, city code and centre ("lng,lat").
 */
public class CityInfo extends CityInfor {
    private int code;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
