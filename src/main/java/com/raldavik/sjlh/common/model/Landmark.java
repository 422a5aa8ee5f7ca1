/*
 * Selected-landmark model that stores coordinates as strings and keeps both a numeric id and a
 * string landmarkId. match and isAvailable judge a landmark only by landmarkId and landmarkName.
 * set copies every field from another instance, and parse builds a landmark from a LocationInfor,
 * turning its numbers into text. LocationInfor.set goes the other way, so a landmark can move
 * between the two models. Several setters are overloaded for int and long, and both overloads
 * write the same long field.
 */
package com.raldavik.sjlh.common.model;

import android.text.TextUtils;

/**
 * @描述 选择的地标对象
 */
public class Landmark extends BaseModel {
    private static final long serialVersionUID = 1L;
    /**
     * Filled from either a long or a digit string, separately from the string landmarkId.
     */
    private long id;// 选择地标后，存储的临时id
    private long communityID;
    private long cityCode;
    private String address;
    private String lng;// 地标经纬度
    private String lat;// 地标经纬度
    private String name;// 地标名称
    private String city;// 显示城市
    private String cityName;// 配送城市
    private String dist;
    private long distance;//距离
    private int geometryType;
    private int type;
    private String landmarkName;
    private String landmarkId;
    private String landmarkCity;//配送城市code
    /**
     * Read by getReferrer and written by setReferrerString; parse leaves it null.
     */
    private String referrerId;


    /**
     * True only when this landmark's id and name are both non-null and equal the other's. A null
     * on this side, or a null argument, gives false.
     */
    public boolean match(Landmark landmark) {
        if (landmark == null || landmarkId == null || landmarkName == null) {
            return false;
        }

        if (landmarkId.equals(landmark.getLandmarkId()) && landmarkName.equals(landmark.getLandmarkName())) {
            return true;
        }
        return false;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Ignores empty or non-digit input and keeps the old id. Parsing goes through Integer, so
     * digits beyond the int range throw; the exception is printed and id is unchanged. For
     * example, 42 sets 42 and 4a is skipped.
     */
    public void setId(String id) {
        if (!TextUtils.isEmpty(id) && TextUtils.isDigitsOnly(id)) {
            try {
                this.id = Integer.valueOf(id);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public long getCommunityID() {
        return communityID;
    }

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

    public String getReferrer() {
        return referrerId;
    }

    public void setReferrerString(String referrer) {
        this.referrerId = referrer;
    }

    /**
     * Key for this model's JSON entry, overriding BaseModel's null.
     */
    @Override
    public String getJSONKey() {
        return "area";
    }

    /**
     * Copies every field. A null argument changes nothing.
     */
    public void set(Landmark newArea) {
        if (newArea == null)
            return;
        this.id = newArea.getId();
        this.communityID = newArea.getCommunityID();
        this.cityCode = newArea.getCityCode();
        this.address = newArea.getAddress();
        this.lng = newArea.getLng();
        this.lat = newArea.getLat();
        this.name = newArea.getName();
        this.city = newArea.getCity();
        this.dist = newArea.getDist();
        this.distance = newArea.getDistance();
        this.geometryType = newArea.getGeometryType();
        this.type = newArea.getType();
        this.landmarkId = newArea.getLandmarkId();
        this.landmarkName = newArea.getLandmarkName();
        this.landmarkCity = newArea.getLandmarkCity();
        this.cityName = newArea.getCityName();
        this.referrerId = newArea.getReferrer();
    }

    /**
     * Available only when landmarkId is non-empty and not 0. Parsing a LocationInfor whose
     * landmarkId is 0 yields the string 0, so that landmark is unavailable.
     */
    public boolean isAvailable() {
        if (TextUtils.isEmpty(landmarkId) || TextUtils.equals("0", landmarkId))
            return false;
        return true;
    }


    /**
     * Expects a non-null argument. Numbers become strings by concatenation, so lat 31.2 becomes
     * 31.2. The location's name fills both name and landmarkName, and its city fills both city and
     * cityName.
     */
    public static Landmark parse(LocationInfor locationInfor) {
        Landmark landmark = new Landmark();
        // The long landmarkId selects the setId(long) overload, not the string parser.
        landmark.setId(locationInfor.getLandmarkId());
        landmark.setLandmarkId(locationInfor.getLandmarkId() + "");
        landmark.setName(locationInfor.getName());
        landmark.setAddress(locationInfor.getAddress());
        landmark.setLat(locationInfor.getLat() + "");
        landmark.setLng(locationInfor.getLng() + "");
        landmark.setCity(locationInfor.getCity());
        landmark.setCityName(locationInfor.getCity());
        landmark.setDistance(locationInfor.getDistance());
        landmark.setCommunityID(locationInfor.getCommunityID());
        landmark.setCityCode(locationInfor.getCityCode());
        landmark.setDist(locationInfor.getDist());
        landmark.setGeometryType(locationInfor.getGeometryType());
        landmark.setType(locationInfor.getType());
        landmark.setLandmarkName(locationInfor.getName());

        return landmark;
    }

}
