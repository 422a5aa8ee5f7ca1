/*
 * Swaps requests for mock endpoints once a mock configuration is loaded. The first request to pass
 * through fetches that configuration from the warehouse's config URL through the remaining chain.
 * Later requests are looked up in the warehouse: a mapped mock URL whose reply is a non-empty 200
 * replaces the real call. Every other case falls through to the original request.
 */
package com.raldavik.network.chain.interceptor;

import android.text.TextUtils;

import com.raldavik.network.bean.CompleteResponse;
import com.raldavik.network.chain.Interceptor;
import com.raldavik.network.mock.MockWarehouse;
import com.raldavik.network.request.BasicRequest;
import com.raldavik.network.request.RequestBuilder;

public class MockInterceptor implements Interceptor {

    @Override
    public CompleteResponse interceptor(Chain chain) throws Exception {
        BasicRequest request = chain.request();
        MockWarehouse warehouse = MockWarehouse.instance();


        //init mock meta data
        if (!warehouse.isInit()) {
            // The flag is set before the fetch, so the fetch runs once even if it fails or returns
            // an unusable config; a rejected config is never retried.
            warehouse.setIsInit();
            CompleteResponse completeResponse = chain.proceed(getConfigRequest(warehouse.getConfigUrl()));
            String responseString = new String(completeResponse.getResponseBody());
            // A config is accepted only with code 200 and the identify-SDG marker somewhere in its
            // body.
            if (completeResponse.getResponseCode() == 200
                    && responseString.contains("identify-SDG")) {
                warehouse.updateMockReflect(responseString);
            } else {
                // Without a usable config, this request skips the mock lookup and goes straight
                // through.
                return chain.proceed(request);
            }
        }
        //query mockurl
        String mockUrl = warehouse.getMockUrl(request.getUrl());
        if (!TextUtils.isEmpty(mockUrl)) {
            CompleteResponse completeResponse = chain.proceed(getMockRequest(mockUrl));
            // A mock call that is not 200 or has an empty body falls back to the real request
            // below.
            if (completeResponse.getResponseCode() == 200 && !TextUtils.isEmpty(new String(completeResponse.getResponseBody()))) {
                return completeResponse;
            }
        }

        return chain.proceed(request);
    }

    private BasicRequest getConfigRequest(String configUrl) {
        return RequestBuilder.obtain()
                .setUrl(configUrl)
                .buildStringRequest();
    }

    private BasicRequest getMockRequest(String mockUrl) {
        return RequestBuilder.obtain()
                .setUrl(mockUrl)
                .buildStringRequest();
    }
}
