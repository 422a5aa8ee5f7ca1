/*
 * Holds an opened city's name and its center string, and splits that string on commas to give
 * longitude from the first part and latitude from the second.
 */
package com.raldavik.sjlh.app.main.model;

/**
 * 开通城市：名称与中心点 center（"经度,纬度"） ·
 */
public class CityInfor {

    private String name;
    private String center;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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
        if (center == null) {
            return 0;
        }
        String[] parts = center.split(",");
        try {
            // A missing part or one that does not parse gives 0, so a center of "121.4" yields lng
            // 121.4 and lat 0; a null center also gives 0, so neither getter throws.
            return parts.length > index ? Double.parseDouble(parts[index].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
