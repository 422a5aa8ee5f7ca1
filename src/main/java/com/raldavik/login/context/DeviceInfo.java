/*
 * Holds the role and the push tokens for one device as plain mutable fields with getters and
 * setters. LoginContext keeps one instance and fills it through its chaining setters. No value is
 * validated, and any value never set stays null.
 */
package com.raldavik.login.context;

/**
 * 此类记录设备相关信息
 */
public class DeviceInfo {
    private String iosToken;
    private String getuiToken;
    private String umengToken;
    private String mipushToken;
    private String role;

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getIosToken() {
        return iosToken;
    }

    public void setIosToken(String iosToken) {
        this.iosToken = iosToken;
    }

    public String getGetuiToken() {
        return getuiToken;
    }

    public void setGetuiToken(String getuiToken) {
        this.getuiToken = getuiToken;
    }

    public String getUmengToken() {
        return umengToken;
    }

    public void setUmengToken(String umengToken) {
        this.umengToken = umengToken;
    }

    public String getMipushToken() {
        return mipushToken;
    }

    public void setMipushToken(String mipushToken) {
        this.mipushToken = mipushToken;
    }
}
