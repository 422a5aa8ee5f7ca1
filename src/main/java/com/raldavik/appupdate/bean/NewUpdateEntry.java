/*
 * Holds two maps keyed by Integer, one with NewUpdateInfo values and one with NewUpdatePatchInfo
 * values, each exposed through a getter and setter.
 */
package com.raldavik.appupdate.bean;

import java.util.HashMap;
import java.util.Map;

public class NewUpdateEntry {

    /**
     * Both maps start as empty HashMaps, so the getters return null only after a setter is given
     * null; the getters hand out the live map, so changes made by callers change this object.
     */
    private Map<Integer, NewUpdateInfo> androidUpdate = new HashMap<>();
    private Map<Integer, NewUpdatePatchInfo> androidPatch = new HashMap<>();

    public Map<Integer, NewUpdateInfo> getAndroidUpdate() {
        return androidUpdate;
    }

    public void setAndroidUpdate(Map<Integer, NewUpdateInfo> androidUpdate) {
        this.androidUpdate = androidUpdate;
    }

    public Map<Integer, NewUpdatePatchInfo> getAndroidPatch() {
        return androidPatch;
    }

    public void setAndroidPatch(Map<Integer, NewUpdatePatchInfo> androidPatch) {
        this.androidPatch = androidPatch;
    }

}
