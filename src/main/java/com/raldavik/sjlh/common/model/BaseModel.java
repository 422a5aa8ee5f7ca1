/*
 * Serializable base for models. fromJSONString does nothing and getJSONKey returns null unless a
 * subclass overrides them, as Landmark does with area.
 */
package com.raldavik.sjlh.common.model;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

public class BaseModel implements Serializable {

    protected JSONObject spmContent;

    public BaseModel() {
    }

    public void fromJSONString(String jsonInfo) {
    }

    public String getJSONKey() {
        return null;
    }

    public JSONObject getSpmContent() {
        return spmContent;
    }

    public void setSpmContent(JSONObject spmContent) {
        this.spmContent = spmContent;
    }
}
