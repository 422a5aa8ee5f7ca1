/*
 * Adapts a request object from an external web-view library to the platform WebResourceRequest
 * interface, reusing wrappers from a synchronized pool of three. Callers take one with obtain and
 * give it back with recycle. After recycle the wrapped request is cleared, so every getter returns
 * null or false.
 */
package com.raldavik.webview;

import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.util.Pools;
import android.webkit.WebResourceRequest;

import java.util.Map;

/**
 * The platform WebResourceRequest interface exists only from API 21.
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class WebKitRequest implements WebResourceRequest{

        private static final int REQUEST_EVENTS_POOL_SIZE = 3;
        private com.tencent.smtt.export.external.interfaces.WebResourceRequest mWebResourceRequest;

        private static final Pools.SynchronizedPool<WebResourceRequest> EVENTS_POOL =
                new Pools.SynchronizedPool<>(REQUEST_EVENTS_POOL_SIZE);

        public static WebKitRequest obtain(com.tencent.smtt.export.external.interfaces.WebResourceRequest obj) {
            // Only WebKitRequest instances are released into the pool, so the cast holds; an empty
            // pool yields null and a new wrapper is built.
            WebKitRequest request = (WebKitRequest) EVENTS_POOL.acquire();
            if (request == null) {
                return new WebKitRequest(obj);
            }
            request.mWebResourceRequest = obj;
            return request;
        }

        private WebKitRequest(com.tencent.smtt.export.external.interfaces.WebResourceRequest obj) {
            mWebResourceRequest = obj;
        }

        public void recycle() {
            mWebResourceRequest = null;
            // When the pool already holds three wrappers this one is dropped; the support
            // library's pool throws if the same instance is released twice while still pooled.
            EVENTS_POOL.release(this);
        }

        @Override
        public Uri getUrl() {
            if (mWebResourceRequest != null){
                return mWebResourceRequest.getUrl();
            }
            return null;
        }

        @Override
        public boolean isForMainFrame() {
            if (mWebResourceRequest != null){
                return mWebResourceRequest.isForMainFrame();
            }
            return false;
        }

        @Override
        public boolean isRedirect() {
            // Always false; the wrapped request's redirect state is not consulted.
            return false;
        }

        @Override
        public boolean hasGesture() {
            if (mWebResourceRequest != null){
                return mWebResourceRequest.hasGesture();
            }
            return false;
        }

        @Override
        public String getMethod() {
            if (mWebResourceRequest != null){
                return mWebResourceRequest.getMethod();
            }
            return null;
        }

        @Override
        public Map<String, String> getRequestHeaders() {
            if (mWebResourceRequest != null){
                return mWebResourceRequest.getRequestHeaders();
            }
            return null;
        }

}
