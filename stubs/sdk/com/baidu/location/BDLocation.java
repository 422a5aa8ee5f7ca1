// Stand-in for the Baidu location SDK: one location fix. A failed fix holds Double.MIN_VALUE
// (4.9E-324) as latitude and longitude, as the SDK reports it.
package com.baidu.location;

public class BDLocation {

    private final double latitude;
    private final double longitude;
    private final String city;

    public BDLocation(double latitude, double longitude, String city) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.city = city;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getCity() {
        return city;
    }

    public float getRadius() {
        // Always 0, where the SDK gives the fix's accuracy radius in metres.
        return 0f;
    }
}
