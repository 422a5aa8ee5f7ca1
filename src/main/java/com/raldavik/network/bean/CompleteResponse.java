/*
 * Carries one finished HTTP exchange as a mutable bean: the status code, the raw body bytes, the
 * response headers, the url and an arrival time. Each is set and read through a plain accessor
 * pair, with no checks.
 */
package com.raldavik.network.bean;

import com.raldavik.network.Headers;

/**
 * A whole http response: code, body, headers, url and arrival time.
 */
public class CompleteResponse {

    private int responseCode;
    /**
     * Raw bytes, left undecoded. The getter returns the same array the setter stored, so a change
     * made through either side shows in the other.
     */
    private byte[] responseBody;
    private Headers responseHeaders;
    private String url;
    /**
     * No unit is fixed here. It is 0 until set, and the setter stores whatever value it is given.
     */
    private long arriveTime;

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public byte[] getResponseBody() {
        return responseBody;
    }

    public void setResponseBody(byte[] responseBody) {
        this.responseBody = responseBody;
    }

    public Headers getResponseHeaders() {
        return responseHeaders;
    }

    public void setResponseHeaders(Headers responseHeaders) {
        this.responseHeaders = responseHeaders;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getArriveTime() {
        return arriveTime;
    }

    public void setArriveTime(long arriveTime) {
        this.arriveTime = arriveTime;
    }
}
