/*
 * Answers requests from a cache keyed by URL and request cache control. An unexpired entry is
 * returned directly as a built 200 response, and later steps never run. A stale entry instead adds
 * conditional headers so the server can reply 304, in which case the cached body is reused. When
 * caching is enabled, the final response is stored on a background thread.
 */
package com.raldavik.network.chain.interceptor;

import android.text.TextUtils;

import com.raldavik.async.AsyncExecutor;
import com.raldavik.network.Headers;
import com.raldavik.network.SimplyHttp;
import com.raldavik.network.bean.CompleteResponse;
import com.raldavik.network.chain.Interceptor;
import com.raldavik.network.impl.okhttp.OkHttpExecutor;
import com.raldavik.network.request.BasicRequest;
import com.raldavik.runtime.ICache;
import com.raldavik.runtime.cache.CacheControl;
import com.raldavik.runtime.cache.CacheEntry;
import com.raldavik.runtime.cache.CacheKey;
import com.raldavik.utils.DateUtils;

import java.net.HttpURLConnection;
import java.util.Map;

public class CacheInterceptor implements Interceptor {

    @Override
    public CompleteResponse interceptor(Interceptor.Chain chain) throws Exception {
        BasicRequest request = chain.request();
        final Headers headers = request.getHeaders();
        final String url = request.getUrl();
        final ICache cache = SimplyHttp.getConfig().getCache();

        CacheKey cacheKey = CacheKey.obtain(url, request.getCacheControl());
        CacheEntry cacheEntry = null;
        CacheControl cacheControl = cacheKey.getCacheControl();
        //使用缓存
        if (cacheControl != null && cacheControl.shouldCache()) {
            cacheEntry = cache.get(cacheKey);
        }
        //缓存的响应未改变,直接使用缓存
        if (cacheEntry != null && !cacheEntry.isExpired()) {
            // A fresh hit is reported as HTTP 200 even though no network call happens.
            Headers cacheHeader = OkHttpExecutor.CacheExecutor.getResponseHeaders(cacheEntry);
            byte[] cacheBytes = OkHttpExecutor.CacheExecutor.getResponseBody(cacheEntry);
            CompleteResponse response = new CompleteResponse();
            response.setResponseBody(cacheBytes);
            response.setResponseHeaders(cacheHeader);
            response.setUrl(url);
            response.setResponseCode(HttpURLConnection.HTTP_OK);
            return response;
        }


        //服务器判断是否使用缓存
        if (cacheEntry != null) {
            // A stale entry is kept rather than dropped: its etag and last-modified time make the
            // request conditional, and its data supplies the body if the server answers 304.
            if (!TextUtils.isEmpty(cacheEntry.etag)) {
                headers.set("If-None-Match", cacheEntry.etag);
            }
            if (cacheEntry.lastModified > 0) {
                headers.set("If-Modified-Since", DateUtils.formatMillisToGMT(cacheEntry.lastModified));
            }
        }

        CompleteResponse response = chain.proceed(request);

        int responseCode = response.getResponseCode();
        Headers responseHeaders = response.getResponseHeaders();
        // On 304 the cached data becomes the response body, and the new response headers are
        // merged into the entry before it is saved again below.
        if (responseCode == HttpURLConnection.HTTP_NOT_MODIFIED && cacheEntry != null) {
            response.setResponseBody(cacheEntry.data);
            OkHttpExecutor.CacheExecutor.mergeResponseHeaders(cacheEntry, responseHeaders);
        }
        // The key is released only after its last use: inside the background save when caching is
        // on, or immediately otherwise.
        if (cacheControl != null && cacheControl.shouldCache()) {
            saveCache(cacheKey, response.getResponseHeaders(), response.getResponseBody());
        } else {
            cacheKey.recycle();
        }
        return response;
    }

    /**
     * Runs off the calling thread, so the response returns before the write finishes; the key is
     * recycled only after cache.put has used it.
     */
    private void saveCache(final CacheKey key, final Headers responseHeaders, final byte[] responseBody) {
        AsyncExecutor.submit(new Runnable() {
            @Override
            public void run() {
                Map<String, String> headers = responseHeaders.toRequestHeaders();
                ICache cache = SimplyHttp.getConfig().getCache();
                cache.put(key, responseBody, headers);
                key.recycle();
            }
        });
    }

}
