/*
 * Cache keyed by CacheKey. It stores an entry or raw bytes with headers, looks up, removes,
 * clears, reports size, and decides per URL whether to cache.
 */
package com.raldavik.runtime;

import com.raldavik.runtime.cache.CacheEntry;
import com.raldavik.runtime.cache.CacheKey;

import java.util.Map;

public interface ICache {
    void put(CacheKey cacheKey, CacheEntry entry);

    void put(CacheKey cacheKey, byte[] data, Map<String, String> headers);

    boolean isNeedCache(String url);

    CacheEntry get(CacheKey cacheKey);

    void remove(CacheKey cacheKey);

    void clear();

    long getCacheSize();
}
