/*
 * No-op String callback that HttpHelper substitutes when a caller passes none, so requests can be
 * sent without handling results.
 */
package com.raldavik.login.network;

import java.io.IOException;

import okhttp3.Headers;

public final class DefaultCallback extends BaseCallback<String> {

    @Override
    public void onStart() {
    }

    @Override
    public void onSuccess(String response, Headers headers)
            throws IOException {

    }

    @Override
    public void onFailure() {

    }
}
