/*
 * Shared cache stored under the name "common". It keeps the base key handling and the base
 * shouldCache, which always returns false. Every override only calls the parent, so reads and
 * writes go straight to the disk cache.
 */
package com.raldavik.cache.wrapper;

import android.content.Context;

import com.raldavik.runtime.cache.CacheEntry;
import com.raldavik.runtime.cache.CacheKey;

/**
 * 用于包装成公用缓存执行类
 */

public class CommCacheImpl extends CacheExecutorWrapper {

    public CommCacheImpl(Context context) {
        super(context);
    }

    @Override
    public String getCacheName() {
        return "common";
    }

    @Override
    public CacheEntry get(CacheKey key) {
        return super.get(key);
    }

    @Override
    public void put(CacheKey key, CacheEntry entry) {
        super.put(key, entry);
    }

    @Override
    public void remove(CacheKey key) {
        super.remove(key);
    }

    @Override
    public void clear() {
        super.clear();
    }
}
