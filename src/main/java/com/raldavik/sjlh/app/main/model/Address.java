/*
 * Plain bean for one receiving address, holding snake_case fields, coordinates, a landmark id and
 * a label in mark. Three derived checks read the stored fields: isHome and isCompany compare mark
 * against fixed labels, and needComplete tests the landmark id.
 */
package com.raldavik.sjlh.app.main.model;

import android.text.TextUtils;

/**
 * Receiving address; "mark" may be "家" (home) or "公司" (company).
 */
public class Address {
    private long id;
    private String receiver_name;
    private String receiver_mobile;
    private String province;
    private String city;
    private String district;
    private String address_part1;
    private String address_part2;
    /**
     * Both coordinates default to 0.0 when never set, which cannot be told apart from a real
     * coordinate of zero.
     */
    private double lng;
    private double lat;
    private long bdll_corrected_id;
    private long distance;
    private long gender;
    private String mark;
    /**
     * Stored as a long flag rather than a boolean; nothing in this class interprets its value.
     */
    private long is_default;
    private long userId;
    private boolean isLatest;


    /**
     * TextUtils.equals treats a single null as unequal, so an address with no mark is neither home
     * nor company.
     */
    public boolean isHome(){
        return TextUtils.equals(mark,"家");
    }
    public boolean isCompany(){
        return TextUtils.equals(mark,"公司");
    }

    /**
     * An address that no landmark was matched to cannot become the current landmark; the user has to
     * complete it on the update page first.
     */
    public boolean needComplete() {
        // Zero counts as unmatched, so an address whose id was never set also needs completing: 0
        // and -1 both return true, while 5 returns false.
        return bdll_corrected_id <= 0;
    }

    public String getReceiver_name() {
        return receiver_name;
    }

    public void setReceiver_name(String receiver_name) {
        this.receiver_name = receiver_name;
    }

    public String getReceiver_mobile() {
        return receiver_mobile;
    }

    public void setReceiver_mobile(String receiver_mobile) {
        this.receiver_mobile = receiver_mobile;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getAddress_part1() {
        return address_part1;
    }

    public void setAddress_part1(String address_part1) {
        this.address_part1 = address_part1;
    }

    public String getAddress_part2() {
        return address_part2;
    }

    public void setAddress_part2(String address_part2) {
        this.address_part2 = address_part2;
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

    public long getBdll_corrected_id() {
        return bdll_corrected_id;
    }

    public void setBdll_corrected_id(long bdll_corrected_id) {
        this.bdll_corrected_id = bdll_corrected_id;
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public boolean isLatest() {
        return isLatest;
    }

    public void setLatest(boolean latest) {
        isLatest = latest;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }


    /**
     * Returns the raw long; callers decide which value means default.
     */
    public long getIs_default() {
        return is_default;
    }

    public void setIs_default(long is_default) {
        this.is_default = is_default;
    }

    public long getGender() {
        return gender;
    }

    public void setGender(long gender) {
        this.gender = gender;
    }

    public long getDistance() {
        return distance;
    }

    public void setDistance(long distance) {
        this.distance = distance;
    }
}
