package com.raldavik.locate.bean;

/**
 * An entry of the user's address book near a landmark (member/getAddressBookByPosition.do). "mark" may
 * be "家" (home) or "公司" (company).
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
    private double lng;
    private double lat;
    private long bdll_corrected_id;
    private long distance;
    private String mark;
    private boolean isLatest;

    /**
     * An address that no landmark was matched to cannot become the current landmark; the user has to
     * complete it on the update page first.
     */
    public boolean needComplete() {
        return bdll_corrected_id <= 0;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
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

    public long getDistance() {
        return distance;
    }

    public void setDistance(long distance) {
        this.distance = distance;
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
}
