package com.raldavik.sdgapi.api;

/**
 * Receives the outcome of an asynchronous request: a response, or the failure exception.
 */
public interface SDGApiCallback {
    public void onResponse(SDGApiRequest req,SDGApiResponse resp);
    public void onFail(SDGApiRequest req,SDGApiException ex);
}
