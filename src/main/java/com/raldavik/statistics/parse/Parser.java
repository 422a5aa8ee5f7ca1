/*
 * Contract for turning one JSON event into a formatted record through formatAppend, identified by
 * the key from parseTagKey.
 */
package com.raldavik.statistics.parse;

import org.json.JSONException;
import org.json.JSONObject;

public interface Parser {
    void parse(JSONObject jsonObject, String deviceID) throws JSONException;

    void formatAppend(String str);
    String parseTagKey();
}
