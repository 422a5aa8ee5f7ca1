/*
 * Returns a response body as text, decoding all received bytes with the platform default charset
 * and ignoring the headers.
 */
package com.raldavik.network.request;

import com.raldavik.network.Headers;

/**
 * 返回string的请求
 */
public class StringRequest extends BasicRequest<String> {

    /**
     * 只允许在这包内
     */
    StringRequest(RequestBuilder builder) {
        super(builder);
    }


    @Override
    public String parseResponse(Headers responseHeaders, byte[] responseBytes) {
        return new String(responseBytes);
    }

}
