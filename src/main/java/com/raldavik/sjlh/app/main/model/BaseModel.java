/*
 * Serializable base for models carrying spm JSON; subclasses override getJSONKey and
 * fromJSONString, whose defaults return null and do nothing.
 */
package com.raldavik.sjlh.app.main.model;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

public class BaseModel implements Serializable {

    protected JSONObject spmContent;


    public JSONObject getSpmContent() {
        return spmContent;
    }

    public void setSpmContent(JSONObject spmContent) {
        this.spmContent = spmContent;
    }

    public String getJSONKey() {
        return null;
    }

    public void fromJSONString(String string) {

    }
}
