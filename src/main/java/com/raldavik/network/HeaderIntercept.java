package com.raldavik.network;

/**
 * Http request header interceptor
 */
public interface HeaderIntercept {

    /**
     * Called with the request URL and the request headers, so implementations can adjust the
     * headers per URL.
     */
    void header(String url, Headers headers);
}
