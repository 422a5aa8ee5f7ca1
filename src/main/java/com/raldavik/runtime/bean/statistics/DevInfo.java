/*
 * Holds the device udid string for a statistics record, with a getter and a setter.
 */
package com.raldavik.runtime.bean.statistics;

/**
 * The "dev" part of a statistics record.
 */
public class DevInfo {

    private String udid;

    public String getUdid() {
        return udid;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }
}
