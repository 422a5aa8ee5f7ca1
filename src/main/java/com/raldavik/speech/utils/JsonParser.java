/*
 * Joins the first candidate word of each "ws" segment into plain text; a parse error is printed
 * and the text joined before it is returned.
 */
package com.raldavik.speech.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the text out of a dictation result: the first candidate word of each segment of "ws".
 */
public class JsonParser {

    public static String parseIatResult(String json) {
        StringBuilder text = new StringBuilder();
        try {
            JSONArray words = new JSONObject(json).getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                JSONArray candidates = words.getJSONObject(i).getJSONArray("cw");
                // An empty "cw" array throws JSONException here, which ends the loop. Segments
                // whose first words are "hi" and "!" give "hi!".
                text.append(candidates.getJSONObject(0).getString("w"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return text.toString();
    }
}
