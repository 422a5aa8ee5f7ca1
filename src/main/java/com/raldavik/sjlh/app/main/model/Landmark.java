/*
 * Serializable location model keeping a landmark's ids, names, city and string coordinates, plus
 * community, city code, distance and type fields. match compares only the landmarkId and
 * landmarkName pair, and isAvailable treats a missing or "0" landmarkId as no landmark. set copies
 * another instance field by field, and getJSONKey overrides the base key with "area".
 */
package com.raldavik.sjlh.app.main.model;

import android.text.TextUtils;

public class Landmark extends BaseModel {
    private static final long serialVersionUID = 1L;
    private String address;
    private long  id;
    private long communityID;
    private long cityCode;
    private String lat;//纬度
    private String lng;//经度
    private String name;
    private String city;
    private String dist;
    private long distance;
    private int geometryType;
    private int type;
    private String landmarkId;
    private String landmarkName;
    private String landmarkCity;
    private String cityName;
    /**
     * 完全匹配的比较。
     */
    public boolean match(Landmark landmark) {
        // This object's landmarkId and landmarkName must both be non-null; the other side's values
        // go through equals, so a null there also gives false. Coordinates and every other field
        // are ignored.
        if (landmark == null || landmarkId == null || landmarkName == null) {
            return false;
        }
        return landmarkId.equals(landmark.getLandmarkId()) && landmarkName.equals(landmark.getLandmarkName());
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setId(String id) {
        // Only non-empty all-digit strings are accepted; anything else leaves id unchanged.
        // Parsing is to int, so a digit string beyond int range, such as "3000000000", throws, is
        // caught, and leaves id unchanged too.
        if(TextUtils.isEmpty(id)|| !TextUtils.isDigitsOnly(id)){
            return ;
        }
        try {
            this.id = Integer.valueOf(id);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public long getCommunityID() {
        return communityID;
    }


    /**
     * The int and long overloads of setCommunityID, setCityCode and setDistance all widen into the
     * same long fields.
     */
    public void setCommunityID(int communityID) {
        this.communityID = communityID;
    }

    public long getCityCode() {
        return cityCode;
    }

    public void setCityCode(int cityCode) {
        this.cityCode = cityCode;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDist() {
        return dist;
    }

    public void setDist(String dist) {
        this.dist = dist;
    }

    public long getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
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

    public String getLandmarkName() {
        return landmarkName;
    }

    public void setLandmarkName(String landmarkName) {
        this.landmarkName = landmarkName;
    }

    public String getLandmarkId() {
        return landmarkId;
    }

    public void setLandmarkId(String landmarkId) {
        this.landmarkId = landmarkId;
    }

    public void setCommunityID(long communityID) {
        this.communityID = communityID;
    }

    public void setCityCode(long cityCode) {
        this.cityCode = cityCode;
    }

    public String getLandmarkCity() {
        return landmarkCity;
    }

    public void setLandmarkCity(String landmarkCity) {
        this.landmarkCity = landmarkCity;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }
    public void setDistance(long distance) {
        this.distance = distance;
    }

    /**
     * Read with getReferrer and written with setReferrerString, whose names differ from the
     * field's; set copies it as well.
     */
    private String referrerId;
    public String getReferrer(){
        return referrerId;
    }
    public void setReferrerString(String referrerId){
        this.referrerId = referrerId;
    }
    public void set(Landmark landmark){
        // A null argument is ignored; every field declared here is copied, referrerId included,
        // while spmContent from BaseModel is not.
        if(landmark == null){
            return;
        }
        this.id = landmark.getId();
        this.communityID = landmark.getCommunityID();
        this.cityCode = landmark.getCityCode();
        this.address = landmark.getAddress();
        this.lng = landmark.getLng();
        this.lat = landmark.getLat();
        this.name = landmark.getName();
        this.city = landmark.getCity();
        this.dist = landmark.getDist();
        this.distance = landmark.getDistance();
        this.geometryType = landmark.getGeometryType();
        this.type = landmark.getType();
        this.landmarkId = landmark.getLandmarkId();
        this.landmarkName = landmark.getLandmarkName();
        this.landmarkCity = landmark.getLandmarkCity();
        this.cityName = landmark.getCityName();
        this.referrerId = landmark.getReferrer();
    }

    @Override
    public String getJSONKey() {
        return "area";
    }

    public boolean isAvailable() {
        // Example: null, "" and "0" give false, "12" gives true; any other non-empty value counts
        // as available, numeric or not.
        if (TextUtils.isEmpty(this.landmarkId) ||
                TextUtils.equals("0", this.landmarkId)) {
            return false;
        }
        return true;
    }
}
