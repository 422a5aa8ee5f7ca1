/*
 * Collects request parameters as an ordered list of Parts, plus an OkHttp header builder. It
 * renders them either as a URL-encoded query string or as a JSON request body.
 */
package com.raldavik.login.network;

import android.text.TextUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestParams {

    private List<Part> params = null;
    private Headers.Builder headers = null;


    public RequestParams() {
        params = new ArrayList<Part>();
        headers = new Headers.Builder();
    }

    public void addHeader(String header) {
        // Takes a whole "Name: value" line, which OkHttp's builder splits at the colon.
        headers.add(header);
    }

    public void addHeader(String key, String value) {
        // A null value becomes an empty string; an empty key drops the header.
        if (value == null) {
            value = "";
        }

        if (!TextUtils.isEmpty(key)) {
            headers.add(key, value);
        }
    }

    public void add(String key, String value) {
        if (value == null) {
            value = "";
        }

        Part part = new Part(key, value);
        // Empty keys are dropped, and a Part equal to one already in the list is not added again,
        // so the first insertion order is kept.
        if (!TextUtils.isEmpty(key) && !params.contains(part)) {
            params.add(part);
        }
    }

    public void clear() {
        // Only parameters are cleared; headers stay.
        params.clear();
    }

    public RequestBody getRequestBody() {
        if (params == null) {
            return null;
        }

        RequestBody requestBody = null;
        try {
            JSONObject jsonObject = new JSONObject();
            for (Part part : params) {
                jsonObject.put(part.getKey(), part.getValue());
            }

            String json = jsonObject.toString();
            // Each value is written as a JSON string, e.g. a=1 gives {"a":"1"}. A JSONException is
            // printed and leaves the result null.
            requestBody = RequestBody.create(MediaType.parse(
                    "application/json; charset=utf-8"),
                    json);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return requestBody;
    }

    @Override
    public String toString() {
        // Values are URL-encoded and joined, e.g. a=1 and b=x y give "a=1&b=x+y". HttpHelper uses
        // this both as the GET query and as the signed string.
        StringBuilder paramStr = new StringBuilder();

        for (Part part : params) {
            String key = part.getKey();
            String value = part.getValue();

            if (paramStr.length() > 0) {
                paramStr.append("&");
            }

            // Keys are appended as given; only values are encoded.
            paramStr.append(key).append("=").append(URLEncoder.encode(value));
        }

        return paramStr.toString();
    }

    public List<Part> getParams() {
        // Returns the live list, so changes made by callers affect later requests built from this
        // object.
        return params;
    }

    public Headers.Builder getHeaders() {
        return headers;
    }
}
