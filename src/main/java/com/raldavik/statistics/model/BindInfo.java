/*
 * Holds a fixed set of keys, fills them from a map and serializes them to JSON with fastjson.
 * bindKey must come first, because bindValue drops keys that were not bound. The JSON is cached:
 * bindValue rebuilds it, and getInfoString builds it only when no cached copy exists.
 */
package com.raldavik.statistics.model;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;

public class BindInfo {

    private Map<String, String> infoMap = new HashMap<>();
    private String infoString;


    public void bindKey(String... keys) {
        if (keys == null) {
            return;
        }
        for (String key : keys) {
            // Keys start as empty strings, so keys that are never filled still appear in the JSON.
            infoMap.put(key, "");
        }
    }

    public void bindValue(Map<String, String> data) {
        if (data == null) {
            return;
        }
        for (String key : data.keySet()) {
            if (infoMap.containsKey(key)) {
                String value = data.get(key);
                infoMap.put(key, value);
            }
        }

        this.infoString = buildInfoString();
    }

    private String buildInfoString() {
        return JSON.toJSONString(infoMap);
    }

    public String getInfoString() {

        if (infoString != null) {
            return infoString;
        }
        infoString = buildInfoString();
        return infoString;
    }
}
