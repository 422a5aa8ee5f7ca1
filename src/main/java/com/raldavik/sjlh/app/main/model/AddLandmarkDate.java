/*
 * Response entity wrapping one LandmarkData, which starts as an empty instance instead of null.
 */
package com.raldavik.sjlh.app.main.model;

public class AddLandmarkDate extends BaseEntity{
    private LandmarkData data = new LandmarkData();
    public LandmarkData getData() {
        return data;
    }

    public void setData(LandmarkData data) {
        this.data = data;
    }



}
