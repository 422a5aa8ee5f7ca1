/*
 * Caches only responses whose URL suffix is one of eight image extensions, under the cache name
 * "image" with a disk size of 100*1024*1024 = 104,857,600. Reads pass straight to the base class.
 * Before a write is passed on, a positive valid period from the IConfig module, when that module
 * is present, replaces the max age on the key's CacheControl.
 */
package com.raldavik.cache.wrapper;

import android.content.Context;

import com.raldavik.runtime.IConfig;
import com.raldavik.runtime.ModuleManager;
import com.raldavik.runtime.cache.CacheControl;
import com.raldavik.runtime.cache.CacheEntry;
import com.raldavik.runtime.cache.CacheKey;
import com.raldavik.utils.UrlUtils;

import java.util.Map;

public class ImageCacheImpl extends CacheExecutorWrapper {

    public ImageCacheImpl(Context context) {
        super(context);
    }

    @Override
    public boolean shouldCache(String url) {
        // If UrlUtils.getSuffix returns null, isImage returns false, so such URLs are not cached
        // here.
        return isImage(UrlUtils.getSuffix(url));
    }

    protected boolean isImage(String suffix) {
        if(suffix == null) {
            return false;
        }
        // Matching ignores case, so a suffix of "JPG" matches "jpg".
        return suffix.equalsIgnoreCase("jpe") || suffix.equalsIgnoreCase("jpg") || suffix.equalsIgnoreCase("jpeg") || suffix.equalsIgnoreCase("jpz") ||
                suffix.equalsIgnoreCase("png") || suffix.equalsIgnoreCase("webp") || suffix.equalsIgnoreCase("gif") || suffix.equalsIgnoreCase("pnz");
    }

    @Override
    public CacheEntry get(CacheKey cacheKey) {
        return super.get(cacheKey);
    }

    @Override
    public void put(CacheKey key, byte[] data, Map<String, String> headers) {
        //use the configured valid period as max age, if any
        CacheControl cacheControl = key.getCacheControl();
        IConfig configService = ModuleManager.getModule(IConfig.class);
        if(configService != null) {
            long validPeriod = configService.getCacheValidPeriod(key.getUrl());
            // A zero or negative period, like a missing config module, leaves the key's existing
            // max age unchanged.
            if (validPeriod > 0) {
                cacheControl.setMaxAgeMilliSeconds(validPeriod);
            }
        }
        super.put(key, data, headers);
    }

    @Override
    public String getCacheName() {
        return "image";
    }

    @Override
    protected long getDiskCacheSize() {
        return 100*1024*1024;
    }
}
