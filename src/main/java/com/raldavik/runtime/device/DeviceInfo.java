/*
 * Builds device values once per process into a lazily created singleton that holds the application
 * context, not the caller's. The udid and the last location are read from the "device_info"
 * preferences. The user agent and the mac are fixed when the instance is built.
 */
package com.raldavik.runtime.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.util.UUID;

/**
 * The device as the server sees it: user agent, a udid kept for the install, the last location
 * and the wifi mac. Values are "" rather than null, as they go into request headers.
 */
public class DeviceInfo {

    private static final String PREFS = "device_info";
    private static final String KEY_UDID = "udid";
    private static final String KEY_LAT = "lat";
    private static final String KEY_LNG = "lng";

    private static DeviceInfo sInstance;

    private final SharedPreferences mPreferences;
    private final String mUserAgent;
    private final String mMac;
    private String mUdid;
    private String mLat;
    private String mLng;

    /**
     * The method is synchronized, so concurrent first calls still build only one instance.
     */
    public static synchronized DeviceInfo instance(Context context) {
        if (sInstance == null) {
            sInstance = new DeviceInfo(context.getApplicationContext());
        }
        return sInstance;
    }

    private DeviceInfo(Context context) {
        mPreferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        mUdid = mPreferences.getString(KEY_UDID, null);
        // A new udid is a random UUID with its dashes removed. It is written to preferences only
        // when saveDeviceInfo runs, either directly or through setLatitude or setLongitude.
        if (mUdid == null) {
            mUdid = UUID.randomUUID().toString().replace("-", "");
        }
        mLat = mPreferences.getString(KEY_LAT, "");
        mLng = mPreferences.getString(KEY_LNG, "");
        // For example, release "9", model "M1", package "p" and version "1.0.0" give "Android/9
        // (M1) p/1.0.0"; a missing version name leaves the text after the slash empty.
        mUserAgent = "Android/" + Build.VERSION.RELEASE + " (" + Build.MODEL + ") "
                + context.getPackageName() + "/" + getVersionName(context);
        mMac = readMac(context);
    }

    private static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * A missing wifi service, no connection info, a null mac or any exception all give "".
     */
    @SuppressLint("HardwareIds")
    private static String readMac(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
            String mac = info == null ? null : info.getMacAddress();
            return mac == null ? "" : mac;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Keeps the udid and the last location for the next start.
     */
    public void saveDeviceInfo() {
        // All three values are written on every call. apply updates the preferences in memory at
        // once and writes to disk asynchronously.
        mPreferences.edit().putString(KEY_UDID, mUdid).putString(KEY_LAT, mLat).putString(KEY_LNG, mLng).apply();
    }

    public String getUserAgent() {
        return mUserAgent;
    }

    public String getUDID() {
        return mUdid;
    }

    public String getLat() {
        return mLat;
    }

    public String getLng() {
        return mLng;
    }

    public String getMac() {
        return mMac;
    }

    public void setLatitude(String latitude) {
        // A null latitude becomes "". Each set saves at once, so setting both coordinates writes
        // the preferences twice.
        mLat = latitude == null ? "" : latitude;
        saveDeviceInfo();
    }

    public void setLongitude(String longitude) {
        mLng = longitude == null ? "" : longitude;
        saveDeviceInfo();
    }
}
