/*
 * Pooled builder for string key/value trace parameters. obtain takes the single pooled instance or
 * makes a new one. The fluent setters store values under fixed keys, and getValues exposes the
 * live map rather than a copy. recycle clears that map and returns the builder to the pool. Read
 * or copy getValues before calling recycle, because the same map is cleared and handed out again
 * by the next obtain.
 */
package com.raldavik.runtime;

import android.support.v4.util.Pools;

import java.util.HashMap;
import java.util.Map;

public class TraceBuilder {

    /**
     * Holds at most one idle builder; a release while the slot is full leaves the extra builder to
     * be garbage-collected.
     */
    private final static Pools.SynchronizedPool<TraceBuilder> EVENTS_POOL =
            new Pools.SynchronizedPool<>(1);

    private static final String CITY = "city";
    private static final String LAT = "lat";
    private static final String LNG = "lng";
    private static final String SHOP_ID = "shopIds";
    private static final String LANDMARK_ID = "landmarkId";
    private static final String LANDMARK_CITY = "landmarkCity";
    private static final String LANDMARK_LNG = "landmarkLng";
    private static final String LANDMARK_LAT = "landmarkLat";
    private static final String UDID = "udid";
    private static final String UA = "UA";
    private static final String PHONE = "phone";
    private static final String MODEL = "model";
    private static final String RELEASE = "release";

    private Map<String, String> values = new HashMap<>(20);

    public static TraceBuilder obtain() {
        TraceBuilder builder = EVENTS_POOL.acquire();
        return builder == null ? new TraceBuilder() : builder;
    }

    public void recycle() {
        // Cleared before release, so the next obtain starts with an empty map.
        values.clear();
        EVENTS_POOL.release(this);
    }

    private TraceBuilder() {
    }

    public TraceBuilder city(String city) {
        values.put(CITY, city);

        return this;
    }

    /**
     * Doubles are stored as their String.valueOf text; for example, 31.2 becomes "31.2".
     */
    public TraceBuilder location(double lat, double lng) {
        values.put(LAT, String.valueOf(lat));
        values.put(LNG, String.valueOf(lng));

        return this;
    }

    public TraceBuilder shopIds(String shopIds) {
        values.put(SHOP_ID, shopIds);

        return this;
    }

    /**
     * Landmark coordinates use their own keys, separate from location's lat and lng, so both pairs
     * can appear in one trace.
     */
    public TraceBuilder landmarkId(String landmarkId, String landmarkCity, double lat, double lng) {
        values.put(LANDMARK_ID, landmarkId);
        values.put(LANDMARK_CITY, landmarkCity);
        values.put(LANDMARK_LNG, String.valueOf(lng));
        values.put(LANDMARK_LAT, String.valueOf(lat));

        return this;
    }

    public TraceBuilder udid(String udid) {
        values.put(UDID, udid);

        return this;
    }

    public TraceBuilder ua(String ua) {
        values.put(UA, ua);

        return this;
    }

    public TraceBuilder phone(String phone) {
        values.put(PHONE, phone);

        return this;
    }

    public Map<String, String> getValues() {
        return values;
    }
}
