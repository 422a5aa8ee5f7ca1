/*
 * Keeps the current landmark as both a raw JSON string and a Landmark object parsed from it with
 * fastjson. setLandmarkStr updates the two together, the getCacheB getters read fields from the
 * parsed object, and appLaunch clears both so no landmark carries over from an earlier launch.
 */
package com.raldavik.locate.module;

import com.alibaba.fastjson.JSON;
import com.raldavik.runtime.ILocate;
import com.raldavik.runtime.IModule;
import com.raldavik.sjlh.common.model.Landmark;

public class LocateModule extends IModule implements ILocate {

    private String mLandmarkStr;
    private Landmark mLandmark;
    private String mallShopId;

    @Override
    public void onCreate() {

    }

    @Override
    public String getName() {
        return ILocate.class.getName();
    }

    @Override
    protected void appLaunch() {
        mLandmarkStr = null;
        mLandmark = null;
    }

    @Override
    protected void enterForeground() {

    }

    @Override
    protected void enterBackground() {

    }

    /**
     * Parsing on every set keeps the string and the object in step.
     */
    @Override
    public void setLandmarkStr(String landmarkStr) {
        mLandmarkStr = landmarkStr;
        mLandmark = JSON.parseObject(mLandmarkStr, Landmark.class);
    }

    @Override
    public String getLandmarkStr() {
        return mLandmarkStr;
    }

    /**
     * Each getter returns an empty string, not null, while no landmark is held, for example right
     * after appLaunch.
     */
    @Override
    public String getCacheBLandmarkId() {
        return mLandmark == null ? "" : mLandmark.getLandmarkId();
    }

    @Override
    public String getCacheBLandmarkName() {
        return mLandmark == null ? "" : mLandmark.getLandmarkName();
    }

    @Override
    public String getCacheBLandmarkLat() {
        return mLandmark == null ? "" : mLandmark.getLat();
    }

    @Override
    public String getCacheBLandmarkLng() {
        return mLandmark == null ? "" : mLandmark.getLng();
    }
}
