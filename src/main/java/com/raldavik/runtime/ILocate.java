/*
 * Cached landmark name, id and coordinates as strings, plus a settable landmark string.
 */
package com.raldavik.runtime;

public interface ILocate {
    String getCacheBLandmarkName();

    String getCacheBLandmarkId();

    String getCacheBLandmarkLng();

    String getCacheBLandmarkLat();

    void setLandmarkStr(String landmark);

    String getLandmarkStr();
}
