/*
 * A mutable position whose coordinates can be replaced together by update or one at a time by the
 * setters. The city is stored separately, and update leaves it untouched.
 */
package com.raldavik.sjlh.location;

/**
 * A located position (latitude, longitude and city). A coordinate within 1e-7 of
 * Double.MIN_VALUE, the value the location SDK reports for a failed fix, makes it unavailable.
 */
public class Location {

    private double mLatitude;
    private double mLongitude;
    private String mCity;

    public Location(double latitude, double longitude) {
        update(latitude, longitude);
    }

    public void update(double latitude, double longitude) {
        mLatitude = latitude;
        mLongitude = longitude;
    }

    public boolean isAvailable() {
        // Both coordinates must pass. A latitude of 31.2 passes, but 0.0 fails, because
        // Double.MIN_VALUE is almost 0, so a zero coordinate also counts as unavailable.
        return Math.abs(mLatitude - Double.MIN_VALUE) >= 0.0000001
                && Math.abs(mLongitude - Double.MIN_VALUE) >= 0.0000001;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public void setLatitude(double latitude) {
        mLatitude = latitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public void setLongitude(double longitude) {
        mLongitude = longitude;
    }

    public void setCity(String city) {
        mCity = city;
    }
}
