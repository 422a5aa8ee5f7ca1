/*
 * Wraps the received headers and body unchanged in a CompleteResponse; the response code is not
 * set here.
 */
package com.raldavik.network.request;

import com.raldavik.network.Headers;
import com.raldavik.network.bean.CompleteResponse;

/**
 * Complete request
 */
public class CompleteRequest extends BasicRequest<CompleteResponse> {

    CompleteRequest(RequestBuilder builder) {
        super(builder);
    }

    @Override
    public CompleteResponse parseResponse(Headers headers, byte[] response) throws Exception {
        CompleteResponse rawResponse = new CompleteResponse();
        rawResponse.setResponseHeaders(headers);
        rawResponse.setResponseBody(response);
        return rawResponse;
    }

}
