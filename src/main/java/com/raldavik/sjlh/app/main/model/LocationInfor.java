/*
 * Location record with numeric ids and double coordinates, plus label constants for current,
 * nearby and relevant positions. It is filled through setters or from a Landmark by set, which
 * parses the landmark's string id and coordinates into number fields and copies the remaining
 * fields across.
 */
package com.raldavik.sjlh.app.main.model;

import android.text.TextUtils;

public class LocationInfor {
    /**
     * LOCATION and ADDRESS are int kinds; CURRENT, NEARBY and RELEVANT are Chinese display labels
     * for current, nearby and relevant position.
     */
    public static final int LOCATION = 0;
    public static final String CURRENT = "当前位置";
    public static final int ADDRESS = 1;
    public static final String NEARBY = "附近位置";
    public static final String RELEVANT = "相关位置";

    /**
     * Numeric form of the landmark id; after set, id holds the same value as a string.
     */
    private long landmarkId ;

    private long communityID;
    private long cityCode;

    private double lat;
    private double lng;
    private String city;//城市

    private String name;//地址名称
    private String address;//地址周围 的详细地址
    
    private String dist;
    private long distance;
    private int  geometryType;
    private int type;

    /**
     * referType, typeViewName and origin are not touched by set, so they keep whatever values they
     * held before.
     */
    private int referType;
    private String typeViewName;

    private int origin;
    private String id;

    public int getOrigin() {
        return origin;
    }

    public void setOrigin(int origin) {
        this.origin = origin;
    }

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

    public void setId(String id) {
        this.id = id;
    }

    public String getTypeViewName() {
        return typeViewName;
    }

    public void setTypeViewName(String typeViewName) {
        this.typeViewName = typeViewName;
    }

    public  LocationInfor(){}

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

    public void set(Landmark landmark){
        // A null landmark is ignored and leaves every field as it was.
        if(landmark == null){
            return;
        }
        // A non-empty landmarkId, lat or lng must be a numeric string, as parse failures are not
        // caught here; empty ones leave the earlier values, 0 by default, in place.
        if (!TextUtils.isEmpty(landmark.getLandmarkId())) {
            this.setLandmarkId(Long.parseLong(landmark.getLandmarkId()));
            this.setId(landmark.getLandmarkId());
        }
        // The display name comes from landmarkName, not from the landmark's name field.
        this.setName(landmark.getLandmarkName());
        this.setAddress(landmark.getAddress());

        if (!TextUtils.isEmpty(landmark.getLat())) {
            this.setLat(Double.parseDouble(landmark.getLat()));
        }
        if (!TextUtils.isEmpty(landmark.getLng())) {
            this.setLng(Double.parseDouble(landmark.getLng()));
        }
        this.setCity(landmark.getCity());
        this.setDistance(landmark.getDistance());
        this.setCommunityID(landmark.getCommunityID());
        this.setCityCode(landmark.getCityCode());
        this.setDist(landmark.getDist());
        this.setGeometryType(landmark.getGeometryType());
        this.setType(landmark.getType());
    }
}
