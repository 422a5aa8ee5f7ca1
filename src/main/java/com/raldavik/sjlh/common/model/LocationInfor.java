/*
 * Location model with numeric coordinates and a long landmarkId, the counterpart of the
 * string-based Landmark. Besides plain fields it holds two int constants and three label strings.
 * set copies a Landmark in, parsing its text id and coordinates back into numbers.
 */
package com.raldavik.sjlh.common.model;

import android.text.TextUtils;

/**
 * @描述 位置信息
 */
public class LocationInfor {

    public static final int LOCATION = 0;
    public static final int ADDRESS = 1;

    private long landmarkId;
    private String city;
    private String typeViewName;
    private double lng;// 地标经纬度
    private double lat;// 地标经纬度
    private String name;// 地标名称
    private String address;
    private long distance;//距离
    private long communityID;
    private long cityCode;
    private String dist;
    private int geometryType;
    private int type;
    private String id;
    private int origin;
    /**
     * 当前位置
     */
    public static final String CURRENT = "当前位置";
    /**
     * 附近位置
     */
    public static final String NEARBY = "附近位置";
    /**
     * 相关位置
     */
    public static final String RELEVANT = "相关位置";

    public int getOrigin() {
        return origin;
    }

    public void setOrigin(int orgin) {
        this.origin = orgin;
    }

    private int referType;

    public int getReferType() {
        return referType;
    }

    public void setReferType(int referType) {
        this.referType = referType;
    }

    public long getLandmarkId() {
        return landmarkId;
    }

    public void setLandmarkId(long landmarkId) {
        this.landmarkId = landmarkId;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getId() {
        return id;
    }

    public void setId(String idstr) {
        this.id = idstr;
    }

    public String getTypeViewName() {
        return typeViewName;
    }

    public void setTypeViewName(String typeViewName) {
        this.typeViewName = typeViewName;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public long getDistance() {
        return distance;
    }

    public void setDistance(long distance) {
        this.distance = distance;
    }

    public long getCommunityID() {
        return communityID;
    }

    public void setCommunityID(long communityID) {
        this.communityID = communityID;
    }

    public long getCityCode() {
        return cityCode;
    }

    public void setCityCode(long cityCode) {
        this.cityCode = cityCode;
    }

    public String getDist() {
        return dist;
    }

    public void setDist(String dist) {
        this.dist = dist;
    }

    public int getGeometryType() {
        return geometryType;
    }

    public void setGeometryType(int geometryType) {
        this.geometryType = geometryType;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * A null argument leaves everything unchanged. landmarkId and id are overwritten only when the
     * landmark's id is non-empty. That id must then be numeric, since Long.parseLong throws
     * otherwise.
     */
    public void set(Landmark newLandmark) {

        if (newLandmark == null)
            return;

        // Example: landmarkId 1024 sets the long 1024 and the string id 1024; an empty id keeps
        // both old values.
        if (!TextUtils.isEmpty(newLandmark.getLandmarkId())) {
            setLandmarkId(Long.parseLong(newLandmark.getLandmarkId()));
            setId(newLandmark.getLandmarkId());
        }
        // The name comes from landmarkName, not name, which mirrors Landmark.parse filling
        // landmarkName from the location's name.
        setName(newLandmark.getLandmarkName());
        setAddress(newLandmark.getAddress());
        // An empty lat or lng keeps the previous coordinate. Non-empty text must parse as a
        // double, so 31.2 gives 31.2 and non-numeric text throws.
        if (!TextUtils.isEmpty(newLandmark.getLat())) {
            setLat(Double.parseDouble(newLandmark.getLat()));
        }
        if (!TextUtils.isEmpty(newLandmark.getLng())) {
            setLng(Double.parseDouble(newLandmark.getLng()));
        }
        setCity(newLandmark.getCity());
        // The remaining fields are copied unconditionally; typeViewName, origin and referType are
        // not touched.
        setDistance(newLandmark.getDistance());
        setCommunityID(newLandmark.getCommunityID());
        setCityCode(newLandmark.getCityCode());
        setDist(newLandmark.getDist());
        setGeometryType(newLandmark.getGeometryType());
        setType(newLandmark.getType());
    }
}
