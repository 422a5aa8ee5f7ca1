/*
 * Request type whose parsed result is always null; response headers and body bytes are ignored.
 */
package com.raldavik.network.request;

import com.raldavik.network.Headers;

public class UploadFileRequest extends BasicRequest {

    UploadFileRequest(RequestBuilder builder) {
        super(builder);
    }

    @Override
    public Object parseResponse(Headers headers, byte[] responseBytes) {
        return null;
    }
}
