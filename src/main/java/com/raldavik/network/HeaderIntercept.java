package com.raldavik.network;

/**
 * Http request header interceptor
 */
public interface HeaderIntercept {

    /**
     * Called with the HTTP method and the request headers, so implementations can adjust the
     * headers per method.
     */
    void header(String method, Headers header);
}
