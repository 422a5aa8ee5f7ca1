/*
 * Decides how the web view gets each resource URL. A host white list, filled from the config
 * module at launch and on each config change, blocks hosts outside it with an empty response.
 * Other URLs are served from the cache module when it marks them cacheable, or fetched from the
 * network into a RequestInputStream that the annotated callbacks fill later. An empty white list
 * allows every host.
 */
package com.raldavik.webInterception;

import android.text.TextUtils;

import com.raldavik.network.NetworkCallback;
import com.raldavik.network.bean.CompleteResponse;
import com.raldavik.network.error.CommonError;
import com.raldavik.network.request.RequestBuilder;
import com.raldavik.network.response.ResponseType;
import com.raldavik.runtime.AppTraceTool;
import com.raldavik.runtime.ICache;
import com.raldavik.runtime.IConfig;
import com.raldavik.runtime.IInterception;
import com.raldavik.runtime.IModule;
import com.raldavik.runtime.ModuleManager;
import com.raldavik.runtime.bean.config.ConfigJsonInfo;
import com.raldavik.runtime.bean.webview.WebResponse;
import com.raldavik.runtime.cache.CacheEntry;
import com.raldavik.runtime.cache.CacheKey;
import com.raldavik.runtime.cache.CacheMode;
import com.raldavik.storage.Storage;
import com.raldavik.storage.StorageObserver;
import com.raldavik.utils.UrlUtils;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

public class WebInterceptionModule extends IModule implements IInterception {
    private static final String TAG = "WebInterceptionModule";

    private List<String> mNetworkWhiteList = new ArrayList<>();

    @Override
    public String getName() {
        return IInterception.class.getName();
    }

    @Override
    public void onCreate() {
    }

    @Override
    protected void appLaunch() {
        IConfig configModule = ModuleManager.getModule(IConfig.class);
        if (configModule != null) {
            ((IModule) configModule).registerObserver(mConfigObserver);
            // Applies the config present at launch; mConfigObserver, registered just before,
            // applies later changes.
            updateInterceptRules(configModule.getConfig());
        }

    }

    private StorageObserver mConfigObserver = new StorageObserver() {
        @Override
        public void onChanged(Storage.Provider provider, String key) {
            ConfigJsonInfo configInfo = provider.getObject(key, ConfigJsonInfo.class);
            updateInterceptRules(configInfo);
        }
    };

    private void updateInterceptRules(ConfigJsonInfo configInfo) {

        // A null config keeps the old list; a config without a white list empties it, which turns
        // blocking off and allows every host.
        if (configInfo == null) {
            return;
        }
        mNetworkWhiteList.clear();
        if(configInfo.getInterceptWhitelist() != null) {
            mNetworkWhiteList.addAll(configInfo.getInterceptWhitelist());
        }

    }



    @Override
    public WebResponse getInterceptWebResource(String url) {

        // A blocked URL gets an empty WebResponse and is never looked up in the cache or fetched.
        if (shouldIntercept(url)) {
            AppTraceTool.traceIntercept(url);
            return createEmptyResponse();
        }
        if (!TextUtils.isEmpty(url)) {
            // The URL is decoded before the cache check, so cache keys and requests use the
            // decoded form.
            return getResource(UrlUtils.decodeUrl(url));
        }
        return null;
    }

    @Override
    public boolean allowAccessUrl(String url) {
        if (!UrlUtils.isUrl(url)) {
            return false;
        }

        // With no white list, every string that UrlUtils accepts as a URL is allowed.
        if (mNetworkWhiteList == null || mNetworkWhiteList.isEmpty()) {
            return true;
        }

        return isWhiteListed(UrlUtils.getHost(UrlUtils.formatUrl(url)));
    }

    /** True when host is a white-listed host or one of its subdomains. */
    private boolean isWhiteListed(String host) {
        for (String item : mNetworkWhiteList) {
            // Matches only on a dot boundary: with "site.com" listed, "site.com" and
            // "cdn.site.com" pass but "mysite.com" does not.
            if (host.equals(item) || host.endsWith("." + item)) {
                return true;
            }
        }
        return false;
    }

    private boolean shouldIntercept(String url) {

        String host = UrlUtils.getHost(url);
        // Inline image data URLs are never blocked, even when a white list is set.
        if (url.contains("data:image/")) {
            return false;
        }

        if (mNetworkWhiteList == null || mNetworkWhiteList.isEmpty()) {
            return false;
        }

        return !isWhiteListed(host);
    }

    private WebResponse createEmptyResponse() {
        return new WebResponse();
    }




    @Override
    protected void enterBackground() {

    }

    @Override
    protected void enterForeground() {

    }

    private WebResponse getResource(String url) {
        // Only URLs the cache module marks as cacheable are answered here; the rest are traced and
        // get null.
        if (ModuleManager.getModule(ICache.class).isNeedCache(url)) {
            CacheKey cacheKey = CacheKey.obtain(url, CacheMode.CACHE_FIRST);
            CacheEntry entry = ModuleManager.getModule(ICache.class).get(cacheKey);
            // The key is recycled right after the lookup and is not used after this point.
            cacheKey.recycle();
            if (entry != null) {
                AppTraceTool.traceInterceptWebViewCache(url);
                // The charset comes from the stored response headers and is UTF-8 when none is
                // found.
                String encoding = HttpHeaderParser.parseCharset(entry.responseHeaders);
                WebResponse resource = new WebResponse();
                resource.setMimeType(UrlUtils.getMimeType(url));
                resource.setEncoding(encoding);
                resource.setInputStream(new ByteArrayInputStream(entry.data));
                return resource;
            } else {
                // On a cache miss the resource is fetched, with the fetch asked to cache its
                // result.
                return getWebResponseFromNetwork(url, true);
            }
        } else {
            AppTraceTool.traceNotInterceptWebView(url);
            return null;
        }
    }

    /**
     * Drops any cached entry for the URL, then returns a WebResponse at once whose stream is
     * filled later by the callbacks; its encoding starts as "utf-8" and may be replaced on
     * success.
     */
    private WebResponse getWebResponseFromNetwork(String url, boolean cache) {
        CacheKey cacheKey = CacheKey.obtain(url, CacheMode.CACHE_FIRST);
        ModuleManager.getModule(ICache.class).remove(cacheKey);
        cacheKey.recycle();

        RequestInputStream inputStream = new RequestInputStream();
        String mimeType = UrlUtils.getMimeType(url);

        final WebResponse response = new WebResponse(mimeType, "utf-8", inputStream);

        RequestBuilder builder = RequestBuilder.obtain()
                .get()
                .setUrl(url)
                .into(this, "getWebResource", url, response, inputStream)
                .cacheMode(CacheMode.CACHE_FIRST)
                .setPriority(RequestBuilder.Priority.IMMEDIATE);
        // This sets the cache mode again and replaces the CACHE_FIRST set in the chain above.
        if (cache) {
            builder.cacheMode(CacheMode.CACHE_FIRST);
        }else {
            builder.cacheMode(CacheMode.NETWORK_ONLY);
        }
        builder.buildCompleteRequest().send();
        return response;
    }

    @NetworkCallback(name = "getWebResource", type = ResponseType.SUCCESS)
    private void onWebResourceSuccess(CompleteResponse completeResponse, String url, WebResponse response, RequestInputStream inputStream) {
        // Every path sets the stream, to null when there is no body, so the RequestInputStream
        // given out always gets an outcome.
        if (completeResponse == null || completeResponse.getResponseBody() == null) {
            inputStream.setInputStream(null);
            return;
        }
        AppTraceTool.traceInterceptWebViewNetwork(url, true);
        if(completeResponse.getResponseHeaders() != null){
            // A charset found in the response headers replaces the "utf-8" set when the response
            // was created.
            String encode = HttpHeaderParser.parseCharset(completeResponse.getResponseHeaders().toRequestHeaders());
            response.setEncoding(encode);
        }

        inputStream.setInputStream(new ByteArrayInputStream(completeResponse.getResponseBody()));
    }


    @NetworkCallback(name = "getWebResource", type = ResponseType.FAILED)
    private void onWebResourceFailed(CommonError error, String url, WebResponse response, RequestInputStream inputStream) {
        // A failed fetch ends the stream the same way as an empty body.
        inputStream.setInputStream(null);
        AppTraceTool.traceInterceptWebViewNetwork(url, true);
    }
}
