/*
 * Returns the response body bytes unchanged as the request result, with no parsing.
 */
package com.raldavik.network.request;

import com.raldavik.network.Headers;

public class ByteArrayRequest extends BasicRequest<byte[]> {

    ByteArrayRequest(RequestBuilder builder) {
        super(builder);
    }

    @Override
    public byte[] parseResponse(Headers headers, byte[] response){
        return response;
    }
}
