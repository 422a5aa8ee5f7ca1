package com.raldavik.locate.bean;

/**
 * An open city (shop/city/getOpenCity): name, city code and centre ("lng,lat").
 */
public class CityInfo {
    private String name;
    private int code;
    private String center;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getCenter() {
        return center;
    }

    public void setCenter(String center) {
        this.center = center;
    }

    public double getLng() {
        return centerPart(0);
    }

    public double getLat() {
        return centerPart(1);
    }

    private double centerPart(int index) {
        String[] parts = center == null ? new String[0] : center.split(",");
        return parts.length > index ? Double.parseDouble(parts[index].trim()) : 0;
    }
}
