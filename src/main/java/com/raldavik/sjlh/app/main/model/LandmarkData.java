/*
 * Holds one long parent ID with a plain getter and setter.
 */
package com.raldavik.sjlh.app.main.model;

public class LandmarkData {
    private long parentID;

    public long getParentID() {
        return parentID;
    }

    public void setParentID(long parentID) {
        this.parentID = parentID;
    }
}
